/*
 * Decides when to offer the rate-the-app dialog and drives that dialog. onLaunch bumps a launch
 * counter stored in preferences and calls maybeShow. maybeShow asks shouldShow, which reads three
 * stored values: the toRemind flag, the remindLaterSetTime timestamp and launch_count. After a 20
 * second wait it asks AppContext to show the dialog, but only if the launch screen is visible and
 * sign-up is not. The dialog's buttons write back to the same preferences: "later" stamps the
 * current time, while "never" and rating both set toRemind to false, so shouldShow refuses from
 * then on. SignUpFragment toggles signUpVisible to hold the dialog back while it is on screen.
 */
package com.test.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Activities.LaunchActivity;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.EventNames;
import com.test.Views.IconUnitView;

public class RateUsFragment extends BaseFragment {

    private View rateButton, rateLaterButton, neverButton, backgroundView;
    private IconUnitView smileyIcon;
    private TextView titleText, descriptionText;
    private View rateUsView;
    private Boolean rated;
    private RelativeLayout starLayout;
    /**
     * The preference key shared by onLaunch, which writes it, and shouldShow, which reads it.
     */
    public static String launchCountKey = "launch_count";
    /**
     * An in-memory copy of the count onLaunch last wrote. shouldShow reads the count from
     * preferences instead, through a local of the same name.
     */
    public static long launchCount;
    /**
     * Set by SignUpFragment in onResume and onPause, and read from the background thread in
     * maybeShow.
     */
    public  static  boolean signUpVisible = false;
    /**
     * Set once "later" is tapped, so that the back press the delayed handler then fires is not
     * logged as BackPressed.
     */
    private boolean laterChosen = false;

    /**
     * Counts launches in preferences and keeps the count in launchCount.
     */
    public static void onLaunch() {
        SharedPreferences prefs = DisplayUtils.getAppPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        // A missing key counts from 0, so the first launch stores 1.
        long launch_count = prefs.getLong(launchCountKey, 0);
        launch_count++;
        launchCount = launch_count;

        editor.putLong(launchCountKey, launch_count);
        // apply() updates the in-memory preferences at once, so the shouldShow call that follows
        // already sees the new count.
        editor.apply();
        RateUsFragment.maybeShow();
    }

