/*
 * Lazily reads this app's package info once and serves its version code through a single shared
 * instance.
 */
package com.test.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersion {

	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built instance
	 * to other threads.
	 */
	private volatile static AppVersion instance = null;
	private PackageInfo packageInfo;
	private final long creationTime;

	private AppVersion() {
		creationTime = System.currentTimeMillis();
		try {
			Context context = AnalyticsApplication.appContext;
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	public static AppVersion getInstance() {
		AppVersion localInstance = instance;
		if (localInstance == null) {
			synchronized (AppVersion.class) {
				localInstance = instance;
				if (localInstance == null) {
					instance = localInstance = new AppVersion();
				}
			}
		}
		return localInstance;
	}

	public int getVersionCode() {
		// packageInfo stays null when the package lookup fails, and that yields -1.
		return packageInfo != null ? packageInfo.versionCode : -1;
	}

}
