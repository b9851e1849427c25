/*
 * Fills ProfileFragment's list, title and gender image fields from the bound layout by id, and
 * sets them back to null on unbind.
 */
package com.test.Fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rhymebox.rain.R;
import com.test.Views.UniversalRecyclerView;

public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  /**
   * If a view is missing or has a different type, the lookup throws with the field name in its
   * message.
   */
  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    target.profileUniversalView = Utils.findRequiredViewAsType(source, R.id.pf_list_view, "field 'profileUniversalView'", UniversalRecyclerView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'titleText'", TextView.class);
    target.genderImage = Utils.findRequiredViewAsType(source, R.id.kids_gender_image, "field 'genderImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // Unbinding twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileUniversalView = null;
    target.titleText = null;
    target.genderImage = null;
  }
}
