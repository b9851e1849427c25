package com.test.Utils;

/**
 * Event codes sent through EventManager. Values differ from those in EventType.
 */
public class AppEvents {
    /**
     * Codes 1 to 8 share EventManager with EventType, which starts at 101; keep each value unique
     * across both.
     */
    public static final int login = 1;
    public static final int logout = 2;
    public static final int userCleared = 3;
    /**
     * Data: user id (String), profile tab (Integer 1-3).
     */
    public static final int PROFILE_BUTTON_CLICK = 4;
    public static final int PROFILE_UPDATED = 5;
    public static final int RHYME_SAVED = 6;
    public static final int SHORTS_CHANGED = 7;
    public static final int TEXTS_UPDATED = 8;
}
