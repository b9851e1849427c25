/*
 * Binds TextSearchFragment's search field and result list from the inflated layout, checking that
 * each is present and of the right type, and sets both fields to null on unbind.
 */
package com.test.Fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rhymebox.rain.R;
import com.test.Views.UniversalRecyclerView;

public class TextSearchFragment_ViewBinding implements Unbinder {
  private TextSearchFragment target;

  public TextSearchFragment_ViewBinding(TextSearchFragment target, View source) {
    this.target = target;

    target.searchBar = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchBar'", EditText.class);
    target.searchList = Utils.findRequiredViewAsType(source, R.id.search_list, "field 'searchList'", UniversalRecyclerView.class);
  }

  @Override
  public void unbind() {
    TextSearchFragment target = this.target;
    // A repeated unbind throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchBar = null;
    target.searchList = null;
  }
}
