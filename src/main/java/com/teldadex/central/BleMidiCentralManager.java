/*
 * Holds one shared instance that wraps a BleMidiCentralProvider. It builds the provider only when
 * a Bluetooth adapter exists and is enabled, passes scan, connect and disconnect calls on to it,
 * and passes each scan result to a single registered listener. When an output device attaches or
 * detaches, the event is posted as a Message to a Handler. The Handler adds or removes an entry in
 * a list of connected devices, keyed by name and address, and then asks the listener to refresh.
 * setListener must be called before scanning or connecting, because the listener is used without a
 * null check. setupCentralProvider must succeed before any other public call has an effect.
 */
package com.teldadex.central;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.teldadex.device.MidiInputDevice;
import com.teldadex.device.MidiOutputDevice;
import com.teldadex.listener.OnMidiDeviceAttachedListener;
import com.teldadex.listener.OnMidiDeviceDetachedListener;
import com.teldadex.listener.OnMidiInputEventListener;
import com.teldadex.listener.OnMidiScanStatusListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements the provider's listener interface so the provider can hand each scanned device back
 * to this manager.
 */
public class BleMidiCentralManager implements BleMidiCentralProvider.BleMidiCentralProviderListener {

    private static final String TAG = BleMidiCentralManager.class.getSimpleName();

    /**
     * Created eagerly when the class initializes, which also constructs the Handler field below on
     * that same thread.
     */
    private static final BleMidiCentralManager instance = new BleMidiCentralManager();
    private BleMidiCentralProvider mBleMidiCentralProvider;
    private BleMidiCentralManagerListener mBleMidiCentralManagerListener;

    private class ConnectedDevice {
        String strName;
        String strAddress;
        MidiOutputDevice midiOutputDevice;

        public ConnectedDevice(String strName, String strAddress, MidiOutputDevice midiOutputDevice) {
            this.strName = strName;
            this.strAddress = strAddress;
            this.midiOutputDevice = midiOutputDevice;
        }
    }

    /**
     * Holds one entry per attach event. It is only changed inside the Handler callback, and
     * isExistConnectedDevice reads it.
     */
    private List<ConnectedDevice> m_ConnectedDevices = new ArrayList<ConnectedDevice>();

    public void setListener(BleMidiCentralManagerListener listener) {
        this.mBleMidiCentralManagerListener = listener;
    }

    @Override
    public void addScanedDevice(String strName, String strAddress) {
        // Runs once for each device the provider reports. No duplicates are filtered here, so the
        // listener decides how to handle repeats.
        mBleMidiCentralManagerListener.updateBleMidiCentralListItem(strName, strAddress);
    }

    /**
     * A device counts as connected only when both its name and its address match the same entry.
     * For example, an entry with a matching name but a different address gives false. Both
     * arguments must be non-null, because equals is called on them.
     */
    public boolean isExistConnectedDevice(String strDeviceName, String strDeviceAddress) {
        boolean bConnectedDevice = false;

        for (int i = 0; i < m_ConnectedDevices.size(); i++) {
            if (strDeviceName.equals(m_ConnectedDevices.get(i).strName) && strDeviceAddress.equals(m_ConnectedDevices.get(i).strAddress)) {
                bConnectedDevice = true;
                break;
            }
        }
        return bConnectedDevice;
    }

    private void addConnectedDevice(MidiOutputDevice midiOutputDevice) {
        // The name and address are read once, at attach time. Removal later compares them with the
        // values the device reports when it detaches.
        ConnectedDevice connectedDevice = new ConnectedDevice(midiOutputDevice.getDeviceName(), midiOutputDevice.getDeviceAddress(), midiOutputDevice);
        m_ConnectedDevices.add(connectedDevice);
    }

    private void removeConnectedDevice(MidiOutputDevice midiOutputDevice) {
        // Only the first matching entry is removed. If the same device attached twice, one entry
        // stays in the list.
        for (int i = 0; i < m_ConnectedDevices.size(); i++) {
            ConnectedDevice connectedDevice = m_ConnectedDevices.get(i);
            if (connectedDevice.strName.equals(midiOutputDevice.getDeviceName()) && connectedDevice.strAddress.equals(midiOutputDevice.getDeviceAddress())) {
                m_ConnectedDevices.remove(i);
                break;
            }
        }
    }

