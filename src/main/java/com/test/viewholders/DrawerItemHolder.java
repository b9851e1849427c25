/*
 * Binds one navigation-drawer row from a JSON object whose "ci" code selects what the row shows
 * and does. bind clears the title and icon and then calls exactly one setup method. That method
 * sets the title from a string resource or a literal, sometimes sets an icon glyph, and replaces
 * the row's click listener. Every listener except the Facebook and YouTube ones posts DRAWER_CLICK
 * on the shared EventManager and logs a "Drawer" analytics event before acting. The actions open
 * fragments, feeds or the sign-in flow through AppContext, use DisplayUtils for sharing and
 * rating, or launch an external app by Intent.
 */
package com.test.viewholders;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rhymebox.rain.R;
import com.test.Fragments.CreateContentFragment;
import com.test.Fragments.EditProfileFragment;
import com.test.Fragments.ProfileFragment;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.ApiPaths;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.EventType;
import com.test.Utils.ShortWriteFragment;
import com.test.Utils.UserManager;
import com.test.Utils.events.EventManager;
import com.test.Views.CustomTextUnitView;
import com.test.Views.GPIconUnitView;

import org.json.JSONObject;

/**
 * Holds no state besides two cached views, so all per-row behaviour comes from the listener the
 * last bind installed.
 */
public class DrawerItemHolder extends RecyclerView.ViewHolder {

    private CustomTextUnitView titleView;
    private GPIconUnitView iconView;

    public DrawerItemHolder(View itemView) {
        super(itemView);
        titleView = (CustomTextUnitView) itemView.findViewById(R.id.drawer_item_text);
        // The typeface is set once at construction; bind only swaps text.
        titleView.setCustomTypeFace("fonts/GOTHAM-ROUNDED-BOLD.TTF");
        iconView = (GPIconUnitView) itemView.findViewById(R.id.item_icon);
    }

