/*
 * Holds one global static on/off flag, which stays false until some code sets it.
 */
package com.test.Utils;

public class Settings {

    public static boolean enabled = false;
}
