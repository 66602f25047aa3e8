package com.valsania.pianochordsmaster.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
   In-app purchases through the billing client, reported to one listener (the product list).
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = BillingDataSource.class.getSimpleName();

    private static BillingDataSource sInstance;

    private final BillingClient mBillingClient;
    private final String[] mInappIds;
    private final Map<String, ProductDetails> mProductDetails = new HashMap<>();
    private final MutableLiveData<List<String>> mConsumedPurchases = new MutableLiveData<>();
    private BillingDataSourceListener mListener;

    public interface BillingDataSourceListener {
        void notifyGetSkuDetailsList(List<ProductDetails> skuDetailsList);
        void notifyPurchasedSkuList(List<String> skuList);
        void notifyUpdateListView();
        void notifyPurchasedSku(String sku);
    }

    /**
     * One instance per process; later calls return it and ignore their arguments. The app sells
     * only one-time in-app products and consumes none, so subscriptionIds and autoConsumeIds (empty
     * there) are not used and observeConsumedPurchases never changes.
     */
    public static synchronized BillingDataSource getInstance(Application application, String[] inappIds,
                                                             String[] subscriptionIds, String[] autoConsumeIds) {
        if (sInstance == null) {
            sInstance = new BillingDataSource(application, inappIds);
        }
        return sInstance;
    }

    private BillingDataSource(Application application, String[] inappIds) {
        mInappIds = inappIds;
        mBillingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    public void setListener(BillingDataSourceListener listener) {
        mListener = listener;
    }

    public LiveData<List<String>> observeConsumedPurchases() {
        return mConsumedPurchases;
    }

    /** On connection the products' details and then the owned purchases go to the listener. */
    public void startConnection() {
        mBillingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.v(TAG, "onBillingSetupFinished " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : mInappIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        mBillingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, productDetailsList) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (ProductDetails details : productDetailsList) {
                            mProductDetails.put(details.getProductId(), details);
                        }
                        mListener.notifyGetSkuDetailsList(productDetailsList);
                    }
                    // Owned purchases are asked after the details, since the list marks only
                    // listed products.
                    refreshPurchaseHistoryAsync();
                });
    }

    @Override
    public void onBillingServiceDisconnected() {
        // The next startConnection (when the product list opens again) reconnects.
        Log.v(TAG, "onBillingServiceDisconnected");
    }

    /** Asks for the owned purchases, reports them and then asks the list to refresh. */
    public void refreshPurchaseHistoryAsync() {
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> {
                    List<String> skuList = new ArrayList<>();
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        skuList = purchasedSkus(purchases);
                    }
                    mListener.notifyPurchasedSkuList(skuList);
                    // Called on failure too: it closes the restore progress dialog.
                    mListener.notifyUpdateListView();
                });
    }

    /** The product must be one whose details the listener was given. */
    public void launchBillingFlow(Activity activity, String productId) {
        BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(mProductDetails.get(productId))
                .build();
        BillingResult result = mBillingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(params)).build());
        Log.v(TAG, "launchBillingFlow " + productId + " " + result.getResponseCode());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.v(TAG, "onPurchasesUpdated " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (String sku : purchasedSkus(purchases)) {
                mListener.notifyPurchasedSku(sku);
            }
        }
    }

    /**
     * Products of the completed purchases; a pending one (to be paid later) unlocks nothing yet.
     * Each completed purchase not yet acknowledged is acknowledged, or Google Play refunds it.
     */
    private List<String> purchasedSkus(List<Purchase> purchases) {
        List<String> skuList = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            skuList.addAll(purchase.getProducts());
            if (!purchase.isAcknowledged()) {
                mBillingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        result -> Log.v(TAG, "acknowledgePurchase " + result.getResponseCode()));
            }
        }
        return skuList;
    }
}
