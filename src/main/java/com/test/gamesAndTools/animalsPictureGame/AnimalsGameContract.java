/*
 * Declares both sides of the picture quiz: the presenter runs the game and pushes loading state,
 * questions, answer feedback, skip text and scores into the view, which reports taps, finished
 * correct-answer animations and pause or resume back to it.
 */
package com.test.gamesAndTools.animalsPictureGame;

import com.test.BasePresenter;
import com.test.LoadingView;

interface AnimalsGameContract {
    interface AnimalsGameView extends LoadingView {
        void showResult(String score);

        void showQuestion(String progressText,int imageId,String[] words);

        void showAnswerFeedback(boolean correctness);

        void showAnswers(String[] words);

        void setSkipText(String text);

        void initAnswerButtons();

        void releaseSpeaker();

        void stopSpeaker();

        void onNoQuestions();
    }

    interface AnimalsGamePresenter extends BasePresenter {
        /**
         * option is the 1-based option position, from 1 to 4.
         */
        void selectAnswer(int option);

        void nextQuestion();

        void onCorrectAnswer();

        void restart();

        void resume();

        void pause();

        void showAd();
    }
}
