/*
 * Shows the offline rhyme list and keeps it current. The fragment registers for RHYME_SAVED with
 * the app-wide EventManager in onCreate and unregisters in onDestroy. Each such event rebuilds the
 * list from RhymeCatalog.buildLocalItems. The first onCreateView inflates the view, wires the back
 * arrow and fills the list; later calls return the same view.
 */
package com.test.Fragments;

import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rhymebox.rain.R;
import com.test.Utils.AppEvents;
import com.test.Utils.events.EventManager;
import com.test.Views.UniversalRecyclerView;
import com.test.d.RhymeCatalog;

/**
 * The rhymes that play offline: the one built into the app and the saved ones. The list follows
 * each newly saved rhyme, also while another screen covers this one.
 */
public class SavedRhymesFragment extends BaseFragment implements EventManager.EventListener {
    private View rootView;
    private UniversalRecyclerView savedList;

    public SavedRhymesFragment() {
    }

    private void loadRhymes() {
        savedList.loadWithItems(null, RhymeCatalog.buildLocalItems());
    }

    @Override
    public boolean onEvent(int eventCode, Object... data) {
        // Registration in onCreate comes before the first onCreateView sets savedList, so an event
        // that arrives in that gap is skipped; the first inflate loads the list anyway.
        if (eventCode == AppEvents.RHYME_SAVED && savedList != null) {
            loadRhymes();
        }
        // EventManager.deliver ignores this return value.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventManager.getInstance().addListener(this, AppEvents.RHYME_SAVED);
    }

    @Override
    public void onDestroy() {
        // EventManager keeps a listener until it is removed, so without this call a destroyed
        // fragment would go on receiving events.
        EventManager.getInstance().removeListener(this, AppEvents.RHYME_SAVED);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept; the reuse branch detaches it from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_saved_rhymes, container, false);
            savedList = (UniversalRecyclerView) rootView.findViewById(R.id.saved_list);

            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
            toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // AppContext.openDownloadedRhymes adds this screen to the back stack, so Back
                    // pops it.
                    getActivity().onBackPressed();
                }
            });

            loadRhymes();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }
}
