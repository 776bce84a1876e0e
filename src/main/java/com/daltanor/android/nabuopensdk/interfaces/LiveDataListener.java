/*
 * Receives a live band feed: each fitness sample, error messages, and changes in a band's
 * connection state, given as an int.
 */
package com.daltanor.android.nabuopensdk.interfaces;

import com.daltanor.android.nabuopensdk.models.NabuBand;
import com.daltanor.android.nabuopensdk.models.NabuFitness;

public interface LiveDataListener {
    void onLiveDataReceived(NabuFitness nabuFitness);

    void onError(String message);

    /**
     * connectionState takes the BluetoothProfile values; 2 is STATE_CONNECTED.
     */
    void onConnectionStateChanged(NabuBand nabuBand, int connectionState);
}
