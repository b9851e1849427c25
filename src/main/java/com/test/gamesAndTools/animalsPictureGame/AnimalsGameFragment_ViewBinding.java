/*
 * Connects an AnimalsGameFragment to an inflated layout: the constructor looks up each required
 * view by id, casts it and stores it in the fragment's fields, and routes taps on the four option
 * buttons and the skip button to the fragment's onClick. unbind undoes all of it once, clearing
 * the fields and removing the click listeners from the views it kept.
 */
package com.test.gamesAndTools.animalsPictureGame;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rhymebox.rain.R;
import com.test.Views.SmoothCheckBox;

public class AnimalsGameFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here is how a second unbind is detected.
   */
  private AnimalsGameFragment target;

  /**
   * Each tappable view is kept so unbind can remove its listener after the fragment's own fields
   * are already cleared.
   */
  private View option1View;
  private View option2View;
  private View option3View;
  private View option4View;
  private View skipView;

  public AnimalsGameFragment_ViewBinding(final AnimalsGameFragment target, View source) {
    this.target = target;

    // A missing id or a view of another type makes the lookup fail with an error quoting the given
    // description.
    target.quizCurrCount = Utils.findRequiredViewAsType(source, R.id.quiz_curr_count, "field 'quizCurrCount'", TextView.class);
    target.quizPicture = Utils.findRequiredViewAsType(source, R.id.quiz_picture, "field 'quizPicture'", ImageView.class);
    View view;
    // The view is found once, then cast for the field and reused as the click source, so field and
    // listener refer to the same button.
    view = Utils.findRequiredView(source, R.id.btn_option_1, "field 'btnOption1' and method 'onClick'");
    target.btnOption1 = Utils.castView(view, R.id.btn_option_1, "field 'btnOption1'", Button.class);
    option1View = view;
    // The debouncing listener collapses taps arriving in quick succession, so they do not all
    // reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_option_2, "field 'btnOption2' and method 'onClick'");
    target.btnOption2 = Utils.castView(view, R.id.btn_option_2, "field 'btnOption2'", Button.class);
    option2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_option_3, "field 'btnOption3' and method 'onClick'");
    target.btnOption3 = Utils.castView(view, R.id.btn_option_3, "field 'btnOption3'", Button.class);
    option3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_option_4, "field 'btnOption4' and method 'onClick'");
    target.btnOption4 = Utils.castView(view, R.id.btn_option_4, "field 'btnOption4'", Button.class);
    option4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rightAnswer = Utils.findRequiredViewAsType(source, R.id.right_answer, "field 'rightAnswer'", SmoothCheckBox.class);
    view = Utils.findRequiredView(source, R.id.btn_skip, "field 'btnSkip' and method 'onClick'");
    target.btnSkip = Utils.castView(view, R.id.btn_skip, "field 'btnSkip'", Button.class);
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.questionContainer = Utils.findRequiredViewAsType(source, R.id.question_container, "field 'questionContainer'", LinearLayout.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'progressContainer'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_fag, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    AnimalsGameFragment target = this.target;
    // A second call fails here rather than clearing fields again; target is nulled first so the
    // binding drops its reference to the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.quizCurrCount = null;
    target.quizPicture = null;
    target.btnOption1 = null;
    target.btnOption2 = null;
    target.btnOption3 = null;
    target.btnOption4 = null;
    target.rightAnswer = null;
    target.btnSkip = null;
    target.questionContainer = null;
    target.progressContainer = null;
    target.progressBar = null;

    // Listeners are removed as well as fields nulled, so taps on the detached views cannot call
    // onClick on a fragment whose fields are now null.
    option1View.setOnClickListener(null);
    option1View = null;
    option2View.setOnClickListener(null);
    option2View = null;
    option3View.setOnClickListener(null);
    option3View = null;
    option4View.setOnClickListener(null);
    option4View = null;
    skipView.setOnClickListener(null);
    skipView = null;
  }
}
