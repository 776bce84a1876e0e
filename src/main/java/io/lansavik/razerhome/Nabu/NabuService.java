/*
 * Background service that links the app to a fitness band through nabuSDK and the band's companion
 * utility, and writes live step, active-minute, calorie and distance figures into the app's
 * home-screen widget. onCreate stores the service in the static thisContext and asks the utility
 * to start its listener. It then registers receivers for utility broadcasts, Bluetooth discovery
 * and screen on/off, and authorizes the SDK when the utility is installed. Authorization chains
 * through getMyOpenId and checkForBand, which set currentBand and isNabuConnected and then start
 * live data through enableNabuListener and enableFitness. The static methods share thisContext,
 * nabuSDK, currentBand and isNabuConnected, so they work only after onCreate has set the first
 * two. startBT is a separate path that opens an RFCOMM socket to a bonded device named Nabu.
 */
package io.lansavik.razerhome.Nabu;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import com.daltanor.android.nabuopensdk.NabuOpenSDK;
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

import io.lansavik.razerhome.R;
import io.lansavik.razerhome.Widget.Razer;
import io.lansavik.razerhome.fragments.NabuScreen;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NabuService extends Service {

    /**
     * SDK singleton obtained in onCreate; every static method that calls nabuSDK depends on
     * onCreate having run first.
     */
    public static NabuOpenSDK nabuSDK;
    private final Handler mHandler = new Handler();
    public static String razerOpenId;
    /**
     * Band whose data enableFitness asks for. checkForBand and getNabuBands overwrite it with each
     * band they receive, so the last band in a list wins, and an empty list leaves the old value
     * in place.
     */
    public static NabuBand currentBand;
    private static String razerAppId = "YOUR_RAZER_APP_ID";
    /**
     * Set first in onCreate, because enableNabuListener, which onCreate calls next, sends its
     * broadcast through it.
     */
    public static Context thisContext;
    /**
     * Becomes true once checkForBand receives at least one band, and false when its list is null
     * or empty. enableNabuListener starts fitness data only while it is true.
     */
    public static boolean isNabuConnected = false;


    /**
     * Broadcasts the utility's listener action with the boolean IS_ENABLE extra. When a band is
     * known it also calls enableFitness whatever the value of enable, so enableFitness runs on the
     * enable-false path too.
     */
    public static void enableNabuListener(boolean enable){
        Intent i = new Intent();
        i.setAction("com.razerzone.android.nabuutility.nabulistener");
        i.putExtra("IS_ENABLE",enable);
        thisContext.sendBroadcast(i);
        if(isNabuConnected){
            enableFitness();
        }
    }
    /**
     * Handles the utility's live-data broadcast. The LIVEDATA extra is a JSON object whose steps,
     * activeMinutes, calories and distance values are copied into a fresh widget layout.
     */
    public static BroadcastReceiver mLiveBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main);
            String message = intent.getStringExtra("LIVEDATA");
            // A broadcast without the extra leaves the widget untouched, and returning here also
            // keeps a null message away from Log.
            if (message == null) {
                return;
            }
            Log.i("liveData", message);
            try {
                JSONObject json = new JSONObject(message);
                // getString and getDouble throw JSONException when a key is missing, which skips
                // the widget update below, so a partial reading never reaches the widget.
                views.setTextViewText(R.id.stepsText, json.getString("steps"));
                views.setTextViewText(R.id.activeText, json.getString("activeMinutes")+"m");
                views.setTextViewText(R.id.caloriesText, json.getString("calories"));
                // The distance is treated as metres and converted to miles: 5000 gives 5000 ×
                // 0.000621371192 ≈ 3.107, shown as 3.11mi. String.format uses the default locale,
                // so some locales show a comma as the decimal separator.
                views.setTextViewText(R.id.distanceText,String.format("%.2fmi",json.getDouble("distance")*0.000621371192));
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Updating by ComponentName replaces the views of every placed instance of this
                // widget provider.
                appWidgetManager.updateAppWidget(new ComponentName(context,Razer.class),views);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handshake and pulse broadcasts are only logged. The null check comes first because Log
     * rejects a null message.
     */
    public static BroadcastReceiver mHandshakeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("HANDSHAKE");
            if (message == null) {
                return;
            }
            Log.i("handshake", message);

        }
    };
    public static BroadcastReceiver mPulseBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("PULSE");
            if (message == null) {
                return;
            }
            Log.i("pulse", message);

        }
    };

    /**
     * Used only by mEnableFitness.
     */
    private final Handler mFitnessHandler = new Handler();

    /**
     * Logs the names of devices reported by discovery; onCreate registers it for ACTION_FOUND
     * only.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // getName is null while the remote name is unknown, and Log would reject a null
                // message.
                if(device.getName() != null){
                    Log.i("device",device.getName());
                }
            }
            if(BluetoothDevice.ACTION_UUID.equals(action)){
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if(device.getName() != null){
                    Log.i("device",device.getName());
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        thisContext = this;
        // isNabuConnected starts out false in a new process, so this call only broadcasts and does
        // not reach enableFitness before nabuSDK is set below.
        enableNabuListener(true);
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        this.registerReceiver(mReceiver, filter);
        // Each action gets its own IntentFilter, so each receiver hears only its own action; the
        // screen filter carries both screen actions.
        IntentFilter i = new IntentFilter();
        i.addAction("com.razerzone.android.nabuutility.live");
        thisContext.registerReceiver(mLiveBroadcastReceiver, i);
        i = new IntentFilter();
        i.addAction("com.razerzone.android.nabuutility.handshake");
        thisContext.registerReceiver(mHandshakeBroadcastReceiver, i);
        i = new IntentFilter();
        i.addAction("com.razerzone.android.nabuutility.pulse");
        thisContext.registerReceiver(mPulseBroadcastReceiver, i);
        i = new IntentFilter();
        i.addAction(Intent.ACTION_SCREEN_ON);
        i.addAction(Intent.ACTION_SCREEN_OFF);
        thisContext.registerReceiver(mScreenStateReceiver,i);
        nabuSDK = NabuOpenSDK.getInstance(this);
        nabuSDK.onResume(this);
        // Uses the same launchable-activity test that HomeView applies when deciding whether to
        // show its authenticate button.
        if(isPackageInstalled(this,"com.razerzone.android.nabuutilitylite")) {
            authorizeSDK();
        }
    }
    @Override
    public void onDestroy() {
        // Every receiver registered in onCreate is unregistered here. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the two lists must
        // stay in step.
        unregisterReceiver(mReceiver);
        unregisterReceiver(mLiveBroadcastReceiver);
        unregisterReceiver(mHandshakeBroadcastReceiver);
        unregisterReceiver(mPulseBroadcastReceiver);
        unregisterReceiver(mScreenStateReceiver);
        super.onDestroy();
    }
    /**
     * Same test as HomeView.isPackageInstalled: true only when a launch intent exists and at least
     * one activity resolves it.
     */
    public static boolean isPackageInstalled(Context ctx, String pkgName) {
        PackageManager pm = ctx.getPackageManager();
        Intent appStartIntent = pm.getLaunchIntentForPackage(pkgName);
        if (null != appStartIntent) {
            List<ResolveInfo> activities = pm.queryIntentActivities(appStartIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (activities.size() > 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Scans bonded devices for names equal to Nabu, ignoring case, and starts a ConnectThread for
     * each match that has cached service UUIDs. Nothing happens when the phone has no Bluetooth
     * adapter or the adapter is off.
     */
    public static void startBT(){
        Log.i("bluetooth devices","Checking BT...");
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter != null){
            if(mBluetoothAdapter.isEnabled()){
                Log.i("bluetooth devices","Finding paired devices...");
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                if(pairedDevices.size()>0){
                    for(BluetoothDevice device : pairedDevices){
                        // Concatenating with an empty string turns a null name into the text
                        // "null", which Log accepts.
                        Log.i("bluetooth devices",""+device.getName());
                        // Calling equalsIgnoreCase on the literal means a null device name simply
                        // fails to match.
                        if("Nabu".equalsIgnoreCase(device.getName())){
                            ParcelUuid uuids[] = device.getUuids();
                            if(uuids != null){
                                for(int i = 0; i < uuids.length; i++){
                                    Log.i("bluetooth devices",uuids[i].getUuid().toString());
                                }
                                ConnectThread connectThread = new ConnectThread(device,mBluetoothAdapter);
                                connectThread.start();
                            }else{
                                // getUuids returns null when no UUIDs are cached. This return ends
                                // the whole scan, so bonded devices after this one are not
                                // checked.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests the fitness scope. On success the chain continues to getMyOpenId and then
     * checkForBand; on failure it is only logged, and currentBand and isNabuConnected keep their
     * values.
     */
    public static void authorizeSDK() {

        nabuSDK.initiate(thisContext, razerAppId, new String[]{"fitness"}, new NabuAuthListener() {
            @Override
            public void onAuthSuccess(String result) {
                Log.i("Nabu Service Success", result);

                getMyOpenId();


            }
            @Override
            public void onAuthFailed(String errorString) {
                Log.e("Razer Error", errorString);
            }
        });
    }


    /**
     * Fetches the signed-in user's open id, stores it in razerOpenId, and then asks for the
     * connected bands.
     */
    protected static void getMyOpenId() {
        nabuSDK.getCurrentUserID(thisContext, new UserIDListener() {
            @Override
            public void onReceiveFailed(String errorString) {
                Log.e("Razer Error", errorString);
            }

            @Override
            public void onReceiveData(String openId) {
                Log.i("Razer OpenId", openId);
                razerOpenId = openId;
                checkForBand();
            }
        });
    }
    public static void getSleepEfficiency(){
        nabuSDK.getSleepHistoryData(thisContext, 10, new SleepHistoryListener() {

            @Override
            public void onReceiveData(NabuSleepHistory[] sleepHistory) {
                for (NabuSleepHistory eachRecord : sleepHistory) {

                    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                    // recordDate is taken as seconds: 86400 becomes 86400000 ms, which formats as
                    // 02-01-1970 in a UTC zone. Calendar uses the device's default time zone.
                    cal.setTimeInMillis(eachRecord.recordDate * 1000L);
                    String date = DateFormat.format("dd-MM-yyyy", cal).toString();

                    Log.i("sleep","date: "+date);
                    Log.i("sleep","efficiency: "+eachRecord.efficiency);
                }
            }

            @Override
            public void onReceiveFailed(String errorString) {
            }
        });
    }

    /**
     * Asks for the currently connected bands. For each band it sets currentBand and
     * isNabuConnected and calls enableNabuListener(true), so with two bands fitness is started
     * twice, and the second call uses the second band.
     */
    public static void checkForBand() {
        Log.i("checkForBand","should get bands: "+thisContext.toString());
        BandListListener listener = new BandListListener() {

            @Override
            public void onReceiveData(NabuBand[] bandList) {
                if (bandList == null || bandList.length == 0) {
                    Log.i("checkForBand", "band list is empty");
                    isNabuConnected = false;
                }
                else {
                    for (NabuBand eachBand : bandList) {
                        currentBand = eachBand;
                        if(eachBand.model.contains("Nabux")){

                        }
                        Log.i("checkForBand", eachBand.model);
                        // Set before enableNabuListener, which checks this flag to decide whether
                        // to call enableFitness.
                        isNabuConnected = true;
                        enableNabuListener(true);

                    }

                }
            }

            @Override
            public void onReceiveFailed(String errorString) {
                Log.e("Razer Error", errorString);
            }
        };

        nabuSDK.getConnectedBandList(thisContext, listener);
    }

    /**
     * Once posted to mFitnessHandler, it re-posts itself every 600000 / 5 = 120000 ms (two
     * minutes) and re-sends the enable broadcast each time.
     */
    private final Runnable mEnableFitness = new Runnable() {
        @Override
        public void run() {
            enableNabuListener(true);
            mFitnessHandler.postDelayed(mEnableFitness, 600000 / 5);
        }
    };
    /**
     * Starts live data for currentBand with a listener that writes each reading into the widget,
     * as mLiveBroadcastReceiver does. Here activeMinutes is set without the m suffix, and the
     * numbers become text through string concatenation.
     */
    public static void enableFitness(){
        Log.e("FitnessData","enabling");
        startFitness(new LiveDataListener() {
            @Override
            public void onError(String message) {
                Log.e("FitnessData", message);
            }

            @Override
            public void onLiveDataReceived(NabuFitness nabuFitness) {
                Log.d("FitnessData", nabuFitness.fitness.steps+" steps");

                RemoteViews views = new RemoteViews(thisContext.getPackageName(), R.layout.widget_main);
                views.setTextViewText(R.id.stepsText, nabuFitness.fitness.steps+"");
                views.setTextViewText(R.id.activeText, nabuFitness.fitness.activeMinutes);
                views.setTextViewText(R.id.caloriesText, nabuFitness.fitness.calories+"");
                // Uses the same metres-to-miles conversion as the live broadcast; for example,
                // 1609 gives about 1.00mi.
                views.setTextViewText(R.id.distanceText,String.format("%.2fmi",nabuFitness.fitness.distanceWalked*0.000621371192d));
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(thisContext);
                appWidgetManager.updateAppWidget(new ComponentName(thisContext,Razer.class),views);
            }

            @Override
            public void onConnectionStateChanged(NabuBand nabuBand, int connectionState) {
                // Only STATE_CONNECTED is logged as Connected. Every other value is logged as
                // Disconnected.
                Log.i("Connection State", connectionState == BluetoothProfile.STATE_CONNECTED ? "Connected" : "Disconnected");
            }
        });
    }

    /**
     * A null listener is replaced by one that only logs. currentBand is passed as it stands, so it
     * is null unless checkForBand or getNabuBands has already received a band.
     */
    public static void startFitness(LiveDataListener listener) {

        if (listener == null){
            listener = new LiveDataListener() {
                @Override
                public void onError(String message) {
                    Log.e("FitnessData", message);
                }

                @Override
                public void onLiveDataReceived(NabuFitness nabuFitness) {
                    Log.i("FitnessData", nabuFitness.toString());
                }

                @Override
                public void onConnectionStateChanged(NabuBand nabuBand, int connectionState) {
                    Log.i("band", nabuBand.toString());
                    Log.i("Connection State", connectionState == BluetoothProfile.STATE_CONNECTED ? "Connected" : "Disconnected");
                }
            };
        }
        nabuSDK.enableFitness(thisContext, currentBand, listener);

    }
    /**
     * Sends the title and message to the band through the SDK; success is logged and failure is
     * ignored.
     */
    public static void send(String title,String message){

        nabuSDK.sendNotification(thisContext, new NabuNotification(title,message), new SendNotificationListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("NabuNotification", response);
            }

            @Override
            public void onFailed(String error) {

            }
        });
    }
    /**
     * Opens an RFCOMM socket to the band on its own thread, because connect blocks. It then hands
     * the socket to a ConnectedThread and sends one command.
     */
    private static class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;
        private BluetoothAdapter mBluetoothAdapter;

        public ConnectThread(BluetoothDevice device,BluetoothAdapter bta) {
            // Use a temporary object that is later assigned to mmSocket,
            // because mmSocket is final
            BluetoothSocket tmp = null;
            mmDevice = device;
            mBluetoothAdapter = bta;
            // Get a BluetoothSocket to connect with the given BluetoothDevice

            try {
                // Creates a socket for every cached UUID and keeps the last one, so with three
                // UUIDs the third socket is used. If creation throws partway through, the loop
                // stops and tmp keeps the previous socket, or null if none was made. startBT
                // constructs this class only when getUuids was non-null.
                ParcelUuid uuids[] = device.getUuids();
                for(int i = 0; i < uuids.length; i++){
                    Log.i("bluetooth devices",uuids[i].getUuid().toString());
                    tmp = device.createRfcommSocketToServiceRecord(uuids[i].getUuid());
                }

            } catch (IOException e) { }
            mmSocket = tmp;
        }

        public void run() {
            // No socket could be created for the band, so there is nothing to connect.
            if (mmSocket == null) {
                Log.i("bluetooth","failed");
                return;
            }
            // Cancel discovery because it will slow down the connection
            mBluetoothAdapter.cancelDiscovery();
            Log.i("bluetooth","connecting");
            try {
                // Connect the device through the socket. This will block
                // until it succeeds or throws an exception
                mmSocket.connect();
            } catch (IOException connectException) {
                // Unable to connect; close the socket and get out
                try {
                    // A failed connect closes the socket and ends the thread without starting a
                    // ConnectedThread or writing anything.
                    mmSocket.close();
                } catch (IOException closeException) {
                    Log.i("bluetooth","failed");
                }
                return;
            }

            // Do work to manage the connection (in a separate thread)
            ConnectedThread t = new ConnectedThread(mmSocket);
            // Reading runs on its own thread because read blocks, while this thread goes on to
            // send the command.
            t.start();
            // Each value is written as a 4-byte big-endian int
            int[] command = {0xF1, 0x05, 0x00, 0x03, 0x01};
            // Five ints at 4 bytes each give a 20-byte array; 0xF1, for example, becomes 00 00 00
            // F1.
            ByteBuffer byteBuffer = ByteBuffer.allocate(command.length * 4);
            byteBuffer.asIntBuffer().put(command);

            t.write(byteBuffer.array());
        }

        /** Will cancel an in-progress connection, and close the socket */
        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) { }
        }
    }
    /**
     * Holds the connected socket's streams. run logs the size of each read until reading fails,
     * and write sends bytes from the caller's thread.
     */
    private static class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        public ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the input and output streams, using temp objects because
            // member streams are final
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) { }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            byte[] buffer = new byte[1024];  // buffer store for the stream
            int bytes; // bytes returned from read()
            // Keep listening to the InputStream until an exception occurs
            while (true) {
                try {
                    // Read from the InputStream
                    bytes = mmInStream.read(buffer);
                    // Only the count is logged; the buffer contents are overwritten by the next
                    // read.
                    Log.i("bytes",""+bytes);

                } catch (IOException e) {
                    Log.e("read error",e.getLocalizedMessage());
                    // The loop ends only on a read error, for example when the socket is closed,
                    // and the socket is closed with it.
                    cancel();
                    break;
                }
            }
        }

        /* Sends data to the remote device */
        public void write(byte[] bytes) {
            try {
                mmOutStream.write(bytes);
            } catch (IOException e) { }
        }

        /* Shuts down the connection */
        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) { }
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * This is an instance field, so it is built along with the service object and is already
     * non-null when onCreate registers it. Screen on sends enable true and screen off sends enable
     * false.
     */
    public BroadcastReceiver mScreenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.i("[BroadcastReceiver]","Screen ON");
                enableNabuListener(true);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                enableNabuListener(false);
            }
        }
    };

    /**
     * Asks the SDK for the user's band list through getBandList, not the connected-band list that
     * checkForBand uses. Each band in turn becomes currentBand and is written to
     * NabuScreen.lastUpdated, so the label ends up showing the last band's name. Errors are only
     * logged.
     */
    private void getNabuBands() {
        nabuSDK.getBandList(thisContext, new BandListListener() {
            @Override
            public void onReceiveData(NabuBand[] bandList) {
                if (bandList == null || bandList.length == 0) {
                    Log.e("Razer Error", "no bands found");
                }
                else {
                    for (NabuBand eachBand : bandList) {
                        currentBand = eachBand;
                        NabuScreen.lastUpdated.setText("Nabu connected: " + eachBand.name);
                        Log.i("nabu",eachBand.model);

                        JSONObject nabuJSON = new JSONObject();
                        try {
                            nabuJSON.put("name",eachBand.name);
                            nabuJSON.put("id",eachBand.bandId );
                            nabuJSON.put("model",eachBand.model );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                }
            }

            @Override
            public void onReceiveFailed(String errorString) {
                Log.e("Razer Error", errorString);
            }
        });
    }
}
