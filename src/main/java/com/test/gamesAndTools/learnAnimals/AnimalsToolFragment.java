/*
 * Runs the animal learning screen: it shows a numbered animal picture with its name on a button,
 * and a presenter steps through the questions and has the name spoken. onCreateView binds the
 * views and then starts a QuizPresenterImpl, which calls back through the QuizView methods to
 * switch between the loading and question panels, fill in each question and drive speech. Button
 * taps are logged and passed to the presenter. Pause, resume and destroy are passed on too, and
 * the presenter is stopped before the view fields are unbound.
 */
package com.test.gamesAndTools.learnAnimals;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rhymebox.rain.R;
import com.test.Fragments.BaseFragment;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.AppContext;
import com.test.Utils.SpeechHighlighter;
import com.test.gamesAndTools.animalsPictureGame.AnimalsGameFragment;

public class AnimalsToolFragment extends BaseFragment implements QuizContract.QuizView {

    @BindView(R.id.quiz_curr_count)
    TextView quizCurrCount;
    @BindView(R.id.quiz_picture)
    ImageView quizPicture;
    @BindView(R.id.btn_title)
    Button btnTitle;
    @BindView(R.id.btn_prev)
    Button btnPrev;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.question_container)
    RelativeLayout questionContainer;
    @BindView(R.id.progress_container)
    LinearLayout progressContainer;
    @BindView(R.id.progress_fat)
    ProgressBar progressBar;
    @BindView(R.id.adView_tool_fragment)
    AdView adView;

    @Override
    public void showLoading() {
        // showLoading is reached from presenter.onStart inside onCreateView, after binding, so the
        // fields are set. The check guards only the progress bar.
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    ResourcesCompat.getColor(AppContext.getContext().getResources(), R.color.md_blue_grey_600, null),
                    PorterDuff.Mode.SRC_IN);
        }
        // Shows the loading panel and hides the question until hideLoading swaps them back.
        progressContainer.setVisibility(View.VISIBLE);
        questionContainer.setVisibility(View.GONE);
    }

    /**
     * Uses the speaker made in initSpeaker, which the presenter calls from onStart before any
     * question can be spoken.
     */
    @Override
    public void showSpelling(String s) {
        speaker.speak(s);
    }

    @Override
    public void showQuestion(String currentStr, int picture, String answer) {
        quizCurrCount.setText(currentStr);
        // The picture is an integer passed straight to Glide, loaded with the host activity as its
        // context.
        Glide.with(getActivity())
                .load(picture)
                .into(quizPicture);
        // The title button shows the animal's name and is also the view the speaker is built on.
        btnTitle.setText(answer);
    }

    @Override
    public void setPrevVisible(boolean visible) {
        btnPrev.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideLoading() {
        progressContainer.setVisibility(View.GONE);
        questionContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setNextText(String btnText) {
        btnNext.setText(btnText);
    }

    /**
     * Set by ButterKnife.bind in onCreateView and used in onDestroyView to null the bound fields.
     */
    private Unbinder unbinder;
    private QuizContract.QuizPresenter presenter;

    /**
     * Null until initSpeaker runs, so stopSpeaker and releaseSpeaker need onStart to have come
     * first.
     */
    private SpeechHighlighter speaker;

    @Override
    public void initSpeaker() {
        // btnTitle must already be bound, which holds because bind happens before
        // presenter.onStart.
        speaker = new SpeechHighlighter(getActivity(), btnTitle);
    }

    @Override
    public void releaseSpeaker() {
        speaker.release();
    }

    @Override
    public void stopSpeaker() {
        speaker.stopSpeaking();
    }

    /**
     * One handler for all four buttons, attached by the generated binding class. The quiz button
     * opens the picture game and skips the presenter.
     */
    @OnClick
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title:
                AnalyticsTracker.trackEvent("learn_tool_button", "title", "");
                presenter.onTitleClick();
                break;
            case R.id.btn_prev:
                AnalyticsTracker.trackEvent("learn_tool_button", "pre", "");
                presenter.onPrevClick();
                break;
            case R.id.btn_next:
                AnalyticsTracker.trackEvent("learn_tool_button", "next", "");
                presenter.onNextClick();
                break;
            case R.id.btn_quiz:
                AppContext.showFragment(new AnimalsGameFragment(), true, true);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_animals_tool, container, false);
        // Binding must come before the presenter starts, because onStart at once calls showLoading
        // and initSpeaker on these fields.
        unbinder = ButterKnife.bind(this, view);
        presenter = new QuizPresenterImpl(this);
        presenter.onStart();
        AnalyticsTracker.trackPageView("Learn Tool");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the presenter drops its view reference before unbind nulls the fields, so a
        // load that finishes later is ignored instead of touching null views.
        presenter.onStop();
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        // A new ad request is built and loaded on every resume.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }
}
