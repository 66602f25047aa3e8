package com.teldadex.device;

import com.teldadex.listener.OnMidiInputEventListener;

/**
 * The receiving side of a connected BLE-MIDI device. BleMidiCentralProvider hands it each
 * notification of the MIDI characteristic.
 */
public class MidiInputDevice {
    private final String deviceName;
    private final String deviceAddress;
    private volatile OnMidiInputEventListener onMidiInputEventListener;

    public MidiInputDevice(String deviceName, String deviceAddress) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setOnMidiInputEventListener(OnMidiInputEventListener listener) {
        this.onMidiInputEventListener = listener;
    }

    /**
     * Parses one BLE-MIDI packet: a header byte, then each message led by a timestamp byte (both
     * with bit 7 set). Data bytes after a complete message reuse its status (running status). Only
     * channel messages reach the listener; system messages are skipped.
     */
    public void incomingData(byte[] data) {
        OnMidiInputEventListener listener = onMidiInputEventListener;
        if (listener == null || data.length < 2 || (data[0] & 0xC0) != 0x80) {
            return;
        }
        int status = 0, count = 0, first = 0;
        boolean afterTimestamp = false;
        for (int i = 1; i < data.length; i++) {
            int b = data[i] & 0xFF;
            if (b >= 0x80 && !afterTimestamp) {
                afterTimestamp = true;
                continue;
            }
            afterTimestamp = false;
            if (b >= 0xF8) {
                continue;   // real-time bytes keep the running status
            }
            if (b >= 0x80) {
                status = b < 0xF0 ? b : 0;
                count = 0;
                continue;
            }
            int type = status & 0xF0, channel = status & 0x0F;
            if (status == 0 || (type != 0xC0 && type != 0xD0 && count++ == 0)) {
                first = b;
                continue;
            }
            count = 0;
            switch (type) {
                case 0x80: listener.onMidiNoteOff(this, channel, first, b); break;
                case 0x90:
                    if (b == 0) listener.onMidiNoteOff(this, channel, first, 0);
                    else listener.onMidiNoteOn(this, channel, first, b);
                    break;
                case 0xA0: listener.onMidiPolyphonicAftertouch(this, channel, first, b); break;
                case 0xB0: listener.onMidiControlChange(this, channel, first, b); break;
                case 0xC0: listener.onMidiProgramChange(this, channel, b); break;
                case 0xD0: listener.onMidiChannelAftertouch(this, channel, b); break;
                default: listener.onMidiPitchWheel(this, channel, first | (b << 7)); break;
            }
        }
    }
}
