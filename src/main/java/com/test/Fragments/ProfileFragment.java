/*
 * Shows a profile screen whose list starts with a header item built from a user JSON object, with
 * the user's shorts loaded from the API below it. onCreateView inflates and binds the layout once.
 * It then uses the JSON set through newInstance or setProfile if there is any; otherwise it
 * requests the profile from ApiPaths.profilePath and fills the list when the response arrives.
 * feedItems holds the header item and is copied into every list load, both on the first fill and
 * when onEvent switches between shorts, videos and questions. The share button captures the first
 * list child as an image and shares it with a text message.
 */
package com.test.Fragments;

import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.rhymebox.rain.R;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.ApiClient;
import com.test.Utils.ApiPaths;
import com.test.Utils.AppEvents;
import com.test.Utils.DisplayUtils;
import com.test.Utils.MainThread;
import com.test.Utils.UserManager;
import com.test.Utils.events.EventManager;
import com.test.choice.User;
import com.test.Views.UniversalRecyclerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a user's profile header and feed, built from passed-in JSON, the stored current user or a
 * network load. While resumed, it listens for PROFILE_BUTTON_CLICK to switch between feed tabs.
 */
public class ProfileFragment extends BaseFragment implements EventManager.EventListener {

    public View rootView;
    @BindView(R.id.pf_list_view)
    public UniversalRecyclerView profileUniversalView;

    @BindView(R.id.custom_title)
    public TextView titleText;

    @BindView(R.id.kids_gender_image)
    public ImageView genderImage;

    Unbinder unbinder;
    /**
     * Taken from the "user_id" argument in onCreateView. It is compared with event payloads and
     * appended to each API path.
     */
    String userId;
    boolean loaded = false;
    /**
     * Profile JSON passed in before the view is created. When it is set, it replaces the network
     * load.
     */
    JSONObject profile;
    User user;
    /**
     * Holds only the profile header item built by populateProfile. Each list load is given a fresh
     * copy of this list rather than the list itself.
     */
    ArrayList<JSONObject> feedItems = new ArrayList<>();

    public ProfileFragment() {
    }

    public static ProfileFragment newInstance(String userId) {
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        profileFragment.setArguments(args);
        return profileFragment;
    }

    /**
     * data is stored on the instance, not in the arguments, so only the user id survives if the
     * fragment is recreated.
     */
    public static ProfileFragment newInstance(JSONObject data, String userId) {
        ProfileFragment profileFragment = new ProfileFragment();
        if (data != null) {
            profileFragment.setProfile(data);
        }

        Bundle args = new Bundle();
        args.putString("user_id", userId);
        profileFragment.setArguments(args);
        return profileFragment;
    }

