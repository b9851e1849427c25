/*
 * Drives a list footer that shows either loading or a tappable error message, depending on an
 * integer "state" in a config object. bindState stores a retry callback and switches visibility.
 * State 1, which is also the default, shows the spinner; state 2 shows the error text; any other
 * value hides both.
 */
package com.test.viewholders;

import android.graphics.PorterDuff;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.ResultCallback;

import org.json.JSONObject;

public class ErrorProgressHolder extends RecyclerView.ViewHolder {

    private TextView errorText;
    private ProgressBar progressBar;
    /**
     * Kept in a field so the error text's listener reads the newest callback at tap time rather
     * than the one seen when it was set.
     */
    private ResultCallback callback;

    public ErrorProgressHolder(View itemView) {
        super(itemView);

        errorText = (TextView) itemView.findViewById(R.id.error_msg);
        progressBar = (ProgressBar) itemView.findViewById(R.id.universal_list_progress_loader);

        // Tints the indeterminate spinner blue-grey with SRC_IN, which replaces the drawable's
        // colour while keeping its shape.
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(ResourcesCompat.getColor(AppContext.getContext().getResources(), R.color.md_blue_grey_600, null), PorterDuff.Mode.SRC_IN);
        }
    }

    public void bindState(JSONObject config,ResultCallback resultCallback){
        // A null argument keeps the callback from an earlier bind, so a recycled holder keeps its
        // previous retry target.
        if(resultCallback!=null){
            callback = resultCallback;
        }
        int state = config.optInt("state", 1);

        if (state == 1) {
            progressBar.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
        } else if (state == 2) {
            progressBar.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);

            errorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Signals a retry by calling the callback with SUCCESS and a null result.
                    if(callback!=null){
                        callback.onResult(DisplayUtils.FetchStatus.SUCCESS,null);
                    }
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
        }
    }
}
