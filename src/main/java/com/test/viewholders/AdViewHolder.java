/*
 * Shows a house ad row from a JSON object. The strings under "d", "ol" and "b" fill three text
 * views and "i" is loaded as the image. A missing key gives an empty string, which hides that
 * view. Tapping the row sends the "ru" value to DeepLinkRouter and logs an analytics event.
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.ImageUtils;

import org.json.JSONObject;

public class AdViewHolder extends RecyclerView.ViewHolder {

    private TextView mDescriptionView;
    private TextView mOneLineView;
    private TextView mButtonView;
    private ImageView mImageView;
    private LinearLayout mRootView;

    /**
     * The five views are looked up once per holder and reused each time the row is rebound.
     */
    public AdViewHolder(View itemView) {
        super(itemView);
        mDescriptionView = (TextView) itemView
                .findViewById(R.id.ad_description);
        mOneLineView = (TextView) itemView
                .findViewById(R.id.ad_one_line);
        mButtonView = (TextView) itemView
                .findViewById(R.id.ad_button);
        mImageView = (ImageView) itemView
                .findViewById(R.id.ad_image);
        mRootView = (LinearLayout) itemView.findViewById(R.id.ad_root);
    }

    public void bind(JSONObject item) {
        // A null item leaves the row as it was last bound, including its old click listener.
        if (item != null) {
            final String description = item.optString("d");
            final String oneLine = item.optString("ol");
            final String button = item.optString("b");
            final String image = item.optString("i");
            final String rname = item.optString("cn");
            final String ciName = item.optString("ci");
            final String redirectUrl = item.optString("ru");

            // Each part sets its visibility both ways, because a recycled row may still show a
            // previous ad's content.
            if (!TextUtils.isEmpty(description)) {
                mDescriptionView.setVisibility(View.VISIBLE);
                mDescriptionView.setText(description);
            } else {
                mDescriptionView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(oneLine)) {
                mOneLineView.setVisibility(View.VISIBLE);
                mOneLineView.setText(oneLine);
            } else {
                mOneLineView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(button)) {
                mButtonView.setVisibility(View.VISIBLE);
                mButtonView.setText(button);
            } else {
                mButtonView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(image)) {
                mImageView.setVisibility(View.VISIBLE);
                ImageUtils.loadUrlInto(image, mImageView);
            } else {
                mImageView.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind and holds this item's values.
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeepLinkRouter.handleDeepLink(redirectUrl, null);
                    // If "cn" has a value, it and the "ci" value label the event. Otherwise a
                    // fixed fallback event is logged.
                    if (!TextUtils.isEmpty(rname))
                        AnalyticsTracker.trackEvent(rname, ciName, "banner");
                    else
                        AnalyticsTracker.trackEvent("blocker_click", "banner", "banner");
                }
            });

        }
    }

}
