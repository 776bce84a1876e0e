/*
 * Callback pair for sleep records: an array of records on success, or an error message.
 */
package com.daltanor.android.nabuopensdk.interfaces;

import com.daltanor.android.nabuopensdk.models.NabuSleepHistory;

public interface SleepHistoryListener {
    void onReceiveData(NabuSleepHistory[] sleepHistory);

    void onReceiveFailed(String errorString);
}
