/*
 * Robolectric tests that build MainActivity and drive it as a user would: they click and touch its
 * register buttons, chord board, picker, mode and utility buttons. They then check button labels,
 * saved preferences and the synthesizer lines captured by the SynthLines rule. Tests that need
 * stored chords or settings commit them to preferences before start(), and then expect the built
 * activity to show them. After each action the helpers run the main looper, so work the views post
 * has finished before anything is asserted. The last tests check the data tables and purchase
 * locks the screen relies on.
 */
package com.valsania.pianochordsmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The main screen's jobs, driven through MainActivity's views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * Records the synthesizer commands as strings such as "noteOn ch=1 key=48 vel=127". It is
     * cleared before the part of a test being measured, searched with contains, and iterated under
     * its own monitor.
     */
    @Rule
    public final SynthLines synth = new SynthLines();
    private MainActivity main;

    /**
     * The preference file the tests seed before start() and read after edits. Mode 0 is
     * MODE_PRIVATE.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pianochordsmaster", 0);
    }

    /**
     * setup() takes the activity through create, start and resume. Preferences therefore have to
     * be committed before this call for the activity to see them.
     */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Looks up a generated R.id field by name, so ids with numeric suffixes can be built in loops.
     * An unknown name fails the test with an AssertionError instead of yielding a wrong id.
     */
    private static int id(String name) {
        try {
            return R.id.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Slot ids are zero-padded to two digits, so i=3 gives layoutChordRegister03 and the sixteen
     * slots run from 00 to 15.
     */
    private View slot(int i) {
        return main.findViewById(id(String.format("layoutChordRegister%02d", i)));
    }

    private Button button(int i) {
        // Every slot's chord button shares the id buttonChord, so the search must start from the
        // slot and not from the activity.
        return slot(i).findViewById(R.id.buttonChord);
    }

    /** Root line and name line of register button i, e.g. {"A / C#", ""}. */
    private String[] label(int i) {
        // Only the root line is trimmed; the name line is compared exactly as shown.
        return new String[] {
                ((TextView) slot(i).findViewById(R.id.textViewChord_0)).getText().toString().trim(),
                ((TextView) slot(i).findViewById(R.id.textViewChord_1)).getText().toString()};
    }

    private void assertLabel(int i, String root, String name) {
        // Joins both lines as "root|name", for example "D / F|m7", so a failure message shows the
        // whole label at once.
        assertEquals("button " + i, root + "|" + name, label(i)[0] + "|" + label(i)[1]);
    }

    private static void idle() {
        // Robolectric's main looper is paused, so idle() runs every task due now. Without it, work
        // posted by a click would not have happened yet when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View v) {
        // performClick returns true only when a click listener ran, so this also proves the view
        // is wired.
        assertTrue(v.performClick());
        idle();
    }

    private static void touch(View v, int action) {
        // A single event at coordinates 0,0. Register buttons sound chords on touch down and up
        // rather than on click, so the play tests use this instead of tap.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        idle();
    }

    private static void chooseDialogItem(int which) {
        // Assumes the latest dialog is an appcompat AlertDialog with a list, such as the menus
        // opened by the utility buttons.
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = ((androidx.appcompat.app.AlertDialog) d).getListView();
        list.performItemClick(null, which, which);
        idle();
    }

    /**
     * Keeps, in order, the third token of each channel-1 note-on, e.g. "key=48" from "noteOn ch=1
     * key=48 vel=127". Other channels and other commands are ignored.
     */
    private List<String> chordNotes() {
        List<String> keys = new ArrayList<>();
        synchronized (synth) {
            for (String s : synth) {
                if (s.startsWith("noteOn ch=1 ")) keys.add(s.split(" ")[2]);
            }
        }
        return keys;
    }

    /**
     * Polls every 10 ms and idles the main looper on each pass, so playback steps posted to it
     * keep running while the test waits. After the deadline it asserts, and the message lists
     * every captured line.
     */
    private void waitFor(String line, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!synth.contains(line) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(line + " in " + synth, synth.contains(line));
    }

    // ---- jobs

    @Test
    public void opensWithSixteenLabelledButtons() {
        // With no saved chords, every one of the sixteen slots shows C with an empty name line.
        start();
        for (int i = 0; i < 16; i++) {
            assertEquals(View.VISIBLE, button(i).getVisibility());
            assertLabel(i, "C", "");
        }
        assertEquals("Register", ((Button) main.findViewById(R.id.buttonSelectMode)).getText().toString());
    }

    @Test
    public void editTapOpensBoardAndEachChoiceRelabelsAndSaves() {
        start();
        View board = main.findViewById(R.id.SetChordBoardView);
        // With the default chord-set type, the board stays hidden until a register button is
        // tapped.
        assertEquals(View.GONE, board.getVisibility());
        tap(button(3));
        assertEquals(View.VISIBLE, board.getVisibility());

        // Each board choice relabels button 3 at once; this board has no OK step.
        tap(board.findViewById(R.id.buttonRoot_02));
        assertLabel(3, "D", "");
        tap(board.findViewById(R.id.buttonTriad_01));
        tap(board.findViewById(R.id.button7th_02));
        assertLabel(3, "D", "m7");
        tap(board.findViewById(R.id.buttonOnBase_05));
        assertLabel(3, "D / F", "m7");
        // Six indices: root D=2, triad 1, 7th 2, two zero tension fields, and bass 6. The bass
        // field is one more than the bass semitone (F=5 is stored as 6), and 0 is stored when
        // there is no bass.
        assertEquals("2,1,2,0,0,6", prefs().getString("BUTTON_CHORD_INFO_LIST_03", null));
        // Only the button being edited changes.
        assertLabel(0, "C", "");

        ScreensTest.tapWord(main, "Close");
        assertEquals(View.GONE, board.getVisibility());
    }

    @Test
    public void chordTypeOnePicksOnSecondTapWithOkAndCancel() {
        // Chord-set type 1 is seeded before start(). Under it, the first tap on a button leaves
        // the picker hidden and the second tap opens it.
        prefs().edit().putInt("SETTING_SET_CHORD_TYPE", 1).commit();
        start();
        View picker = main.findViewById(R.id.SelectChordView);
        tap(button(2));
        assertEquals(View.GONE, picker.getVisibility());
        tap(button(2));
        assertEquals(View.VISIBLE, picker.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.SetChordBoardView).getVisibility());

        tap(picker.findViewById(R.id.buttonRoot_04));
        tap(picker.findViewById(R.id.buttonTriad_01));
        // Picker choices leave the label alone until OK, and Cancel then discards them.
        assertLabel(2, "C", "");
        tap(picker.findViewById(R.id.buttonChordCancel));
        assertEquals(View.GONE, picker.getVisibility());
        assertLabel(2, "C", "");

        tap(button(2));
        tap(picker.findViewById(R.id.buttonRoot_04));
        tap(picker.findViewById(R.id.buttonTriad_01));
        tap(picker.findViewById(R.id.buttonChordOk));
        assertEquals(View.GONE, picker.getVisibility());
        assertLabel(2, "E", "m");
        // Root 4 is E and triad 1 gives the "m" name, so the saved string matches the label E m.
        assertEquals("4,1,0,0,0,0", prefs().getString("BUTTON_CHORD_INFO_LIST_02", null));
    }

    @Test
    public void playStateSoundsChordOnChannelOneAndLockedChordStaysSilent() {
        start();
        View board = main.findViewById(R.id.SetChordBoardView);
        tap(button(1));
        tap(board.findViewById(R.id.buttonTriad_01));
        // Triad 1 with 7th 3 gives CmM7, a chord that PurchaseTest shows needs purchase 0.
        tap(board.findViewById(R.id.button7th_03));
        assertLabel(1, "C", "mM7");
        tap(board.findViewById(R.id.buttonClose));

        // Switches the register area from editing to playing, so touches sound chords instead of
        // opening the board.
        main.findViewById(R.id.radioButtonRegisterMode_1).performClick();
        synth.clear();
        touch(button(0), MotionEvent.ACTION_DOWN);
        touch(button(0), MotionEvent.ACTION_UP);
        // The default C chord sounds keys 48, 52 and 55 on channel 1 at velocity 127, and the
        // board does not open in play mode.
        assertEquals(Arrays.asList("key=48", "key=52", "key=55"), chordNotes());
        assertTrue(synth.contains("noteOn ch=1 key=48 vel=127"));
        assertEquals(View.GONE, board.getVisibility());

        synth.clear();
        touch(button(1), MotionEvent.ACTION_DOWN);
        touch(button(1), MotionEvent.ACTION_UP);
        // The locked CmM7 chord sends no note-on at all while purchase 0 is not owned.
        assertEquals(Collections.emptyList(), chordNotes());
    }

    @Test
    public void stopSilencesChannelOne() {
        start();
        main.findViewById(R.id.radioButtonRegisterMode_1).performClick();
        touch(button(0), MotionEvent.ACTION_DOWN);
        synth.clear();
        tap(main.findViewById(R.id.buttonStopChord));
        // The whole captured list is compared, so Stop sends exactly one command: MIDI controller
        // 123 (All Notes Off) with value 0 on channel 1.
        assertEquals(Collections.singletonList("controlChange ch=1 cc=123 val=0"), synth);
    }

    @Test
    public void modeButtonSwitchesToPlaybackWherePlayStepsBarsAndBackRewinds() throws Exception {
        // Seeds bar 1 with root 7 (G) and bar 2 with root 5 (F); bar 0 keeps the default C.
        prefs().edit().putString("BUTTON_CHORD_INFO_LIST_01", "7,0,0,0,0,0")
                .putString("BUTTON_CHORD_INFO_LIST_02", "5,0,0,0,0,0").commit();
        start();
        Button mode = main.findViewById(R.id.buttonSelectMode);
        Button back = main.findViewById(R.id.buttonUtil_1);
        Button play = main.findViewById(R.id.buttonUtil_2);
        tap(mode);
        assertEquals("Playback", mode.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_Playback_top).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutButtonChord0).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutTextViewChord0).getVisibility());
        assertEquals("Back", back.getText().toString());
        assertEquals("Play", play.getText().toString());

        // 240 BPM: a tick is 62 ms and a bar 16 ticks, so bar 1 (G, key 59) starts ~1 s in and
        // bar 2 (F, key 57) ~1 s later; bar 0 is C (key 52).
        ((SeekBar) main.findViewById(R.id.seekBarBpm)).setProgress(210);
        // A slider progress of 210 is shown as 240 BPM.
        assertEquals("240", ((TextView) main.findViewById(R.id.textViewBpm)).getText().toString());
        synth.clear();
        long t0 = System.currentTimeMillis();
        tap(play);
        assertEquals("Stop", play.getText().toString());
        waitFor("noteOn ch=1 key=52 vel=127", 5000);
        waitFor("noteOn ch=1 key=59 vel=127", 10000);
        // The 900 ms floor shows bar 1 did not start early, measured against the roughly 1 s bar
        // length at this tempo.
        assertTrue(System.currentTimeMillis() - t0 >= 900);

        synth.clear();
        // Back pressed during play rewinds to bar 0, so C's key 52 comes again before bar 2's F is
        // heard.
        tap(back);
        waitFor("noteOn ch=1 key=52 vel=127", 5000);
        assertFalse(synth.contains("noteOn ch=1 key=57 vel=127"));

        // Play pressed while playing stops playback, and stopping sends the channel-1 All Notes
        // Off command.
        tap(play);
        assertEquals("Play", play.getText().toString());
        assertTrue(synth.contains("controlChange ch=1 cc=123 val=0"));
    }

    @Test
    public void utilTransposeMovesAllRootsAndBasses() {
        // Button 1 is seeded as B (11) over bass G (stored 8), dominant 7.
        prefs().edit().putString("BUTTON_CHORD_INFO_LIST_01", "11,0,2,0,0,8").commit();
        start();
        assertLabel(1, "B / G", "7");
        tap(main.findViewById(R.id.buttonUtil_1));
        chooseDialogItem(0);
        Dialog transpose = ShadowDialog.getLatestDialog();
        // The first item of the first utility menu opens the transpose dialog, which offers twelve
        // keys.
        assertTrue(transpose instanceof TransposeKeyDialog);
        Spinner key = transpose.findViewById(R.id.spinner_transpose_key);
        assertEquals(12, key.getAdapter().getCount());
        // Selection 2 moves every chord up two semitones. B (11) wraps to C# (1), bass G (stored
        // 8) becomes A (stored 10), and every default C becomes D.
        key.setSelection(2);
        tap(transpose.findViewById(R.id.button_00));

        assertLabel(1, "C# / A", "7");
        for (int i = 0; i < 16; i++) {
            if (i != 1) assertLabel(i, "D", "");
        }
        assertEquals("1,0,2,0,0,10", prefs().getString("BUTTON_CHORD_INFO_LIST_01", null));
    }

    @Test
    public void utilChordProgressionFillsButtonsFromTheSelectedOne() {
        prefs().edit().putString("BUTTON_CHORD_INFO_LIST_05", "2,0,0,0,0,0").commit();
        // Under chord type 1, a single tap on button 5 only selects it; that selection becomes the
        // starting point for the progression.
        prefs().edit().putInt("SETTING_SET_CHORD_TYPE", 1).commit();
        start();
        tap(button(5));
        tap(main.findViewById(R.id.buttonUtil_1));
        chooseDialogItem(1);
        View progress = main.findViewById(R.id.ChordProgressView);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // OK with no row chosen keeps the panel open.
        tap(progress.findViewById(R.id.buttonOK));
        assertEquals(View.VISIBLE, progress.getVisibility());

        ListView list = progress.findViewById(R.id.listView_ChordProgress);
        // The progression writes four chords from button 5 onward: D, A over C#, Bm and G. Buttons
        // 4 and 9 keep their default C, so nothing outside the four is touched.
        list.performItemClick(null, 1, 1); // I-V/VII-VIm-IV, in D from button 5
        tap(progress.findViewById(R.id.buttonOK));
        assertEquals(View.GONE, progress.getVisibility());
        assertLabel(4, "C", "");
        assertLabel(5, "D", "");
        assertLabel(6, "A / C#", "");
        assertLabel(7, "B", "m");
        assertLabel(8, "G", "");
        assertLabel(9, "C", "");
    }

    @Test
    public void listNewFillsTheSixteenButtonsFromTheChosenPreset() {
        start();
        tap(main.findViewById(R.id.buttonUtil_2));
        chooseDialogItem(0);
        // The second utility menu's first item starts PresetListActivity for a result.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PresetListActivity.class.getName(), started.intent.getComponent().getClassName());

        // The two activities are built separately, so the preset screen is created from the
        // captured intent and its result is handed back with receiveResult.
        Activity presets = Robolectric.buildActivity(PresetListActivity.class, started.intent).setup().get();
        ListView list = presets.findViewById(R.id.listView_preset);
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        idle();
        // Choosing a preset row opens a dialog whose first item confirms it, and confirming
        // finishes the preset screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(presets.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(presets).getResultCode(), shadowOf(presets).getResultIntent());
        idle();

        String[][] jazz = {{"D", "m7"}, {"G", "7"}, {"C", "M7"}, {"A", "m7"}};
        for (int i = 0; i < 16; i++) {
            // The chosen preset has four chords, and they repeat across all sixteen buttons in
            // order (i % 4).
            assertLabel(i, jazz[i % 4][0], jazz[i % 4][1]);
        }
    }

    @Test
    public void pickerShowsEachLockedTensionsLabelBesideItsLock() {
        prefs().edit().putInt("SETTING_SET_CHORD_TYPE", 1).commit();
        start();
        tap(button(2));
        tap(button(2));
        View picker = main.findViewById(R.id.SelectChordView);
        List<String> locked = new ArrayList<>();
        for (int i = 1; i < 15; i++) {
            // i runs from 1 to 14 and covers ten tension-1 buttons and four tension-2 buttons;
            // i=12, for example, gives buttonTension2_02.
            Button t = picker.findViewById(id(i < 11 ? String.format("buttonTension1_%02d", i) : "buttonTension2_0" + (i - 10)));
            // A locked button is recognised by its left compound drawable; buttons without one are
            // skipped.
            if (t.getCompoundDrawables()[0] == null) continue;
            locked.add(t.getText().toString());
            // Each locked label must stay on one line beside its lock.
            assertEquals(t.getText().toString(), 1, t.getLineCount());
        }
        assertEquals(Arrays.asList("b9", "#9", "11", "#11", "b13", "13", "11", "#11", "b13", "13"), locked);
    }

    // ---- rules the jobs rest on

    @Test
    public void dataFilesAgreeWithCommonParamNames() {
        start();
        DataManager dm = DataManager.getInstance();
        // Row 0 is the plain major triad, and its 12-slot interval mask has ones at 0, 4 and 7.
        assertEquals(Arrays.asList("M", "none", "none", "none"), dm._arChordParts.get(0));
        assertEquals(Arrays.asList("1", "0", "0", "0", "1", "0", "0", "1", "0", "0", "0", "0"), dm._arChordList.get(0));
        String[][] tables = {CommonParam.ARRAY_TRIAD_NAME, CommonParam.ARRAY_7TH_NAME,
                CommonParam.ARRAY_TENSION1_NAME, CommonParam.ARRAY_TENSION2_NAME};
        assertEquals(dm._arChordName.size(), new HashSet<>(dm._arChordName).size());
        for (int r = 0; r < dm._arChordParts.size(); r++) {
            List<String> parts = dm._arChordParts.get(r);
            for (int p = 0; p < 4; p++) {
                // Each of a row's four parts must occur exactly once in its matching CommonParam
                // name table.
                assertEquals("row " + r + " part " + p, 1, Collections.frequency(Arrays.asList(tables[p]), parts.get(p)));
            }
            // Every step a chord view takes towards this chord lands on a row of its own.
            for (int p = 1; p < 4; p++) {
                // Builds the prefix for step p: part 0, parts 1 to p-1, and "none" for the rest.
                // For p=1 this is {part0, none, none, none}.
                String[] prefix = {parts.get(0), "none", "none", "none"};
                for (int q = 1; q < p; q++) prefix[q] = parts.get(q);
                int found = dm.getChordIndexFromChordStrings(prefix);
                assertEquals("prefix of row " + r, Arrays.asList(prefix), dm._arChordParts.get(found));
            }
        }
        boolean slash = false;
        for (List<String> line : dm._arChordProgressList) {
            // Progression lines hold root and chord-name pairs. Each name must be "M" or a chord
            // name found past index 0, and at least one root across all lines must be a slash
            // chord.
            for (int j = 0; j < line.size(); j += 2) {
                slash |= line.get(j).contains("/");
                String name = line.get(j + 1);
                assertTrue(name, name.equals("M") || dm._arChordName.indexOf(name) > 0);
            }
        }
        assertTrue(slash);
        Set<String> roots = new HashSet<>(Arrays.asList(CommonParam.ARRAY_ROOT_NAME[0]));
        roots.addAll(Arrays.asList(CommonParam.ARRAY_ROOT_NAME[1]));
        // Each preset line splits into 19 fields (the -1 limit keeps trailing empty ones). Fields
        // 3 to 18 are the sixteen chords, each a root from either spelling row followed by four
        // parts that must name an existing row.
        java.util.Scanner presets = new java.util.Scanner(main.getResources().openRawResource(CommonParam.RAW_PRESET_LIST));
        while (presets.hasNextLine()) {
            String[] f = presets.nextLine().split(",", -1);
            assertEquals(19, f.length);
            for (int i = 3; i < 19; i++) {
                List<String> t = Arrays.asList(f[i].split(" ", -1));
                assertTrue(f[i], roots.contains(t.get(0)));
                assertEquals(f[i], t.subList(1, 5), dm._arChordParts.get(dm.getChordIndexFromChordStrings(t.subList(1, 5).toArray(new String[0]))));
            }
        }
    }

    @Test
    public void paidTensionsStayLockedWhilePurchaseZeroIsNotOwned() {
        start();
        View board = main.findViewById(R.id.SetChordBoardView);
        tap(button(0));
        // After 7th 2 (the dominant 7) is chosen, tension 9 stays free while b9, 13 and every
        // tension-2 button stay disabled without purchase 0.
        tap(board.findViewById(R.id.button7th_02));
        assertTrue(board.findViewById(R.id.buttonTension1_02).isEnabled());   // 9
        assertFalse(board.findViewById(R.id.buttonTension1_01).isEnabled());  // b9
        assertFalse(board.findViewById(R.id.buttonTension1_07).isEnabled());  // 13
        tap(board.findViewById(R.id.buttonTension1_02));
        // The 7 plus the free 9 is named "9".
        assertLabel(0, "C", "9");
        for (int t = 1; t < 5; t++) {
            assertFalse(board.findViewById(id("buttonTension2_0" + t)).isEnabled());
        }
    }
}
