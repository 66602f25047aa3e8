/*
 * Callback interface through which an implementer receives a single boolean status value.
 */
package com.teldadex.listener;

public interface OnMidiScanStatusListener {
    void onMidiScanStatusChanged(boolean status);
}
