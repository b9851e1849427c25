/*
 * Process-wide mutable flags and labels held in static fields, all starting false or null.
 */
package com.test.Utils;

public class AppState {

    public static boolean debugMode = false;
    public static String writeShortLabel = null;
    public static String askQuestionLabel = null;
    public static boolean notificationsEnabled = false;
    public static boolean signedIn = false;

    public AppState() {
    }
}
