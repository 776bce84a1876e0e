/*
 * Callback pair for a band-list request: the bands on success, otherwise an error message.
 */
package com.daltanor.android.nabuopensdk.interfaces;

import com.daltanor.android.nabuopensdk.models.NabuBand;

public interface BandListListener {
    void onReceiveData(NabuBand[] bandList);

    void onReceiveFailed(String errorString);
}
