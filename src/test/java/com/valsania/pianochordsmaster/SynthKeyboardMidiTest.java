/*
 * Robolectric tests that start MainActivity and check the lines the synth writes to System.err,
 * which the SynthLines rule collects. They cover the startup init and program changes from saved
 * preferences, multi-touch notes on the on-screen keyboard and the chord name they produce, the
 * marks drawn after a chord button is played, and notes from a MIDI device built from proxies.
 * Helpers map pitches to touch x positions and back, and read the keyboard's drawing through a
 * recording Canvas to find lit or marked keys. Each test calls synth() to discard older lines
 * before the step it checks.
 */
package com.valsania.pianochordsmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.midi.IMidiDeviceOpenCallback;
import android.media.midi.IMidiDeviceServer;
import android.media.midi.IMidiManager;
import android.media.midi.MidiDeviceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

/** The synth stand-in, the on-screen keyboard and MIDI input, driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SynthKeyboardMidiTest {
    /** The keyboard's white-key semitones; it spans six octaves from pitch 36. */
    private static final int[] WHITE = {0, 2, 4, 5, 7, 9, 11};
    /**
     * lit() keeps only the keys whose filled rectangle has exactly this colour.
     */
    private static final int LIT = Color.rgb(255, 170, 0);

    @Rule
    public final SynthLines synthLines = new SynthLines();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** The synth's lines since the last call. */
    private List<String> synth() {
        // Holding the Vector's lock blocks add() from other threads, such as the MIDI reader, so
        // no line arrives between the copy and clear().
        synchronized (synthLines) {
            List<String> lines = new ArrayList<>();
            for (String line : synthLines) {
                // Other stderr lines are dropped, but clear() removes them too.
                if (line.matches("(init|destroy|noteOn|noteOff|controlChange|programChange).*")) lines.add(line);
            }
            synthLines.clear();
            return lines;
        }
    }

    private void pref(String key, int value) {
        // Tests call this before start() so MainActivity finds the value when it is created.
        PreferencesSub.setIntPreference(context, key, value);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted during startup before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View keyboard(MainActivity activity) {
        return activity.findViewById(R.id.musicKeyboardView);
    }

    /** Centre x of a key, at the height of the white keys' lower part. */
    private static float keyX(View keyboard, int pitch) {
        // Six octaves of seven white keys give 42 equal widths. For example, pitch 64: octave
        // (64-36)/12 = 2, 64 % 12 = 4 gives k = 2, so x = (14 + 2 + 0.5) × w = 16.5w.
        float w = keyboard.getWidth() / 42f;
        int octave = (pitch - 36) / 12, k = 0;
        while (WHITE[k] < pitch % 12) k++;
        // pitch % 12 works as a semitone because 36 is a multiple of 12; a black pitch would give
        // the next white key's index.
        return (octave * 7 + k + 0.5f) * w;
    }

    /** The pitch drawn around point (x, y) of the keyboard. */
    private static int pitchAt(View keyboard, float x, float y) {
        float w = keyboard.getWidth() / 42f;
        // edge is the nearest white-key boundary. In the upper 60% and within 0.3 of a key width
        // of it, the point is on a black key.
        int edge = Math.round(x / w);
        if (y < keyboard.getHeight() * 0.6f && Math.abs(x - edge * w) < 0.3f * w) {
            // The white key left of the boundary, plus one. For x = 15w: edge 15 gives (15-1)/7 =
            // 2 octaves and WHITE[0] = 0, so 36 + 24 + 1 = 61. At an E-F or B-C boundary, white +
            // 1 is the next white key itself.
            return 36 + (edge - 1) / 7 * 12 + WHITE[(edge - 1) % 7] + 1;
        }
        // Elsewhere the white key under x: x = 16.5w gives k = 16, so 36 + 2 × 12 + WHITE[2] = 64.
        int k = (int) (x / w);
        return 36 + k / 7 * 12 + WHITE[k % 7];
    }

    /** Draws the keyboard; returns pitch → colour of the filled key rectangles (drawRect) or marks (drawCircle). */
    private static TreeMap<Integer, Integer> drawn(final View keyboard, final boolean circles) {
        // Keyed by pitch, so a later shape at the same pitch overwrites the colour of an earlier
        // one.
        final TreeMap<Integer, Integer> shapes = new TreeMap<>();
        keyboard.draw(new Canvas() {
            @Override
            public void drawRect(float l, float t, float r, float b, Paint paint) {
                // Only filled rectangles count, so outlines drawn with a stroke style do not
                // replace a key's fill colour.
                if (!circles && paint.getStyle() == Paint.Style.FILL) {
                    shapes.put(pitchAt(keyboard, (l + r) / 2, (t + b) / 2), paint.getColor());
                }
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                if (circles) shapes.put(pitchAt(keyboard, cx, cy), paint.getColor());
            }
        });
        return shapes;
    }

    private static List<Integer> lit(View keyboard) {
        List<Integer> pitches = new ArrayList<>();
        for (java.util.Map.Entry<Integer, Integer> e : drawn(keyboard, false).entrySet()) {
            if (e.getValue() == LIT) pitches.add(e.getKey());
        }
        return pitches;
    }

    /** A touch event with one pointer per x, all at the given y. */
    private static MotionEvent touch(int action, float y, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their index, so successive events list the same fingers in the
            // same order. The pointer index shifted into the action picks the finger that goes
            // down or up.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; precision is 1 and the meta, button, device,
        // edge, source and flags values are 0.
        return MotionEvent.obtain(now, now, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void startInitialisesSynthWithSavedSounds() {
        // Sound indexes 3 and 5 must come back as the General MIDI programs that
        // CommonParam.Sound_GM_Number holds at those indexes.
        pref("SETTING_SELECTED_SOUND_0", 3);
        pref("SETTING_SELECTED_SOUND_1", 5);
        start();
        List<String> lines = synth();
        String sf2 = new File(context.getFilesDir(), "GeneralMidi.sf2").getAbsolutePath();
        // init must be the very first synth line and name the soundfont file in the app's files
        // dir.
        assertEquals("init sf2=" + sf2 + " found", lines.get(0));
        assertTrue(lines.toString(), lines.contains("programChange ch=0 prog=" + CommonParam.Sound_GM_Number[3]));
        assertTrue(lines.toString(), lines.contains("programChange ch=1 prog=" + CommonParam.Sound_GM_Number[5]));
    }

    @Test
    public void heldKeysSoundOnChannel0AtKeyVolumeAndNameTheChordIntoTheSelectedButton() {
        // The velocity 87 expected below comes from this key volume.
        pref("SETTING_KEY_VOLUME", 60);
        MainActivity activity = start();
        View keys = keyboard(activity);
        // At 0.9 of the height only white keys are drawn, so each touch hits the white key at
        // keyX: A (57), C (60) and E (64).
        float y = keys.getHeight() * 0.9f;
        float a = keyX(keys, 57), c = keyX(keys, 60), e = keyX(keys, 64);
        // Discards the startup lines so the next synth() holds only the touch notes.
        synth();

        keys.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, y, a));
        // A second finger goes down as pointer 1; A and C alone leave the chord name empty.
        keys.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, a, c));
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.textViewSelectedChord));
        // The third finger completes A-C-E.
        keys.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, a, c, e));

        assertEquals("[noteOn ch=0 key=57 vel=87, noteOn ch=0 key=60 vel=87, noteOn ch=0 key=64 vel=87]", synth().toString());
        assertEquals("Am", text(activity.getWindow().getDecorView(), R.id.textViewSelectedChord));
        View button0 = activity.findViewById(R.id.layoutChordRegister00);
        // The button splits the name over two text views; joined without spaces they must read Am,
        // which shows the chord was stored in button 0.
        assertEquals("Am", (text(button0, R.id.textViewChord_0) + text(button0, R.id.textViewChord_1)).replace(" ", ""));

        // Fingers lift last-down first, so the note-offs come E, C, A.
        keys.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, a, c, e));
        keys.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, a, c));
        keys.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, y, a));
        assertEquals("[noteOff ch=0 key=64, noteOff ch=0 key=60, noteOff ch=0 key=57]", synth().toString());
    }

    @Test
    public void buttonChordPlayedInPlayStateIsMarkedOnTheKeyboard() {
        // Button 1 holds A major over E: root 9, row 0, bass 1 + 4.
        PreferencesSub.setStringPreference(context, "BUTTON_CHORD_INFO_LIST_01", "9,0,0,0,0,5");
        MainActivity activity = start();
        View keys = keyboard(activity);
        // No circles are drawn before any chord is played.
        assertTrue(drawn(keys, true).isEmpty());

        // Selects the second register mode, which the test name calls the play state, so a tap
        // plays button 1's chord.
        activity.findViewById(R.id.radioButtonRegisterMode_1).performClick();
        View button1 = activity.findViewById(R.id.layoutChordRegister01).findViewById(R.id.buttonChord);
        synth();
        // A tap at (1, 1) inside the button: down, then up.
        button1.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        button1.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));

        // Sounds on channel 1 at velocity 127: A (57), C# (61), E (64) and the bass E (52).
        assertTrue(synth().containsAll(List.of("noteOn ch=1 key=57 vel=127", "noteOn ch=1 key=61 vel=127",
                "noteOn ch=1 key=64 vel=127", "noteOn ch=1 key=52 vel=127")));
        // A and C# in the register mode's colour, the bass E in blue, in each of the six octaves.
        TreeMap<Integer, Integer> marks = drawn(keys, true);
        // 3 pitch classes × 6 octaves = 18 marks.
        assertEquals(18, marks.size());
        for (int pitch : marks.keySet()) {
            int pc = pitch % 12;
            assertTrue(marks.toString(), pc == 9 || pc == 1 || pc == 4);
            assertEquals(pc == 4 ? Color.BLUE : Color.rgb(0, 123, 123), (int) marks.get(pitch));
        }
    }

    @Test
    public void midiBytesFromTheChosenPortSoundAndLightKeys() throws Exception {
        // A MIDI device with one output port, which reads a pipe. Once the port is connected the
        // device writes one packet: type 1, note on C4, running-status note on E4, running-status
        // C4 velocity 0 (note off), then an 8-byte timestamp.
        final File pipe = new File(context.getCacheDir(), "port");
        // mkfifo makes a named pipe, so this test needs that command; exit code 0 means the pipe
        // exists.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        final CountDownLatch connected = new CountDownLatch(1);
        // Opening the pipe for writing blocks until the app opens its read end through
        // openOutputPort; the thread then waits for the latch before writing.
        Thread device = new Thread(() -> {
            try (FileOutputStream out = new FileOutputStream(pipe)) {
                connected.await();
                out.write(new byte[] {1, (byte) 0x90, 60, 100, 64, 90, 60, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // A daemon thread, so a writer stuck on the pipe cannot keep the JVM alive if the test
        // fails.
        device.setDaemon(true);
        device.start();
        final Bundle props = new Bundle();
        props.putString(MidiDeviceInfo.PROPERTY_NAME, "Keys");
        // A USB device with 0 input ports and 1 output port named out.
        final MidiDeviceInfo info = new MidiDeviceInfo(MidiDeviceInfo.TYPE_USB, 7, 0, 1,
                new String[0], new String[] {"out"}, props, false, MidiDeviceInfo.PROTOCOL_UNKNOWN);
        // The server proxy returns the pipe's read end for openOutputPort and a new Binder for
        // asBinder; every other call returns null.
        final IMidiDeviceServer server = (IMidiDeviceServer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IMidiDeviceServer.class}, (p, m, args) ->
                        m.getName().equals("openOutputPort") ? new FileInputStream(pipe).getFD()
                        : m.getName().equals("asBinder") ? new Binder() : null);
        // The service proxy lists this one device for any getDevices call, and opens it at once by
        // calling the callback passed as the third argument with the server proxy.
        IMidiManager service = (IMidiManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IMidiManager.class}, (p, m, args) -> {
                    if (m.getName().startsWith("getDevices")) return new MidiDeviceInfo[] {info};
                    if (m.getName().equals("openDevice")) ((IMidiDeviceOpenCallback) args[2]).onDeviceOpened(server, new Binder());
                    return m.getName().equals("asBinder") ? new Binder() : null;
                });
        // The app's MidiManager reaches the proxy only with the service registered and the MIDI
        // feature turned on.
        ShadowServiceManager.addBinderService(Context.MIDI_SERVICE, IMidiManager.class, service);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MIDI, true);

        MainActivity activity = start();
        // The spinner has chosen the only port at start, which opens the port; only after this may
        // the device write.
        assertEquals("Keys out 0", ((android.widget.Spinner) activity.findViewById(R.id.spinner_senders)).getSelectedItem().toString());
        connected.countDown();
        View keys = keyboard(activity);
        List<String> lines = new ArrayList<>();
        // The port's reader thread hands the bytes on; wait up to 10 s for the three notes.
        for (int i = 0; i < 500 && lines.size() < 3; i++) {
            // Each round idles the main looper so work posted by the reader runs before synth() is
            // read; 500 rounds of 20 ms make the 10 s.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : synth()) if (line.startsWith("note")) lines.add(line);
        }
        // Running status turns 60 100 and 64 90 into two note-ons, and velocity 0 on 60 into a
        // note-off. Both note-ons arrive with velocity 127, not the 100 and 90 sent.
        assertEquals("[noteOn ch=0 key=60 vel=127, noteOn ch=0 key=64 vel=127, noteOff ch=0 key=60]", lines.toString());
        // After C's note-off only E (64) is still held, so it is the only key drawn lit.
        assertEquals("[64]", lit(keys).toString());
    }
}
