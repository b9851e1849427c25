/*
 * Drives the learning screen: it loads a set of animal questions, moves an index through them on
 * Next and Prev, and has the view show and spell each one. onStart must come first, since it sets
 * up speech, shows loading and starts the load. The step methods throw until the first load result
 * sets started. Pressing Next after the last question reloads a fresh set, and after onStop the
 * view is null, so later load results are dropped.
 */
package com.test.gamesAndTools.learnAnimals;

import com.test.Utils.AnalyticsTracker;
import com.test.gamesAndTools.AnimalLoader;
import com.test.gamesAndTools.AnimalLoaderImpl;

import java.util.List;

class QuizPresenterImpl implements QuizContract.QuizPresenter {

    private QuizContract.QuizView view;
    private AnimalLoader dataSource;

    /**
     * Set to 5 by resetState. Bounds checks and the progress label use this count, not the loaded
     * list's size.
     */
    private int questionCount;
    private List<Question> questions;
    /**
     * Position in questions. It is -1 before the first question is shown.
     */
    private int index;
    private boolean started;
    private boolean paused;

    QuizPresenterImpl(QuizContract.QuizView view) {
        this.view = view;
        dataSource = new AnimalLoaderImpl();
    }

    private void resetState() {
        questionCount = 5;
        view.setNextText("Next");
        view.setPrevVisible(false);
    }

    private void loadQuestions() {
        // The second argument is true only for the first load, while started is still false.
        dataSource.loadLearnAnimals(questionCount, !started, new AnimalLoader.LearnAnimalsCallback() {
            @Override
            public void onLearnAnimalsLoaded(List<Question> list) {
                if (view != null) {
                    view.hideLoading();
                    started = true;
                    // A null or empty result hides loading but shows no question, and the index
                    // stays as it was.
                    if (null != list && !list.isEmpty()) {
                        questions = list;
                        restartQuiz();
                    }
                }
            }
        });
    }

    private void restartQuiz() {
        // Starting at -1 makes onNextClick's increment land on the first question.
        index = -1;
        onNextClick();
    }

    private String getProgressLabel() {
        // With index 0 and count 5 this gives "1/5".
        return (index + 1) + "/" + questionCount;
    }

    @Override
    public void onStart() {
        view.initSpeaker();
        view.showLoading();
        startQuiz();
    }

    @Override
    public void onStop() {
        view.releaseSpeaker();
        view = null;
        dataSource = null;
        questions = null;
    }

    @Override
    public void onTitleClick() {
        // Spell the title letter by letter, then append the whole word
        String s = questions.get(index).getTitle();
        // Each character takes three slots followed by the full word; "Cat" becomes "C, a, t,
        // Cat".
        int len = s.length();
        char cs[] = new char[len * 3];
        for (int i = 0; i < len; i++) {
            cs[i * 3] = s.charAt(i);
            cs[i * 3 + 1] = ',';
            cs[i * 3 + 2] = ' ';
        }
        view.showSpelling(String.valueOf(cs) + s);
    }

    @Override
    public void onPrevClick() {
        if (!started) {
            throw new IllegalStateException("Call onStart() method first");
        }
        // Going below 0 shows nothing and only stops speech. Prev is already hidden at index 0.
        index--;
        if (index >= 0) {
            Question q = questions.get(index);
            view.showQuestion(getProgressLabel(), q.getImageRes(), q.getTitle());
            if (index == 0) {
                view.setPrevVisible(false);
            } else if (index + 1 != questionCount) {
                view.setNextText("Next");
            }
            onTitleClick();
        } else view.stopSpeaker();
    }

    @Override
    public void onNextClick() {
        if (!started) {
            throw new IllegalStateException("Call onStart() method first");
        }
        index++;
        if (index < questionCount) {
            AnalyticsTracker.trackEvent("tool_events", "question_displayed", "");
            Question q = questions.get(index);
            view.showQuestion(getProgressLabel(), q.getImageRes(), q.getTitle());
            // On the last question (index 4 of 5) the button reads "Play Again", and the next tap
            // takes the else branch below.
            if (index + 1 == questionCount) {
                view.setNextText("Play Again");
            } else if (index != 0) {
                view.setPrevVisible(true);
            }
            onTitleClick();
        } else {
            AnalyticsTracker.trackEvent("tool_events", "questions_completed", "");
            view.stopSpeaker();
            // Restarts with the counts and labels reset. Since started is now true, the loader is
            // passed false.
            startQuiz();
        }
    }

    @Override
    public void onResume() {
        // Speaks again only after a real pause, not on the first resume, and only once questions
        // are there; questions still loading are spoken when they arrive.
        if (paused && questions != null) {
            onTitleClick();
            paused = false;
        }
    }

    @Override
    public void onPause() {
        // Lets onResume know that speech was cut off and should be repeated.
        paused = true;
        view.stopSpeaker();
    }

    /**
     * Used both by onStart and at the end of a pass through the questions.
     */
    public void startQuiz() {
        resetState();
        loadQuestions();
    }
}
