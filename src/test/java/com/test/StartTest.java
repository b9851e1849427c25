package com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.rhymebox.rain.R;
import com.test.Activities.LaunchActivity;
import com.test.adapter.FeedAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the app's own application and launcher, the home feed filled from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsTheToolbarAndTheVideoFeed() throws Exception {
        // Runs before the activity is built, so the app's hosts already point at the new server
        // when the activity starts.
        TestHost.startBackend();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_actionbar);
        assertTrue(toolbar.isShown());
        RecyclerView feed = (RecyclerView) activity.findViewById(R.id.question_detail_list);
        TestHost.waitForBlock(feed, "vv");
        FeedAdapter adapter = (FeedAdapter) feed.getAdapter();
        // Position 0 must be an "ovv" block, so the awaited "vv" block comes later in the feed.
        assertEquals("ovv", adapter.getItemAt(0).optString("ty"));
        TestHost.screenshot(activity, "start.png");
    }
}
