package com.valsania.pianochordsmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.valsania.pianochordsmaster.billing.BillingDataSource;

import java.util.Collections;

/**
 * The tests' paid path (the billing stand-in itself answers every purchase flow unpaid).
 * On an open ProductListActivity, buy(productList, n) taps product n's price, then does what
 * Google Play does when the user pays: hands a completed Purchase of package + "." +
 * CommonParam.PRODUCT_ID_NAME[n] to the PurchasesUpdatedListener that BillingDataSource
 * registered. Afterwards the row shows "Purchased" and the feature is unlocked, e.g.
 *   Activity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();
 *   TestPurchases.buy(list, 2);   // saving sequence data
 * purchaseState 4 makes a pending purchase (not yet paid) instead.
 */
final class TestPurchases {

    static void buy(Activity productList, int productIndex) throws Exception {
        deliver(productList, productIndex, 0);
    }

    static void deliver(Activity productList, int productIndex, int purchaseState) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = productList.findViewById(R.id.list_view);
        list.getChildAt(productIndex).findViewById(R.id.buttonProductCost).performClick();
        String id = productList.getPackageName() + "." + CommonParam.PRODUCT_ID_NAME[productIndex];
        Purchase purchase = new Purchase("{\"productId\":\"" + id + "\",\"purchaseState\":" + purchaseState
                + ",\"purchaseToken\":\"test-token\",\"acknowledged\":false}", "test-signature");
        PurchasesUpdatedListener play = BillingDataSource.getInstance(productList.getApplication(), null, null, null);
        play.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
