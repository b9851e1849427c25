package com.test.Utils;

/**
 * Event codes for user actions, sent through EventManager. Values differ from those in AppEvents.
 */
public class EventType {
    /**
     * Starts at 101 so these codes never equal an AppEvents code on the shared EventManager.
     */
    public static final int DRAWER_CLICK = 101;
    public static final int LOGOUT = 102;
}
