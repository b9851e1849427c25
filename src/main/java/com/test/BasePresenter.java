package com.test;

/**
 * Start and stop of a presenter, called from its fragment's view lifecycle.
 */
public interface BasePresenter {
    void onStart();

    /**
     * Ends what onStart began, when the fragment's view stops.
     */
    void onStop();
}
