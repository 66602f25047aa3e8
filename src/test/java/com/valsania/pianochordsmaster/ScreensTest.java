/*
 * Drives MainActivity and the screens it opens, checking that settings, sound choice, saved
 * sequences and the web page each change what the main screen shows and what its synth plays. The
 * activity stack is imitated by hand. opened() takes the intent the caller just started for a
 * result, stops the caller, and builds the new screen from that intent. returned() restarts the
 * caller and hands it the finished screen's result. Helpers idle the main looper after each
 * action, so posted work runs before the asserts. Synth output is read from the SynthLines rule,
 * and saved sequences are read straight from the app's file on disk.
 */
package com.valsania.pianochordsmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The settings, sound, sequence and web screens, reached from MainActivity's buttons. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Collects synth calls as text lines such as "noteOn ch=1 key=48 vel=27". Tests clear it just
     * before the action they inspect, then search it with contains, containsAll or iteration.
     */
    @Rule
    public final SynthLines synth = new SynthLines();
    /**
     * Set by start(), which each test calls first. The helpers that open settings, edit buttons or
     * return results use it as the caller.
     */
    private ActivityController<MainActivity> main;

    // ---- driving the screens

    private static void idle() {
        // Runs everything queued on the main looper, so work posted by clicks, dialogs and result
        // handling is done before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View v) {
        // performClick returns false when the view has no click listener, so a tap on a view that
        // would not react fails the test here.
        assertTrue(v.performClick());
        idle();
    }

    /** A finger's tap on the middle of the shown word: the view under it, not the word, takes it. */
    static void tapWord(Activity a, String word) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText also matches views whose text only contains the word, ignoring case,
        // so the loop below keeps only an exact match; if there are several, the last one wins.
        a.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        View w = null;
        for (View v : found) if (((TextView) v).getText().toString().equals(word)) w = v;
        // With no exact match, w stays null and this line fails. The view must also be laid out
        // and shown, or the touch would land on nothing.
        assertTrue(w.getWidth() > 0 && w.isShown());
        int[] at = new int[2];
        w.getLocationInWindow(at);
        // Centre of the word in window coordinates. For a 100 by 40 view at (20, 300), that is
        // (70, 320).
        float x = at[0] + w.getWidth() / 2f, y = at[1] + w.getHeight() / 2f;
        // Sent to the activity rather than to the view, so the window's hit testing picks whatever
        // view lies under that point, as with a real finger.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Checks a radio button (its group, not the button, listens). */
    private static void check(View radio) {
        // The return value is not asserted because the button itself may have no click listener;
        // the click still toggles it checked, and the group's listener fires.
        radio.performClick();
        idle();
    }

    private static int icon(ImageView v) {
        // Gives the resource id the drawable was created from, so icons can be compared with
        // R.drawable ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void start() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out before any tap.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The Bluetooth permission request at start is not these screens' job.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
        }
    }

    /** The screen that `from` has just started for a result, set up in front of it. */
    private static <T extends Activity> ActivityController<T> opened(ActivityController<?> from, Class<T> cls) {
        // Takes the next intent recorded by startActivityForResult. If nothing was started, this
        // fails here instead of building the wrong screen.
        Intent intent = shadowOf(from.get()).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The caller is paused and stopped as the platform would do when the new screen comes to
        // the front, so whatever the caller does on pause or stop happens before the new screen
        // reads it.
        from.pause().stop();
        // Built from the very intent that was sent, so the screen receives the same extras the
        // caller put in.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return screen;
    }

    /** Hands a finished screen's result back to `to`, which comes to the front again. */
    private static void returned(ActivityController<?> screen, ActivityController<?> to) {
        Activity a = screen.get();
        // The screen must have called finish(); only then are its result code and data final.
        assertTrue(a.isFinishing());
        // The order is restart, then deliver the result, then resume, matching the platform, which
        // hands over the result before onResume. receiveResult matches the result to the request
        // by the original intent.
        to.restart();
        shadowOf(to.get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        to.resume();
        idle();
    }

    private static void back(ActivityController<?> screen, ActivityController<?> to) {
        // Back is reached through a touch on the word, so the view actually lying under the label
        // handles it.
        tapWord(screen.get(), "Back");
        returned(screen, to);
    }

    private ActivityController<SettingActivity> settings() {
        tap(main.get().findViewById(R.id.buttonSetting));
        return opened(main, SettingActivity.class);
    }

    private View slot(int i) {
        try {
            // The sixteen register slots have ids layoutChordRegister00 to layoutChordRegister15,
            // looked up on R.id by name. For example, i = 7 gives "layoutChordRegister07". A
            // missing field becomes an AssertionError, so the test fails instead of throwing a
            // checked exception.
            return main.get().findViewById(R.id.class.getField(String.format("layoutChordRegister%02d", i)).getInt(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Button button(int i) {
        // Every slot holds its own buttonChord, so the search starts from the slot and not from
        // the activity.
        return slot(i).findViewById(R.id.buttonChord);
    }

    /** Register button i's label, e.g. "D / F#|m7". */
    private String label(int i) {
        // Joins the trimmed first line and the second line with "|". A plain C major chord has an
        // empty second line and reads "C|".
        return ((TextView) slot(i).findViewById(R.id.textViewChord_0)).getText().toString().trim() + "|"
                + ((TextView) slot(i).findViewById(R.id.textViewChord_1)).getText();
    }

    private void playState() {
        // Switches the register to the play state, in which touching a register button sounds its
        // chord. edit() relies on the other state, in which a tap opens the chord board.
        main.get().findViewById(R.id.radioButtonRegisterMode_1).performClick();
        idle();
    }

    /** Plays register button i in the play state; returns the keys sounded on channel 1 with their velocity. */
    private List<String> playButton(int i) {
        synth.clear();
        // Raw down and up events go through the button's touch handling as a finger would. Point
        // (0, 0) is the button's own top-left corner, which is inside it.
        button(i).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button(i).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        List<String> keys = new ArrayList<>();
        for (String s : synth) {
            // Keeps only note-ons on channel 1, the chord channel; channel 0 is the keyboard.
            // substring(12) removes the 12 characters of "noteOn ch=1 ", so "noteOn ch=1 key=48
            // vel=27" becomes "key=48 vel=27".
            if (s.startsWith("noteOn ch=1 ")) keys.add(s.substring(12));
        }
        return keys;
    }

    /** Edits register button i on the chord board: taps each of the board's buttons, then closes it. */
    private void edit(int i, int... boardIds) {
        // With the default chord type, this tap opens the chord board. The board's buttons are
        // then tapped in the given order, and the close button ends the edit.
        tap(button(i));
        View board = main.get().findViewById(R.id.SetChordBoardView);
        for (int id : boardIds) tap(board.findViewById(id));
        tap(board.findViewById(R.id.buttonClose));
    }

    /** Chooses item `which` of the List button's menu (0 NEW, 1 LOAD, 2 SAVE, 3 SAVE AS). */
    private void list(int which) {
        tap(main.get().findViewById(R.id.buttonUtil_2));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        idle();
    }

    private static File sequenceFile() {
        // The sequence file kept in the app's files directory. The tests read it directly to check
        // what SAVE, SAVE AS, rename and delete wrote.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "sequence_list.txt");
    }

    private static List<String> sequenceLines() throws Exception {
        return Files.readAllLines(sequenceFile().toPath());
    }

    /** Field f of saved sequence row r. */
    private static String field(int r, int f) throws Exception {
        // The -1 limit keeps trailing empty fields, so an empty title in field 1 still counts as a
        // field and the indexes of later fields stay fixed.
        return sequenceLines().get(r).split(",", -1)[f];
    }

    /** Buys purchase 2 (saving sequences) through Settings > In-app purchases, the one paid path tests have. */
    private void buySequences() throws Exception {
        // Walks Settings, then the product list, back out to Settings and back to the main screen,
        // so every screen passes its result down the stack as it would on a device.
        ActivityController<SettingActivity> st = settings();
        tap(st.get().findViewById(R.id.buttonInAppBilling));
        ActivityController<ProductListActivity> products = opened(st, ProductListActivity.class);
        TestPurchases.buy(products.get(), 2);
        back(products, st);
        back(st, main);
    }

    /** LOAD: the sequence list, opened from MainActivity. */
    private ActivityController<SequenceListActivity> load() {
        list(1);
        return opened(main, SequenceListActivity.class);
    }

    /** Taps row r of the sequence list and chooses menu item `which` (0 select, 1 rename, 2 delete). */
    private static void rowMenu(ActivityController<SequenceListActivity> seq, int r, int which) {
        ((ListView) seq.get().findViewById(R.id.listView_sequence)).performItemClick(null, r, r);
        // Tapping a row opens an alert holding the row menu, and clickOnItem picks the entry on
        // that newest alert.
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
    }

    private static String rowText(ActivityController<SequenceListActivity> seq, int r, int id) {
        ListView list = seq.get().findViewById(R.id.listView_sequence);
        // Builds row r's view straight from the adapter, so its text can be read whether or not
        // the row is laid out on screen.
        return ((TextView) list.getAdapter().getView(r, null, list).findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // The positive button of the newest alert, as the rename and delete dialogs use.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Sound list row r as "title|check or none|locked or free". */
    private static String row(ActivityController<SelectSoundActivity> snd, int r) {
        ListView list = snd.get().findViewById(R.id.listView);
        View v = list.getAdapter().getView(r, null, list);
        // The check mark is identified by the drawable's resource id, and the lock by whether its
        // view is visible.
        int check = icon((ImageView) v.findViewById(R.id.imageView_list_check));
        return ((TextView) v.findViewById(R.id.textView_title)).getText() + "|" + (check == R.drawable.list_check ? "check" : "none")
                + "|" + (v.findViewById(R.id.imageView_sound_lock).getVisibility() == View.VISIBLE ? "locked" : "free");
    }

    // ---- settings

    @Test
    public void settingsVolumesChangeKeyboardAndChordVelocity() {
        start();
        ActivityController<SettingActivity> st = settings();
        // Before any change, the shown volume is the top value, 127.
        assertEquals("127", text(st.get(), R.id.textViewVolume_00));
        ((SeekBar) st.get().findViewById(R.id.seekBarVolume_00)).setProgress(50);
        ((SeekBar) st.get().findViewById(R.id.seekBarVolume_01)).setProgress(0);
        // The shown value is the progress plus 27: progress 50 shows 77, and progress 0 shows 27.
        // These shown values are the velocities heard below.
        assertEquals("77", text(st.get(), R.id.textViewVolume_00));
        assertEquals("27", text(st.get(), R.id.textViewVolume_01));
        back(st, main);

        View keyboard = main.get().findViewById(R.id.musicKeyboardView);
        synth.clear();
        // C3 (pitch 48) is the 8th of the keyboard's 42 white keys, which start at pitch 36.
        float x = keyboard.getWidth() / 42f * 7.5f, y = keyboard.getHeight() * 0.9f;
        keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The keyboard plays on channel 0 at the first volume's velocity, 77.
        assertTrue(synth.toString(), synth.contains("noteOn ch=0 key=48 vel=77"));
        keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        playState();
        // Register button 0 holds the default C major chord at C3 (48, 52, 55), played on channel
        // 1 at the second volume's velocity, 27.
        assertEquals(Arrays.asList("key=48 vel=27", "key=52 vel=27", "key=55 vel=27"), playButton(0));

        // Reopened, the screen shows what was saved.
        st = settings();
        // The seek bar itself comes back at 50, not only its label.
        assertEquals(50, ((SeekBar) st.get().findViewById(R.id.seekBarVolume_00)).getProgress());
        assertEquals("77", text(st.get(), R.id.textViewVolume_00));
        assertEquals("27", text(st.get(), R.id.textViewVolume_01));
    }

    @Test
    public void settingsChordTypePicksBoardOrPicker() {
        start();
        View board = main.get().findViewById(R.id.SetChordBoardView), picker = main.get().findViewById(R.id.SelectChordView);
        ActivityController<SettingActivity> st = settings();
        // The first chord type, the board, is checked by default; the second one makes a chord
        // button open the picker.
        assertTrue(((RadioButton) st.get().findViewById(R.id.radioButton_SetChordType_00)).isChecked());
        check(st.get().findViewById(R.id.radioButton_SetChordType_01));
        back(st, main);
        tap(button(3));
        assertEquals(View.GONE, board.getVisibility());
        tap(button(3));
        assertEquals(View.VISIBLE, picker.getVisibility());
        tap(picker.findViewById(R.id.buttonChordCancel));

        st = settings();
        assertTrue(((RadioButton) st.get().findViewById(R.id.radioButton_SetChordType_01)).isChecked());
        // Switching back to the board type means a tap on another button opens the board again,
        // with the picker hidden.
        check(st.get().findViewById(R.id.radioButton_SetChordType_00));
        back(st, main);
        tap(button(5));
        assertEquals(View.VISIBLE, board.getVisibility());
        assertEquals(View.GONE, picker.getVisibility());
    }

    @Test
    public void settingsChordKeyMovesWhereChordsSound() {
        start();
        ActivityController<SettingActivity> st = settings();
        Spinner key = st.get().findViewById(R.id.spinner_base_note);
        // The base note spinner offers four choices and starts at C3.
        assertEquals(4, key.getAdapter().getCount());
        assertEquals("C3", key.getSelectedItem());
        key.setSelection(3);
        // Idling lets the spinner's selection listener run before the screen is left.
        idle();
        back(st, main);
        playState();
        // With choice 3, the same C major chord sounds at 72, 76, 79, which is 24 semitones above
        // the default 48, 52, 55.
        assertEquals(Arrays.asList("key=72 vel=127", "key=76 vel=127", "key=79 vel=127"), playButton(0));
    }

    @Test
    public void settingsAccidentalRespellsEveryButtonLabelOnReturn() {
        // The prefs are written before start(), so MainActivity reads these chords as it is
        // created.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pianochordsmaster", 0);
        for (int i = 0; i < 16; i++) {
            // Button i: root i % 12, button 15 with bass A# (stored as 1 + pitch class).
            prefs.edit().putString(String.format("BUTTON_CHORD_INFO_LIST_%02d", i), (i % 12) + ",0,0,0,0," + (i == 15 ? 11 : 0)).commit();
        }
        start();
        // The default spelling uses sharps: root 1 reads "C#".
        assertEquals("C#|", label(1));
        // Button 15 has root 15 % 12 = 3, spelled "D#", and its stored bass 11 means pitch class
        // 10, spelled "A#".
        assertEquals("D# / A#|", label(15));
        ActivityController<SettingActivity> st = settings();
        // Selects the other accidental spelling. Every label is redrawn when the main screen comes
        // back, not only button 15's.
        check(st.get().findViewById(R.id.radioButton_01_01));
        back(st, main);
        for (int i = 0; i < 15; i++) {
            // Each root name now comes from row 1 of ARRAY_ROOT_NAME, indexed by pitch class just
            // as the roots were stored.
            assertEquals(CommonParam.ARRAY_ROOT_NAME[1][i % 12] + "|", label(i));
        }
        assertEquals("Eb / Bb|", label(15));
    }

    @Test
    public void settingsShowVersion() {
        start();
        assertEquals("Ver.2.10.4", text(settings().get(), R.id.textView_version));
    }

    @Test
    public void settingsSupportAndOtherAppButtonsHandTheirLinksToAViewer() {
        start();
        Activity st = settings().get();
        int[] ids = {R.id.buttonSupport_00, R.id.buttonSupport_01, R.id.buttonSupport_02, R.id.buttonSupport_03,
                R.id.buttonOtherApp_00, R.id.buttonOtherApp_01, R.id.buttonOtherApp_02};
        List<String> urls = new ArrayList<>();
        for (int id : ids) {
            // Each button starts a VIEW intent, and getNextStartedActivity removes it from the
            // queue, so the next pass sees only the next button's intent.
            tap(st.findViewById(id));
            Intent view = shadowOf(st).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            urls.add(view.getDataString());
        }
        String store = "https://play.google.com/store/apps/details?id=com.valsania.";
        // Expected in button order: the four support links, then three pages built from one store
        // prefix plus each app's id suffix.
        assertEquals(Arrays.asList("https://www.pianoapp.example/support/", "https://www.facebook.com/pianoapp",
                "https://twitter.com/pianoapp_dev", store + "pianochordsmaster", store + "chordspad",
                store + "voicerecorder", store + "numusic"), urls);
    }

    // ---- sound choice

    @Test
    public void soundListsShowTheSoundsAndAFreeOneIsChosenSavedAndSetAsProgram() {
        start();
        ActivityController<SettingActivity> st = settings();
        int[] buttons = {R.id.button_SelectSound_00, R.id.button_SelectSound_01};
        // The first sound button picks row 2 and the second picks row 1, so the two choices can be
        // told apart afterwards.
        int[] rows = {2, 1};
        for (int type = 0; type < 2; type++) {
            assertEquals("Acoustic Grand Piano", text(st.get(), buttons[type]));
            tap(st.get().findViewById(buttons[type]));
            ActivityController<SelectSoundActivity> snd = opened(st, SelectSoundActivity.class);
            assertEquals("Sound", text(snd.get(), R.id.textView_title));
            ListView list = snd.get().findViewById(R.id.listView);
            // 28 sounds are listed. Row 0 is the checked default, and the last row is locked until
            // a purchase.
            assertEquals(28, list.getAdapter().getCount());
            assertEquals("Acoustic Grand Piano|check|free", row(snd, 0));
            assertEquals("Electric Piano 1|none|free", row(snd, 1));
            assertEquals("Steel Drums|none|locked", row(snd, 27));
            synth.clear();
            list.performItemClick(null, rows[type], rows[type]);
            idle();
            // The preview sounds the choice on the chord channel.
            assertTrue(synth.contains("programChange ch=1 prog=" + CommonParam.Sound_GM_Number[rows[type]]));
            // Choosing another row moves the check mark off row 0.
            assertEquals("Acoustic Grand Piano|none|free", row(snd, 0));
            back(snd, st);
        }
        assertEquals("Electric Piano 2", text(st.get(), R.id.button_SelectSound_00));
        assertEquals("Electric Piano 1", text(st.get(), R.id.button_SelectSound_01));
        synth.clear();
        back(st, main);
        // Going back to the main screen sets both programs. The first button's choice (row 2)
        // drives channel 0, the keyboard, and the second button's (row 1) drives channel 1, the
        // chords. So Sound_GM_Number gives 5 for row 2 and 4 for row 1.
        assertTrue(synth.toString(), synth.containsAll(Arrays.asList("programChange ch=0 prog=5", "programChange ch=1 prog=4")));

        // Saved: a new start sets the same programs.
        main.pause().stop().destroy();
        synth.clear();
        // A fresh MainActivity reads the saved choices and sends the same two program changes.
        start();
        assertTrue(synth.toString(), synth.containsAll(Arrays.asList("programChange ch=0 prog=5", "programChange ch=1 prog=4")));
    }

    @Test
    public void soundLockedOneAsksForPurchaseOneAndStaysUnchosen() throws Exception {
        start();
        ActivityController<SettingActivity> st = settings();
        tap(st.get().findViewById(R.id.button_SelectSound_01));
        ActivityController<SelectSoundActivity> snd = opened(st, SelectSoundActivity.class);
        // Row 4 is locked for as long as purchase 1 is not owned.
        assertEquals("Clavi|none|locked", row(snd, 4));
        ((ListView) snd.get().findViewById(R.id.listView)).performItemClick(null, 4, 4);
        idle();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(snd.get().getString(R.string.SelectSound_Dialog_SubTitle),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The locked tap only shows the dialog; the check mark stays on row 0 and row 4 stays
        // locked.
        assertEquals("Acoustic Grand Piano|check|free", row(snd, 0));
        assertEquals("Clavi|none|locked", row(snd, 4));
        back(snd, st);
        assertEquals("Acoustic Grand Piano", text(st.get(), R.id.button_SelectSound_01));
        synth.clear();
        back(st, main);
        // The chord channel is still set to program 0, the unchanged default.
        assertTrue(synth.toString(), synth.contains("programChange ch=1 prog=0"));

        // Once purchase 1 is bought through the product list, the same sound is chosen.
        st = settings();
        tap(st.get().findViewById(R.id.buttonInAppBilling));
        ActivityController<ProductListActivity> products = opened(st, ProductListActivity.class);
        TestPurchases.buy(products.get(), 1);
        back(products, st);
        tap(st.get().findViewById(R.id.button_SelectSound_01));
        snd = opened(st, SelectSoundActivity.class);
        // Once purchase 1 is owned, the lock is gone and the same tap now chooses the sound.
        assertEquals("Clavi|none|free", row(snd, 4));
        ((ListView) snd.get().findViewById(R.id.listView)).performItemClick(null, 4, 4);
        idle();
        assertEquals("Clavi|check|free", row(snd, 4));
        back(snd, st);
        assertEquals("Clavi", text(st.get(), R.id.button_SelectSound_01));
    }

    // ---- sequences

    @Test
    public void sequencesLockedWhilePurchaseTwoIsNotOwned() {
        start();
        // LOAD, SAVE and SAVE AS (items 1 to 3) are each tried in turn while purchase 2 is not
        // owned.
        for (int which = 1; which <= 3; which++) {
            // Resetting before each try makes the toast read below belong to this item.
            ShadowToast.reset();
            list(which);
            assertEquals(main.get().getString(R.string.Register_ChordList_Dialog_SubTitle), ShadowToast.getTextOfLatestToast());
            // None of the three opens a screen, and the file below is never created.
            assertNull(shadowOf(main.get()).getNextStartedActivity());
        }
        assertFalse(sequenceFile().exists());
    }

    @Test
    public void sequencesSaveAsAppendsTheButtonsAndSaveOverwritesTheSelectedRow() throws Exception {
        start();
        buySequences();
        // SAVE AS appends one row for the current sixteen buttons.
        list(3);
        assertEquals(1, sequenceLines().size());
        // A row has 19 fields: field 1 is the title, empty when unnamed, and fields 3 to 18 are
        // the sixteen buttons in order.
        assertEquals(19, sequenceLines().get(0).split(",", -1).length);
        assertEquals("", field(0, 1));
        for (int i = 0; i < 16; i++) assertEquals("0 M none none none 0", field(0, 3 + i));

        edit(0, R.id.buttonRoot_02, R.id.buttonTriad_01, R.id.button7th_02, R.id.buttonOnBase_06);
        list(3);
        assertEquals(2, sequenceLines().size());
        // The edit gives root 2, the minor triad, a seventh, and bass button 06, stored as 7 (1
        // plus pitch class 6). The label reads "D / F#|m7".
        assertEquals("2 m 7 none none 7", field(1, 3));
        // A second SAVE AS appends a new row and leaves row 0 unchanged.
        assertEquals("0 M none none none 0", field(0, 3));

        edit(15, R.id.buttonRoot_04);
        // SAVE overwrites the row last written, row 1, so the count stays at 2. Field 18 is button
        // 15, now root 4, while button 0's saved edit is kept.
        list(2);
        assertEquals(2, sequenceLines().size());
        assertEquals("4 M none none none 0", field(1, 18));
        assertEquals("2 m 7 none none 7", field(1, 3));
        assertEquals("0 M none none none 0", field(0, 18));
    }

    @Test
    public void sequencesLoadListsRowsAndSelectFillsTheSixteenButtons() throws Exception {
        start();
        buySequences();
        list(3);
        edit(0, R.id.buttonRoot_02, R.id.buttonTriad_01, R.id.button7th_02, R.id.buttonOnBase_06);
        edit(9, R.id.buttonRoot_10);
        list(3);
        // Button 0 is changed after saving, so the reload below can be seen to restore the saved
        // chord over it.
        edit(0, R.id.buttonRoot_04);
        assertEquals("E / F#|m7", label(0));

        ActivityController<SequenceListActivity> seq = load();
        assertEquals("Saved sequences", text(seq.get(), R.id.textView_title));
        assertEquals(2, ((ListView) seq.get().findViewById(R.id.listView_sequence)).getAdapter().getCount());
        // The row title lists the chords starting from button 0, beginning on a new line: button
        // 0's "Dm7/F#" followed by plain C buttons.
        assertTrue(rowText(seq, 1, R.id.textView_title).startsWith("\nDm7/F#  C  C  C  \n"));
        // An unnamed row shows "(no title)" as its detail.
        assertTrue(rowText(seq, 1, R.id.textView_detail).startsWith("(no title)\n\n"));
        // Selecting row 1 finishes the list screen with a result that refills the sixteen buttons,
        // including button 9's saved root 10, "A#".
        rowMenu(seq, 1, 0);
        returned(seq, main);
        assertEquals("D / F#|m7", label(0));
        assertEquals("A#|", label(9));
        assertEquals("C|", label(1));

        seq = load();
        // Row 0 was saved before any edit, so selecting it sets every button back to plain C.
        rowMenu(seq, 0, 0);
        returned(seq, main);
        for (int i = 0; i < 16; i++) assertEquals("C|", label(i));
    }

    @Test
    public void sequencesRenameAndDeleteChangeTheFile() throws Exception {
        start();
        buySequences();
        list(3);
        edit(0, R.id.buttonRoot_02);
        list(3);
        ActivityController<SequenceListActivity> seq = load();
        rowMenu(seq, 1, 1);
        // The rename dialog's own view is the text field.
        EditText name = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        name.setText("Verse");
        confirm();
        // Renaming changes only field 1: the buttons and the count of 19 fields stay as they were.
        assertEquals("Verse", field(1, 1));
        assertEquals("2 M none none none 0", field(1, 3));
        assertEquals(19, sequenceLines().get(1).split(",", -1).length);
        assertTrue(rowText(seq, 1, R.id.textView_detail).startsWith("Verse\n\n"));

        // Deleting row 0 after confirming leaves only "Verse", now at row 0, and the list on
        // screen shrinks to match.
        rowMenu(seq, 0, 2);
        confirm();
        assertEquals(1, sequenceLines().size());
        assertEquals("Verse", field(0, 1));
        assertEquals(1, ((ListView) seq.get().findViewById(R.id.listView_sequence)).getAdapter().getCount());
    }

    @Test
    public void sequenceRenameRefusesCommaAndDeleteAboveKeepsSaveOnTheSameSequence() throws Exception {
        start();
        buySequences();
        // Three SAVE AS rows with button 0 set to roots 0, 2 and 4 give rows C, D and E. The last
        // one written, E, is the row SAVE will target.
        for (int r = 0; r < 3; r++) {
            edit(0, new int[] {R.id.buttonRoot_00, R.id.buttonRoot_02, R.id.buttonRoot_04}[r]);
            list(3);
        }
        ActivityController<SequenceListActivity> seq = load();
        rowMenu(seq, 0, 1);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("a,b");
        confirm();
        assertEquals("", field(0, 1));
        assertEquals(19, sequenceLines().get(0).split(",", -1).length);

        // Row 2 (E) is selected; deleting row 0 moves it to row 1, where SAVE then writes.
        rowMenu(seq, 0, 2);
        confirm();
        back(seq, main);
        // After the delete, SAVE writes button 0's new root 7 into row 1, the former E row, while
        // row 0 keeps D.
        edit(0, R.id.buttonRoot_07);
        list(2);
        assertEquals(2, sequenceLines().size());
        assertEquals("2 M none none none 0", field(0, 3));
        assertEquals("7 M none none none 0", field(1, 3));
    }

    // ---- web page

    @Test
    public void settingsUsageOpensWebPageWithUrlAndTitleWhereBackForwardAndRefreshAct() throws Exception {
        start();
        ActivityController<SettingActivity> st = settings();
        tap(st.get().findViewById(R.id.buttonUsage));
        ActivityController<WebViewActivity> web = opened(st, WebViewActivity.class);
        WebView page = web.get().findViewById(R.id.web_view);
        String usage = "https://www.pianoapp.example/app/PianoChord/info_Android/index_en.html";
        // The usage page is loaded as soon as the screen opens.
        assertEquals(usage, shadowOf(page).getLastLoadedUrl());
        assertEquals("How to use", text(web.get(), R.id.textView_title));

        // The buttons' ids become 0..3 (back, forward, refresh, stop) in onCreate.
        ImageButton back = web.get().findViewById(0), forward = web.get().findViewById(1);
        // With no history yet, the back icon is the grey one.
        assertEquals(R.drawable.web_back_gray, icon(back));
        // Robolectric loads no page: the usage page arrives, a link on it is followed, and that page finishes.
        String page2 = "https://www.pianoapp.example/app/PianoChord/info_Android/page2.html";
        shadowOf(page).pushEntryToHistory(usage);
        shadowOf(page).pushEntryToHistory(page2);
        shadowOf(page).getWebViewClient().onPageFinished(page, page2);
        // After the page finishes loading with history behind it, back is enabled and forward,
        // having nothing ahead, stays grey.
        assertEquals(R.drawable.web_back, icon(back));
        assertEquals(R.drawable.web_next_gray, icon(forward));
        // Prev goes back to the usage page, which enables forward.
        tapWord(web.get(), "Prev");
        assertEquals(usage, page.getUrl());
        assertEquals(R.drawable.web_next, icon(forward));
        tapWord(web.get(), "Next");
        assertEquals(page2, page.getUrl());
        // Reload asks the WebView to reload exactly once.
        tapWord(web.get(), "Reload");
        assertEquals(1, shadowOf(page).getReloadInvocations());
        // A page's mp3 opens in the player that handles MP3 audio.
        IntentFilter mp3 = new IntentFilter(Intent.ACTION_VIEW);
        mp3.addCategory(Intent.CATEGORY_DEFAULT);
        mp3.addDataScheme("https");
        mp3.addDataType("audio/mpeg");
        // Registers an activity whose filter takes https audio/mpeg views, so the package manager
        // can resolve the player intent.
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Play");
        shadowOf(web.get().getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(web.get().getPackageManager()).addIntentFilterForActivity(player, mp3);
        // With activity checking on, starting an activity that nothing resolves throws, so the
        // launch below must match the filter just added.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String song = "https://www.pianoapp.example/app/PianoChord/song.mp3";
        // Loading an mp3 resource makes the screen start a VIEW intent carrying the song's address
        // and the audio/mpeg type.
        shadowOf(page).getWebViewClient().onLoadResource(page, song);
        Intent play = shadowOf(web.get()).getNextStartedActivity();
        assertEquals(song + " audio/mpeg", play.getDataString() + " " + play.getType());
        tapWord(web.get(), "Back");
        // The Back word finishes the web screen.
        assertTrue(web.get().isFinishing());
    }
}
