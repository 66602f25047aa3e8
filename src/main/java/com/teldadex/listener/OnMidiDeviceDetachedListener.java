/*
 * Callbacks BleMidiCentralProvider fires after closing a device's GATT, for each side that was
 * attached.
 */
package com.teldadex.listener;

import com.teldadex.device.MidiInputDevice;
import com.teldadex.device.MidiOutputDevice;

public interface OnMidiDeviceDetachedListener {
    void onMidiInputDeviceDetached(MidiInputDevice midiInputDevice);
    void onMidiOutputDeviceDetached(MidiOutputDevice midiOutputDevice);
}
