/*
 * Shows a swipe-refreshable list loaded from the feed API path, with a prompt above it that opens
 * the ask-question screen. The view is built once and kept in rootView, so inflation, listener
 * wiring and the first load happen only on the first onCreateView call; later calls hand back the
 * same view. A static weak reference lets other code call refresh() to reload the list without
 * keeping the fragment reachable. A TEXTS_UPDATED listener keeps the prompt text in step with
 * AppState.askQuestionLabel.
 */
package com.test.Fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Utils.ApiPaths;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.AppContext;
import com.test.Utils.AppEvents;
import com.test.Utils.AppState;
import com.test.Utils.ClickListener;
import com.test.Utils.events.EventManager;
import com.test.Views.UniversalRecyclerView;

import java.lang.ref.WeakReference;

public class QuestionsFeedFragment extends BaseFragment implements EventManager.EventListener {

    private View rootView;
    private UniversalRecyclerView feedList;
    private TextView askQuestionText;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Assigned only on the first inflation. It is weak so this static field does not keep a
     * destroyed fragment reachable, and refresh() casts it back to QuestionsFeedFragment.
     */
    private static WeakReference<BaseFragment> fragmentRef;

    /**
     * Does nothing before any instance has inflated its view or after that instance has been
     * collected. Otherwise it reloads the feed on that instance.
     */
    public static void refresh() {
        if (fragmentRef != null && fragmentRef.get() != null) {
            ((QuestionsFeedFragment) fragmentRef.get()).loadFeed();
        }
    }

    /**
     * Needs feedList, so it is only valid once onCreateView has run its first pass.
     */
    private void loadFeed() {
        feedList.loadFromPath(ApiPaths.feedPath);
    }

    /**
     * Leaves the current text in place when the label is null or empty, so an empty update never
     * blanks the prompt. The null check covers events that arrive before the view is inflated.
     */
    private void showAskText (){
        if (!TextUtils.isEmpty(AppState.askQuestionLabel) && askQuestionText != null) {
            askQuestionText.setText(AppState.askQuestionLabel);
        }
    }

    @Override
    public boolean onEvent(int eventCode, Object... data) {

        // Only TEXTS_UPDATED is handled, and only while the fragment is attached to an activity.
        // Every event returns false.
        if (isAdded() && getActivity() != null) {
            if (eventCode == AppEvents.TEXTS_UPDATED) {
                showAskText();
        }}
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Subscribes before any view exists, which is why showAskText has to guard against a null
       // askQuestionText.
       EventManager.getInstance().addListener(this, AppEvents.TEXTS_UPDATED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // The first call builds and wires the view. Later calls reuse the same view and skip the
        // initial load.
        if (rootView == null) {

            fragmentRef = new WeakReference<BaseFragment>(this);
            rootView = inflater.inflate(R.layout.fragment_questions_feed, container, false);
            refreshLayout = rootView.findViewById(R.id.fqf_swipe_refresh);
            feedList = (UniversalRecyclerView) rootView.findViewById(R.id.question_detail_list);

            askQuestionText=(TextView)rootView.findViewById(R.id.ask_question);
            // A tap logs an analytics screen event and then opens the ask-question flow through
            // AppContext.
            askQuestionText.setOnClickListener(new ClickListener() {
                @Override
                public void onUnlockedClick(View v) {
                    AnalyticsTracker.trackScreen("QA_PAGE_ASK_CLICKED");
                    AppContext.showAskQuestion();
                }
            });

            // Applies the label already in AppState at inflation time, using the same empty and
            // null rule as showAskText.
            if(!TextUtils.isEmpty(AppState.askQuestionLabel) && askQuestionText != null){
                askQuestionText.setText(AppState.askQuestionLabel);
            }

            // The first load starts here, before the swipe listener is attached.
            loadFeed();
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    AnalyticsTracker.trackSeeMore("feedRefresh");
                     feedList.loadFromPath(ApiPaths.feedPath);
                    // The spinner is cleared right after the load call, not when the load
                    // completes, and the layout is kept enabled for further swipes.
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(true);

                }
            });

        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // Returns the same View object on every call. A reused view is first detached from its old
        // parent, because a view can belong to only one parent.
        return rootView;
    }
}