    //load profile from url
    private void loadProfile() {
        // userId is appended directly; for example, a userId of 42 requests profilePath followed
        // by "42".
        String profilePath = ApiPaths.profilePath + userId;
        ApiClient.getAsync(profilePath, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int status, String response) {
                // The response can arrive after the fragment is detached. Touching views at that
                // point would fail, so the callback returns early.
                if (!isAdded()) {
                    //fragment is no longer attached
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msc = jsonObject.optString("msc", "");

                    // Only a response whose "msc" field is "700" counts as success. Any other
                    // code, a missing data object or a missing user leaves the screen unfilled.
                    if (msc.equals("700")) {

                        if (jsonObject.optJSONObject("data") != null) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            JSONObject user = data.optJSONObject("user");
                            if (user != null) {
                                // user must be set before populateProfile is called, because
                                // populateProfile does nothing while user is null.
                                ProfileFragment.this.user = new User(user);
                                populateProfile(user);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, Exception exception) {
                if (!isAdded()) {
                    //fragment is no longer attached
                    return;
                }
            }
        });

    }

    public void setProfile(JSONObject profile) {
        this.profile = profile;
    }

    @Override
    public boolean onEvent(int eventCode, Object... data) {

        if (eventCode == AppEvents.PROFILE_BUTTON_CLICK) {
            if (((String) data[0]).equals(userId)) {
                int tab = (Integer) data[1];
                ArrayList<JSONObject> temp = new ArrayList<>();
                temp.addAll(feedItems);
                switch (tab) {
                    case 1:
                        profileUniversalView.loadWithItems("api/v1/usershorts/" + userId, temp);
                        break;
                    case 2:
                        profileUniversalView.loadWithItems("api/v1/uservideos/" + userId, temp);
                        break;
                    case 3:
                        profileUniversalView.loadWithItems("api/v1/myquestions/" + userId, temp);
                        break;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the list with a single header item of type "ph" that wraps the profile JSON, then
     * loads the user's shorts below it. It does nothing until user is set. The title shows the
     * formatted point count followed by "Profile Views"; it stays unchanged when the count is zero
     * or less.
     */
    public void populateProfile(JSONObject profile) {
        if (user != null) {

            if (user != null && user.getPoints() > 0) {
                titleText.setText(MainThread.formatCount(user.getPoints()) + " Profile Views");
            }

            //add header
            feedItems.clear();
            JSONObject profile_holder = new JSONObject();
            try {
                profile_holder.put("user", profile);
                profile_holder.put("ty", "ph");
                feedItems.add(profile_holder);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            ArrayList<JSONObject> temp = new ArrayList<>();
            temp.addAll(feedItems);
            profileUniversalView.loadWithItems("api/v1/usershorts/" + userId, temp);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and data is loaded only on the first call. Later calls reuse rootView
        // after detaching it from its old parent, so the bound fields and the list keep their
        // state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_profile, container, false);
            unbinder = ButterKnife.bind(this, rootView);
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
            toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });

            //share action
            toolbar.inflateMenu(R.menu.detail);
            toolbar.getMenu().findItem(R.id.action_share)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.action_share:
                                    // An empty list has nothing to capture yet, so the user is
                                    // asked to wait. The break then falls through to the final
                                    // return true.
                                    if (profileUniversalView.getChildCount() == 0) {
                                        DisplayUtils.showShortToast("Wait while page is loading...");
                                        break;
                                    }
                                    AnalyticsTracker.trackShare("Question Page", "Top Button");
                                    // The profile counts as the viewer's own when a user is signed
                                    // in and their id equals userId. This only changes "my" to
                                    // "this" in the message.
                                    boolean my_profile = UserManager.getCurrentUser() != null && UserManager.getCurrentUserId()
                                            .equals(userId);
                                    StringBuilder message = new StringBuilder();
                                    message
                                            .append("Hi, Checkout ")
                                            .append(my_profile ? "my " : "this ")
                                            .append("profile at Nestling parenting mobile app ")
                                            .append("www.nestling.example/profile/")
                                            .append(userId)
                                            .append(" Animated videos for kids,save videos offline ,ask questions and " +
                                                    "read articles on baby caring in free.\nDownload app " +
                                                    "http://nestling" +
                                                    ".example/mobile\n\nHave a look to this questions \n");
                                    AnalyticsTracker.trackShare("profile", "top");
                                    // The first child view currently shown in the list is shared
                                    // as an image, together with the message.
                                    DisplayUtils.shareViewImage(profileUniversalView.getChildAt(0),
                                            message.toString());
                                    return true;
                                default:
                                    return false;
                            }
                            return true;
                        }
                    });

            // userId must be read before the checks below, which compare it with the signed-in
            // user's id.
            Bundle extras = getArguments();
            if (extras != null) {
                userId = extras.getString("user_id");
            }
            //for loading content
            if (profile == null && !TextUtils.isEmpty(userId) && UserManager.getCurrentUser() != null &&
                    userId.equals(UserManager.getCurrentUserId())) {
                user = UserManager.getCurrentUser();
            }

            if (profile != null) {
                // Passed-in JSON is wrapped as a User and shown at once, with no network call.
                user = new User(profile);
                populateProfile(profile);
            } else {
                loadProfile();
            }

        } else {
            if (rootView.getParent() != null) {
                ((ViewManager) rootView.getParent()).removeView(rootView);
            }
        }



        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Bindings are released when the fragment is destroyed rather than when its view is,
        // because the view is kept for reuse.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventManager.getInstance().removeListener(this, AppEvents.PROFILE_BUTTON_CLICK);
    }

    @Override
    public void onResume() {
        // The listener is registered only while the fragment is resumed, so tab clicks are handled
        // only by the visible fragment. Each add here is matched by a remove in onPause.
        EventManager.getInstance().addListener(this, AppEvents.PROFILE_BUTTON_CLICK);
        super.onResume();
    }
}
