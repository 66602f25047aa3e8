/*
 * Wraps the FluidSynth native library in a shared instance. setContext must be called before init,
 * which copies the sound font from assets into app storage when it is not already there, starts
 * the synth with that file and applies the stored sound choices. Note calls and controller calls
 * pass straight to NativeLibJNI, with channel 0 for the keyboard and channel 1 for chords.
 */
package com.valsania.pianochordsmaster;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class MyNativeLibJNI {

    private final static String TAG = MyNativeLibJNI.class.getSimpleName();

    public static final int CHANNEL_KEYBOARD = 0;
    public static final int CHANNEL_CHORD = 1;

    private static final String SF2_FILE_NAME = "GeneralMidi.sf2";
    private static final MyNativeLibJNI instance = new MyNativeLibJNI();

    static {
        // Runs once when the class is initialized, before any method of NativeLibJNI can reach
        // native code through this wrapper.
        System.loadLibrary("fluidsynth");
    }

    private final NativeLibJNI mNativeLibJNI = new NativeLibJNI();
    private File mFileSF2;
    private Context mContext;

    private boolean m_isInitedFluidSynth = false;

    public boolean getIsInitedFluidSynth() { return m_isInitedFluidSynth; }

    public static MyNativeLibJNI getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * mContext must already be set by setContext, otherwise the call to getFilesDir fails.
     */
    public void init() {
        mFileSF2 = new File(mContext.getFilesDir(), SF2_FILE_NAME);
        copySF2IfNecessary();
        callInit();
    }

    private void callInit() {
        mNativeLibJNI.init(mFileSF2.getAbsolutePath());
        m_isInitedFluidSynth = true;
        loadAllProgramChange();
    }

    private final void copySF2IfNecessary() {
        if (mFileSF2 == null)return;
        // An existing non-empty file is kept, so the copy happens only on first start or after an
        // earlier copy failed.
        if (mFileSF2.exists() && mFileSF2.length() > 0) {
            Log.v(TAG, "copySF2IfNecessary exists");
            return;
        }
        try (Source in = Okio.source(mContext.getAssets().open(SF2_FILE_NAME));
             BufferedSink out = Okio.buffer(Okio.sink(mFileSF2))) {
            out.writeAll(in);
        } catch (IOException e) {
            // A failed copy is logged and its partial file removed, so the next start copies
            // again; init still goes on with the file path.
            e.printStackTrace();
            mFileSF2.delete();
        }
    }

    /*
       アプリ起動時にAll音色変更、復旧時にAll音色変更　サービス設定のスピン変更時にその音色変更のみ
       コード・キーボードチャンネルの音色を変更する
     */
    public void loadAllProgramChange() {

        // Calls made before init return without touching the synth.
        if( m_isInitedFluidSynth == false ) {
            return;
        }

        // Silences notes still sounding on the chord channel before the instruments change.
        noteOffAll(CHANNEL_CHORD);

        String[] soundKeys = { "SETTING_SELECTED_SOUND_0", "SETTING_SELECTED_SOUND_1" };
        int iElmCount = soundKeys.length;
        int[] iSoundIndex = new int[iElmCount];
        // Preference key i sets channel i, so SETTING_SELECTED_SOUND_0 drives the keyboard and
        // SETTING_SELECTED_SOUND_1 the chords; the stored index maps through Sound_GM_Number to a
        // program number.
        for (int i = 0; i < iElmCount; i++) {
            iSoundIndex[i] = PreferencesSub.getIntPreference(mContext, soundKeys[i],0 );
            mNativeLibJNI.programChange(i, CommonParam.Sound_GM_Number[iSoundIndex[i]]);
        }
    }

    // 各音色変更のみ
    public void setProgramChange(int iChannelNumber, int iSettingSoundIndex) {
        mNativeLibJNI.programChange(iChannelNumber, CommonParam.Sound_GM_Number[iSettingSoundIndex]);
    }

    public void destroy() {
        mNativeLibJNI.destroy();
    }

    public void noteOn(int channel, int key, int velocity) {
        mNativeLibJNI.noteOn(channel, key, velocity);
    }

    public void noteOff(int channel, int key) {
       mNativeLibJNI.noteOff(channel, key);
    }

    /**
     * MIDI controller 123 is All Notes Off, and it is sent with a value of 0.
     */
    private static final int ControlChange_AllNotesOff = 123;
    public void noteOffAll(int channel) {
        mNativeLibJNI.controlChange(channel, ControlChange_AllNotesOff, 0);
    }

}
