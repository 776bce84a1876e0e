/*
 * Callback pair for sending a notification: the response on success, an error message otherwise.
 */
package com.daltanor.android.nabuopensdk.interfaces;

public interface SendNotificationListener {
    void onSuccess(String response);

    void onFailed(String error);
}
