/*
 * Makes a blank spacer row whose height comes from the item's "dp" value converted to pixels, with
 * optional text from "txt".
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Utils.DisplayUtils;

import org.json.JSONObject;

public class SpacerViewHolder extends RecyclerView.ViewHolder{

    LinearLayout container;
    TextView dummyText;

    public SpacerViewHolder(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(R.id.eml);
        dummyText = (TextView) itemView.findViewById(R.id.dummy_text);
    }

    public void bind(final JSONObject item) {
        // A missing "dp" key gives 0, so the row collapses to zero height.
        int dp = item.optInt("dp", 0);
        dummyText.setText(item.optString("txt"));

        // The cast needs the container to be the row's root view inside the RecyclerView, since
        // only then are its params RecyclerView.LayoutParams.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)container.getLayoutParams();
        layoutParams.height = DisplayUtils.dpToPx(dp);
        container.setLayoutParams(layoutParams);
        container.requestLayout();
    }
}
