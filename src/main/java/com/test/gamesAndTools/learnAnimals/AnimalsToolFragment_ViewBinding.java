/*
 * Connects AnimalsToolFragment's annotated fields to views in the inflated layout and sends clicks
 * on the title, previous, next and quiz buttons to the fragment's onClick. The lookups are
 * required ones, so a view missing from the layout stops binding instead of leaving a null field.
 * unbind reverses this: it nulls the fields, detaches the listeners and can run only once.
 */
package com.test.gamesAndTools.learnAnimals;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.rhymebox.rain.R;

public class AnimalsToolFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which also makes a second unbind call fail.
   */
  private AnimalsToolFragment target;

  /**
   * Button views are kept here so unbind can remove their click listeners. btnQuizView has no
   * matching field on the fragment.
   */
  private View btnTitleView;
  private View btnPrevView;
  private View btnNextView;
  private View btnQuizView;

  public AnimalsToolFragment_ViewBinding(final AnimalsToolFragment target, View source) {
    this.target = target;

    target.quizCurrCount = Utils.findRequiredViewAsType(source, R.id.quiz_curr_count, "field 'quizCurrCount'", TextView.class);
    target.quizPicture = Utils.findRequiredViewAsType(source, R.id.quiz_picture, "field 'quizPicture'", ImageView.class);
    // A single lookup serves both the field and the listener. The description string names both
    // for error messages.
    View view = Utils.findRequiredView(source, R.id.btn_title, "field 'btnTitle' and method 'onClick'");
    target.btnTitle = Utils.castView(view, R.id.btn_title, "field 'btnTitle'", Button.class);
    btnTitleView = view;
    // The debouncing listener drops clicks that come in quick succession before calling the
    // fragment's shared handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_prev, "field 'btnPrev' and method 'onClick'");
    target.btnPrev = Utils.castView(view, R.id.btn_prev, "field 'btnPrev'", Button.class);
    btnPrevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onClick'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", Button.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The quiz button only gets a listener, since the fragment has no field for it.
    view = Utils.findRequiredView(source, R.id.btn_quiz, "method 'onClick'");
    btnQuizView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.questionContainer = Utils.findRequiredViewAsType(source, R.id.question_container, "field 'questionContainer'", RelativeLayout.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'progressContainer'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_fat, "field 'progressBar'", ProgressBar.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView_tool_fragment, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    AnimalsToolFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind throw instead of clearing a second time.
    this.target = null;

    target.quizCurrCount = null;
    target.quizPicture = null;
    target.btnTitle = null;
    target.btnPrev = null;
    target.btnNext = null;
    target.questionContainer = null;
    target.progressContainer = null;
    target.progressBar = null;
    target.adView = null;

    // Detaching listeners removes the inner classes' references to the fragment held by views that
    // may outlive it.
    btnTitleView.setOnClickListener(null);
    btnTitleView = null;
    btnPrevView.setOnClickListener(null);
    btnPrevView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    btnQuizView.setOnClickListener(null);
    btnQuizView = null;
  }
}
