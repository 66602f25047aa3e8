package com.teldadex.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;
import android.os.SystemClock;

import java.util.ArrayDeque;

/**
 * The sending side of a connected BLE-MIDI device: each message goes to the MIDI characteristic
 * as one BLE-MIDI packet.
 */
public class MidiOutputDevice {
    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic characteristic;
    private final String deviceName;
    private final ArrayDeque<byte[]> packets = new ArrayDeque<>();
    private boolean writing;

    public MidiOutputDevice(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, String deviceName) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.deviceName = deviceName;
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return gatt.getDevice().getAddress();
    }

    public void sendMidiNoteOn(int channel, int note, int velocity) {
        send(0x90 | (channel & 0x0F), note, velocity);
    }

    public void sendMidiNoteOff(int channel, int note, int velocity) {
        send(0x80 | (channel & 0x0F), note, velocity);
    }

    public void sendMidiControlChange(int channel, int function, int value) {
        send(0xB0 | (channel & 0x0F), function, value);
    }

    /**
     * Queues a packet: header (bit 7 set, timestamp bits 12-7), timestamp byte (bit 7 set,
     * bits 6-0), then the message. The timestamp is the low 13 bits of a millisecond clock.
     */
    private synchronized void send(int status, int data1, int data2) {
        int timestamp = (int) (SystemClock.uptimeMillis() % 8192);
        packets.add(new byte[] { (byte) (0x80 | (timestamp >> 7)), (byte) (0x80 | (timestamp & 0x7F)),
                (byte) status, (byte) (data1 & 0x7F), (byte) (data2 & 0x7F) });
        if (!writing) {
            onCharacteristicWrite();
        }
    }

    /**
     * GATT takes one write at a time, so the provider calls this when a write is done and the
     * next queued packet goes out. A refused write drops its packet; the next send resumes.
     */
    public synchronized void onCharacteristicWrite() {
        byte[] packet = packets.poll();
        writing = packet != null;
        if (!writing) {
            return;
        }
        boolean written;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            written = gatt.writeCharacteristic(characteristic, packet,
                    BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) == BluetoothStatusCodes.SUCCESS;
        } else {
            characteristic.setValue(packet);
            written = gatt.writeCharacteristic(characteristic);
        }
        if (!written) {
            writing = false;
        }
    }
}
