/*
 * Lists the app's one-time in-app products and lets the user buy or restore them through
 * BillingDataSource. onCreate builds the list and calls setupBilling, which registers this
 * activity as the billing listener and starts the connection. Product details then arrive through
 * notifyGetSkuDetailsList, which fills m_arItems for ListArrayAdapter. Purchase state is kept in
 * PreferencesSub keyed by product ID: the purchase callbacks write it and getView reads it to show
 * either a purchased label or the price. The restore button shows a progress dialog that stays up
 * until notifyUpdateListView or onDestroy dismisses it.
 */
package com.valsania.pianochordsmaster;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.ProductDetails;
import com.valsania.pianochordsmaster.billing.BillingDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProductListActivity extends AppCompatActivity
        implements BillingDataSource.BillingDataSourceListener{
    private static final String TAG = ProductListActivity.class.getSimpleName();

    private BillingDataSource mBillingDataSource;

    private ListArrayAdapter mAdapter;

    private ProgressDialog m_progressDialog = null;

    /**
     * Backs mAdapter; each entry's m_iPosition equals its index here, because
     * notifyGetSkuDetailsList numbers items in insertion order.
     */
    List<ListItem> m_arItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_product_list);

        ImageButton imageButtonBack = findViewById(R.id.buttonBack);
        imageButtonBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent resultIntent = new Intent();

                        // Returns RESULT_OK with an empty intent, so no purchase data is passed
                        // back to the caller.
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                });

        TextView mainTitle = findViewById(R.id.textView_title);
        mainTitle.setText(R.string.product_view_title);
        mainTitle.setTextSize(20.0f);

        Button restoreButton = findViewById(R.id.button_restore);
        restoreButton.setText(R.string.product_view_restore);
        restoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showProgressDialog(getString(R.string.ProductList_Title_03), getString(R.string.ProductList_Message_03));
                // The progress dialog opened just above is closed only by notifyUpdateListView or
                // onDestroy.
                mBillingDataSource.refreshPurchaseHistoryAsync();
            }
        });

        m_arItems  = new ArrayList<ListItem>();

        mAdapter = new ListArrayAdapter(ProductListActivity.this, m_arItems);
        ListView lvList = findViewById(R.id.list_view);
        lvList.setScrollingCacheEnabled(false);
        lvList.setAdapter(mAdapter);

        PackageManager pkgManager = getPackageManager();
        PackageInfo packageInfo = null;
        // Stays empty if the package lookup fails, leaving the label reading just Ver.
        String versionName = "";
        try {
            packageInfo = pkgManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView versionText = findViewById(R.id.textView_version);
        versionText.setTextColor(Color.BLACK);
        versionText.setText("Ver." + versionName);

        setupBilling();

    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses any open progress dialog so it is not left attached to a destroyed window,
        // then drops the billing reference.
        dismissProgressDialog();
        tearDownBilling();

    }
    private void showProgressDialog(String title, String message) {
        // Only one dialog exists at a time; if one is already showing, this call does nothing, and
        // its new title and message are ignored.
        if (m_progressDialog == null) {
            m_progressDialog = new ProgressDialog(this);
            m_progressDialog.setTitle(title);
            m_progressDialog.setMessage(message);
            m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            m_progressDialog.show();
        }
    }
    private void dismissProgressDialog() {
        // dismiss can throw if the window is already gone, so errors are logged and swallowed; the
        // field is cleared only when dismiss succeeds.
        try {
            if (null != m_progressDialog) {
                m_progressDialog.dismiss();
                m_progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ListArrayAdapter extends ArrayAdapter<ListItem> {

        public ListArrayAdapter(final Context context, final List<ListItem> adapterItems) {
            super(context, -1, adapterItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder vh;
            // Uses the ViewHolder pattern: views are looked up once when a row is inflated and
            // kept in its tag, so recycled rows skip findViewById.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.list_item_product, parent, false);

                vh = new ViewHolder();
                vh.textViewTitle = convertView.findViewById(R.id.textViewProductTitle);
                vh.textViewDetail = convertView.findViewById(R.id.textViewProductDetail);
                vh.button = convertView.findViewById(R.id.buttonProductCost);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final ListItem data = getItem(position);
            vh.textViewTitle.setText(data.m_skuDetails.getTitle());
            vh.textViewTitle.setTextSize(18.0f);
            vh.textViewDetail.setText(data.m_skuDetails.getDescription());

            // A new listener is set on every bind, since a recycled row may now show a different
            // product.
            vh.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestBilling(data.m_iPosition);
                }
            });

            // Check whether the product is purchased or not
            if (PreferencesSub.getBooleanPreference(ProductListActivity.this, data.m_skuDetails.getProductId(), false)) {
                vh.button.setText(R.string.Purchased);
            }
            else {
                // requireNonNull throws if the product has no one-time purchase offer, so every
                // listed ID must be a one-time product.
                vh.button.setText(Objects.requireNonNull(data.m_skuDetails.getOneTimePurchaseOfferDetails()).getFormattedPrice());
            }

            return convertView;
        }

        class ViewHolder {
            TextView  textViewTitle;
            TextView  textViewDetail;
            Button button;
        }
    }

    class ListItem{
        int m_iPosition;
        ProductDetails m_skuDetails;

        public ListItem(int iPosition, ProductDetails skuDetails) {
            m_iPosition = iPosition;
            m_skuDetails = skuDetails;
        }
    }
    private void requestBilling(int position){
        ListItem item = m_arItems.get(position);
        mBillingDataSource.launchBillingFlow(ProductListActivity.this, item.m_skuDetails.getProductId());
    }

    private void setupBilling(){

        // Product IDs are the package name, a dot and each CommonParam.PRODUCT_ID_NAME entry; for
        // package a.b and name x the ID is a.b.x. No subscriptions or auto-consumed products are
        // requested.
        String[] productIds = new String[CommonParam.PRODUCT_ID_NAME.length];
        for (int i=0; i<CommonParam.PRODUCT_ID_NAME.length; i++) {
            productIds[i] = getPackageName() + "." + CommonParam.PRODUCT_ID_NAME[i];
        }
        String[] subscriptionIds = new String[0];
        String[] autoConsumeIds = new String[0];
        mBillingDataSource = BillingDataSource.getInstance(getApplication(), productIds, subscriptionIds, autoConsumeIds);

        mBillingDataSource.setListener(ProductListActivity.this);

        mBillingDataSource.startConnection();

        // Log purchases reported as consumed by the billing source.
        mBillingDataSource.observeConsumedPurchases().observeForever(consumedPurchases -> {
            Log.v(TAG, "observeConsumedPurchases " + consumedPurchases);
        });

    }

    private void tearDownBilling() {
        if(mBillingDataSource != null){
            mBillingDataSource =  null;
        }
    }

    @Override
    public void notifyGetSkuDetailsList(List<ProductDetails> skuDetailsList){

        Log.v(TAG, "iSkuNum " + skuDetailsList.size());
        List<String> productIDs = new ArrayList<String>();

        // The callback may arrive off the main thread, and the adapter's list must change and be
        // notified on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first makes a repeated delivery replace the list rather than append
                // duplicate rows.
                m_arItems.clear();

                int iRowCount = 0;
                for(ProductDetails product:skuDetailsList) {
                    ListItem newItem = new ListItem(iRowCount, product);
                    m_arItems.add(newItem);
                    iRowCount++;
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void notifyPurchasedSkuList(List<String> skuList){
        // Marks each listed product whose ID appears in skuList as purchased in PreferencesSub,
        // ignoring IDs not in m_arItems. The list is not refreshed here, so the new labels appear
        // on the next notifyDataSetChanged.
        for(int iRow = 0; iRow < m_arItems.size(); iRow++){
            ListItem item = m_arItems.get(iRow);

            for(String sku:skuList){
                if(item.m_skuDetails.getProductId().equals(sku)){
                    PreferencesSub.setBooleanPreference(this, sku, true);
                    // One match is enough for this row, so the inner search stops.
                    break;
                }
            }
        }
    }
    @Override
    public void notifyUpdateListView(){
        runOnUiThread(new Runnable() {
            public void run() {
                mAdapter.notifyDataSetChanged();
                // This is where the restore progress dialog is closed; if no dialog is open the
                // call does nothing.
                dismissProgressDialog();

            }
        });
    }
    @Override
    public void notifyPurchasedSku(String sku){
        // Mark the SKU as purchased
        PreferencesSub.setBooleanPreference(this, sku, true);
        // The preference is written first so the rebind triggered here already reads the purchased
        // state.
        runOnUiThread(new Runnable() {
            public void run() {
                mAdapter.notifyDataSetChanged();

            }
        });

    }
}
