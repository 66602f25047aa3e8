/*
 * Robolectric tests for the in-app product list reached from the settings screen. Rows are read as
 * "title|cost-button text". The TestPurchases helper performs a paid buy or a delivery, and
 * ownership is read back as a preference flag. Some tests tie that flag to MainActivity by playing
 * the locked CmM7 chord, which must stay silent until purchase 0 is owned. One test calls the
 * product-details callback from a worker thread and checks the adapter only changes once the main
 * looper runs.
 */
package com.valsania.pianochordsmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** In-app purchases: the product list opened from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Captures synthesizer lines so playLockedChord can see which keys sound.
     */
    @Rule
    public final SynthLines synth = new SynthLines();

    private static void idle() {
        // Runs all main-looper tasks due now. Billing callbacks and list updates posted there only
        // take effect after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings screen, tap its purchase button, open the screen it starts. */
    private static Activity openProductList() {
        // Under Robolectric, clicking the purchase button only records the intent, so the product
        // screen is built from it here.
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(setting.findViewById(R.id.buttonInAppBilling).performClick());
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), intent.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        idle();
        return list;
    }

    private static List<String> rows(Activity list) {
        // Only laid-out child rows are read, so a row the ListView has not laid out would not be
        // counted.
        ListView lv = list.findViewById(R.id.list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.textViewProductTitle)).getText() + "|"
                    + ((Button) row.findViewById(R.id.buttonProductCost)).getText());
        }
        return rows;
    }

    private static boolean owned(int product) {
        // Ownership is a boolean under the package name plus the product's id name, and it is
        // false when the key is absent.
        return RuntimeEnvironment.getApplication().getSharedPreferences("pianochordsmaster", 0)
                .getBoolean("com.valsania.pianochordsmaster." + CommonParam.PRODUCT_ID_NAME[product], false);
    }

    /** Sets register button 1 to CmM7 (a chord that needs purchase 0), plays it, returns its notes. */
    private List<String> playLockedChord() {
        // Runs the edit steps in order: open the board on button 1, choose triad 1 and 7th 3,
        // close the board, then switch to play mode. Only a touch down is sent; an empty result
        // means the chord is locked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View board = main.findViewById(R.id.SetChordBoardView);
        Button chord = main.findViewById(R.id.layoutChordRegister01).findViewById(R.id.buttonChord);
        for (View v : new View[] {chord, board.findViewById(R.id.buttonTriad_01),
                board.findViewById(R.id.button7th_03), board.findViewById(R.id.buttonClose),
                main.findViewById(R.id.radioButtonRegisterMode_1)}) {
            v.performClick();
            idle();
        }
        synth.clear();
        chord.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        List<String> keys = new ArrayList<>();
        synchronized (synth) {
            for (String s : synth) {
                if (s.startsWith("noteOn ch=1 ")) keys.add(s.split(" ")[2]);
            }
        }
        return keys;
    }

    @Test
    public void listShowsFourProductsWithPriceAndPurchasedForOwned() throws Exception {
        Activity list = openProductList();
        assertEquals(Arrays.asList("all_chords|$0.99", "all_sounds|$0.99", "save_sequence_data|$0.99",
                "midi_output_settings|$0.99"), rows(list));
        // Buys product 1. After Back finishes the screen, reopening it in the same process must
        // show four rows, with product 1 marked Purchased and no duplicates.
        TestPurchases.buy(list, 1);
        list.findViewById(R.id.buttonBack).performClick();
        assertTrue(list.isFinishing());

        // Opened again in the same process, the list still has each product once.
        assertEquals(Arrays.asList("all_chords|$0.99", "all_sounds|Purchased", "save_sequence_data|$0.99",
                "midi_output_settings|$0.99"), rows(openProductList()));
    }

    @Test
    public void unpaidPurchaseFlowUnlocksNothing() {
        Activity list = openProductList();
        ShadowLog.clear();
        ((ListView) list.findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.buttonProductCost).performClick();
        idle();
        assertTrue(ShadowLog.getLogsForTag("BillingDataSource").toString(),
                ShadowLog.getLogsForTag("BillingDataSource").stream().anyMatch(l ->
                        l.msg.equals("launchBillingFlow com.valsania.pianochordsmaster.all_chords 0")));
        // With no payment the row keeps its price, the ownership flag stays false and the locked
        // chord stays silent.
        assertEquals("all_chords|$0.99", rows(list).get(0));
        assertFalse(owned(0));
        assertEquals(Collections.emptyList(), playLockedChord());
    }

    @Test
    public void restoreShowsProgressAsksAgainAndClosesIt() {
        Activity list = openProductList();
        Button restore = list.findViewById(R.id.button_restore);
        assertEquals("Restore", restore.getText().toString());
        restore.performClick();
        // Restore shows a progress dialog titled Restore, and the dialog closes once the main
        // looper runs.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Restore", shadowOf(dialog).getTitle().toString());
        idle();
        assertFalse(dialog.isShowing());
        // After restore the list still holds four rows.
        assertEquals(4, rows(list).size());
    }

    @Test
    public void paidPurchaseMarksPurchasedAndUnlocksLockedChords() throws Exception {
        assertEquals(Collections.emptyList(), playLockedChord());
        Activity list = openProductList();
        TestPurchases.buy(list, 0);
        assertEquals(Arrays.asList("all_chords|Purchased", "all_sounds|$0.99", "save_sequence_data|$0.99",
                "midi_output_settings|$0.99"), rows(list));
        // Once purchase 0 is owned, CmM7 sounds C, Eb, G and B (keys 48, 51, 55, 59).
        assertEquals(Arrays.asList("key=48", "key=51", "key=55", "key=59"), playLockedChord());
    }

    @Test
    public void productsDeliveredOffTheMainThreadReachTheListThroughIt() throws Exception {
        ProductListActivity list = (ProductListActivity) openProductList();
        ListView lv = list.findViewById(R.id.list_view);
        List<ProductDetails> three = new ArrayList<>();
        // Reuses the first three products' details, so a later update would shrink the list from
        // four rows to three.
        for (int i = 0; i < 3; i++) three.add(list.m_arItems.get(i).m_skuDetails);
        // Google Play answers a query on its own thread. Until the main thread hears of it, the
        // adapter keeps the count the list laid out, or ListView throws at its next layout.
        Thread play = new Thread(() -> list.notifyGetSkuDetailsList(three));
        play.start();
        play.join();
        // Checked after the worker has finished but before idle(): the adapter must still report
        // the count the ListView knows.
        assertEquals(lv.getCount(), lv.getAdapter().getCount());
        idle();
        // After the main looper runs, the list shows only the three delivered products.
        assertEquals(Arrays.asList("all_chords|$0.99", "all_sounds|$0.99", "save_sequence_data|$0.99"), rows(list));
    }

    @Test
    public void pendingPurchaseUnlocksNothingUntilPaid() throws Exception {
        Activity list = openProductList();
        // Delivers a purchase for product 3 with the state passed to TestPurchases.deliver. The
        // row keeps its price and the ownership flag stays false.
        TestPurchases.deliver(list, 3, 4);
        assertEquals("midi_output_settings|$0.99", rows(list).get(3));
        assertFalse(owned(3));
    }
}
