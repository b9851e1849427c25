/*
 * Runs a live search. Text typed into the search bar is trimmed, and once it has at least three
 * characters and half a second has passed with no further edits, results load into the list from
 * searchPrefix plus the URL-encoded query. Each edit cancels the pending timer and starts a new
 * one, so only the last query of a burst of typing is fetched. The prefix comes from the
 * "base_url" argument, and the view is built once and then reused.
 */
package com.test.Fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.rhymebox.rain.R;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.ApiPaths;
import com.test.Utils.DisplayUtils;
import com.test.Utils.MainThread;
import com.test.Views.UniversalRecyclerView;

import java.util.Timer;
import java.util.TimerTask;

public class TextSearchFragment extends BaseFragment implements TextWatcher {

    public static String baseUrlKey = "base_url";
    View rootView;
    Unbinder unbinder;
    @BindView(R.id.search_view)
    EditText searchBar;
    @BindView(R.id.search_list)
    UniversalRecyclerView searchList;
    /**
     * Set in onPause. The next afterTextChanged call then only clears the flag and starts no
     * search.
     */
    private boolean skipNextChange = false;
    String searchPrefix = ApiPaths.snippetSearchPath;
    /**
     * A Timer cannot be reused after cancel, so afterTextChanged replaces it on every edit.
     */
    private Timer debounceTimer = new Timer();

    public static TextSearchFragment newInstance(String base_url) {
        TextSearchFragment fragment = new TextSearchFragment();
        Bundle args = new Bundle();
        // A null or empty path is left out, so the fragment keeps its default snippet search
        // prefix.
        if (!TextUtils.isEmpty(base_url)) {
            args.putString(baseUrlKey, base_url);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // skip this change
        if (skipNextChange) {
            skipNextChange = false;
            return;
        }
        final String query = editable.toString().trim();

        debounceTimer.cancel();
        debounceTimer = new Timer();

        // Queries under three characters, such as "ab", clear the list and schedule nothing. The
        // timer was already cancelled, so any earlier, longer query is dropped too.
        if (query.length() < 3) {
            searchList.loadWithItems(null, null);
            return;
        }

        debounceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //timer runs on a background thread, so post to the main thread
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        AnalyticsTracker.trackEvent("search_query", query, "");
                        // For example, the query "red car" is encoded as "red%20car" and appended
                        // to the prefix.
                        searchList.loadFromPath(searchPrefix + Uri.encode(query));
                    }
                });
            }
        }, 500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_text_search, container, false);
            unbinder = ButterKnife.bind(this, rootView);
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
            toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });

            if (getArguments() != null) {
                Bundle extras = getArguments();
                if (extras.containsKey(baseUrlKey)) {
                    searchPrefix = extras.getString(baseUrlKey);
                }
            }
            searchBar.addTextChangedListener(this);
            // Focus and the keyboard are requested only once, on the first view creation.
            searchBar.requestFocus();
            MainThread.showKeyboard();

            AnalyticsTracker.trackPageView("search_text");
        } else {
            if (rootView.getParent() != null) {
                ((ViewManager) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the fragment leaves the foreground.
        DisplayUtils.hideKeyboard(searchBar);
        skipNextChange = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A search still waiting to run is dropped with its timer thread.
        debounceTimer.cancel();
    }
}
