/*
 * Turns an incoming link into in-app navigation. handleDeepLink picks the URL, with a redirect_url
 * extra taking precedence over the link itself. It splits that URL into path and query and takes
 * an object name and a trailing item id from the path segments. route then dispatches on the
 * object name to AppContext screens, LaunchActivity tabs, intents or toasts. A link with no
 * recognised name opens through AppContext.openUrl unless it contains intent=true.
 */
package com.test.Utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.test.Activities.LaunchActivity;
import com.test.Fragments.ArticleFragment;
import com.test.Fragments.ProfileFragment;
import com.test.Fragments.SavedRhymesFragment;
import com.test.Fragments.UpdateAppFragment;

public class DeepLinkRouter {

    public static void handleDeepLink(String uri, Bundle extras) {
        String redirectUrl = null;
        if (extras != null) {
            // When the bundle has no redirect_url, getString's default falls back to uri.
            redirectUrl = extras.getString("redirect_url", uri);
        } else {
            redirectUrl = uri;
        }
        int paramIndex = redirectUrl.indexOf("?");
        String queryUrl = null;
        String path = null;
        // Cutting at the first ? keeps query text out of the path segments; queryUrl is everything
        // after it, an empty string when ? is last.
        if (paramIndex != -1) {
            queryUrl = (paramIndex + 1) <= redirectUrl.length() ?
                    redirectUrl.substring(paramIndex + 1)
                    : null;
            path = redirectUrl.substring(0, paramIndex);
        } else {
            path = redirectUrl;
        }
        String[] paths = null;
        String itemId = null;
        String objectName = null;
        if (path != null) {
            paths = path.replace("http://", "").replace("https://", "").split("[/]");
        }
        // the object type sits after the host (and after the api prefix when present)
        if (paths != null && paths.length > 1) {
            // The "api/v" test comes first because any path containing it also contains "api/".
            if (path.contains("api/v") && paths.length > 3) {
                objectName = paths[3];
            } else if (path.contains("api/") && paths.length > 2) {
                objectName = paths[2];
            } else {
                objectName = paths[1];
            }
            // The id is always the last segment, so a link with only host and one segment gets the
            // same string as objectName and itemId.
            itemId = paths[paths.length - 1];
        }
        if (itemId != null) {
            // Drops any #, ! or ? suffix, e.g. "123#top" becomes "123".
            String[] internalItems = itemId.split("[#!?]");
            itemId = internalItems.length > 0 ? internalItems[0] : null;
        }
        route(objectName, itemId, redirectUrl, queryUrl);
    }

    /**
     * Branches are tested top to bottom and the first match wins, so every named object above the
     * intent=true test takes precedence even when the link also carries intent=true. custom,
     * taggedrhymes and getvideofeed all open the whole redirect URL as a feed, passing its t query
     * parameter.
     */
    private static void route(String objectName, String objectId, String redirectUrl, String queryUrl) {
        if ("getquestion".equals(objectName)) {
            AnalyticsTracker.trackScreen("Q_open_th_noti");
            AppContext.openQuestion(objectId);
        } else if ("custom".equals(objectName)) {
            AnalyticsTracker.trackSeeMore(objectName);
            AppContext.openFeed(redirectUrl, Uri.parse(redirectUrl).getQueryParameter("t"));
        } else if ("taggedrhymes".equals(objectName)) {
            AnalyticsTracker.trackSeeMore(objectName);
            AppContext.openFeed(redirectUrl, Uri.parse(redirectUrl).getQueryParameter("t"));
        } else if ("getvideofeed".equals(objectName)) {
            AnalyticsTracker.trackSeeMore(objectName);
            AppContext.openFeed(redirectUrl, Uri.parse(redirectUrl).getQueryParameter("t"));
        } else if ("getyoutubevideo".equals(objectName)) {
            // The video id comes from the yvid query parameter, while objectId (the last path
            // segment) goes in as the third argument.
            AppContext.openYoutubeVideo(Uri.parse(redirectUrl).getQueryParameter("yvid"), false,
                    objectId);
        }  else if ("update_app".equals(objectName)) {
            DisplayUtils.showLongToast("Update your app and don't forget to give rating.");
            // Starts the store listing from the current activity, so an activity must be in front.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=APP_PACKAGE_ID"));
            AppContext.getCurrentActivity().startActivity(intent);
        } else if ("greeting".equals(objectName)) {
            AppContext.openGreetingCards();
            DisplayUtils.showLongToast("Update app if you don't have Greeting Card feature.");
        } else if(redirectUrl.contains("intent=true")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
            AppContext.getCurrentActivity().startActivity(intent);
        } else if("downloaded".equals(objectName)) {
            AppContext.showFragment(new SavedRhymesFragment(), true, true);
        } else if("learntools".equals(objectName)) {
            AppContext.openLearnTools();
        } else if("myqafeed".equals(objectName)) {
            // The tab links act only when LaunchActivity is the current activity; otherwise
            // nothing happens.
            if (AppContext.getCurrentActivity() instanceof LaunchActivity) {
                ((LaunchActivity)AppContext.getCurrentActivity()).showThirdTab();
            }
        } else if ("myrhymefeed".equals(objectName)) {
            if (AppContext.getCurrentActivity() instanceof LaunchActivity) {
                ((LaunchActivity)AppContext.getCurrentActivity()).showSecondTab();
            }
        } else if ("mypostfeed".equals(objectName)) {
            if (AppContext.getCurrentActivity() instanceof LaunchActivity) {
                ((LaunchActivity)AppContext.getCurrentActivity()).showFirstTab();
            }
        } else if ("short".equals(objectName)) {
            AppContext.showFragment(ArticleFragment.newInstance(null, objectId), true, true);
        } else if ("update_app_page".equals(objectName)) {
            AppContext.showFragment(UpdateAppFragment.newInstance(true), true, true);
        } else if ("profile".equals(objectName)) {
            AppContext.showFragment(ProfileFragment.newInstance(objectId), true, true);
        } else if ("share".equals(objectName)) {
            //open empty one and share the link.
            DisplayUtils.shareAppInvite("");
        } else if("edit_profile".equals(objectName)) {
            // Editing needs a signed-in user, so without one the sign-in screen opens instead.
            if(UserManager.getCurrentUser() != null) {
                AppContext.openEditProfile();
            } else {
                AppContext.openSignIn();
            }
        } else if (!TextUtils.isEmpty(redirectUrl)) {
            AppContext.openUrl(redirectUrl);
        }
    }
}
