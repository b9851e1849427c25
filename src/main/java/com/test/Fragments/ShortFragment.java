/*
 * Shows a swipe-refreshable list loaded from postFeedPath, with a prompt that opens
 * ShortWriteFragment. From onCreate until onDestroy it listens for two events: SHORTS_CHANGED
 * reloads the list and TEXTS_UPDATED refreshes the prompt label from AppState. The view is
 * inflated and wired once and then reused. Every onCreateView call, including reuse, logs a page
 * view.
 */
package com.test.Fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.ApiPaths;
import com.test.Utils.AppContext;
import com.test.Utils.AppEvents;
import com.test.Utils.AppState;
import com.test.Utils.ShortWriteFragment;
import com.test.Utils.events.EventManager;
import com.test.Views.UniversalRecyclerView;

public class ShortFragment extends BaseFragment implements EventManager.EventListener {

    private UniversalRecyclerView shortList;
    private View rootView;
    private TextView writeText;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Keeps the current text when the label is null or empty. The null check covers events that
     * arrive before the view exists.
     */
    private void updateWriteText (){
        if (!TextUtils.isEmpty(AppState.writeShortLabel) && writeText != null) {
            writeText.setText(AppState.writeShortLabel);
        }

    }

    @Override
    public  boolean onEvent(int eventCode, Object... data) {
        // Events that arrive while the fragment is detached are ignored. Every event returns
        // false.
        if (isAdded() && getActivity() != null) {
            if (eventCode == AppEvents.SHORTS_CHANGED) {
                shortList.loadFromPath(ApiPaths.postFeedPath);
            }else if (eventCode == AppEvents.TEXTS_UPDATED) {
                updateWriteText();
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both listeners live from onCreate to onDestroy, so events still arrive while the
        // fragment exists without a visible view.
        EventManager.getInstance().addListener(this, AppEvents.SHORTS_CHANGED);
        EventManager.getInstance().addListener(this, AppEvents.TEXTS_UPDATED);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The first call builds and wires the view and starts the first load. Later calls only
        // detach the kept view.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.short_fragment, container, false);
            shortList = (UniversalRecyclerView) rootView.findViewById(R.id.sf_list);
            writeText=(TextView)rootView.findViewById(R.id.short_article_write);
            refreshLayout=rootView.findViewById(R.id.fqf_swipe_refresh);

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    AnalyticsTracker.trackSeeMore("shortRefresh");
                    shortList.loadFromPath(ApiPaths.postFeedPath);
                    // The spinner is cleared right after the reload call, not when it completes,
                    // and swipes stay enabled.
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(true);
                }
            });

            // Applies the label present at inflation, using the same empty and null rule as
            // updateWriteText.
            if(!TextUtils.isEmpty(AppState.writeShortLabel) && writeText != null){
                writeText.setText(AppState.writeShortLabel);
            }

            shortList.loadFromPath(ApiPaths.postFeedPath);

            writeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.trackScreen("WRITE_SHORT_CLICKED_TOP");
                    // Each tap creates a new ShortWriteFragment.
                    AppContext.showFragment(new ShortWriteFragment(),true, true);
                }
            });

        } else {
            // The instanceof test also covers a null parent, so only a view still attached
            // somewhere is removed.
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        // Logged on every call, so going back to a kept view counts as a new page view.
        AnalyticsTracker.trackPageView("short_fragment");
        return rootView;
    }

    @Override
    public void onDestroy() {
            // Undoes both registrations from onCreate before the superclass teardown runs.
            EventManager.getInstance().removeListener(this, AppEvents.SHORTS_CHANGED);
        EventManager.getInstance().removeListener(this, AppEvents.TEXTS_UPDATED);
        super.onDestroy();
    }

}
