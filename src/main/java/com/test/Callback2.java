package com.test;

/**
 * Start and stop of the picture quiz presenter, called from its fragment's view lifecycle.
 */
public interface Callback2 {
    void onStart2();

    void onStop();
}
