/*
 * Drives the app end to end under Robolectric against a simulated BLE-MIDI keyboard. setUp makes
 * the shadow device accept GATT connections, offer the MIDI service and record every packet
 * written to it in received, raw and sentAt. The helpers walk the real screens in a user's order:
 * main screen, permission dialogs, BLE settings, scan screen. Each helper relies on the one
 * before, so openScan needs settings and backToSettings needs scan. Playing helpers touch views
 * and idle the main looper so that queued writes reach the device before the asserts run. tearDown
 * resets the shared central manager so that tests stay independent.
 */
package com.valsania.pianochordsmaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.teldadex.central.BleMidiCentralManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * BLE-MIDI output through the com.teldadex classes and the Bluetooth screens. Robolectric's
 * Bluetooth shadows play a BLE-MIDI keyboard that advertises the MIDI service, accepts the app's
 * GATT connection and records every packet written to its MIDI characteristic.
 */
@RunWith(RobolectricTestRunner.class)
public class BleMidiTest {
    /**
     * setUp builds the service, characteristic and descriptor from these, and openScan puts
     * SERVICE in the advertisement.
     */
    private static final UUID SERVICE = UUID.fromString("03B80E5A-EDE8-4B33-A751-6CE34EC4C700");
    private static final UUID MIDI = UUID.fromString("7772E5DB-3868-4112-A1A9-F2669D106BF3");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The same address names the shadow device, is passed to notifyConnection and
     * notifyDisconnection, and appears in the row text the tests compare.
     */
    private static final String ADDRESS = "00:11:22:AA:BB:CC";
    private static final String NAME = "BLE Piano";

    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    /**
     * Set by the connection interceptor on each connectGatt, so it holds the latest connection; a
     * test that needs an earlier one keeps its own reference.
     */
    private BluetoothGatt gatt;
    /** Packets the device received, as "status data1 data2" in hex, header and timestamp dropped. */
    private final List<String> received = new ArrayList<>();
    /**
     * Whole packets as written, header and timestamp bytes included.
     */
    private final List<byte[]> raw = new ArrayList<>();
    /**
     * Uptime in ms when each packet reached the device; index i matches the same index in raw and
     * received.
     */
    private final List<Long> sentAt = new ArrayList<>();

