/*
 * Callback pair for success and failure, each taking untyped varargs.
 */
package com.test.Utils;

public interface EventListener {

    void onSuccess(Object... data);

    void onFailure(Object... data);
}
