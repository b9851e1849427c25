/*
 * Shows a feedback question with two answer buttons, reading the title and labels from the item's
 * "t", "lt" and "rt" keys. Either button logs an analytics event of the title and its own label
 * and stores the item's "id" through SyncPrefs. When a callback is given, it also reports SUCCESS
 * with that id.
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.DisplayUtils;
import com.test.Utils.ResultCallback;
import com.test.Utils.SyncPrefs;

import org.json.JSONObject;

public class FeedbackViewHolder extends RecyclerView.ViewHolder {

    private TextView titleText;
    private TextView leftButton;
    private TextView rightButton;

    public FeedbackViewHolder(View itemView) {
        super(itemView);
        titleText = (TextView)itemView.findViewById(R.id.title);
        leftButton = (TextView) itemView.findViewById(R.id.left_button_feedback);
        rightButton = (TextView) itemView.findViewById(R.id.right_button_feedback);
    }

    public void bind(final JSONObject item, final ResultCallback callback) {
        // A null item leaves the previous text and listeners in place.
        if(item == null) return;

        String title = item.optString("t");
        final String leftLabel = item.optString("lt");
        final String rightLabel = item.optString("rt");

        titleText.setText(title);
        leftButton.setText(leftLabel);
        rightButton.setText(rightLabel);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEvent(title, leftLabel);
                // Both buttons record the same id, so which answer was chosen is kept only in the
                // analytics event.
                SyncPrefs.addFeedbackId(item.optString("id"));
                // The callback is optional; without it the click only logs and records the id.
                if (callback != null) {
                    callback.onResult(DisplayUtils.FetchStatus.SUCCESS, item.optString("id"));
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackEvent(title, rightLabel);
                SyncPrefs.addFeedbackId(item.optString("id"));
                if (callback != null) {
                    callback.onResult(DisplayUtils.FetchStatus.SUCCESS, item.optString("id"));
                }
            }
        });
    }
}
