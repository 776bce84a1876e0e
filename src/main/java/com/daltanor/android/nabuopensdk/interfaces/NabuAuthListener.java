/*
 * Callback pair for sign-in: a result string on success, an error message on failure.
 */
package com.daltanor.android.nabuopensdk.interfaces;

public interface NabuAuthListener {
    void onAuthSuccess(String result);

    void onAuthFailed(String errorString);
}