    public static BleMidiCentralManager getInstance() {
        return instance;
    }

    public void setupCentralProvider(Context context) {

        // On -1 (no adapter) or -2 (disabled) the method returns without creating a provider.
        // Every forwarding method then does nothing, and both getters return null.
        if(checkBluetoothStatus(context) < 0){
            return;
        }

        mBleMidiCentralProvider = new BleMidiCentralProvider(context);
        // Registers this manager so that scan results reach addScanedDevice.
        this.mBleMidiCentralProvider.setListener(this);
        this.mBleMidiCentralProvider.setOnMidiDeviceAttachedListener(new OnMidiDeviceAttachedListener() {
            @Override
            public void onMidiInputDeviceAttached(MidiInputDevice midiInputDevice) {
                // Every attached input device gets the same shared event listener field.
                midiInputDevice.setOnMidiInputEventListener(onMidiInputEventListener);
                Log.v(TAG, "onMidiInputDeviceAttached: " +  midiInputDevice.getDeviceName() + " " + midiInputDevice.getDeviceAddress());
            }

            @Override
            public void onMidiOutputDeviceAttached(MidiOutputDevice midiOutputDevice) {
                // Posts a message instead of changing the list directly, so the list update and
                // the listener refresh run on the Handler's thread. arg1 set to 0 marks an attach.
                Message btMsg = new Message();
                btMsg.arg1 = 0;
                btMsg.obj = midiOutputDevice;
                midiOutputConnectionChangedHandler.sendMessage(btMsg);
                Log.v(TAG, "onMidiOutputDeviceAttached: " +  midiOutputDevice.getDeviceName() + " " + midiOutputDevice.getDeviceAddress());
            }
        });

        this.mBleMidiCentralProvider.setOnMidiDeviceDetachedListener(new OnMidiDeviceDetachedListener() {
            @Override
            public void onMidiInputDeviceDetached(MidiInputDevice midiInputDevice) {
            }

            @Override
            public void onMidiOutputDeviceDetached(MidiOutputDevice midiOutputDevice) {
                Message btMsg = new Message();
                // arg1 set to 1 marks a detach. The Handler treats any nonzero value as a detach.
                btMsg.arg1 = 1;
                btMsg.obj = midiOutputDevice;
                midiOutputConnectionChangedHandler.sendMessage(btMsg);
                Log.v(TAG, "onMidiOutputDeviceDetached: " +  midiOutputDevice.getDeviceName());
            }
        });

        mBleMidiCentralProvider.setOnMidiScanStatusListener(new OnMidiScanStatusListener() {
            @Override
            public void onMidiScanStatusChanged(boolean status) {
                Log.v(TAG, "onMidiScanStatusChanged: " +  status);
            }
        });
    }

    // Returns 0 if Bluetooth is usable, -1 if there is no adapter, -2 if it is disabled
    private int checkBluetoothStatus(Context context){

        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter btAdapter = bluetoothManager.getAdapter();
        if (btAdapter == null){
            return -1;
        }
        if (!btAdapter.isEnabled()) {
            return -2;
        }
        return 0;
    }

    public void terminate(){

        // Clearing the field turns later calls into no-ops. A new setupCentralProvider call can
        // then build a fresh provider.
        if(mBleMidiCentralProvider != null){
            mBleMidiCentralProvider.terminate();
            mBleMidiCentralProvider = null;
        }
    }

    public void startScanDevice(int duration){
        if(mBleMidiCentralProvider != null) {
            mBleMidiCentralProvider.startScanDevice(duration);
        }
    }

    public void stopScanDevice(){

        if(mBleMidiCentralProvider != null) {
            mBleMidiCentralProvider.stopScanDevice();
        }
    }

    public void callConnectGatt(BluetoothDevice device){
        if(mBleMidiCentralProvider != null){
            mBleMidiCentralProvider.callConnectGatt(device);
        }
    }

    public void disconnectDevice(MidiOutputDevice device){

        if(mBleMidiCentralProvider != null){
            mBleMidiCentralProvider.disconnectDevice(device);
        }
    }