    private MainActivity main;
    /**
     * Controllers are kept so tests can move the settings and scan screens through their lifecycle
     * by hand.
     */
    private ActivityController<SettingBleActivity> settings;
    /**
     * The intent the settings screen started for result, reused to hand the scan screen's result
     * back to it.
     */
    private Intent scanIntent;
    private ActivityController<BleMidiCentralActivity> scan;

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        // The device accepts each connection a moment later and offers the BLE-MIDI service.
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            final ShadowBluetoothGatt shadow = shadowOf(g);
            final BluetoothGattCallback app = shadow.getGattCallback();
            // The app's callback is wrapped so that each write is recorded before the app sees it;
            // the other callbacks only pass through.
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    app.onConnectionStateChange(g, status, state);
                }
                @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }
                @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    byte[] p = c.getValue();
                    raw.add(p);
                    sentAt.add(SystemClock.uptimeMillis());
                    received.add(hex(Arrays.copyOfRange(p, 2, p.length)));
                    app.onCharacteristicWrite(g, c, status);
                }
            });
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic midi = new BluetoothGattCharacteristic(MIDI,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            // The descriptor the app writes to switch notifications on, which the scan test checks
            // afterwards.
            midi.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(midi);
            shadow.allowCharacteristicNotification(midi);
            shadow.addDiscoverableService(service);
            // Because the call is posted, the connection only completes when the main looper
            // idles, after connectGatt has returned; every helper that taps therefore idles.
            new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(ADDRESS));
        });
    }

    @After
    public void tearDown() {
        // The manager is a process-wide singleton: drop its provider and devices for the next test.
        BleMidiCentralManager.getInstance().terminate();
        // Runs whatever terminate queued on the main looper before the next test builds its
        // activities.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(s.length() > 0 ? " " : "").append(String.format("%02X", b));
        return s.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Answers every permission dialog the activity raises with Allow. */
    private static void allowAll(Activity a) {
        ShadowActivity.PermissionsRequest last = null, request;
        // The loop stops when nothing is pending, or when the activity raised no new request after
        // the last answer, because the same request object then comes back again.
        while ((request = shadowOf(a).getLastRequestedPermission()) != null && request != last) {
            last = request;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];   // all PERMISSION_GRANTED (0)
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            idle();
        }
    }

    /** The launcher starts the app; the user allows location and Bluetooth. */
    private void startApp() {
        // setup() runs create, start and resume; the permission dialogs raised there are answered
        // by allowAll.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        allowAll(main);
        idle();
    }

    /** Main screen's Bluetooth button opens the BLE settings screen. */
    private void openSettings() {
        main.findViewById(R.id.buttonSettingBle).performClick();
        // Taking the started intent removes it from the queue, so later checks see only newer
        // starts.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingBleActivity.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingBleActivity.class, intent).setup();
        idle();
    }

    /** The device advertises; the settings button opens the scan screen, whose scan finds it. */
    private BleMidiCentralActivity openScan() {
        byte[] name = NAME.getBytes();
        // For the 9-byte NAME, the record is 32 bytes: a 3-byte structure, an 18-byte one holding
        // the 16-byte UUID, and a name structure of 2 + 9 bytes. Each structure begins with a
        // length that counts its type byte plus data, which is 17 for the UUID and name.length + 1
        // for the name.
        byte[] adv = new byte[3 + 18 + 2 + name.length];
        System.arraycopy(new byte[] {2, 1, 6, 17, 7}, 0, adv, 0, 5);
        // The UUID is stored lowest byte first: bytes 5 to 12 take the low 64 bits and bytes 13 to
        // 20 the high 64 bits.
        for (int i = 0; i < 8; i++) {
            adv[5 + i] = (byte) (SERVICE.getLeastSignificantBits() >>> (8 * i));
            adv[13 + i] = (byte) (SERVICE.getMostSignificantBits() >>> (8 * i));
        }
        adv[21] = (byte) (name.length + 1);
        adv[22] = 9;
        System.arraycopy(name, 0, adv, 23, name.length);
        // Queued before the scan screen opens, so its scan reports this result as soon as it
        // starts.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, SystemClock.elapsedRealtimeNanos()));

        settings.get().findViewById(R.id.button_TeldaDexCentral).performClick();
        scanIntent = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
        assertEquals(BleMidiCentralActivity.class.getName(), scanIntent.getComponent().getClassName());
        // Settings is stopped as it would be when covered, so the restart in backToSettings
        // follows a real lifecycle.
        settings.pause().stop();
        scan = Robolectric.buildActivity(BleMidiCentralActivity.class, scanIntent).setup();
        idle();
        return scan.get();
    }

    private ListView list() {
        ListView list = scan.get().findViewById(R.id.listView_Peripheral);
        // Lays the rows out now, as the next frame would.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list;
    }

    /** Row texts: name / address / connection state. */
    private String row(int position) {
        // getChildAt counts visible children, which equal list positions while the list sits at
        // its top.
        View row = list().getChildAt(position);
        return ((TextView) row.findViewById(R.id.textView_Title)).getText() + " / "
                + ((TextView) row.findViewById(R.id.textView_SubTitle)).getText() + " / "
                + ((TextView) row.findViewById(R.id.textView_Selected)).getText();
    }

    private void tapRow(int position) {
        ListView list = list();
        // The position is passed as the id too; the activity's click handler uses only the
        // position.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** Back from the scan screen to the settings screen, which gets the scan screen's result. */
    private void backToSettings() {
        // onBackPressed sets the result with the connected name and address; the shadow is taken
        // first so that the result can still be read after destroy.
        scan.get().onBackPressed();
        ShadowActivity shadowScan = shadowOf(scan.get());
        scan.pause().stop().destroy();
        settings.restart().start().resume();
        // Delivers the result to settings as onActivityResult for scanIntent, which carries that
        // screen's request.
        shadowOf(settings.get()).receiveResult(scanIntent, shadowScan.getResultCode(), shadowScan.getResultIntent());
        idle();
    }

    /** Connects the device through settings and scan screen, then returns to the main screen. */
    private void connectFromMain() {
        openSettings();
        openScan();
        tapRow(0);
        backToSettings();
        // Only the main screen stays; clearing the lists makes each test see just the packets its
        // own playing sends.
        settings.pause().stop().destroy();
        idle();
        received.clear();
        raw.clear();
        sentAt.clear();
    }

    /** Touches (down or up) the white key of the given pitch; the keyboard spans 42 white keys from 36. */
    private void pressKey(int action, int pitch) {
        View keys = main.findViewById(R.id.musicKeyboardView);
        int[] white = {0, 2, 4, 5, 7, 9, 11};
        // white holds the semitone offsets of the white keys, so only white pitches give a
        // non-negative index. For 60: 60 % 12 = 0 gives index 0, plus (24 / 12) * 7 = 14, so k =
        // 14; for 62, k = 15.
        int k = Arrays.binarySearch(white, pitch % 12) + (pitch - 36) / 12 * 7;
        // x is the middle of white key k when 42 keys share the width; y sits at 90% of the view's
        // height.
        float x = (k + 0.5f) * keys.getWidth() / 42f, y = keys.getHeight() * 0.9f;
        long now = SystemClock.uptimeMillis();
        keys.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    private void touch(View v, int action) {
        // A single event at the view's origin with time 0; the tests check only what down and up
        // cause.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        idle();
    }

    private View chordButton0() {
        return main.findViewById(R.id.layoutChordRegister00).findViewById(R.id.buttonChord);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void permissionStepsWithOnlyConnectLeftToAskSetUpTheCentral() {
        // Scanning was allowed earlier, so after location the app asks for BLUETOOTH_CONNECT alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        allowAll(main);
        assertEquals(Collections.singletonList(Manifest.permission.BLUETOOTH_CONNECT),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));

        // The central is set up: the scan screen scans for the BLE-MIDI service.
        openSettings();
        openScan();
        // The scan screen's onStart began exactly one scan, and that scan found the advertised
        // device.
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
        assertEquals(NAME + " / " + ADDRESS + " / Not connected", row(0));
    }

    @Test
    public void settingsScreenShowsConnectionAndKeepsOutputControlsLockedUnpaid() {
        startApp();
        openSettings();
        SettingBleActivity s = settings.get();
        assertEquals("Bluetooth MIDI", text(s, R.id.textView_title));
        assertEquals("Bluetooth MIDI device", text(s, R.id.textView_TeldaDexCentral));
        assertEquals("Not connected", text(s, R.id.button_TeldaDexCentral));
        int[] controls = {R.id.toggleButton_Send_MIDI_message_Keyboard, R.id.spinner_MIDI_channel_Keyboard,
                R.id.toggleButton_Send_Note_Off_Keyboard, R.id.toggleButton_Send_MIDI_message_Chord,
                R.id.spinner_MIDI_channel_Chord, R.id.toggleButton_Send_Note_Off_Chord};
        // Every output control starts disabled, because nothing was bought in this test.
        for (int id : controls) assertFalse(s.findViewById(id).isEnabled());
        // The output switches show what the main screen does before any is set: it sends.
        assertTrue(((ToggleButton) s.findViewById(R.id.toggleButton_Send_MIDI_message_Keyboard)).isChecked());
        assertTrue(((ToggleButton) s.findViewById(R.id.toggleButton_Send_MIDI_message_Chord)).isChecked());
        openScan();
        tapRow(0);
        backToSettings();
        // The label is built from the name and address that the scan screen returned on back.
        assertEquals("Bluetooth MIDI device\n" + NAME + " (" + ADDRESS + ")", text(s, R.id.textView_TeldaDexCentral));
        assertEquals("Connected", text(s, R.id.button_TeldaDexCentral));
        // Connecting alone leaves the controls locked; buyingProductThreeUnlocksTheOutputControls
        // covers unlocking.
        for (int id : controls) assertFalse(s.findViewById(id).isEnabled());
    }

    @Test
    public void scanScreenListsTheScannedDeviceAndATapConnectsIt() {
        startApp();
        openSettings();
        openScan();
        assertEquals("Bluetooth MIDI devices", text(scan.get(), R.id.textView_title));
        assertEquals(1, list().getCount());
        assertEquals(NAME + " / " + ADDRESS + " / Not connected", row(0));
        tapRow(0);
        // tapRow idled the looper, so the posted connection has completed and gatt holds it.
        assertTrue(shadowOf(gatt).isConnected());
        // Notifications of the MIDI characteristic are switched on through its CCCD.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(NAME + " / " + ADDRESS + " / Connected", row(0));
        assertTrue(BleMidiCentralManager.getInstance().isExistConnectedDevice(NAME, ADDRESS));
    }

    @Test
    public void connectedDeviceGetsKeysAndChordsOnChannelZeroAndStopSendsAllNotesOff() {
        startApp();
        connectFromMain();

        pressKey(MotionEvent.ACTION_DOWN, 60);
        pressKey(MotionEvent.ACTION_UP, 60);
        assertEquals(2, received.size());
        // Note on at pitch 0x3C (60) with a velocity between 01 and 7F; a velocity of 00 would
        // mean note off.
        assertTrue(received.get(0), received.get(0).matches("90 3C [0-7][0-9A-F]") && !received.get(0).endsWith("00"));
        assertTrue(received.get(1), received.get(1).startsWith("80 3C "));

        // Play state, chord button 0 holds C major: its root key is 48.
        main.findViewById(R.id.radioButtonRegisterMode_1).performClick();
        received.clear();
        touch(chordButton0(), MotionEvent.ACTION_DOWN);
        touch(chordButton0(), MotionEvent.ACTION_UP);
        // The chord starts with B0 7B 00 (controller 123 on channel 0), then notes 0x30, 0x34 and
        // 0x37 (48, 52, 55), with the root at velocity 0x6E (110) and the others at 0x64 (100).
        assertEquals(Arrays.asList("B0 7B 00", "90 30 6E", "90 34 64", "90 37 64"), received);

        received.clear();
        main.findViewById(R.id.buttonStopChord).performClick();
        idle();
        assertEquals(Collections.singletonList("B0 7B 00"), received);
    }

    @Test
    public void secondTapOrSettingsButtonDisconnects() {
        startApp();
        openSettings();
        openScan();
        tapRow(0);
        // The second tap's disconnect closes this connection, and a later connect replaces gatt,
        // so the first is kept here.
        BluetoothGatt first = gatt;
        tapRow(0);
        // Tapping a connected row disconnects it and closes its GATT.
        assertTrue(shadowOf(first).isClosed());
        assertEquals(NAME + " / " + ADDRESS + " / Not connected", row(0));
        assertFalse(BleMidiCentralManager.getInstance().isExistConnectedDevice(NAME, ADDRESS));

        tapRow(0);
        backToSettings();
        // A fresh tap connects again before the screen returns, so the settings button now offers
        // disconnecting.
        assertEquals("Connected", text(settings.get(), R.id.button_TeldaDexCentral));
        settings.get().findViewById(R.id.button_TeldaDexCentral).performClick();
        idle();
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals("Bluetooth MIDI device", text(settings.get(), R.id.textView_TeldaDexCentral));
        assertEquals("Not connected", text(settings.get(), R.id.button_TeldaDexCentral));
        // With nothing connected, the manager returns null rather than an empty set, which matches
        // the activity's null checks.
        assertEquals(null, BleMidiCentralManager.getInstance().getBleMidiOutputDevices());

        // With nothing connected, the settings button opens the scan screen again.
        settings.get().findViewById(R.id.button_TeldaDexCentral).performClick();
        assertEquals(BleMidiCentralActivity.class.getName(),
                shadowOf(settings.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    // ---------------------------------------------------------------- fault risks

    @Test
    public void packetTimestampSplitsOverHeaderAndTimestampBytes() {
        startApp();
        connectFromMain();
        pressKey(MotionEvent.ACTION_DOWN, 62);
        // The second packet goes out after the clock passed 8192 ms, at 5461 (0x1555) past a wrap.
        ShadowSystemClock.advanceBy(Duration.ofMillis(8192 + 5461 - SystemClock.uptimeMillis() % 8192));
        // Example: with the clock at 1000 past a wrap, the advance is 8192 + 5461 - 1000 = 12653
        // ms, so the clock lands at 13653 = 8192 + 5461.
        pressKey(MotionEvent.ACTION_UP, 62);
        assertEquals(2, raw.size());
        for (int i = 0; i < 2; i++) {
            byte[] p = raw.get(i);
            // Five bytes: the header, the timestamp byte and three MIDI bytes.
            assertEquals(5, p.length);
            assertEquals(0x80, p[0] & 0xC0);      // header: bit 7 set, bit 6 clear
            assertEquals(0x80, p[1] & 0x80);      // timestamp byte: bit 7 set
            // Header bits 5-0 carry timestamp bits 12-7, the timestamp byte bits 6-0.
            assertEquals(sentAt.get(i) % 8192, (p[0] & 0x3F) << 7 | (p[1] & 0x7F));
        }
        // The 20 ms tolerance allows the clock to move between the advance and the write. At 5461
        // = 42 * 128 + 85, the header is 0x80 | 42 = 0xAA and the timestamp byte is 0x80 | 85 =
        // 0xD5.
        assertEquals(5461, sentAt.get(1) % 8192, 20);
    }

    @Test
    public void deviceDroppingTheLinkIsDetachedAndGetsNoMorePackets() {
        startApp();
        connectFromMain();
        // The device side drops the link, not the app.
        shadowOf(gatt).notifyDisconnection(ADDRESS);
        idle();
        assertTrue(shadowOf(gatt).isClosed());
        assertFalse(BleMidiCentralManager.getInstance().isExistConnectedDevice(NAME, ADDRESS));
        pressKey(MotionEvent.ACTION_DOWN, 60);
        // received was cleared by connectFromMain, so an empty list shows that the key press wrote
        // nothing.
        assertEquals(Collections.emptyList(), received);
    }

    @Test
    public void buyingProductThreeUnlocksTheOutputControls() throws Exception {
        // The purchase is made before the main screen starts, so the settings screen opened later
        // finds it owned.
        Activity products = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        TestPurchases.buy(products, 3);
        startApp();
        openSettings();
        assertTrue(settings.get().findViewById(R.id.toggleButton_Send_MIDI_message_Keyboard).isEnabled());
        assertTrue(settings.get().findViewById(R.id.spinner_MIDI_channel_Chord).isEnabled());
        assertTrue(settings.get().findViewById(R.id.toggleButton_Send_Note_Off_Chord).isEnabled());
    }

    @Test
    public void bluetoothOffStopsTheSettingsButtonWithAToast() {
        // Bluetooth is off before the main screen starts and stays off through the whole test.
        shadowOf(adapter).setEnabled(false);
        startApp();
        openSettings();
        while (shadowOf(settings.get()).getNextStartedActivityForResult() != null) ;
        settings.get().findViewById(R.id.button_TeldaDexCentral).performClick();
        assertEquals("Bluetooth failure", ShadowToast.getTextOfLatestToast());
        // The click started no scan screen.
        assertEquals(null, shadowOf(settings.get()).getNextStartedActivityForResult());
    }
}
