/*
 * Shows the picture quiz and turns taps into presenter calls. onCreateView binds the views, builds
 * an AnimalsGamePresenterImpl and starts it, which calls back to create the speech helper over the
 * four option buttons, show the spinner and load questions. Each question fills the picture and
 * four button labels; the presenter judges a tapped option, and only the finished check animation
 * of a right answer moves the game on. Pause, resume and view destruction are forwarded so speech
 * stops, replays or is released, and a finished game opens a result dialog offering replay or
 * exit.
 */
package com.test.gamesAndTools.animalsPictureGame;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.rhymebox.rain.R;
import com.test.Fragments.BaseFragment;
import com.test.Utils.AppContext;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.SpeechHighlighter;
import com.test.Views.SmoothCheckBox;
import com.test.gamesAndTools.GameResultDialog;

public class AnimalsGameFragment extends BaseFragment implements AnimalsGameContract.AnimalsGameView {
    @Nullable
    private Unbinder unbinder;
    @Nullable
    private AnimalsGameContract.AnimalsGamePresenter presenter;
    @BindView(R.id.quiz_curr_count)
    TextView quizCurrCount;
    @BindView(R.id.quiz_picture)
    ImageView quizPicture;
    @BindView(R.id.btn_option_1)
    Button btnOption1;
    @BindView(R.id.btn_option_2)
    Button btnOption2;
    @BindView(R.id.btn_option_3)
    Button btnOption3;
    @BindView(R.id.btn_option_4)
    Button btnOption4;
    @BindView(R.id.right_answer)
    SmoothCheckBox rightAnswer;
    @BindView(R.id.btn_skip)
    Button btnSkip;
    @BindView(R.id.question_container)
    LinearLayout questionContainer;
    @BindView(R.id.progress_container)
    LinearLayout progressContainer;
    @BindView(R.id.progress_fag)
    ProgressBar progressBar;

    /**
     * Speech helper over the four option buttons, built in initAnswerButtons; null before that
     * call.
     */
    private SpeechHighlighter optionButtons;

    @Override
    public void showLoading() {
        // The bar is tinted only when bound; the container swap below runs either way and hides
        // the question until hideLoading reverses it.
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    ResourcesCompat.getColor(AppContext.getContext().getResources(), R.color.md_blue_grey_600, null),
                    PorterDuff.Mode.SRC_IN);
        }

        progressContainer.setVisibility(View.VISIBLE);
        questionContainer.setVisibility(View.GONE);
    }

    @Override
    public void showResult(String score) {
        // Play again asks the presenter to reset the score and load a new set; exit leaves this
        // screen first and then lets the presenter show an interstitial if one is loaded.
        GameResultDialog.newInstance(score,new GameResultDialog.ResultListener() {
            @Override
            public void onPlayAgain() {
                AnalyticsTracker.trackEvent("game_events", "game_again", "");
                if (presenter != null) {
                    presenter.restart();
                }
            }

            @Override
            public void onExit() {
                AnalyticsTracker.trackEvent("game_events", "game_exit", "");
                if(getActivity() != null && getActivity().getFragmentManager() != null){
                    getActivity().getFragmentManager().popBackStackImmediate();
                }
                if (presenter != null) {
                    presenter.showAd();
                }
            }
        }).show(getFragmentManager(), GameResultDialog.class.getSimpleName());
    }

    @Override
    public void showQuestion(String progressText, int imageId, String[] words) {
        quizCurrCount.setText(progressText);
        rightAnswer.setVisibility(View.GONE);
        Glide.with(getActivity())
                .load(imageId)
                .into(quizPicture);

        // words needs at least four entries, and entry i goes on button i + 1, the same 1-based
        // position onClick passes to selectAnswer, so the shown label and the judged option line
        // up.
        btnOption1.setText(words[0]);
        btnOption2.setText(words[1]);
        btnOption3.setText(words[2]);
        btnOption4.setText(words[3]);
    }

    @Override
    public void showAnswerFeedback(boolean isCorrectAnswer) {
        // A wrong answer shows a cross and a toast but keeps the same question on screen, so the
        // player can pick again.
        if (isCorrectAnswer) {
            rightAnswer.setIsCross(false);
        } else {
            rightAnswer.setIsCross(true);
            Toast.makeText(getActivity(), "Try Again", Toast.LENGTH_SHORT).show();
        }

        // Starts the check animation; the completion listener set in onCreateView reads isCross to
        // decide whether to advance.
        rightAnswer.setChecked(true, true);
        rightAnswer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAnswers(String[] words) {
        optionButtons.speakSequence(words);
    }

    @Override
    public void hideLoading() {
        progressContainer.setVisibility(View.GONE);
        questionContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSkipText(String text) {
        btnSkip.setText(text);
    }

    @Override
    public void onNoQuestions() {

    }

    /**
     * Must run before showAnswers, releaseSpeaker or stopSpeaker, all of which use
     * optionButtons.
     */
    @Override
    public void initAnswerButtons() {
        optionButtons = new SpeechHighlighter(getActivity(), new View[]{
                btnOption1,
                btnOption2,
                btnOption3,
                btnOption4});
    }

    @Override
    public void releaseSpeaker() {
        optionButtons.release();
    }

    @Override
    public void stopSpeaker() {
        optionButtons.stopSpeaking();
    }

    @OnClick({R.id.btn_option_1,
            R.id.btn_option_2,
            R.id.btn_option_3,
            R.id.btn_option_4,
            R.id.btn_skip,})
    public void onClick(View view){
        // Option buttons map to positions 1 to 4; skip moves on without counting a correct answer,
        // and on the last question, where its text reads Results, it ends the game.
        switch (view.getId()) {
            case R.id.btn_option_1:
                presenter.selectAnswer(1);
                break;
            case R.id.btn_option_2:
                presenter.selectAnswer(2);
                break;
            case R.id.btn_option_3:
                presenter.selectAnswer(3);
                break;
            case R.id.btn_option_4:
                presenter.selectAnswer(4);
                break;
            case R.id.btn_skip:
                AnalyticsTracker.trackEvent("game_tool_button", "skip", "");
                presenter.nextQuestion();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_animals_game, container, false);
        unbinder = ButterKnife.bind(this,view);
        // The presenter is created after binding because onStart calls straight back into views
        // that must already be bound.
        presenter = new AnimalsGamePresenterImpl(this);
        presenter.onStart();
        // Disabled so the box only displays feedback and cannot be toggled by a tap.
        rightAnswer.setEnabled(false);
        rightAnswer.setOnAnimationCompleteListener(new SmoothCheckBox.OnAnimationCompleteListener() {
            @Override
            public void onAnimationComplete() {
                // A cross means a wrong pick, so only a finished check animation counts the answer
                // and advances; waiting for it keeps the check visible until showQuestion hides it
                // for the next question.
                if (!rightAnswer.isCross()) {
                    presenter.onCorrectAnswer();
                }
            }
        });
        AnalyticsTracker.trackPageView("Game Page");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the presenter releases the speaker and drops its view reference, so a question
        // load finishing later returns early instead of touching unbound views.
        presenter.onStop();
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops speech and marks a pending resume, so onResume replays the current options
        // only after a real pause, not on first start.
        presenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }
}