    /**
     * The title and icon come from string resources, and the icon resource holds a glyph that
     * GPIconUnitView renders as text.
     */
    private void setupShareApp() {
        titleView.setText(itemView.getContext().getString(R.string.drawer_share_text));
        iconView.setText(itemView.getContext().getString(R.string.icon_share_new));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().post(EventType.DRAWER_CLICK);
                AnalyticsTracker.trackEvent("Drawer", "Share with parents", "Drawer");
                DisplayUtils.shareAppInvite("");
            }
        });
    }

    private void setupDownloadedRhymes() {
        titleView.setText(itemView.getContext().getString(R.string.drawer_saved_rhymes));
        iconView.setText(itemView.getContext().getString(R.string.icon_download_offline));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().post(EventType.DRAWER_CLICK);
                AnalyticsTracker.trackEvent("Drawer", "Downloaded Rhymes", "Drawer");
                AppContext.openDownloadedRhymes();
            }
        });
    }

    /**
     * Sets no icon, so the icon stays blank after bind clears it. The same holds for the edit
     * profile, write short, read shorts, create, my profile and sign in rows.
     */
    private void setupSavedShorts() {
        titleView.setText("My Saved Shorts");

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().post(EventType.DRAWER_CLICK);
                AnalyticsTracker.trackEvent("Drawer", "Saved Items", "Drawer");
                // Passes a relative API path as the feed source and reuses the row title as the
                // feed's title.
                AppContext.openFeed("api/v1/saveditems", "My Saved Shorts");
            }
        });
    }

    private void setupEditProfile() {
        titleView.setText("Edit Profile");

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().post(EventType.DRAWER_CLICK);
                AnalyticsTracker.trackEvent("Drawer", "Edit Profile", "Drawer");
                AppContext.showFragment(new EditProfileFragment(), true, true);
            }
        });
    }

    private void setupWriteShort() {
        titleView.setText("Write a Short");

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().post(EventType.DRAWER_CLICK);
                AnalyticsTracker.trackEvent("Drawer", "Write Short", "Drawer");
                AppContext.showFragment(new ShortWriteFragment(), true, true);
            }
        });
    }

    private void setupReadShorts() {
        titleView.setText("Read Shorts");

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().post(EventType.DRAWER_CLICK);
                AnalyticsTracker.trackEvent("Drawer", "Read Shorts", "Drawer");
                // The feed path comes from the shared ApiPaths constant rather than a literal,
                // unlike the saved-items and download rows.
                AppContext.openFeed(ApiPaths.postFeedPath, "Read Shorts");
            }
        });
    }

    private void setupCreateContent() {
        titleView.setText("Create");

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().post(EventType.DRAWER_CLICK);
                AnalyticsTracker.trackEvent("Drawer", "Add Content", "Drawer");
                AppContext.showFragment(new CreateContentFragment(), true, true);
            }
        });
    }

    private void setupMyProfile() {
        titleView.setText("My Profile");

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().post(EventType.DRAWER_CLICK);
                AnalyticsTracker.trackEvent("Drawer", "MyContent", "Drawer");
                // Opens the profile for whatever getCurrentUserId() returns at tap time, with no
                // signed-in check in this row.
                AppContext.showFragment(ProfileFragment.newInstance(UserManager.getCurrentUserId()), true, true);
            }
        });
    }


    /**
     * Calls UserManager.logout() before posting LOGOUT, so event subscribers run only after logout
     * has returned.
     */
    private void setupLogout() {
        titleView.setText("Logout");
        iconView.setText(itemView.getContext().getString(R.string.icon_logout));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().post(EventType.DRAWER_CLICK);
                AnalyticsTracker.trackEvent("Drawer", "Logout", "Drawer");
                UserManager.logout();
                EventManager.getInstance().post(EventType.LOGOUT);
            }
        });
    }

    private void setupFavourites() {
        titleView.setText("Favourite Videos");
        iconView.setText(itemView.getContext().getString(R.string.icon_video_new));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().post(EventType.DRAWER_CLICK);
                AnalyticsTracker.trackEvent("Drawer", "Favorite Rhymes", "Drawer");
                AppContext.openFavorites();
            }
        });
    }

    private void setupSignIn() {
        titleView.setText("Sign In");

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().post(EventType.DRAWER_CLICK);
                AnalyticsTracker.trackEvent("Drawer", "Sign-In", "Drawer");
                AppContext.openSignIn();
            }
        });
    }

    private void setupLikeFacebook() {
        titleView.setText("Like us on Facebook");
        iconView.setText(itemView.getContext().getString(R.string.icon_facebook));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts with the web address of the page, which is used whenever the Facebook app
                // check below does not replace it.
                Uri uri = Uri.parse("https://www.facebook.com/ExamplePage-100000000000000/");
                try {
                    // open the page in the Facebook app when it is installed and enabled
                    ApplicationInfo applicationInfo = AppContext.getContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
                    // The app's URI scheme is used only when the package is installed and enabled.
                    // A missing package throws NameNotFoundException, which is swallowed so the
                    // web URI stays.
                    if (applicationInfo.enabled) {
                        // Wraps the same web address in the app's facewebmodal deep-link scheme,
                        // so the page opens inside the app.
                        uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/ExamplePage-100000000000000/");
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                // Opens the chosen URI with ACTION_VIEW through AppContext's context. This path
                // posts no drawer event and logs no analytics.
                AppContext.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
    }

    private void setupSubscribeYoutube() {
        titleView.setText("Subscribe on Youtube");
        iconView.setText(itemView.getContext().getString(R.string.icon_youtube_new));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000"));
                try {
                    // Binding the intent to the YouTube app's package means startActivity fails
                    // when that app is absent. The ActivityNotFoundException is caught and
                    // ignored, so the tap then does nothing.
                    youtubeIntent.setPackage("com.google.android.youtube");
                    AppContext.getContext().startActivity(youtubeIntent);
                } catch (ActivityNotFoundException e) {

                }
            }
        });
    }

    private void setupRateUs() {
        titleView.setText(itemView.getContext().getString(R.string.drawer_rate_us));
        iconView.setText(itemView.getContext().getString(R.string.icon_rate_us));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().post(EventType.DRAWER_CLICK);
                AnalyticsTracker.trackEvent("Drawer", "Rate us", "Drawer");
                DisplayUtils.rateApp();
            }
        });
    }

    private void setupDownloadRhymes() {
        titleView.setText(itemView.getContext().getString(R.string.drawer_download_offline_rhymes));
        iconView.setText(itemView.getContext().getString(R.string.icon_download_offline));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventManager.getInstance().post(EventType.DRAWER_CLICK);
                AnalyticsTracker.trackEvent("Drawer", "Download Free Rhymes", "Drawer");
                // Puts the query into the path itself, tag=download plus a title parameter t, and
                // passes a null title argument to openFeed.
                AppContext.openFeed("api/v1/taggedrhymes?tag=download&t=Download for free", null);
            }
        });
    }

    /**
     * Clearing the title and icon first keeps a recycled row from showing the previous item's
     * glyph when the new code sets no icon. The count parameter is not read here.
     */
    public void bind(JSONObject data, int count) {
        titleView.setText("");
        iconView.setText("");
        // optString returns "" for a missing "ci". Such a code falls to default, which leaves the
        // row blank and keeps any listener from an earlier bind.
        String code = data.optString("ci");
        switch (code) {
            case "sign_in":
                setupSignIn();
                break;
            case "favorite":
                setupFavourites();
                break;
            case "logout":
                setupLogout();
                break;
            case "my_content":
                setupMyProfile();
                break;
            case "add_content":
                setupCreateContent();
                break;
            case "read_article":
                setupReadShorts();
                break;
            case "write_article":
                setupWriteShort();
                break;
            case "edit_profile":
                setupEditProfile();
                break;
            case "like_us_on_fb":
                setupLikeFacebook();
                break;
            case "subscribe_on_youtube":
                setupSubscribeYoutube();
                break;
            case "downloaded_rhymes":
                setupDownloadedRhymes();
                break;
            case "ask_to_download_rhymes":
                setupDownloadRhymes();
                break;
            case "my_saved_items":
                setupSavedShorts();
                break;
            case "share_app":
                setupShareApp();
                break;
            case "rate_us":
                setupRateUs();
                break;
            default:
                break;
        }
    }
}
