/*
 * Looks up the four search-choice rows by id in the inflated layout and stores them in
 * SearchStartFragment's fields. On unbind it clears those fields, so the fragment no longer holds
 * the views.
 */
package com.test.Fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rhymebox.rain.R;

public class SearchStartFragment_ViewBinding implements Unbinder {
  private SearchStartFragment target;

  public SearchStartFragment_ViewBinding(SearchStartFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not a LinearLayout.
    target.searchArticle = Utils.findRequiredViewAsType(source, R.id.search_short_layout, "field 'searchArticle'", LinearLayout.class);
    target.searchQuestion = Utils.findRequiredViewAsType(source, R.id.search_question_layout, "field 'searchQuestion'", LinearLayout.class);
    target.searchYoutubeVideo = Utils.findRequiredViewAsType(source, R.id.search_video_layout, "field 'searchYoutubeVideo'", LinearLayout.class);
    target.searchUser = Utils.findRequiredViewAsType(source, R.id.search_users_layout, "field 'searchUser'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SearchStartFragment target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchArticle = null;
    target.searchQuestion = null;
    target.searchYoutubeVideo = null;
    target.searchUser = null;
  }
}
