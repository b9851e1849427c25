/*
 * Runs a five-question picture quiz for one view. onStart prepares the view and calls restart,
 * which resets the score, shows Skip and asks the loader for questions; the load callback stores
 * them and shows the first. nextQuestion walks questionIndex through the list, passing each
 * question's option labels to showAnswers, and past the last one shows the score and counts a
 * finished game. selectAnswer only reports right or wrong; the view calls onCorrectAnswer after a
 * right answer's animation, which scores and advances.
 */
package com.test.gamesAndTools.animalsPictureGame;

import android.support.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.AppContext;
import com.test.choice.AdManager;
import com.test.choice.LabeledFlag;
import com.test.gamesAndTools.AnimalLoader;
import com.test.gamesAndTools.AnimalLoaderImpl;

import java.util.List;

class AnimalsGamePresenterImpl implements AnimalsGameContract.AnimalsGamePresenter {
    @Nullable
    private AnimalsGameContract.AnimalsGameView view;
    @Nullable
    private AnimalLoader questionLoader;
    @Nullable
    private List<AnimalQuestion> questions;
    /**
     * Set by pause and cleared by resume once the options are spoken again.
     */
    private boolean pendingResume;
    /**
     * False until the first load callback; nextQuestion throws before then, and loadQuestions
     * passes its negation so only the first request is marked.
     */
    private boolean dataLoaded;
    /**
     * Questions per game, set to 5 by resetQuizState and used as the end bound in nextQuestion and
     * in the progress and score text.
     */
    private int questionCount;
    private int questionIndex;
    private int correctCount;
    /**
     * Never reset, so restart's odd check alternates across replays.
     */
    private int gamesPlayed = 0;

    private InterstitialAd interstitialAd;

    AnimalsGamePresenterImpl(AnimalsGameContract.AnimalsGameView view) {
        this.view = view;
        questionLoader = new AnimalLoaderImpl();
    }

    private String[] toOptionLabels(LabeledFlag[] options) {
        String[] labels = new String[options.length];
        for (int i = 0; i < options.length; ++i) {
            labels[i] = options[i].getText();
        }
        return labels;
    }

    private void resetQuizState() {
        correctCount = 0;
        questionCount = 5;
        view.setSkipText("Skip");
    }

    private void loadQuestions() {
        questionLoader.loadPictureQuestions(questionCount, !dataLoaded,
                new AnimalLoader.PictureQuestionsCallback() {
            @Override
            public void onPictureQuestionsLoaded(List<AnimalQuestion> questions) {
                // The view is null after onStop, so a load that finishes after the screen is gone
                // is dropped.
                if (view == null) {
                    return;
                }

                view.hideLoading();
                dataLoaded = true;

                // With no questions the spinner is still hidden and dataLoaded set, but the game
                // does not start.
                if (questions == null || questions.isEmpty()) {
                    view.onNoQuestions();
                    return;
                }

                AnimalsGamePresenterImpl.this.questions = questions;

                beginQuestions();
            }
        });
    }

    private void beginQuestions() {
        // nextQuestion() advances the index before showing, so this starts at the first question
        questionIndex = -1;
        nextQuestion();
    }

    private String getProgressText() {
        return (questionIndex + 1) + "/" + questionCount;
    }

    @Override
    public void onStart() {
        // The speech helper must exist before questions arrive, since showing the first question
        // calls showAnswers.
        view.initAnswerButtons();
        view.showLoading();

        restart();

        // The ad is created after restart, so on the first start restart's interstitial check sees
        // null and skips.
        interstitialAd= new InterstitialAd(AppContext.getContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdManager.loadAd(interstitialAd);
    }

    @Override
    public void selectAnswer(int option) {
        AnalyticsTracker.trackEvent("game_tool_button", "option_selected", "");
        // option - 1 turns the 1-based button position into an array index.
        boolean isCorrect = questions.get(questionIndex).getOptions()[option - 1].isFlagged();
        view.showAnswerFeedback(isCorrect);
    }

    @Override
    public void onStop() {
        view.releaseSpeaker();
        view = null;
        questionLoader = null;
        questions = null;
    }

    @Override
    public void nextQuestion() {
        if (!dataLoaded) {
            throw new IllegalStateException("Call onStart() method first");
        }

        // Trace for five questions: index 0 to 3 show 1/5 to 4/5, index 4 shows 5/5 and relabels
        // skip as Results, and the next call, index 5, shows the score, such as 3/5.
        ++questionIndex;
        if (questionIndex < questionCount) {
            AnalyticsTracker.trackEvent("game_events", "question_loaded", "");

            AnimalQuestion question = questions.get(questionIndex);
            String[] answers = toOptionLabels(question.getOptions());

            view.showQuestion(getProgressText(), question.getPictureId(), answers);

            if (questionIndex + 1 == questionCount) {
                view.setSkipText("Results");
            }

            view.showAnswers(answers);
        } else {
            view.stopSpeaker();
            AnalyticsTracker.trackEvent("game_events", "game_completed", "");
            view.showResult(correctCount+"/"+questionCount);
            gamesPlayed++;

        }

        // Runs on every step, including the result, so an ad not yet loaded gets another load
        // request before exit or replay can show it.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            AdManager.loadAd(interstitialAd);
        }
    }

    @Override
    public void onCorrectAnswer() {
        // The count rises only here, so skipped questions and wrong picks never add to the score.
        ++correctCount;
        nextQuestion();
    }

    @Override
    public void restart() {
        resetQuizState();
        loadQuestions();

        // Replay after the first finished game (gamesPlayed 1) shows the ad, after the second (2)
        // does not, and after the third does again.
        if(interstitialAd != null && interstitialAd.isLoaded()) {
            // The interstitial is shown only after an odd number of completed games
            if (gamesPlayed % 2 == 1) {
                interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        AnalyticsTracker.trackEvent("full_add", "opened", "opened");
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AnalyticsTracker.trackEvent("full_add", "closed", "closed");
                    }
                });

                interstitialAd.show();
            }
        }

    }

    @Override
    public void resume() {
        // Options are shown again only when a pause came first and the questions are there;
        // questions still loading show their options when they arrive.
        if (!pendingResume || questions == null) {
            return;
        }

        // An index past the list, such as 5 after a five-question game ended, is reset to 0 so the
        // lookup stays in range.
        if (questionIndex < 0 || questionIndex >= questions.size()) {
            questionIndex = 0;
        }

        view.showAnswers(toOptionLabels(questions.get(questionIndex).getOptions()));

        pendingResume = false;
    }

    @Override
    public void pause() {
        pendingResume = true;
        view.stopSpeaker();
    }

    @Override
    public void showAd() {
        if(interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
