package com.valsania.pianochordsmaster.midiscope;

import android.media.midi.MidiReceiver;

/**
 * Reads each whole MIDI message it is sent (MidiFramer cuts the stream into messages): note on
 * and note off go to the logger's sendNoteOn and sendNoteOff, where a note on with velocity 0 is
 * a note off; any other message is logged as hex bytes.
 */
public class LoggingReceiver extends MidiReceiver {
    private final ScopeLogger mLogger;

    public LoggingReceiver(ScopeLogger logger) {
        mLogger = logger;
    }

    @Override
    public void onSend(byte[] data, int offset, int count, long timestamp) {
        int status = data[offset] & 0xFF;
        int channel = status & 0x0F;
        switch (status & 0xF0) {
            case 0x90:
                if (data[offset + 2] != 0) {
                    mLogger.sendNoteOn(channel, data[offset + 1], data[offset + 2]);
                    break;
                }
                // velocity 0: a note off
            case 0x80:
                mLogger.sendNoteOff(channel, data[offset + 1], data[offset + 2]);
                break;
            default:
                StringBuilder sb = new StringBuilder();
                for (int i = offset; i < offset + count; i++) {
                    sb.append(String.format("%02X ", data[i] & 0xFF));
                }
                mLogger.log(sb.toString().trim());
        }
    }
}
