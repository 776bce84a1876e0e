/*
 * Exercises NabuService through its static members and the broadcasts it receives: sign-in from
 * nabu.json, live fitness reaching the home-screen widget, screen on and off, handshake and pulse
 * logs, Bluetooth discovery and the command written to the band, sleep history and notifications.
 * Results are read from ShadowLog tags, the widget's views and broadcast extras. Two shadows are
 * installed: TestSupport's widget manager, so that updates by component apply, and SocketRecorder,
 * so that sockets opened to a band can be read.
 */
package io.lansavik.razerhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.ParcelUuid;
import android.view.View;

import com.daltanor.android.nabuopensdk.models.NabuBand;

import io.lansavik.razerhome.Nabu.NabuService;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestSupport.WidgetShadow.class, NabuServiceTest.SocketRecorder.class})
public class NabuServiceTest extends TestSupport {

    /** Keeps the sockets that the app creates, so that a test can read what it writes. */
    @Implements(BluetoothDevice.class)
    public static class SocketRecorder extends ShadowBluetoothDevice {
        /**
         * This list is static and shared across tests, so a test that counts sockets clears it
         * first.
         */
        static final List<BluetoothSocket> sockets = new ArrayList<>();

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Robolectric's own shadow builds the socket; the override only records it before
            // returning it.
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            sockets.add(socket);
            return socket;
        }
    }

    // Collects the messages logged under tag, in the order they were logged, so they can be
    // compared with exact lists.
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void signInConnectsTheLastBand() throws Exception {
        writeNabuJson("{\"open_id\":\"u1\",\"bands\":[{\"name\":\"First\",\"model\":\"Nabu\"},"
                + "{\"name\":\"Last\",\"model\":\"NabuX\"}]}");
        install(UTILITY, "Utility", true);
        startService();
        assertEquals("u1", NabuService.razerOpenId);
        // With two bands listed, the service picks the last one, Last, not the first.
        assertEquals("Last", NabuService.currentBand.name);
        assertTrue(NabuService.isNabuConnected);
        // Connecting also broadcasts nabulistener with IS_ENABLE set to true.
        assertTrue(listenerEnabled());
    }

    @Test
    public void signInWithoutAccountOrBandLeavesBandDisconnected() throws Exception {
        install(UTILITY, "Utility", true);
        startService();
        // With no nabu.json, the failure is logged under Razer Error and no id is set.
        assertFalse(logs("Razer Error").isEmpty());
        assertNull(NabuService.razerOpenId);

        writeNabuJson("{\"open_id\":\"u1\",\"bands\":[]}");
        // authorizeSDK runs sign-in again against the rewritten file. An empty band list gives an
        // id but no connection.
        NabuService.authorizeSDK();
        assertEquals("u1", NabuService.razerOpenId);
        assertFalse(NabuService.isNabuConnected);
    }

    @Test
    public void liveFitnessFromTheSdkReachesTheWidget() throws Exception {
        View widget = placeWidget();
        writeNabuJson(ONE_BAND);
        install(UTILITY, "Utility", true);
        startService();
        // Removes the service's own live receiver, so the update that still reaches the widget
        // comes through the SDK's live receiver. That path writes active minutes as 30, while the
        // service's receiver writes 30m.
        app.unregisterReceiver(NabuService.mLiveBroadcastReceiver);
        live(LIVE);
        assertEquals("1200", text(widget, R.id.stepsText));
        assertEquals("30", text(widget, R.id.activeText));
        assertEquals("85", text(widget, R.id.caloriesText));
        // 1609.344 m is one mile, formatted with two decimals.
        assertEquals("1.00mi", text(widget, R.id.distanceText));
    }

    @Test
    public void liveBroadcastFillsTheWidgetAndSkipsIncompleteData() {
        View widget = placeWidget();
        // No nabu.json exists here, so no band is connected and only the service's own receiver
        // fills the widget.
        startService();
        live(LIVE);
        assertEquals("1200", text(widget, R.id.stepsText));
        assertEquals("30m", text(widget, R.id.activeText));
        assertEquals("85", text(widget, R.id.caloriesText));
        assertEquals("1.00mi", text(widget, R.id.distanceText));
        // A sample with no distance is skipped whole: steps stay at 1200 rather than becoming 5.
        live("{\"steps\":5,\"activeMinutes\":1,\"calories\":2}");
        assertEquals("1200", text(widget, R.id.stepsText));
    }

    @Test
    public void screenOffAndOnToggleTheListener() {
        startService();
        // Screen off broadcasts nabulistener with IS_ENABLE false and screen on with true;
        // listenerEnabled reads the latest one.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(listenerEnabled());
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(listenerEnabled());
    }

    @Test
    public void handshakeAndPulseAreLogged() {
        startService();
        broadcast(new Intent("com.razerzone.android.nabuutility.handshake").putExtra("HANDSHAKE", "hello"));
        broadcast(new Intent("com.razerzone.android.nabuutility.pulse").putExtra("PULSE", "72"));
        // A pulse broadcast without the PULSE extra logs nothing, so only 72 appears.
        broadcast(new Intent("com.razerzone.android.nabuutility.pulse"));
        assertEquals(Arrays.asList("hello"), logs("handshake"));
        assertEquals(Arrays.asList("72"), logs("pulse"));
    }

    // The timeout bounds the test, because readFully below blocks until twenty bytes have been
    // written.
    @Test(timeout = 20000)
    public void bluetoothFindsDevicesAndSendsTheCommandToNabu() throws Exception {
        startService();
        BluetoothDevice nabu = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(nabu).setName("Nabu");
        shadowOf(other).setName("Speaker");
        for (BluetoothDevice device : new BluetoothDevice[] {nabu, other}) {
            // Both devices advertise the same service UUID, so only their names set them apart.
            shadowOf(device).setUuids(new ParcelUuid[] {ParcelUuid.fromString("00001101-0000-1000-8000-00805f9b34fb")});
        }
        // ACTION_FOUND for the band logs its name under the device tag.
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, nabu));
        assertEquals(Arrays.asList("Nabu"), logs("device"));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Bluetooth is on and both devices are bonded, yet the service is expected to open exactly
        // one socket.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(nabu, other)));
        // Clears sockets left by earlier tests.
        SocketRecorder.sockets.clear();
        NabuService.startBT();
        assertEquals(1, SocketRecorder.sockets.size());

        byte[] command = new byte[20];
        // Reads the first twenty bytes the app wrote to that socket; the whole command is compared
        // as its Arrays.toString text.
        new DataInputStream(shadowOf(SocketRecorder.sockets.get(0)).getOutputStreamSink()).readFully(command);
        assertEquals("[0, 0, 0, -15, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 1]", Arrays.toString(command));
    }

    @Test
    public void sleepHistoryLogsDateAndEfficiency() throws Exception {
        // One record; the service logs its date as day-month-year, then its efficiency, in that
        // order.
        writeNabuJson("{\"open_id\":\"u1\",\"sleep\":[{\"record_date\":1699963200,\"efficiency\":0.85}]}");
        startService();
        // getSleepEfficiency asks the SDK for the history and logs a date line followed by an
        // efficiency line.
        NabuService.getSleepEfficiency();
        assertEquals(Arrays.asList("date: 14-11-2023", "efficiency: 0.85"), logs("sleep"));
    }

    @Test
    public void sendLogsTheResponseOnlyWithABand() throws Exception {
        writeNabuJson("{\"open_id\":\"u1\",\"bands\":[]}");
        startService();
        // With no band, the SDK reports failure and the service logs nothing under
        // NabuNotification.
        NabuService.send("Hi", "there");
        assertTrue(logs("NabuNotification").isEmpty());
        writeNabuJson(ONE_BAND);
        // Once the file lists a band, the same call logs the SDK's response, the notification as
        // JSON, which holds the message.
        NabuService.send("Hi", "there");
        assertTrue(logs("NabuNotification").get(0).contains("there"));
    }

    @Test
    public void startFitnessWithoutListenerLogsEachSample() {
        startService();
        // A band is set directly because the SDK reports an error for a null band. With a null
        // listener, the service logs each sample's toString under FitnessData.
        NabuService.currentBand = new NabuBand();
        NabuService.startFitness(null);
        live(LIVE);
        assertTrue(logs("FitnessData").get(0).contains("steps=1200"));
    }
}
