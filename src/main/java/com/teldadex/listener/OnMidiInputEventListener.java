/*
 * Receives decoded MIDI from a connected BLE-MIDI device. MidiInputDevice calls these methods on
 * the GATT callback thread while parsing each packet, and passes itself as sender.
 */
package com.teldadex.listener;

import com.teldadex.device.MidiInputDevice;

/**
 * MidiInputDevice hands the channel messages of each BLE-MIDI packet to the first seven methods.
 */
public interface OnMidiInputEventListener {
    /**
     * channel is the low nibble of the status byte (0-15); key and velocity are 7-bit data bytes.
     */
    void onMidiNoteOn(MidiInputDevice sender, int channel, int key, int velocity);
    /**
     * A Note On whose velocity is 0 also arrives here, with velocity 0.
     */
    void onMidiNoteOff(MidiInputDevice sender, int channel, int key, int velocity);
    void onMidiPolyphonicAftertouch(MidiInputDevice sender, int channel, int note, int pressure);
    void onMidiControlChange(MidiInputDevice sender, int channel, int function, int value);
    /**
     * program is the single data byte, since Program Change carries only one.
     */
    void onMidiProgramChange(MidiInputDevice sender, int channel, int program);
    void onMidiChannelAftertouch(MidiInputDevice sender, int channel, int amount);
    /**
     * amount joins two 7-bit bytes, LSB first: bytes 0x00 then 0x40 give 0 | (0x40 << 7) = 8192,
     * the centre.
     */
    void onMidiPitchWheel(MidiInputDevice sender, int channel, int amount);
    void onMidiSystemExclusive(MidiInputDevice sender, byte[] systemExclusive);
    void onMidiTimeCodeQuarterFrame(MidiInputDevice sender, int timing);
    void onMidiSongPositionPointer(MidiInputDevice sender, int position);
    void onMidiSongSelect(MidiInputDevice sender, int song);
    void onMidiTuneRequest(MidiInputDevice sender);
    void onMidiTimingClock(MidiInputDevice sender);
    void onMidiStart(MidiInputDevice sender);
    void onMidiContinue(MidiInputDevice sender);
    void onMidiStop(MidiInputDevice sender);
    void onMidiActiveSensing(MidiInputDevice sender);
    void onMidiReset(MidiInputDevice sender);
    void onRPNMessage(MidiInputDevice sender, int channel, int function, int value);
    void onNRPNMessage(MidiInputDevice sender, int channel, int function, int value);
}
