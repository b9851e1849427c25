/*
 * Single-method callback that receives a fetch status and a result object, which may be null.
 */
package com.test.Utils;

public interface ResultCallback {
    void onResult(DisplayUtils.FetchStatus status, Object data);
}
