package com.test;

/**
 * Loading hooks of a game view: showLoading when its data starts loading, hideLoading when it has
 * arrived.
 */
public interface LoadingView {
    void showLoading();

    void hideLoading();
}
