/*
 * Stand-in for the band SDK, which talks to the band through its utility app and signs the user
 * in; neither can be had here. It keeps only the members that NabuService calls. The signed-in
 * user, the bands and the sleep records come from nabu.json in the app's files folder:
 * {"open_id": "...", "bands": [NabuBand...], "sleep": [NabuSleepHistory...]}. Live fitness comes
 * from the utility app's live broadcast. Callbacks run on the caller's thread.
 */
package com.daltanor.android.nabuopensdk;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.daltanor.android.nabuopensdk.interfaces.BandListListener;
import com.daltanor.android.nabuopensdk.interfaces.LiveDataListener;
import com.daltanor.android.nabuopensdk.interfaces.NabuAuthListener;
import com.daltanor.android.nabuopensdk.interfaces.SendNotificationListener;
import com.daltanor.android.nabuopensdk.interfaces.SleepHistoryListener;
import com.daltanor.android.nabuopensdk.interfaces.UserIDListener;
import com.daltanor.android.nabuopensdk.models.NabuBand;
import com.daltanor.android.nabuopensdk.models.NabuFitness;
import com.daltanor.android.nabuopensdk.models.NabuNotification;
import com.daltanor.android.nabuopensdk.models.NabuSleepHistory;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class NabuOpenSDK {
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** The contents of nabu.json. */
    static class Account {
        @JsonProperty("open_id")    public String openId;
        @JsonProperty("bands")      public NabuBand[] bands = new NabuBand[0];
        @JsonProperty("sleep")      public NabuSleepHistory[] sleep = new NabuSleepHistory[0];
    }

    private NabuOpenSDK() {
    }

    public static NabuOpenSDK getInstance(Context context) {
        return new NabuOpenSDK();
    }

    /** Nothing to resume in the stand-in. */
    public void onResume(Context context) {
    }

    private Account read(Context context) throws IOException {
        File file = new File(context.getFilesDir(), "nabu.json");
        if (!file.exists()) {
            throw new IOException("not signed in: no " + file);
        }
        return mapper.readValue(file, Account.class);
    }

    /** The signed-in user's open id. */
    private String openId(Context context) throws IOException {
        String openId = read(context).openId;
        if (openId == null) {
            throw new IOException("not signed in: no open_id");
        }
        return openId;
    }

    public void initiate(Context context, String appId, String[] scopes, NabuAuthListener listener) {
        try {
            openId(context);
            listener.onAuthSuccess("authorized " + appId + " for " + Arrays.toString(scopes));
        } catch (IOException e) {
            listener.onAuthFailed(e.getMessage());
        }
    }

    public void getCurrentUserID(Context context, UserIDListener listener) {
        try {
            listener.onReceiveData(openId(context));
        } catch (IOException e) {
            listener.onReceiveFailed(e.getMessage());
        }
    }

    public void getBandList(Context context, BandListListener listener) {
        try {
            listener.onReceiveData(read(context).bands);
        } catch (IOException e) {
            listener.onReceiveFailed(e.getMessage());
        }
    }

    /** Each listed band counts as connected. */
    public void getConnectedBandList(Context context, BandListListener listener) {
        getBandList(context, listener);
    }

    /** The newest records by record_date, at most count of them. */
    public void getSleepHistoryData(Context context, int count, SleepHistoryListener listener) {
        try {
            NabuSleepHistory[] sleep = read(context).sleep;
            Arrays.sort(sleep, new Comparator<NabuSleepHistory>() {
                @Override
                public int compare(NabuSleepHistory a, NabuSleepHistory b) {
                    return Long.compare(b.recordDate, a.recordDate);
                }
            });
            listener.onReceiveData(Arrays.copyOf(sleep, Math.min(count, sleep.length)));
        } catch (IOException e) {
            listener.onReceiveFailed(e.getMessage());
        }
    }

    /** Turns each live broadcast of the utility app into a NabuFitness for the listener. */
    public void enableFitness(Context context, final NabuBand band, final LiveDataListener listener) {
        if (band == null) {
            listener.onError("no band");
            return;
        }
        listener.onConnectionStateChanged(band, BluetoothProfile.STATE_CONNECTED);
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("LIVEDATA");
                if (message == null) {
                    return;
                }
                try {
                    listener.onLiveDataReceived(mapper.readValue(message, NabuFitness.class));
                } catch (IOException e) {
                    listener.onError(e.getMessage());
                }
            }
        }, new IntentFilter("com.razerzone.android.nabuutility.live"));
    }

    public void sendNotification(Context context, NabuNotification notification,
                                 SendNotificationListener listener) {
        try {
            if (read(context).bands.length == 0) {
                listener.onFailed("no band");
                return;
            }
            listener.onSuccess(mapper.writeValueAsString(notification));
        } catch (IOException e) {
            listener.onFailed(e.getMessage());
        }
    }
}
