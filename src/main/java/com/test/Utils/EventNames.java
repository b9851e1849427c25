/*
 * String constants used as tags for logs and events; for example, api tags the logged login
 * response.
 */
package com.test.Utils;

public class EventNames {
    public static String universalListAdapter = "universal-list-adapter";
    public static String universalListView = "universal-list-view";
    public static String comments = "comments";
    public static String rateUs = "rate_us";
    public static String api = "api";
    public static String deepLink = "deep-link";
}
