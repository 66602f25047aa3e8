// Stand-in for the miditools MIDI framer, written from the app's calls: cuts a MIDI byte stream
// into whole messages for its receiver.
package com.mobileer.miditools;

import android.media.midi.MidiReceiver;

/**
 * Running status is kept across sends, so a message split over several sends, or data bytes
 * without their status byte, still arrive whole. Real-time bytes pass at once; SysEx is dropped.
 */
public class MidiFramer extends MidiReceiver {
    private final MidiReceiver mReceiver;
    private final byte[] mBuffer = new byte[3];
    private int mCount;         // bytes of the current message held
    private int mNeeded;        // bytes the current message needs
    private int mRunningStatus; // 0 when none
    private boolean mInSysEx;

    public MidiFramer(MidiReceiver receiver) {
        mReceiver = receiver;
    }

    private static int length(int status) {
        if (status < 0xC0 || (status >= 0xE0 && status < 0xF0) || status == 0xF2) return 3;
        if (status < 0xE0 || status == 0xF1 || status == 0xF3) return 2;
        return 1;
    }

    @Override
    public void onSend(byte[] data, int offset, int count, long timestamp) throws java.io.IOException {
        for (int i = offset; i < offset + count; i++) {
            int b = data[i] & 0xFF;
            if (b >= 0xF8) { // real-time, may come inside another message
                mReceiver.send(data, i, 1, timestamp);
                continue;
            }
            if (b >= 0x80) {
                mInSysEx = b == 0xF0;
                // System messages cancel running status.
                mRunningStatus = b < 0xF0 ? b : 0;
                mCount = 0;
                if (b == 0xF0 || b == 0xF7) continue;
                mNeeded = length(b);
            } else if (mInSysEx) {
                continue;
            } else if (mCount == 0) { // data after a whole message: running status
                if (mRunningStatus == 0) continue;
                mBuffer[mCount++] = (byte) mRunningStatus;
                mNeeded = length(mRunningStatus);
            }
            mBuffer[mCount++] = (byte) b;
            if (mCount == mNeeded) {
                mReceiver.send(mBuffer, 0, mCount, timestamp);
                mCount = 0;
            }
        }
    }
}
