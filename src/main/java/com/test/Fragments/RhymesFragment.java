/*
 * Shows a rhyme list made from RhymeCatalog's local items together with the default feed path,
 * plus an invite link that opens a store page. The view is inflated once and reused on later
 * onCreateView calls. While the fragment is resumed it listens for RHYME_SAVED, then rebuilds the
 * list on the main thread and shows a toast. A public static weak reference lets refresh() rebuild
 * the list and scroll it from elsewhere.
 */
package com.test.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.ApiPaths;
import com.test.Utils.AppContext;
import com.test.Utils.AppEvents;
import com.test.Utils.DisplayUtils;
import com.test.Utils.MainThread;
import com.test.Utils.events.EventManager;
import com.test.Views.UniversalRecyclerView;
import com.test.d.RhymeCatalog;

import java.lang.ref.WeakReference;

public class RhymesFragment extends BaseFragment implements EventManager.EventListener {

    private View rootView;
    private UniversalRecyclerView rhymeList;
    /**
     * Reassigned on every onCreateView call, including when the view is reused, so it always
     * points to the latest instance that built a view.
     */
    public static WeakReference<BaseFragment> fragmentRef;

    /**
     * Does nothing when no instance has created its view yet or the instance has been collected.
     */
    public static void refresh () {
        if (fragmentRef != null && fragmentRef.get() != null) {
            ((RhymesFragment) fragmentRef.get()).refreshAndScroll();
        }
    }

    /**
     * Calls buildLocalItems again on every call instead of keeping an earlier list.
     */
    private void loadRhymes() {
        rhymeList.loadWithItems(ApiPaths.defaultFeedPath , RhymeCatalog.buildLocalItems());
    }

    private void refreshAndScroll() {
        rhymeList.loadWithItems(ApiPaths.defaultFeedPath , RhymeCatalog.buildLocalItems());
        // After the reload the list always jumps to the fixed position 4.
        rhymeList.scrollToPosition(4);
    }

    @Override
    public boolean onEvent(int eventCode, Object... data) {

        if(eventCode == AppEvents.RHYME_SAVED) {
            // Posted through MainThread so the list and the toast are touched on that thread,
            // whichever thread delivered the event. Every event returns false.
            MainThread.post(new Runnable() {
                public void run() {
                    loadRhymes();
                    DisplayUtils.showShortToast("Rhyme Saved");

                }
            });
        }

        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load happens here, after onCreateView has assigned rhymeList.
        loadRhymes();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is registered only between onResume and onPause, so saves made while paused
        // do not reach this listener.
        EventManager.getInstance().removeListener(this, AppEvents.RHYME_SAVED);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventManager.getInstance().addListener(this, AppEvents.RHYME_SAVED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // The first call inflates the view and wires the invite link. Later calls detach the kept
        // view from its old parent before returning it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_rhymes, container, false);
            rhymeList = (UniversalRecyclerView) rootView.findViewById(R.id.question_detail_list);

           TextView invite= (TextView) rootView.findViewById(R.id.share_friend);

            invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Logs the redirect before opening the store page through the application
                    // context held by AppContext.
                    AnalyticsTracker.trackEvent("App Redirect","com.example.nurseryrhymes","GP");
                    AppContext.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.kidsvideos")));

                }
            });

        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        fragmentRef = new WeakReference<BaseFragment>(this);
        return rootView;
    }
}
