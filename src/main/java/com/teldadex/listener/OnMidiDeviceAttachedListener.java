/*
 * Callbacks BleMidiCentralProvider fires once service discovery finds a matching input or output
 * characteristic.
 */
package com.teldadex.listener;

import com.teldadex.device.MidiInputDevice;
import com.teldadex.device.MidiOutputDevice;

public interface OnMidiDeviceAttachedListener {
    void onMidiInputDeviceAttached(MidiInputDevice midiInputDevice);
    void onMidiOutputDeviceAttached(MidiOutputDevice midiOutputDevice);
}
