/*
 * Binds five views of an inflated layout into the matching fields of a HorizontalPagerFragment,
 * then clears them again. The constructor looks up each view by id in source and checks that it
 * exists and has the expected type. unbind sets the same fields to null, so the fragment no longer
 * holds that view tree.
 */
package com.test.Fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.rhymebox.rain.R;
import com.test.Views.IconUnitView;

public class HorizontalPagerFragment_ViewBinding implements Unbinder {
  private HorizontalPagerFragment target;

  public HorizontalPagerFragment_ViewBinding(HorizontalPagerFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.afp_list, "field 'mRecyclerView'", RecyclerViewPager.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.af_back_icon, "field 'backButton'", IconUnitView.class);
    target.category = Utils.findRequiredViewAsType(source, R.id.af_category, "field 'category'", TextView.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.af_share, "field 'share'", TextView.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.af_save, "field 'save'", TextView.class);
  }

  @Override
  public void unbind() {
    HorizontalPagerFragment target = this.target;
    // A second unbind call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.backButton = null;
    target.category = null;
    target.share = null;
    target.save = null;
  }
}