    public static void maybeShow() {
        if (RateUsFragment.shouldShow()) {

            if (DisplayUtils.loggingEnabled) {
                Log.d(EventNames.rateUs, "after to show function else case-- :" + LaunchActivity.isVisible);
            }
            // Wait a while, then offer the dialog only if the launch screen is still in front
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Waits 20000 ms, which is 20 s, on its own thread so the caller is not
                        // blocked. If interrupted it logs the stack trace and goes straight on to
                        // the visibility check.
                        Thread.sleep(20000);
                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Checked after the wait, so leaving the launch screen or opening sign-up
                    // during those 20 s cancels the offer.
                    if (LaunchActivity.isVisible && !signUpVisible) {

                        if (DisplayUtils.loggingEnabled) {
                            Log.d(EventNames.rateUs, "after to show main activity is in foreground");
                        }

                            AppContext.showRateUs();

                    } else {
                        if (DisplayUtils.loggingEnabled) {
                            Log.d(EventNames.rateUs, "after to show main activity is not in foreground, returning case");
                        }
                    }

                }
            }).start();
        }
    }

    public static Boolean shouldShow() {

        if (DisplayUtils.loggingEnabled) {
            Log.d(EventNames.rateUs, "in toShow function");
        }

        final String key = "remindLaterSetTime";
        SharedPreferences sp = DisplayUtils.getAppPreferences();
        // An absent key means reminding is on. Once disableRemind or onRate writes false, this
        // returns false for as long as that value stays stored.
        Boolean toRemind = true;
        if (sp.contains("toRemind")) {
            toRemind = sp.getBoolean("toRemind", false);
        }
        // If "later" has never been pressed this is 0, so the one-day check passes on any current
        // clock.
        Long lastRemindTime = sp.getLong(key, 0);
        long launchCount = sp.getLong(launchCountKey, 0);

        if (DisplayUtils.loggingEnabled) {
            Log.d(EventNames.rateUs, "toShow: toRemind = " + toRemind);
        }
        if (DisplayUtils.loggingEnabled) {
            Log.d(EventNames.rateUs, "toShow: lastRemindTime = " + lastRemindTime);
        }
        if (DisplayUtils.loggingEnabled) {
            Log.d(EventNames.rateUs, "toShow: launchCount = " + launchCount);
        }
        if (DisplayUtils.loggingEnabled) {
            Log.d(EventNames.rateUs, "toShow: remind time check = " + (System.currentTimeMillis() - lastRemindTime > 1000 * 60 * 60 * 24));
        }

        // Show when reminding is on, a day has passed since "later" and the app has been launched more than three times
        return !(!toRemind || (System.currentTimeMillis() - lastRemindTime) <= 1000 * 60 * 60 * 24 || launchCount <= 3);
    }

     /**
      * Stamps the current time, which keeps shouldShow false for the next 24 hours.
      */
     static void setRemindLater() {
        final String key = "remindLaterSetTime";
        SharedPreferences sp = DisplayUtils.getAppPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, System.currentTimeMillis());
        editor.apply();
    }

      /**
       * Writes toRemind as false, which keeps shouldShow false while that value stays stored.
       */
      static void disableRemind() {
        SharedPreferences sp = DisplayUtils.getAppPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("toRemind", false);
        editor.apply();
    }

    /**
     * Logs "Now" and opens the store listing. Two seconds later it switches the dialog to a
     * thank-you state. It then rewires the three tappable areas so they close the dialog instead
     * of rating again, and clears toRemind so the dialog is not offered again.
     */
    public void onRate() {

        AnalyticsTracker.trackRateUs("Now");

        // The handler runs on the main looper because the runnable changes views. It also hides
        // the "later" button.
        Handler handler = new Handler(Looper.getMainLooper());
          handler.postDelayed(new Runnable() {
            public void run() {

                smileyIcon.setText(R.string.icon_happy_smiley);
                titleText.setText("Thank you Angel");
                descriptionText.setText("Stay tune for more updates, keep smiling");

                smileyIcon.setTextColor(Color.parseColor("#6D3893"));

                rateLaterButton.setVisibility(View.INVISIBLE);

            }
        }, 2000);

        DisplayUtils.showLongToast("Scroll down to rate 5 stars.");
        AppContext.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.nurseryrhymes")));

        // After a rating, a tap on the background, the rate button or the stars triggers the
        // activity's back press. These replace the onRate listeners set in onCreateView.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) AppContext.getContext()).onBackPressed();

            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) AppContext.getContext()).onBackPressed();
            }
        });

        starLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) AppContext.getContext()).onBackPressed();
            }
        });

        // This is the same key shouldShow reads, so rating suppresses any later offers.
        final String key = "toRemind";
        SharedPreferences prefs = DisplayUtils.getAppPreferences();
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, false);
        editor.apply();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rateus_fragment, null);

        backgroundView = view.findViewById(R.id.background_rate_us_fragment);
        rated = false;
        View maskerView = view.findViewById(R.id.foreground);
        maskerView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Consume touches so they don't reach the views below
                return true;
            }
        });

        rateUsView = view.findViewById(R.id.rate_us);
        titleText = (TextView) view.findViewById(R.id.rate_us_title);

        rateButton = view.findViewById(R.id.rate_us_button);
        rateLaterButton = view.findViewById(R.id.rate_next_time_button);
        neverButton = view.findViewById(R.id.feedback_button);

        smileyIcon = (IconUnitView) view.findViewById(R.id.icon_smiley);
        descriptionText = (TextView) view.findViewById(R.id.description);

        starLayout = (RelativeLayout) view.findViewById(R.id.star_layout);

        // The star row and the rate button both lead to onRate.
        starLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRate();
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRate();
            }
        });

        rateLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reminder timestamp is stored before the UI changes and before the delayed
                // close.
                RateUsFragment.setRemindLater();

                laterChosen = true;

                smileyIcon.setText(R.string.icon_sad_smiley);
                Resources resources = getActivity().getResources();
                smileyIcon.setTextColor(ResourcesCompat.getColor(resources, R.color.outer_purple_color, null));

                Handler handler = new Handler(Looper.getMainLooper());

                // After 1.5 s the dialog closes through a back press, but only while the launch
                // screen is still visible.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if(LaunchActivity.isVisible) {
                            ((Activity) AppContext.getContext()).onBackPressed();
                        }
                    }
                }, 1500);

                AnalyticsTracker.trackRateUs("Later");
            }
        });

        neverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Never" turns reminders off permanently, closes the dialog and logs the choice.
                RateUsFragment.disableRemind();
                ((Activity) AppContext.getContext()).onBackPressed();
                AnalyticsTracker.trackRateUs("Never");
            }
        });

        return view;
    }

    @Override
    public Boolean onBackPressed() {
        // Every back press returns true. It is logged as BackPressed unless "later" was chosen
        // first.
        if (!laterChosen) {
            AnalyticsTracker.trackRateUs("BackPressed");
        }
        return true;

    }
}
