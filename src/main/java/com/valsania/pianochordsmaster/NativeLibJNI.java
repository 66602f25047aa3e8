/*
 * Declares the native synth entry points, which are implemented in C++ and reached through JNI;
 * the two boolean methods return a result from native code.
 */
package com.valsania.pianochordsmaster;

/**
 * JNI -&gt; C++ の橋渡し
 * NDK使用する
 */
public final class NativeLibJNI {

    public final native void init(String fileName);
    public final native void destroy();
    public final native void noteOn(int channel, int key, int velocity);
    public final native void noteOff(int channel, int key);
    public native final boolean controlChange(int channel, int controller, int value);
    public native final boolean programChange(int channel, int program);

}
