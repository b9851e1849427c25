/*
 * Shows a screen with four search choices, each of which opens a TextSearchFragment set to a
 * different search API path. On the first call only, onCreateView inflates and binds the layout,
 * connects all four rows to this fragment's onClick and logs a page view. Later calls detach the
 * same view from its old parent and reuse it. Bindings are released in onDestroy.
 */
package com.test.Fragments;

import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.rhymebox.rain.R;
import com.test.Utils.ApiPaths;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.AppContext;

public class SearchStartFragment extends BaseFragment implements View.OnClickListener {

    Unbinder unbinder;

    @BindView(R.id.search_short_layout)
    public LinearLayout searchArticle;

    @BindView(R.id.search_question_layout)
    public LinearLayout searchQuestion;

    @BindView(R.id.search_video_layout)
    public LinearLayout searchYoutubeVideo;

    @BindView(R.id.search_users_layout)
    public LinearLayout searchUser;

    View rootView;

    @Override
    public void onClick(View view) {
        // baseUrl stays null for any other view id. newInstance then stores no path, and the
        // search screen falls back to its default prefix.
        String baseUrl = null;
        if (view.getId() == R.id.search_short_layout) {
            baseUrl = ApiPaths.snippetSearchPath;
            AnalyticsTracker.trackEvent("search_start", "short", "clicked");
        } else if (view.getId() == R.id.search_question_layout) {
            baseUrl = ApiPaths.questionSearchPath;
            AnalyticsTracker.trackEvent("search_start", "question", "clicked");
        } else if (view.getId() == R.id.search_video_layout) {
            baseUrl = ApiPaths.videoSearchPath;
            AnalyticsTracker.trackEvent("search_start", "video", "clicked");
        } else if (view.getId() == R.id.search_users_layout) {
            baseUrl = ApiPaths.userSearchPath;
            AnalyticsTracker.trackEvent("search_start", "user", "clicked");
        }
        AppContext.showFragment(TextSearchFragment.newInstance(baseUrl), true, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_start, container, false);
            unbinder = ButterKnife.bind(this, rootView);
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
            toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            // One listener serves all four rows; onClick tells them apart by view id.
            searchArticle.setOnClickListener(this);
            searchQuestion.setOnClickListener(this);
            searchYoutubeVideo.setOnClickListener(this);
            searchUser.setOnClickListener(this);
            AnalyticsTracker.trackPageView("search_start");
        } else {
            // The kept view may still be inside the old container, so it is detached to let the
            // caller attach it again.
            if (rootView.getParent() != null) {
                ((ViewManager) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding happens when the fragment is destroyed rather than its view, which fits the
        // kept rootView.
        unbinder.unbind();
    }
}
