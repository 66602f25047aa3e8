/*
 * Scans for, connects and tracks BLE-MIDI peripherals on behalf of BleMidiCentralManager.
 * startScanDevice reports each advertiser to the provider listener, and callConnectGatt opens a
 * GATT link whose callbacks discover services, build a MidiInputDevice and a MidiOutputDevice per
 * address and announce them to the attach listener. After that, notifications go to the input
 * device and write completions drive the output device's queue, until disconnectDevice, terminate
 * or a dropped link closes the GATT and fires the detach listener. The three address-keyed maps
 * are shared between caller threads and GATT callback threads, so every access holds the
 * provider's lock. All listeners are dereferenced without null checks, so they must be set before
 * scanning or connecting.
 */
package com.teldadex.central;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.teldadex.device.MidiInputDevice;
import com.teldadex.device.MidiOutputDevice;
import com.teldadex.listener.OnMidiDeviceAttachedListener;
import com.teldadex.listener.OnMidiDeviceDetachedListener;
import com.teldadex.listener.OnMidiScanStatusListener;
import com.valsania.pianochordsmaster.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The BLE central: scans for devices that advertise a BLE-MIDI service and connects them over
 * GATT, attaching a MidiInputDevice and a MidiOutputDevice for the MIDI characteristic. Devices
 * are keyed by address. The UUIDs come from the app's arrays uuidListForService,
 * uuidListForInputCharacteristic and uuidListForOutputCharacteristic.
 */
public class BleMidiCentralProvider {

    /**
     * Called once per scan result, so the same device may be reported more than once; the name is
     * "" when the device reports none.
     */
    public interface BleMidiCentralProviderListener {
        void addScanedDevice(String strName, String strAddress);
    }

    /**
     * The Bluetooth Client Characteristic Configuration descriptor: writing
     * ENABLE_NOTIFICATION_VALUE to it is what asks the peripheral to start notifying.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final BluetoothManager bluetoothManager;
    /**
     * Bound to the main looper, so the timed stop runs on the main thread whichever thread started
     * the scan.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<UUID> serviceUuids;
    private final List<UUID> inputUuids;
    private final List<UUID> outputUuids;
    /**
     * One entry per device address in each map; a later put for the same address replaces the
     * earlier entry.
     */
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    private final Map<String, MidiInputDevice> midiInputDevices = new HashMap<>();
    private final Map<String, MidiOutputDevice> midiOutputDevices = new HashMap<>();
    /**
     * Non-null exactly while a scan runs, which lets stopScanDevice report "stopped" only once per
     * scan.
     */
    private BluetoothLeScanner scanner;
    private BleMidiCentralProviderListener listener;
    private OnMidiDeviceAttachedListener onMidiDeviceAttachedListener;
    private OnMidiDeviceDetachedListener onMidiDeviceDetachedListener;
    private OnMidiScanStatusListener onMidiScanStatusListener;

    public BleMidiCentralProvider(Context context) {
        // The application context is kept so that a passed Activity is not retained; connectGatt
        // later uses it.
        this.context = context.getApplicationContext();
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // UUID.fromString throws on a malformed entry, so a bad resource string makes construction
        // fail.
        serviceUuids = uuids(R.array.uuidListForService);
        inputUuids = uuids(R.array.uuidListForInputCharacteristic);
        outputUuids = uuids(R.array.uuidListForOutputCharacteristic);
    }

    private List<UUID> uuids(int arrayId) {
        List<UUID> list = new ArrayList<>();
        for (String uuid : context.getResources().getStringArray(arrayId)) {
            list.add(UUID.fromString(uuid));
        }
        return list;
    }

    public void setListener(BleMidiCentralProviderListener listener) {
        this.listener = listener;
    }

    public void setOnMidiDeviceAttachedListener(OnMidiDeviceAttachedListener listener) {
        this.onMidiDeviceAttachedListener = listener;
    }

    public void setOnMidiDeviceDetachedListener(OnMidiDeviceDetachedListener listener) {
        this.onMidiDeviceDetachedListener = listener;
    }

    public void setOnMidiScanStatusListener(OnMidiScanStatusListener listener) {
        this.onMidiScanStatusListener = listener;
    }

