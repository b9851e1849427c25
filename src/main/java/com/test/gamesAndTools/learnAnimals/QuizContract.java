/*
 * Contract between the learning screen and its presenter: the view side shows questions, loading
 * state and speech, while the presenter side takes button taps and lifecycle events.
 */
package com.test.gamesAndTools.learnAnimals;

import com.test.BasePresenter;
import com.test.LoadingView;

interface QuizContract {

    interface QuizView extends LoadingView {
        void showSpelling(String s);

        void showQuestion(String currentStr, int picture, String answer);

        void setPrevVisible(boolean visible);

        void setNextText(String s);

        void initSpeaker();

        void releaseSpeaker();

        void stopSpeaker();

    }

    interface QuizPresenter extends BasePresenter {
        void onTitleClick();

        void onPrevClick();

        void onNextClick();

        void onResume();

        void onPause();
    }
}
