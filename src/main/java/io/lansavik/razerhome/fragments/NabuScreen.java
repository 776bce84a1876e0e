/*
 * Shows live step, calorie and distance readings from a fitness band, with a goal progress bar and
 * the time of the last reading. Once its view exists, it either starts the band's fitness feed at
 * once or polls the service's connection flag every second until it is set. Readings arrive
 * through a listener that writes into static view fields set by the latest onCreateView.
 */
package io.lansavik.razerhome.fragments;

import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltanor.android.nabuopensdk.interfaces.LiveDataListener;
import com.daltanor.android.nabuopensdk.models.NabuBand;
import com.daltanor.android.nabuopensdk.models.NabuFitness;

import io.lansavik.razerhome.Nabu.NabuService;
import io.lansavik.razerhome.R;

public class NabuScreen extends Fragment {
    int mNum;

    /**
     * Static, so they are shared by every instance; each onCreateView overwrites them with its own
     * views.
     */
    public static ProgressBar progress;
    public static TextView steps;
    public static TextView kcal;
    public static TextView miles;
    public static TextView lastUpdated;
    /**
     * Time of the last reading in whole seconds since the epoch.
     */
    public static long lastUpdate;

    /**
     * Bound to the looper of the thread that creates the fragment, which is where the polling
     * runnable runs.
     */
    private final Handler mHandler = new Handler();
    /**
     * Polls the connection flag once per second on the main thread, and stops polling once it
     * starts the fitness feed or the view is destroyed.
     */
    private final Runnable mUpdateUI = new Runnable() {
        public void run() {
            Log.i("NabuFitness", "" + NabuService.isNabuConnected);
            if (!NabuService.isNabuConnected) {
                mHandler.postDelayed(mUpdateUI, 1000);
            } else {
                enableFitness();
            }
        }
    };

    public static NabuScreen newInstance(int num) {
        NabuScreen f = new NabuScreen();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to 1 when the fragment was created without arguments.
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_nabu, container, false);

        steps = v.findViewById(R.id.stepsValue);
        kcal = v.findViewById(R.id.kcalValue);
        miles = v.findViewById(R.id.milesValue);
        lastUpdated = v.findViewById(R.id.lastUpdated);
        progress = v.findViewById(R.id.goalProgress);
        // When the band is already connected, the fitness feed starts at once.
        if (!NabuService.isNabuConnected) {
            mHandler.post(mUpdateUI);
        } else {
            enableFitness();
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the once-per-second poll so it does not keep running after the view is gone.
        mHandler.removeCallbacks(mUpdateUI);
    }

    /**
     * Registers a listener with the service's fitness feed; each reading rewrites the labels and
     * the progress bar.
     */
    private void enableFitness() {
        NabuService.startFitness(new LiveDataListener() {
            @Override
            public void onError(String errorMessage) {
                Log.e("FitnessData", errorMessage);
            }

            @Override
            public void onLiveDataReceived(NabuFitness nabuFitness) {
                // Integer division drops the milliseconds, so 5999 ms becomes 5 seconds.
                lastUpdate = System.currentTimeMillis() / 1000L;
                Time now = new Time();
                now.setToNow();
                // Uses a 24-hour clock, so a reading at 2:05:09 pm shows "Last updated: 14:05:09".
                lastUpdated.setText("Last updated: " + now.format("%H:%M:%S"));
                steps.setText(nabuFitness.fitness.steps + "");
                kcal.setText(nabuFitness.fitness.calories + "");
                // The factor turns metres into miles: 1609 metres gives 0.99979, shown as "1.0"
                // with the default locale's decimal mark.
                miles.setText(String.format("%.1f", nabuFitness.fitness.distanceWalked * 0.000621371192));
                // Progress is the raw step count, so the bar's maximum acts as the step goal.
                progress.setProgress(nabuFitness.fitness.steps);
            }

            @Override
            public void onConnectionStateChanged(NabuBand nabuBand, int connectionState) {
                Log.i("Connection State", connectionState == BluetoothProfile.STATE_CONNECTED ? "Connected" : "Disconnected");
            }
        });
    }
}
