/*
 * Shows a list built from RhymeCatalog.buildVideoEntries() in a UniversalRecyclerView, under a
 * toolbar with a back arrow. The inflated view is kept in rootView and reused when onCreateView
 * runs again, so the list is loaded only once per fragment instance.
 */
package com.test.Fragments;

import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.rhymebox.rain.R;
import com.test.Utils.AnalyticsTracker;
import com.test.Views.UniversalRecyclerView;
import com.test.d.RhymeCatalog;

public class FavoriteRhymesFragment extends BaseFragment {
    private View rootView;
    private UniversalRecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // The first call inflates and loads the list; later calls skip both and keep whatever the
        // list already shows.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.custom_fragment, container, false);
            recyclerView = (UniversalRecyclerView) rootView.findViewById(R.id.cf_list);
            recyclerView.loadWithItems("", RhymeCatalog.buildVideoEntries());

        } else {
            // Reused view must be detached from its previous parent before being returned again
            ViewParent p = rootView.getParent();
            if (p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(rootView);
            }
        }
        // The toolbar and the page-view event are set up on every call, reuse included.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);

        toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));

        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });

        AnalyticsTracker.trackPageView("FavRhymes");

        return rootView;
    }
}
