// Stand-in for the Facebook SDK (plain stand-in, not the served SDK): routes activity results to
// the callback registered for their request code (the login registers one).
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public final class CallbackManager {
    public interface Callback {
        /** Returns whether the result was handled. */
        boolean onActivityResult(int resultCode, Intent data);
    }

    public static final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final SparseArray<Callback> callbacks = new SparseArray<>();

    private CallbackManager() {
    }

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
