/*
 * Posted five seconds after a card is written; tells the user the card can be shared and scrolls
 * the fragment's scroll view to the bottom.
 */
package com.test.Fragments;

import android.widget.ScrollView;

import com.test.Utils.DisplayUtils;

class ShareHintRunnable implements Runnable {

    final CardWriteCallback callback;

    ShareHintRunnable(CardWriteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        DisplayUtils.showLongToast("Card Generated,Share card on WhatsApp & Facebook");
        callback.task.fragment.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