    /**
     * Returns null both before setup and when the provider's set is empty, and never returns an
     * empty set, so callers must check for null.
     */
    public Set<MidiOutputDevice> getBleMidiOutputDevices(){

        if(mBleMidiCentralProvider == null){
            return null;
        }
        Set<MidiOutputDevice> btMidiOutputDevices = mBleMidiCentralProvider.getMidiOutputDevices();

        if(btMidiOutputDevices.size() > 0) {
            return btMidiOutputDevices;
        }
        return null;
    }

    public MidiOutputDevice getBleMidiOutputDevice(String name, String address){

        if(mBleMidiCentralProvider == null){
            return null;
        }
        Set<MidiOutputDevice> btMidiOutputDevices = mBleMidiCentralProvider.getMidiOutputDevices();

        // Indexes into an array copy of the set and returns the first device whose name and
        // address both match. It returns null when nothing matches.
        for(int i = 0; i < btMidiOutputDevices.size(); i++){
            MidiOutputDevice outputDevice = (MidiOutputDevice)btMidiOutputDevices.toArray()[i];
            if((name.equals(outputDevice.getDeviceName())) && (address.equals(outputDevice.getDeviceAddress()))){
                return outputDevice;
            }
        }
        return null;
    }

    // arg1 == 0: output device attached, otherwise detached
    private final Handler midiOutputConnectionChangedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A message without a MidiOutputDevice is ignored, but it is still reported as handled
            // by returning true.
            if (msg.obj instanceof MidiOutputDevice) {

                MidiOutputDevice midiOutputDevice = (MidiOutputDevice) msg.obj;
                if (msg.arg1 == 0) {
                    addConnectedDevice(midiOutputDevice);
                } else {
                    removeConnectedDevice(midiOutputDevice);
                }
                // The listener is told to refresh after every attach or detach message, even when
                // the removal found no matching entry.
                mBleMidiCentralManagerListener.notifyDataSetChangedAdapter();
            }
            return true;
        }
    });

    /**
     * Implemented by the caller. updateBleMidiCentralListItem receives scan results, and
     * notifyDataSetChangedAdapter signals that the connected-device list changed.
     */
    public interface BleMidiCentralManagerListener {
        public void updateBleMidiCentralListItem(String strName, String strAddress);
        public void notifyDataSetChangedAdapter();
    }

    /**
     * One instance is shared by every attached input device. Each callback receives the sending
     * device as its first argument.
     */
    OnMidiInputEventListener onMidiInputEventListener = new OnMidiInputEventListener() {
        @Override public void onMidiNoteOn(MidiInputDevice sender, int channel, int key, int velocity) {
        }

        @Override public void onMidiNoteOff(MidiInputDevice sender, int channel, int key, int velocity) {
        }

        @Override public void onMidiPolyphonicAftertouch(MidiInputDevice sender, int channel, int note, int pressure) {}
        @Override public void onMidiControlChange(MidiInputDevice sender, int channel, int function, int value) {}
        @Override public void onMidiProgramChange(MidiInputDevice sender, int channel, int program) {}
        @Override public void onMidiChannelAftertouch(MidiInputDevice sender, int channel, int amount) {}
        @Override public void onMidiPitchWheel(MidiInputDevice sender, int channel, int amount) {}
        @Override public void onMidiSystemExclusive(MidiInputDevice sender, byte[] systemExclusive) {}

        @Override public void onMidiTimeCodeQuarterFrame(MidiInputDevice sender, int timing) {}
        @Override public void onMidiSongPositionPointer(MidiInputDevice sender, int position) {}
        @Override public void onMidiSongSelect(MidiInputDevice sender, int song) {}
        @Override public void onMidiTuneRequest(MidiInputDevice sender) {}

        @Override public void onMidiTimingClock(MidiInputDevice sender) {}
        @Override public void onMidiStart(MidiInputDevice sender) {}
        @Override public void onMidiContinue(MidiInputDevice sender) {}
        @Override public void onMidiStop(MidiInputDevice sender) {}
        @Override public void onMidiActiveSensing(MidiInputDevice sender) {}
        @Override public void onMidiReset(MidiInputDevice sender) {}

        @Override public void onRPNMessage(MidiInputDevice sender, int channel, int function, int value) {}
        @Override public void onNRPNMessage(MidiInputDevice sender, int channel, int function, int value) {}
    };
}
