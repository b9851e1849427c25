package com.test;

/**
 * Loading hooks of a game view: onEnter when its data starts loading, onExit when it has arrived.
 */
public interface Listener {
    void onEnter();

    void onExit();
}
