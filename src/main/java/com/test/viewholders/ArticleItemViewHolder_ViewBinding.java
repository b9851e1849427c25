/*
 * Fills ArticleItemViewHolder's description, image and ad fields from required lookups in the item
 * view, and unbind nulls them. It sets no listeners. The target is cleared on the first unbind, so
 * a second call throws.
 */
package com.test.viewholders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdView;
import com.rhymebox.rain.R;
import com.test.Views.CustomTextUnitView;

public class ArticleItemViewHolder_ViewBinding implements Unbinder {
  private ArticleItemViewHolder target;

  public ArticleItemViewHolder_ViewBinding(ArticleItemViewHolder target, View source) {
    this.target = target;

    target.description = Utils.findRequiredViewAsType(source, R.id.aiu_desc, "field 'description'", CustomTextUnitView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.aiuv_image, "field 'imageView'", SimpleDraweeView.class);
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView_fragment, "field 'mAdView'", AdView.class);
  }

  @Override
  public void unbind() {
    ArticleItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.description = null;
    target.imageView = null;
    target.mAdView = null;
  }
}
