/*
 * Binds a link row. The "t" title is always shown, and when a "url" is present a tap on the root
 * layout logs the title as a see-more event and routes the URL through DeepLinkRouter.
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.DeepLinkRouter;

import org.json.JSONObject;

public class LinkViewHolder extends RecyclerView.ViewHolder {
    private FrameLayout rootLayout;
    private TextView titleText;

    public LinkViewHolder(View itemView) {
        super(itemView);
        titleText = (TextView)itemView.findViewById(R.id.ct_title);
        rootLayout = (FrameLayout)itemView.findViewById(R.id.root_layout);
    }

    /**
     * A null json leaves the previous bind's title and click handler on the recycled row.
     */
    public void bind(final JSONObject json) {
        if (json != null) {
            titleText.setText(json.optString("t", ""));
            // The null fallback applies only when "url" is missing, so an empty string still
            // installs the handler.
            final String url = json.optString("url", null);
            // A row without a link gets no click handler, and loses one from a recycled bind.
            if (url != null) {
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsTracker.trackSeeMore(json.optString("t", ""));
                        DeepLinkRouter.handleDeepLink(url, null);
                    }
                });
            } else {
                rootLayout.setOnClickListener(null);
            }
        }
    }
}
