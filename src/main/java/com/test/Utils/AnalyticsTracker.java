/*
 * Static helpers that turn app actions into analytics hits on one shared Google Analytics tracker.
 * Each method builds a screen-view or event hit with HitBuilders and sends it through getTracker,
 * which builds the tracker on first use from the application context. Several methods drop a null
 * or empty key argument before sending. Fixed category strings group hits by feature, and the
 * caller's value is usually passed as the action.
 */
package com.test.Utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Lazily creates one shared tracker. Every track method logs only when DisplayUtils.loggingEnabled is
 * set.
 */
public class AnalyticsTracker {

	/**
	 * Shared by every track method; built on the first getTracker call and kept for the life of
	 * the process.
	 */
	private static Tracker tracker;
	/**
	 * Synchronized so that two threads calling at the same moment cannot each build a tracker.
	 */
	public static synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analyticsInstance = GoogleAnalytics.getInstance(AppContext.getContext());
			tracker = analyticsInstance.newTracker("UA-00000000-0");
		}
		return tracker;
	}

	public static void trackPageView(String pageName) {
		if(pageName == null || "".equals(pageName)){
			return;
		}
		if(DisplayUtils.loggingEnabled)  Log.d("EventTrack"," pageviewed: page = "+pageName);
		Tracker t = getTracker();
		// Setting the screen name on the shared tracker makes it stick for later hits sent through
		// that tracker, not only for this screen view.
		t.setScreenName(pageName);
		t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());


	}

	public static void trackScreen(String screenName) {
		if(DisplayUtils.loggingEnabled)  Log.d("EventTrack"," pageviewed: page = "+screenName);
		Tracker t = getTracker();
		// Sends an event that has only a category; unlike trackPageView there is no empty check,
		// and no screen name is set.
		t.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(screenName).build());
	}

	/**
	 * category fills two fields of the builder, and action a third.
	 */
	public static void trackEvent(String category, String action){
		if(action == null || "".equals(action)){
			return;
		}
		if(DisplayUtils.loggingEnabled)  Log.d("EventTrack"," pageviewed: page = "+action);
		Tracker t = getTracker();
		t.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(category).build());

	}

	public static void trackRateUs(String category){
		if(category == null || "".equals(category)){
			return;
		}
		if(DisplayUtils.loggingEnabled)  Log.d("EventTrack"," pageviewed: page = "+category);
		Tracker t = getTracker();
		// The argument becomes the action; category and label are both the fixed text.
		t.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("rate us").setAction(category).setLabel("rate us").build());
	}

	public static void trackSeeMore(String category){
		if(category == null || "".equals(category)){
			return;
		}
		if(DisplayUtils.loggingEnabled)  Log.d("EventTrack"," pageviewed: page = "+category);
		Tracker t = getTracker();
		// The caller's value becomes the action, under a fixed category and a fixed label.
		t.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("see more clicked").setAction(category).setLabel("category").build());
	}

	public static void trackFavorite(boolean on, String videoName){

		if(DisplayUtils.loggingEnabled)  Log.d("EventTrack"," pageviewed: page = "+on);
		Tracker t = getTracker();
		// String concatenation turns a null videoName into the text null and the flag into true or
		// false.
		t.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("fav set").setAction(""+videoName).setLabel(""+on).build());
	}

	public static void trackVideoPlayed(String categoryName){
		if(categoryName == null || "".equals(categoryName)){
			return;
		}
		if(DisplayUtils.loggingEnabled)  Log.d("EventTrack"," pageviewed: page = "+categoryName);
		Tracker t = getTracker();
		t.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("video played").setAction(categoryName).setLabel("video id").build());
	}

	public static void trackShare(String action, String label){
		// Forwards to the three-argument trackEvent with the category fixed to share.
		trackEvent("share",action,label);
	}

	public static void trackSignUpResult(boolean status, String category){
		if(DisplayUtils.loggingEnabled)  Log.d("EventTrack signup "," status "+status);
		Tracker t = getTracker();
		// status is sent as the action text true or false, with category as the label.
		t.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Sign Up").setAction(""+status).setLabel(category).build());
	}

	public static void trackEvent(String category,String action,String label){
		if(DisplayUtils.loggingEnabled)  Log.d("EventTrack signup "," status "+category+"action "+action);
		Tracker t = getTracker();
		// No empty check: null or empty fields go straight to the builder.
		t.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}

	/**
	 * Sends nothing unless context is an Activity. notificationId is not used.
	 */
	public static void trackNotification(String notificationId, String msg,Context context,String action){

		if (DisplayUtils.loggingEnabled)
			Log.d("EventTrack", " pushNotification: google analytics: Before: context is instance of Activity ");
		if (context instanceof Activity) {
			if (DisplayUtils.loggingEnabled)
				Log.d("EventTrack", " pushNotification: google analytics: context is instance of Activity ");
			Tracker t = getTracker();
			t.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("notification").setLabel(msg).setAction(action).build());
		}
	}
}
