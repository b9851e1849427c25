package com.test.Utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rhymebox.rain.R;
import com.test.Activities.YoutubeActivity;
import com.test.Fragments.AskQuestionFragment;
import com.test.Fragments.FavoriteRhymesFragment;
import com.test.Fragments.EditProfileFragment;
import com.test.Fragments.EnterTextFragment;
import com.test.Fragments.FeedListFragment;
import com.test.Fragments.GalleryFragment;
import com.test.Fragments.GreetingFragment;
import com.test.Fragments.PlayerFragment;
import com.test.Fragments.RateUsFragment;
import com.test.Fragments.SavedRhymesFragment;
import com.test.Fragments.SignUpFragment;
import com.test.Fragments.WebFragment;
import com.test.choice.VideoItem;
import com.test.gamesAndTools.learnAnimals.AnimalsToolFragment;

import org.json.JSONObject;

/**
 * Holds the foreground Activity and the application context, and opens the app's screens.
 * Screens are fragments added into R.id.container of the current Activity.
 */
public class AppContext {

    /**
     * Kept statically; getContext falls back to appContext only while this is null.
     */
    private static Activity currentActivity;
    static Context appContext;

    /**
     * Keeps the application context and a snapshot of the display metrics, taken at start so they
     * stay those of the start orientation.
     */
    public static void init(Context context) {
        // The application context, so this static field never keeps an Activity alive.
        appContext = context.getApplicationContext();
        MainThread.displayMetrics = new DisplayMetrics();
        // Copied with setTo rather than shared, so when the resources' own metrics change on
        // rotation this snapshot stays as it was.
        MainThread.displayMetrics.setTo(appContext.getResources().getDisplayMetrics());
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * The foreground Activity; the application context when no Activity is current.
     */
    public static Context getContext() {
        if (currentActivity != null) {
            return currentActivity;
        }
        return appContext;
    }

    /**
     * Adds the fragment on top of the current screen. With animate the new screen slides in from
     * the right once its view exists (the commit runs before the posted animation).
     */
    public static void showFragment(final Fragment fragment, boolean addToBackStack, boolean animate) {
        Activity activity = getCurrentActivity();
        // With no Activity there is nothing to show the screen in.
        if (activity == null) {
            return;
        }
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        // add, not replace: the screens below stay in the container, and the new one must cover
        // them.
        transaction.add(R.id.container, fragment);
        if (addToBackStack) {
            // With a back stack entry, Back removes this fragment and shows the one below again.
            transaction.addToBackStack(null);
        }
        // Does not throw after the Activity saved its state, at the cost that the transaction can
        // be lost if that state is restored.
        transaction.commitAllowingStateLoss();

        if (animate) {
            // Loaded now, while the Activity is known.
            final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.enter_from_right);
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    View view = fragment.getView();
                    // No view means the fragment was never laid out or is already removed; then
                    // the animation is skipped.
                    if (view != null) {
                        view.startAnimation(animation);
                    }
                }
            });
        }
    }

    /**
     * Opens the gallery; the callback gets (SUCCESS, ArrayList&lt;String&gt; paths).
     */
    public static void pickImages(ResultCallback callback) {
        GalleryFragment fragment = new GalleryFragment();
        fragment.setSelectionListener(callback);
        showFragment(fragment, true, true);
    }

    /**
     * Opens sign-up; the callback, when given, gets SUCCESS once the user is logged in.
     */
    public static void requestLogin(ResultCallback callback) {
        showFragment(SignUpFragment.newInstance(callback), true, true);
    }

    public static void openSignIn() {
        requestLogin(null);
    }

    public static void showAskQuestion() {
        showFragment(new AskQuestionFragment(), true, true);
    }

    public static void openQuestion(String questionId) {
        // For questionId "42" this is baseUrl + "api/v1/getquestion/42".
        FeedListFragment fragment = FeedListFragment.newInstance(ApiClient.baseUrl + "api/v1/getquestion/" + questionId, null);
        // Added to the arguments newInstance set, before the fragment is shown.
        fragment.getArguments().putString("questionId", questionId);
        showFragment(fragment, true, true);
    }

    public static void openFeed(String url, String title) {
        showFragment(FeedListFragment.newInstance(url, title), true, true);
    }

    /**
     * allowDownload and itemId are not used: the video screen only shows the video and hands it
     * on to YouTube.
     */
    public static void openYoutubeVideo(String youtubeId, boolean allowDownload, String itemId) {
        Context context = getContext();
        Intent intent = new Intent(context, YoutubeActivity.class);
        intent.putExtra(YoutubeActivity.videoIdKey, youtubeId);
        // Started from the application context when no Activity is current.
        if (!(context instanceof Activity)) {
            // Starting an Activity from a non-Activity context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the offline player with the item queued to play.
     */
    public static void playVideo(VideoItem item) {
        PlayerFragment fragment = new PlayerFragment();
        fragment.setPendingSong(item);
        // Set before showing, so the item is already there when the fragment starts.
        showFragment(fragment, true, true);
    }

    public static void openGreetingCards() {
        showFragment(new GreetingFragment(), true, true);
    }

    public static void openLearnTools() {
        showFragment(new AnimalsToolFragment(), true, true);
    }

    public static void openEditProfile() {
        showFragment(new EditProfileFragment(), true, true);
    }

    public static void openUrl(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        showFragment(fragment, true, true);
    }

    public static void openFavorites() {
        showFragment(new FavoriteRhymesFragment(), true, true);
    }

    public static void openDownloadedRhymes() {
        showFragment(new SavedRhymesFragment(), true, true);
    }

    /**
     * Opens the text input screen; the callback gets (SUCCESS, String text, Boolean anonymous) and
     * closes the screen itself.
     */
    public static void showInputDialog(DialogCallback callback, String initialText, String title, String hint, boolean showAnonCheckbox) {
        EnterTextFragment fragment = new EnterTextFragment();
        // The listener is set on this instance only; the arguments Bundle holds just title, hint
        // and the checkbox flag.
        fragment.setResultListener(callback);
        fragment.setInitialText(initialText);
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("hint", hint);
        args.putBoolean("showAnonCheckbox", showAnonCheckbox);
        fragment.setArguments(args);
        showFragment(fragment, true, true);
    }

    /**
     * May be called from any thread; the prompt is added on the main thread as an overlay that
     * Back removes.
     */
    public static void showRateUs() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                // No slide-in, since the prompt is an overlay.
                showFragment(new RateUsFragment(), true, false);
            }
        });
    }

    /**
     * Shows a feed banner (keys as in promo rows: "ol" title, "d" text, "b" button label, "ru"
     * link) as a dialog; the button opens the link.
     */
    public static void showBanner(JSONObject banner) {
        Activity activity = getCurrentActivity();
        // A dialog needs a live Activity window; a finishing one cannot host it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // optString gives "" for a missing key, so a banner without "ru" shows only title and
        // text, with no button.
        final String link = banner.optString("ru");
        String button = banner.optString("b");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(banner.optString("ol"));
        builder.setMessage(banner.optString("d"));
        if (!TextUtils.isEmpty(link)) {
            // Falls back to "Open" when the banner gives no label.
            builder.setPositiveButton(TextUtils.isEmpty(button) ? "Open" : button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DeepLinkRouter.handleDeepLink(link, null);
                }
            });
        }
        builder.show();
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            // Flags 0 only checks that the package exists; NameNotFoundException means it is not
            // installed.
            getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
