// Stand-in for the miditools output port selector, written from the app's calls: lists the
// output ports of the MIDI devices in a spinner and connects the chosen one to getSender().
package com.mobileer.miditools;

import android.app.Activity;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.media.midi.MidiSender;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MidiOutputPortSelector {
    private final MidiManager mMidiManager;
    private final ArrayAdapter<MidiPortWrapper> mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Receivers connected through getSender(); the open port sends to each of them. */
    private final List<MidiReceiver> mReceivers = new ArrayList<>();
    private MidiDevice mDevice;
    private MidiOutputPort mPort;

    private final MidiSender mSender = new MidiSender() {
        @Override
        public void onConnect(MidiReceiver receiver) {
            mReceivers.add(receiver);
            if (mPort != null) mPort.connect(receiver);
        }

        @Override
        public void onDisconnect(MidiReceiver receiver) {
            mReceivers.remove(receiver);
            if (mPort != null) mPort.disconnect(receiver);
        }
    };

    public MidiOutputPortSelector(MidiManager midiManager, Activity activity, int spinnerId) {
        mMidiManager = midiManager;
        mAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // This stub reads the device list only once, here, and registers no MidiManager device
        // callback, so a device that is connected or removed later does not change the spinner;
        // the miditools selector follows such changes.
        for (MidiDeviceInfo info : midiManager.getDevices()) {
            addPorts(info);
        }
        Spinner spinner = activity.findViewById(spinnerId);
        spinner.setAdapter(mAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onPortSelected(mAdapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                onPortSelected(null);
            }
        });
    }

    private void addPorts(MidiDeviceInfo info) {
        for (int i = 0; i < info.getOutputPortCount(); i++) {
            mAdapter.add(new MidiPortWrapper(info, i));
        }
    }

    public MidiSender getSender() {
        return mSender;
    }

    /**
     * Closes the port open before, then opens the chosen one (null: none) and connects it to the
     * receivers connected through getSender().
     */
    public void onPortSelected(final MidiPortWrapper wrapper) {
        try {
            if (mPort != null) mPort.close();
            if (mDevice != null) mDevice.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mPort = null;
        mDevice = null;
        if (wrapper == null) return;
        mMidiManager.openDevice(wrapper.getDeviceInfo(), new MidiManager.OnDeviceOpenedListener() {
            @Override
            public void onDeviceOpened(MidiDevice device) {
                if (device == null) return;
                mDevice = device;
                mPort = device.openOutputPort(wrapper.getPortIndex());
                if (mPort == null) return;
                for (MidiReceiver receiver : mReceivers) {
                    mPort.connect(receiver);
                }
            }
        }, mHandler);
    }
}
