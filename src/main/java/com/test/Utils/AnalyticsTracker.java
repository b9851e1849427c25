package com.test.Utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.e;
import com.google.android.gms.analytics.h;

/**
 * Lazily creates one shared tracker. Every track method logs only when AppHelper.loggingEnabled is
 * set.
 */
public class AnalyticsTracker {

	private static h tracker;
	/**
	 * Synchronized so that concurrent first calls build only one tracker.
	 */
	public static synchronized h getTracker() {
		if (tracker == null) {
			e analyticsInstance = e.a(AppContext.getContext());
			tracker = analyticsInstance.a("UA-00000000-0");
		}
		return tracker;
	}

	/**
	 * Null or empty names are dropped without sending anything.
	 */
	public static void trackPageView(String pageName) {
		if(pageName == null || "".equals(pageName)){
			return;
		}
		if(AppHelper.loggingEnabled)  Log.d("EventTrack"," pageviewed: page = "+pageName);
		h t = getTracker();
		t.a(pageName);
		t.a(new com.google.android.gms.analytics.f.a_2().a());


	}

	public static void trackScreen(String screenName) {
		if(AppHelper.loggingEnabled)  Log.d("EventTrack"," pageviewed: page = "+screenName);
		h t = getTracker();
		t.a(new com.google.android.gms.analytics.f.b_2().a(screenName).a());
	}

	/**
	 * videoId fills two fields of the builder, and videoName a third.
	 */
	public static void trackEvent(String videoId, String videoName){
		if(videoName == null || "".equals(videoName)){
			return;
		}
		if(AppHelper.loggingEnabled)  Log.d("EventTrack"," pageviewed: page = "+videoName);
		h t = getTracker();
		t.a(new com.google.android.gms.analytics.f.b_2().a(videoId).b(videoName).c(videoId).a());

	}

	public static void trackRateUs(String category){
		if(category == null || "".equals(category)){
			return;
		}
		if(AppHelper.loggingEnabled)  Log.d("EventTrack"," pageviewed: page = "+category);
		h t = getTracker();
		t.a(new com.google.android.gms.analytics.f.b_2().a("rate us").b(category).c("rate us").a());
	}

	public static void trackSeeMore(String category){
		if(category == null || "".equals(category)){
			return;
		}
		if(AppHelper.loggingEnabled)  Log.d("EventTrack"," pageviewed: page = "+category);
		h t = getTracker();
		t.a(new com.google.android.gms.analytics.f.b_2().a("see more clicked").b(category).c("category").a());
	}

	/**
	 * Has no null check. A null videoName is sent as the string "null".
	 */
	public static void trackFavorite(boolean on, String videoName){

		if(AppHelper.loggingEnabled)  Log.d("EventTrack"," pageviewed: page = "+on);
		h t = getTracker();
		t.a(new com.google.android.gms.analytics.f.b_2().a("fav set").b(""+videoName).c(""+on).a());
	}

	public static void trackVideoPlayed(String categoryName){
		if(categoryName == null || "".equals(categoryName)){
			return;
		}
		if(AppHelper.loggingEnabled)  Log.d("EventTrack"," pageviewed: page = "+categoryName);
		h t = getTracker();
		t.a(new com.google.android.gms.analytics.f.b_2().a("video played").b(categoryName).c("video id").a());
	}

	/**
	 * Passes label into trackSignUp's category slot and category into its label slot.
	 */
	public static void trackShare(String label, String category){
		trackSignUp("share",label,category);
	}

	public static void trackSignUpResult(boolean status, String category){
		if(AppHelper.loggingEnabled)  Log.d("EventTrack signup "," status "+status);
		h t = getTracker();
		t.a(new com.google.android.gms.analytics.f.b_2().a("Sign Up").b(""+status).c(category).a());
	}

	/**
	 * The first argument is used as the event's first field, not as a sign-up status.
	 */
	public static void trackSignUp(String status,String category,String label){
		if(AppHelper.loggingEnabled)  Log.d("EventTrack signup "," status "+status+"action "+category);
		h t = getTracker();
		t.a(new com.google.android.gms.analytics.f.b_2().a(status).b(category).c(label).a());
	}

	/**
	 * Sends nothing unless context is an Activity. context1 is not used.
	 */
	public static void trackNotification(String context1, String msg,Context context,String category){

		if (AppHelper.loggingEnabled)
			Log.d("EventTrack", " pushNotification: google analytics: Before: context is instance of Activity ");
		if (context instanceof Activity) {
			if (AppHelper.loggingEnabled)
				Log.d("EventTrack", " pushNotification: google analytics: context is instance of Activity ");
			h t = getTracker();
			t.a(new com.google.android.gms.analytics.f.b_2().a("notification").c(msg).b(category).a());
		}
	}
}
