/*
 * Callback pair for the user-id request: the open id on success, or an error message.
 */
package com.daltanor.android.nabuopensdk.interfaces;

public interface UserIDListener {
    void onReceiveData(String openId);

    void onReceiveFailed(String errorString);
}
