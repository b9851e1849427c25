/*
 * Looks up the fragment's title and description views and both buttons in the source view, and
 * throws when any id is absent. Both buttons route to the fragment's single onClick, which
 * receives the clicked view. unbind undoes all of this once.
 */
package com.test.Fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rhymebox.rain.R;

/**
 * Binds the title and description of UpdateAppFragment by id and routes clicks on update now and
 * later to its onClick.
 */
public class UpdateAppFragment_ViewBinding implements Unbinder {
  private UpdateAppFragment target;

  private View updateNowView;
  private View laterView;

  public UpdateAppFragment_ViewBinding(final UpdateAppFragment target, View source) {
    this.target = target;

    target.description = Utils.findRequiredViewAsType(source, R.id.update_desc, "field 'description'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.update_title, "field 'title'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.update_now, "method 'onClick'");
    updateNowView = view;
    // The debouncing listener drops a quick repeat tap that arrives before the first click has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.later, "method 'onClick'");
    laterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UpdateAppFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of touching released views;
    // removing the listeners then stops the views from holding the fragment.
    this.target = null;

    target.description = null;
    target.title = null;

    updateNowView.setOnClickListener(null);
    updateNowView = null;
    laterView.setOnClickListener(null);
    laterView = null;
  }
}
