package com.test.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Fragments.RateUsFragment;
import com.test.Fragments.SearchStartFragment;
import com.test.Services.SaveRhymeJobService;
import com.test.Utils.AppContext;
import com.test.Utils.AppEvents;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.DisplayUtils;
import com.test.Utils.EventType;
import com.test.Utils.PrefKeys;
import com.test.Utils.UserManager;
import com.test.Utils.events.EventManager;
import com.test.Views.UniversalRecyclerView;
import com.test.adapter.HomePagerAdapter;
import com.test.d.DrawerMenu;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: three tabs in a pager, a drawer with account and app actions, and search in the
 * toolbar. Other screens are added over it into R.id.container. Links from notifications arrive
 * through DeepLinkActivity and are routed once this screen is current.
 */
public class LaunchActivity extends BaseActivity implements EventManager.EventListener {

    /**
     * True while the home screen is in front (between onResume and onPause).
     */
    public static boolean isVisible = false;
    /**
     * Favourite video ids, loaded from preferences in onCreate.
     */
    public static Set<String> favoriteVideoIds = new HashSet<>();

    /**
     * One list for adding the listeners in onCreate and removing them in onDestroy, so the two
     * stay paired.
     */
    private static final int[] drawerEvents = {AppEvents.login, AppEvents.logout,
            AppEvents.userCleared, AppEvents.PROFILE_UPDATED, EventType.DRAWER_CLICK};

    private DrawerLayout drawerLayout;
    private UniversalRecyclerView drawerList;
    private ViewPager pager;
    private MenuItem searchItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // Restored before the drawer is first built below; later sign-in changes rebuild it
        // through onEvent.
        restoreStoredUser();
        DisplayUtils.loadFavoriteRhymes();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        // Set after setSupportActionBar, which installs its own navigation listener.
        toolbar.setNavigationIcon(new DrawerArrowDrawable(this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        setupTabs();

        drawerList = (UniversalRecyclerView) findViewById(R.id.drawer_list);
        refreshDrawer();
        for (int eventCode : drawerEvents) {
            EventManager.getInstance().addListener(this, eventCode);
        }

        // Counted once per launch, not again when the Activity is recreated.
        if (savedInstanceState == null) {
            RateUsFragment.onLaunch();
        }
    }

    /**
     * The user stored at login (removed again at logout) is signed back in at start.
     */
    private void restoreStoredUser() {
        String storedUser = PrefKeys.getPrefs().getString(PrefKeys.loggedInUserKey, null);
        // Only fills an empty user; a stored value that is not valid JSON is logged and the user
        // stays signed out.
        if (UserManager.getCurrentUser() == null && storedUser != null) {
            try {
                UserManager.setCurrentUser(new JSONObject(storedUser));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setupTabs() {
        HomePagerAdapter adapter = new HomePagerAdapter(getFragmentManager());
        pager = (ViewPager) findViewById(R.id.home_pager);
        pager.setAdapter(adapter);

        final TextView[] tabs = {(TextView) findViewById(R.id.tab_1),
                (TextView) findViewById(R.id.tab_2), (TextView) findViewById(R.id.tab_3)};
        for (int i = 0; i < tabs.length; i++) {
            // A final copy per tab, so each click listener opens its own page.
            final int position = i;
            tabs[i].setText(adapter.getPageTitle(i));
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
        }
        // The pager starts on page 0 without an onPageSelected call, so the first tab is marked
        // here.
        tabs[0].setSelected(true);
        // The selected state marks the tab of the page in view.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabs.length; i++) {
                    tabs[i].setSelected(i == position);
                }
            }
        });
    }

    private void refreshDrawer() {
        drawerList.loadWithItems(null, DrawerMenu.buildDrawerItems());
    }

    /**
     * A drawer click closes the drawer; sign-in, sign-out and profile changes rebuild it.
     */
    @Override
    public boolean onEvent(int eventCode, Object... data) {
        // Every other listened code (login, logout, userCleared, PROFILE_UPDATED) rebuilds the
        // drawer.
        if (eventCode == EventType.DRAWER_CLICK) {
            drawerLayout.closeDrawers();
        } else {
            refreshDrawer();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Added without an id, so the click is matched by reference below; the field follows each
        // menu rebuild.
        searchItem = menu.add("Search");
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == searchItem) {
            AppContext.showFragment(new SearchStartFragment(), true, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each start saves the next bundled rhyme offline (the service does one file per run).
     */
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible again, so one more rhyme is saved each
        // time.
        startService(new Intent(this, SaveRhymeJobService.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent comes before onResume, so storing the intent lets routeDeepLink see the new
        // link.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        // Routed after isVisible is set, so the link is handled with this screen counted as in
        // front.
        routeDeepLink();
    }

    /**
     * A link handed on by DeepLinkActivity is routed once, with this screen current; a push without
     * a link only opens this screen.
     */
    private void routeDeepLink() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null && extras.getString(DeepLinkActivity.redirectUrlKey) != null) {
            // Removed first, so a later onResume with the same intent does not route the link
            // again.
            intent.removeExtra(DeepLinkActivity.redirectUrlKey);
            DeepLinkRouter.handleDeepLink(intent.getDataString(), extras);
        }
    }

    @Override
    protected void onPause() {
        isVisible = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (int eventCode : drawerEvents) {
            EventManager.getInstance().removeListener(this, eventCode);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does BaseActivity ask the
        // top screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Page indexes 0 to 2 match tab_1 to tab_3.
     */
    public void showFirstTab() {
        pager.setCurrentItem(0);
    }

    public void showSecondTab() {
        pager.setCurrentItem(1);
    }

    public void showThirdTab() {
        pager.setCurrentItem(2);
    }
}
