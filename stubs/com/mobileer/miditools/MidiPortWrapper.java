// Stand-in for the miditools port wrapper, written from its callers: one output port of a MIDI
// device, as a spinner entry.
package com.mobileer.miditools;

import android.media.midi.MidiDeviceInfo;

public class MidiPortWrapper {
    private final MidiDeviceInfo mInfo;
    private final int mPortIndex;

    public MidiPortWrapper(MidiDeviceInfo info, int portIndex) {
        mInfo = info;
        mPortIndex = portIndex;
    }

    public MidiDeviceInfo getDeviceInfo() {
        return mInfo;
    }

    public int getPortIndex() {
        return mPortIndex;
    }

    @Override
    public String toString() {
        return mInfo.getProperties().getString(MidiDeviceInfo.PROPERTY_NAME) + " out " + mPortIndex;
    }
}