    /**
     * Scans for the BLE-MIDI services for duration milliseconds, or until stopScanDevice when
     * duration is 0. Each result goes to the listener's addScanedDevice.
     */
    public void startScanDevice(int duration) {
        // Stopping first lets a new scan replace a running one and cancels its pending timed stop;
        // the status listener sees false, then true.
        stopScanDevice();
        List<ScanFilter> filters = new ArrayList<>();
        for (UUID uuid : serviceUuids) {
            // One filter per service UUID; a device matches if it advertises any of them.
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        scanner = bluetoothManager.getAdapter().getBluetoothLeScanner();
        scanner.startScan(filters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        onMidiScanStatusListener.onMidiScanStatusChanged(true);
        // Zero or a negative duration leaves the scan running; 10000 posts a stop ten seconds
        // later.
        if (duration > 0) {
            handler.postDelayed(stopScanRunnable, duration);
        }
    }

    public void stopScanDevice() {
        // Removing the pending stop first means a manual stop also cancels the timer, and a timed
        // stop removes nothing.
        handler.removeCallbacks(stopScanRunnable);
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
            onMidiScanStatusListener.onMidiScanStatusChanged(false);
        }
    }

    /**
     * Kept in a field so the same instance can be given to postDelayed and removeCallbacks.
     */
    private final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScanDevice();
        }
    };

    /**
     * The same callback object must be passed to stopScan, since the scan is identified by it.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            listener.addScanedDevice(nameOf(device), device.getAddress());
        }
    };

    private static String nameOf(BluetoothDevice device) {
        String name = device.getName();
        // Substituting "" lets callers compare names with equals without a null check.
        return name != null ? name : "";
    }

    public void callConnectGatt(BluetoothDevice device) {
        // autoConnect false makes a direct connection attempt, and TRANSPORT_LE forces LE on
        // dual-mode devices.
        BluetoothGatt gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        synchronized (this) {
            gatts.put(device.getAddress(), gatt);
        }
    }

    public void disconnectDevice(MidiOutputDevice device) {
        // Disconnecting by address removes both the input and output sides of that device.
        disconnectGatt(device.getDeviceAddress());
    }

    public synchronized Set<MidiOutputDevice> getMidiOutputDevices() {
        // A copy, so callers can iterate while GATT callbacks change the map; it is empty when
        // nothing is attached.
        return new LinkedHashSet<>(midiOutputDevices.values());
    }

    public void terminate() {
        stopScanDevice();
        List<String> addresses;
        synchronized (this) {
            // Keys are copied under the lock and disconnected outside it, because disconnectGatt
            // removes entries and calls listeners.
            addresses = new ArrayList<>(gatts.keySet());
        }
        for (String address : addresses) {
            disconnectGatt(address);
        }
    }

    /**
     * Closes the device's GATT and detaches its devices. It runs once per connection: on a
     * requested disconnect and on a link that drops or fails.
     */
    private void disconnectGatt(String address) {
        BluetoothGatt gatt;
        MidiInputDevice midiInputDevice;
        MidiOutputDevice midiOutputDevice;
        synchronized (this) {
            // Removing all three entries in one locked step makes a concurrent second call for
            // this address find nothing.
            gatt = gatts.remove(address);
            midiInputDevice = midiInputDevices.remove(address);
            midiOutputDevice = midiOutputDevices.remove(address);
        }
        if (gatt == null) {
            // Reached by a repeat call, such as a requested disconnect followed by its
            // STATE_DISCONNECTED callback, so no detach fires twice.
            return;
        }
        gatt.disconnect();
        gatt.close();
        // Listeners run outside the lock, so they may call back into the provider.
        if (midiInputDevice != null) {
            onMidiDeviceDetachedListener.onMidiInputDeviceDetached(midiInputDevice);
        }
        if (midiOutputDevice != null) {
            onMidiDeviceDetachedListener.onMidiOutputDeviceDetached(midiOutputDevice);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Results arrive asynchronously in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Any disconnect, including a failed connection attempt, goes through the same
                // cleanup; status is not checked.
                disconnectGatt(gatt.getDevice().getAddress());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String name = nameOf(gatt.getDevice());
            String address = gatt.getDevice().getAddress();
            // status is not checked; if discovery failed and the list is empty, nothing is
            // attached.
            for (BluetoothGattService service : gatt.getServices()) {
                if (!serviceUuids.contains(service.getUuid())) {
                    continue;
                }
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    // If one UUID is in both the input and output arrays, a single characteristic
                    // yields both devices.
                    if (inputUuids.contains(characteristic.getUuid())) {
                        // This only enables local delivery; the descriptor write below enables
                        // notifications on the peripheral.
                        gatt.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                        // Without the descriptor the input device is still attached but may never
                        // receive data.
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                        }
                        MidiInputDevice midiInputDevice = new MidiInputDevice(name, address);
                        // Locks the outer provider, because this inside the anonymous callback is
                        // the callback object.
                        synchronized (BleMidiCentralProvider.this) {
                            midiInputDevices.put(address, midiInputDevice);
                        }
                        onMidiDeviceAttachedListener.onMidiInputDeviceAttached(midiInputDevice);
                    }
                    if (outputUuids.contains(characteristic.getUuid())) {
                        // The output device keeps gatt and characteristic so it can write packets
                        // itself.
                        MidiOutputDevice midiOutputDevice = new MidiOutputDevice(gatt, characteristic, name);
                        synchronized (BleMidiCentralProvider.this) {
                            midiOutputDevices.put(address, midiOutputDevice);
                        }
                        // Called on the GATT callback thread; the manager moves this onto its own
                        // handler.
                        onMidiDeviceAttachedListener.onMidiOutputDeviceAttached(midiOutputDevice);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            MidiInputDevice midiInputDevice;
            synchronized (BleMidiCentralProvider.this) {
                midiInputDevice = midiInputDevices.get(gatt.getDevice().getAddress());
            }
            // Notifications for an address with no input device, before attach or after detach,
            // are dropped.
            if (midiInputDevice != null) {
                midiInputDevice.incomingData(value);
            }
        }

        // Before API 33 only this form is called, with the value set on the characteristic.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Routes the older callback into the same lookup path.
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            MidiOutputDevice midiOutputDevice;
            synchronized (BleMidiCentralProvider.this) {
                midiOutputDevice = midiOutputDevices.get(gatt.getDevice().getAddress());
            }
            if (midiOutputDevice != null) {
                // Sends the next queued packet for that device, one write at a time.
                midiOutputDevice.onCharacteristicWrite();
            }
        }
    };
}
