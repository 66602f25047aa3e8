/*
 * Shows the Bluetooth LE MIDI devices that the BleMidiCentralManager singleton finds while
 * scanning, lets the user tap a row to connect or disconnect it, and reports the connected device
 * back to the calling screen. onCreate registers this activity as the manager's listener and
 * builds the list and adapter. onStart starts the scan and onStop stops it. The manager reports
 * devices through updateBleMidiCentralListItem, which adds new rows, and through
 * notifyDataSetChangedAdapter, which re-marks each row's connection state. m_arItems is the one
 * list shared by the activity and its adapter, and the adapter redraws from it when notified.
 */
package com.valsania.pianochordsmaster;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teldadex.central.BleMidiCentralManager;
import com.teldadex.device.MidiOutputDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BleMidiCentralActivity
        extends AppCompatActivity
        implements BleMidiCentralManager.BleMidiCentralManagerListener {

    private final static String TAG = BleMidiCentralActivity.class.getSimpleName();

    //----------------------------------------------------------------
    // UI関連
    //----------------------------------------------------------------
    private List<ListItem> m_arItems;                 // リストの定義
    /**
     * Wraps m_arItems itself, so edits to the list show on screen after notifyDataSetChanged is
     * called.
     */
    private ListArrayAdapter m_adapter;

    //----------------------------------------------------------------
    // コールバックメソッド
    //----------------------------------------------------------------
    // UI反映
    @Override
    public void updateBleMidiCentralListItem(final String strName, final String strAddress) {
        // Moves the row update onto the UI thread, because m_arItems and the adapter feed a
        // ListView.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateListItem(strName, strAddress);
            }
        });
    }

    /**
     * Rebuilds every row's isConnected flag from the manager's current connected set, then redraws
     * the list.
     */
    @Override
    public void notifyDataSetChangedAdapter() {
        // 最新の接続済みデバイスの取得
        Set<MidiOutputDevice> connectedDevices = BleMidiCentralManager.getInstance().getBleMidiOutputDevices();

        // リストのより分けとセット
        for (int i = 0; i < m_arItems.size(); i++) {
            boolean existConnectedDevice = false;
            // A null set counts as no connections, so every row ends up with isConnected false.
            if (connectedDevices != null) {
                for (int j = 0; j < connectedDevices.size(); j++) {
                    MidiOutputDevice midiOutputDevice = (MidiOutputDevice) connectedDevices.toArray()[j];
                    // A row counts as connected only when both address and name match one device.
                    // For example, row ("Piano", "AA") matches device ("Piano", "AA"), but not
                    // device ("Keys", "AA").
                    if (m_arItems.get(i).strAddress.equals(midiOutputDevice.getDeviceAddress())
                            &&  m_arItems.get(i).strName.equals(midiOutputDevice.getDeviceName())) {
                        existConnectedDevice = true;
                        break;
                    }
                }
            }
            ListItem currentItem = m_arItems.get(i);
            currentItem.isConnected = existConnectedDevice;
            // currentItem is the object already stored at index i, so this set leaves the list
            // unchanged; the flag change above is what matters.
            m_arItems.set(i, currentItem);
        }
        m_adapter.notifyDataSetChanged();
    }

    //----------------------------------------------------------------
    // 画面連動
    //----------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Viewの設定
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.activity_ble_midi_central);

        // 戻るボタンの設定
        ImageButton buttonBack = findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // This button returns RESULT_OK with no name or address extras, unlike the back
                // key and the home item.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // タイトルの設定
        TextView titleView = findViewById(R.id.textView_title);
        titleView.setText(R.string.Setting_Ble_Midi_Central_Title);
        titleView.setTextSize(20);

        // コールバックメソッド呼び出しができるようにリスナー設定（このアクティビティが接続中のデバイスのBLE通信先になる）
        BleMidiCentralManager.getInstance().setListener(this);

        //　リストの設定
        setListItem();
    }

    /**
     * Scanning runs only between onStart and onStop, so it stops whenever the screen is no longer
     * visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // スキャン開始
        startScanDevice();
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
        // スキャン停止
        stopScanDevice();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * TOOLBARの設定
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // 接続されている楽器を選択したい
                String nameString = "";
                String addressString = "";

                // If several rows are connected, only the lowest index is reported. For example,
                // with rows 1 and 3 connected, row 1 is sent.
                int connectedIndex = getConnectedIndexForListItem();
                // When no row is connected, both extras are sent as empty strings.
                if(connectedIndex > -1) {
                    nameString = m_arItems.get(connectedIndex).strName;
                    addressString = m_arItems.get(connectedIndex).strAddress;
                }

                Intent intent = new Intent();
                // Tells the caller which exit path produced the result; the back key sends
                // "onBackPressed" instead.
                intent.putExtra("finish_mode_TeldaDexCentral", "onOptionsItemSelected");
                intent.putExtra("Connected_Name", nameString);
                intent.putExtra("Connected_Address", addressString);
                setResult(RESULT_OK, intent);
                finish();
        }
        // The home case finishes the activity and then still falls through to the superclass call.
        // Other items go only to the superclass.
        return super.onOptionsItemSelected(item);
    }

    //----------------------------------------------------------------
    // BACK Button押下時の動作
    //----------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // バックボタン押下
        Log.v(TAG, "onBackPressed");

        String nameString = "";
        String addressString = "";

        int connectedIndex = getConnectedIndexForListItem();
        if(connectedIndex > -1) {
            nameString = m_arItems.get(connectedIndex).strName;
            addressString = m_arItems.get(connectedIndex).strAddress;
        }

        Intent intent = new Intent();
        intent.putExtra("finish_mode_TeldaDexCentral", "onBackPressed");
        intent.putExtra("Connected_Name", nameString);
        intent.putExtra("Connected_Address", addressString);
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Returns the index of the first row flagged as connected, or -1 if no row is.
     */
    private int getConnectedIndexForListItem() {
        for (int i = 0; i < m_arItems.size(); i++) {
            if (m_arItems.get(i).isConnected) {
                return i;
            }
        }
        return -1;
    }

    //----------------------------------------------------------------
    // Private関連
    //----------------------------------------------------------------
    /**
     * 周辺デバイスのスキャン開始
     */
    private void startScanDevice() {
        // デバイスのスキャン開始
        BleMidiCentralManager.getInstance().startScanDevice(0);
    }

    /**
     * 周辺デバイスのスキャン終了
     */
    private void stopScanDevice() {
        // デバイスのスキャン停止
        BleMidiCentralManager.getInstance().stopScanDevice();
    }

    /**
     * 周辺デバイスに接続する
     * @param address 　接続先のアドレス
     */
    private void connectDevice(String address) {
        // 　ペリフェラルの取得
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Builds the device object from the address stored in the tapped row.
        BluetoothDevice device = adapter.getRemoteDevice(address);

        // デバイスとの接続
        BleMidiCentralManager.getInstance().callConnectGatt(device);
    }

    /**
     * 周辺デバイスと切断する
     * @param name 　接続先の名前
     * @param address 　接続先のアドレス
     */
    private void disconnectDevice(String name, String address) {
        // BLE接続先のペリフェラルとの切断
        BleMidiCentralManager bleMidiCentralManager = BleMidiCentralManager.getInstance();
        // Looks up the manager's device object by name and address, then passes it to
        // disconnectDevice.
        bleMidiCentralManager.disconnectDevice(bleMidiCentralManager.getBleMidiOutputDevice(name, address));
    }

    //----------------------------------------------------------------
    // 表示処理とリスト更新関連
    //----------------------------------------------------------------
    private void setListItem() {
        // リストビュー
        ListView listView = findViewById(R.id.listView_Peripheral);
        // ListViewのキャッシュを保存しない
        listView.setScrollingCacheEnabled(false);

        // リスト項目がクリックされた時のイベントハンドラ
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v(TAG, "position " + position + " l " + id);

                // ListViewから選択されたItem名を取得する
                String name = m_arItems.get(position).strName;
                String address = m_arItems.get(position).strAddress;

                BleMidiCentralManager bleMidiCentralManager = BleMidiCentralManager.getInstance();
                // Toggles the row. A device the manager reports as connected is disconnected; any
                // other device is connected by address alone.
                if (bleMidiCentralManager.isExistConnectedDevice(name, address)) {
                    // デバイスとの切断
                    disconnectDevice(name, address);
                    Log.v(TAG, "切断 " + name);
                } else {
                    // デバイスとの接続
                    connectDevice(address);
                    Log.v(TAG, "接続 " + name);
                }
            }
        });

        // アイテムを追加します
        m_arItems = new ArrayList<ListItem>();
        // The adapter and the activity share this one list, so rows added by updateListItem reach
        // the screen.
        m_adapter = new ListArrayAdapter(this, m_arItems);

        // ListViewにAdapterを設定
        listView.setAdapter(m_adapter);
    }

    /**
     * Adds a row only for a name and address pair not already listed, so repeated scan reports of
     * the same device do not repeat rows.
     */
    private void updateListItem(String name, String address) {
        // リストに存在しない場合のみ更新
        boolean existsSameItem = false;
        for (int i = 0; i < m_arItems.size(); i++) {
            String itemAddress = m_arItems.get(i).strAddress;
            String itemName = m_arItems.get(i).strName;
            // Rows with a null name or address are never treated as a match.
            if (itemAddress != null && itemName != null) {
                if (address.equals(itemAddress) && name.equals(itemName)) {
                    existsSameItem = true;
                    break;
                }
            }
        }
        if (!existsSameItem) {
            // リストの追加
            Set<MidiOutputDevice> connectedDevices = BleMidiCentralManager.getInstance().getBleMidiOutputDevices();

            // リストのより分けとセット
            boolean existConnectedDevice = false;
            if (connectedDevices != null) {
                for (int j = 0; j < connectedDevices.size(); j++) {
                    MidiOutputDevice midiOutputDevice = (MidiOutputDevice) connectedDevices.toArray()[j];
                    if (address.equals(midiOutputDevice.getDeviceAddress())
                            &&  name.equals(midiOutputDevice.getDeviceName())) {
                        existConnectedDevice = true;
                        break;
                    }
                }
            }

            // The index is the list size before adding, so the first row gets 0 and the second
            // gets 1. New rows start connected only if the manager already holds a device with the
            // same address and name.
            ListItem item = new ListItem(m_arItems.size(), name, address, existConnectedDevice);
            m_arItems.add(item);

            // Redraws only when a row was added; a duplicate report leaves the list untouched.
            m_adapter.notifyDataSetChanged();
        }
    }

    //----------------------------------------------------------------
    // リストビューのアダプタ設定
    //----------------------------------------------------------------
    // 行のデータを表すクラスです。
    class ListItem {
        /**
         * Set to the row's position when it is added.
         */
        int iIndex;             // リストインデックス
        String strName;         // Name
        String strAddress;      // Address
        /**
         * Selects the label text and the bold typeface in ListArrayAdapter.getView.
         */
        boolean isConnected;    // 接続済み

        public ListItem(int iIndex, String strName, String strAddress, boolean isConnected) {
            this.iIndex = iIndex;
            this.strName = strName;
            this.strAddress = strAddress;
            this.isConnected = isConnected;
        }
    }

    // 行と各ViewがListItemの各項目と対応するArrayAdapterクラスです。
    public class ListArrayAdapter extends ArrayAdapter<ListItem> {
        /**
         * Obtained from the context in the constructor and used to inflate each row.
         */
        private LayoutInflater mInflater = null;
        public ListArrayAdapter(Context context, List<ListItem> itemList) {
            // The resource id is -1 because getView inflates its own row layout instead of using
            // an ArrayAdapter resource.
            super(context, -1, itemList);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Inflates a new row on every call and ignores convertView, so no row view is reused.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 行を構成するViewを作ります。
            View currentRowView = mInflater.inflate(R.layout.list_item_ble_midi_central, null);

            // 項目の背景色
            currentRowView.setBackgroundColor(Color.WHITE);

            // データを取り出します。
            ListItem item = getItem(position);

            // 各項目Viewのリソースを取得します。
            TextView[] listItemViews = {
                    currentRowView.findViewById(R.id.textView_Title),			// デバイス名
                    currentRowView.findViewById(R.id.textView_SubTitle),		// アドレス情報
                    currentRowView.findViewById(R.id.textView_Selected)		// 選択中のデバイス
            };

            // 接続
            String[] strConnects = { getString(R.string.ble_midi_not_connected), getString(R.string.ble_midi_connected) };

            // 各項目Viewの内容に取得したデータをセットします。
            String[] itemData = { item.strName, item.strAddress, strConnects[item.isConnected ? 1 : 0] };
            // The three views and the three strings pair up by index: name, address, then
            // connection label. Every text in a connected row is bold, and every text in any other
            // row is normal.
            for (int i = 0; i < listItemViews.length; i++) {
                listItemViews[i].setText(itemData[i]);

                // 選択中
                if(item.isConnected) {
                    listItemViews[i].setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    listItemViews[i].setTypeface(Typeface.DEFAULT);
                }
            }
            return currentRowView;
        }
    }
}
