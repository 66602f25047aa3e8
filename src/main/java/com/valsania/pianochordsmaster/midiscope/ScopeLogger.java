package com.valsania.pianochordsmaster.midiscope;

/**
 * Receives what LoggingReceiver reads from a MIDI stream: notes, and a text line for the rest.
 */
public interface ScopeLogger {
    void log(String s);
    void sendNoteOn(int channel, int pitch, int velocity);
    void sendNoteOff(int channel, int pitch, int velocity);
}
