/*
 * The constructor builds both children once in code, and bind fills them from a JSON item with the
 * keys "t", "img" and "url". bind may be called again on the same view, and each call replaces the
 * text, the picture and the click listener.
 */
package com.test.Views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.ImageUtils;

import org.json.JSONObject;

/**
 * One category tile of a "ccat" block: the picture above its title. A tap opens the tile's link.
 * ItemGridHolder sizes the tile; the picture takes the height the title leaves.
 */
public class GridItemView extends LinearLayout {
    private ImageView imageView;
    private TextView titleView;

    public GridItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Height 0 with weight 1 gives the picture whatever height is left after the title is
        // measured, so a taller tile only makes the picture taller.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        // One line with an end ellipsis keeps the title's height fixed, so pictures in equally
        // sized tiles get equal heights.
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.black_o_80));
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void bind(JSONObject item) {
        titleView.setText(item.optString("t"));
        ImageUtils.loadUrlInto(item.optString("img"), imageView);
        // optString yields an empty string for a missing key, which the click handler treats as no
        // link, so the tap then does nothing.
        final String url = item.optString("url");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    DeepLinkRouter.handleDeepLink(url, null);
                }
            }
        });
    }
}
