/*
 * Builds the Bluetooth MIDI settings screen. onCreate reads six saved values and shows them in
 * toggle and spinner controls for keyboard and chord output, saving each change as it happens. All
 * six controls are enabled only when a stored purchase flag is true. The central button asks the
 * shared BleMidiCentralManager whether an output device is connected: if so it disconnects it,
 * otherwise it opens BleMidiCentralActivity with request code 5. onActivityResult shows the device
 * returned by that screen, and onStart rebuilds the connection label from the manager whenever the
 * screen becomes visible.
 */
package com.valsania.pianochordsmaster;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.teldadex.central.BleMidiCentralManager;
import com.teldadex.device.MidiOutputDevice;

import java.util.Set;

/**
 * 共通BLE（Bluetooth Low Energy）設定画面
 */
public class SettingBleActivity extends AppCompatActivity {

    /**
     * The keyboard and chord settings mirror each other; only the Note Off defaults differ, true
     * for keyboard and false for chord.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ble);

        // -------------- 設定値の取得 --------------
        Boolean blnOutputType_Keyboard =
                PreferencesSub.getBooleanPreference(
                        this,
                        "SETTING_OUTPUT_TYPE_KEYBOARD",
                        true );
        // MIDI channel settings are stored as spinner positions starting at 0, and both default to
        // position 0.
        int intSendMidiChannel_Keyboard =
                PreferencesSub.getIntPreference(
                        this,
                        "SETTING_SEND_MIDI_CHANNEL_KEYBOARD",
                        0 );
        Boolean blnSendNoteOff_Keyboard =
                PreferencesSub.getBooleanPreference(
                        this,
                        "SETTING_SEND_NOTE_OFF_KEYBOARD",
                        true );

        Boolean blnOutputType_Chord =
                PreferencesSub.getBooleanPreference(
                        this,
                        "SETTING_OUTPUT_TYPE_CHORD",
                        true );
        int intSendMidiChannel_Chord =
                PreferencesSub.getIntPreference(
                        this,
                        "SETTING_SEND_MIDI_CHANNEL_CHORD",
                        0 );
        Boolean blnSendNoteOff_Chord =
                PreferencesSub.getBooleanPreference(
                        this,
                        "SETTING_SEND_NOTE_OFF_CHORD",
                        false );

        // -------------- レイアウト情報の取得 --------------
        // タイトルバーの戻るボタン
        ImageButton buttonBack = findViewById(R.id.buttonBack);
        // タイトルバーの戻るボタンの処理
        buttonBack.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // 結果の設定とアクティビティーの終了
                setResult( RESULT_OK, intent );
                finish();
            }
        });

        TextView textView = findViewById(R.id.textView_title);  // タイトル TextView
        textView.setText( R.string.Setting_Ble_Title );
        textView.setTextSize( 20.0f );

        // -------------- BLE（Bluetooth Low Energy）MIDI Central ボタンの処理 --------------
        final Button buttonBleMidiCentral = findViewById(R.id.button_TeldaDexCentral);
        buttonBleMidiCentral.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // Bluetooth状態のチェック
                int iBtStatus = checkBluetoothStatus();
                if ( iBtStatus < 0 )
                {
                    Toast.makeText( SettingBleActivity.this,  "Bluetooth failure", Toast.LENGTH_SHORT).show();
                    return;
                }

                String strConnectedName = "";
                String strConnectedAddress = "";
                boolean blnConnected = false;

                // The manager is a shared instance, so connection state outlives this activity and
                // is the same one the central screen works with.
                BleMidiCentralManager bleMidiCentralManager = BleMidiCentralManager.getInstance();
                Set<MidiOutputDevice> midiOutputDevices = bleMidiCentralManager.getBleMidiOutputDevices();

                // Looks for the first output device the manager reports as connected, matched by
                // name and address. A null set counts as empty, and break keeps only the first
                // match.
                for ( int i = 0; midiOutputDevices != null && i < midiOutputDevices.size(); i++ )
                {
                    // The set has no index of its own, so it is turned into an array to reach
                    // element i.
                    MidiOutputDevice midiOutputDevice = (MidiOutputDevice)midiOutputDevices.toArray()[i];
                    if ( bleMidiCentralManager.isExistConnectedDevice(
                            midiOutputDevice.getDeviceName(),
                            midiOutputDevice.getDeviceAddress()))
                    {
                        blnConnected = true;
                        strConnectedName = midiOutputDevice.getDeviceName();
                        strConnectedAddress = midiOutputDevice.getDeviceAddress();
                        break;
                    }
                }

                if ( blnConnected )
                {
                    // The device is fetched again by name and address before disconnecting.
                    // Afterwards the status drops the device line and the button reads not
                    // connected.
                    MidiOutputDevice bleMidiOutputDevice = bleMidiCentralManager.getBleMidiOutputDevice(
                            strConnectedName, strConnectedAddress );
                    bleMidiCentralManager.disconnectDevice( bleMidiOutputDevice );

                    String strInfo = getString(R.string.Setting_ble_00);	// Bluetooth状態表示
                    TextView textView_TeldaDexCentral = findViewById(R.id.textView_TeldaDexCentral);        // Bluetooth状態表示
                    textView_TeldaDexCentral.setText( strInfo );
                    buttonBleMidiCentral.setText(getString(R.string.ble_midi_not_connected));
                }
                else
                {
                    // With nothing connected, the tap opens the device screen; its answer comes
                    // back through onActivityResult with request code 5.
                    Intent intent = new Intent();
                    intent.setClassName( getPackageName(), getPackageName() + ".BleMidiCentralActivity" );
                    startActivityForResult( intent, 5 );
                }
            }
        });

        // アプリ内購入の状態に応じて各設定を有効にする
        boolean freeUpgradeFlag = PreferencesSub.getBooleanPreference(
                this,
                getPackageName() + "." + CommonParam.PRODUCT_ID_NAME[3] ,
                false );
        // The flag's key is the package name, a dot, then PRODUCT_ID_NAME[3]. It defaults to
        // false, so without a stored purchase every output control below is disabled, though each
        // still shows its saved value.
        final boolean blnInAppFreeUpgrade = freeUpgradeFlag;

        // -------------- 鍵盤情報の送信する MIDI message 出力設定ボタンの処理 --------------
        final ToggleButton toggleButtonSendMIDI_message_Keyboard =
                findViewById(R.id.toggleButton_Send_MIDI_message_Keyboard);
        // The saved state is applied before the click listener is attached, so restoring it saves
        // nothing.
        toggleButtonSendMIDI_message_Keyboard.setChecked(blnOutputType_Keyboard);
        // ToggleButton flips its checked state before calling the click listener, so isChecked()
        // already holds the new value to save.
        toggleButtonSendMIDI_message_Keyboard.setOnClickListener(new  View.OnClickListener() {
            public void onClick(View v) {
                // 設定方法の保存
                PreferencesSub.setBooleanPreference(
                        SettingBleActivity.this,
                        "SETTING_OUTPUT_TYPE_KEYBOARD",
                        toggleButtonSendMIDI_message_Keyboard.isChecked() );
            }
        });
        // 購入状態に応じて有効化
        toggleButtonSendMIDI_message_Keyboard.setEnabled( blnInAppFreeUpgrade );

        // -------------- 鍵盤情報の送信する MIDI チャンネル No. 設定スピナーの処理 --------------
        Spinner spMidiChannel_Keyboard = findViewById(R.id.spinner_MIDI_channel_Keyboard );
        // 保存された設定値を表示する
        spMidiChannel_Keyboard.setSelection( intSendMidiChannel_Keyboard );
        // スピナー選択イベント処理
        spMidiChannel_Keyboard.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    // 選択されたとき
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                        // Setting値の保存
                        PreferencesSub.setIntPreference(
                                SettingBleActivity.this,
                                "SETTING_SEND_MIDI_CHANNEL_KEYBOARD",
                                position );
                    }
                    // 選択されないとき
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        // 購入状態に応じて有効化
        spMidiChannel_Keyboard.setEnabled( blnInAppFreeUpgrade );

        // -------------- 鍵盤情報のNote Off 送信設定ボタンの処理 --------------
        final ToggleButton buttonSendNoteOff_Keyboard =
                findViewById(R.id.toggleButton_Send_Note_Off_Keyboard);
        // The keyboard Note Off toggle is restored and saved the same way as the output toggle
        // above.
        buttonSendNoteOff_Keyboard.setChecked(blnSendNoteOff_Keyboard);
        buttonSendNoteOff_Keyboard.setOnClickListener(new  View.OnClickListener() {
            public void onClick(View v) {
                // Note OFF送信有無の保存
                PreferencesSub.setBooleanPreference(
                        SettingBleActivity.this,
                        "SETTING_SEND_NOTE_OFF_KEYBOARD",
                        buttonSendNoteOff_Keyboard.isChecked() );
            }
        });
        // 購入状態に応じて有効化
        buttonSendNoteOff_Keyboard.setEnabled( blnInAppFreeUpgrade );

        // -------------- コード情報の送信する MIDI message 出力設定ボタンの処理 --------------
        final ToggleButton toggleButtonSendMIDI_message_Chord =
                findViewById(R.id.toggleButton_Send_MIDI_message_Chord);
        // The chord output toggle uses the same save pattern, under SETTING_OUTPUT_TYPE_CHORD.
        toggleButtonSendMIDI_message_Chord.setChecked(blnOutputType_Chord);
        toggleButtonSendMIDI_message_Chord.setOnClickListener(new  View.OnClickListener() {
            public void onClick(View v) {
                // 設定方法の保存
                PreferencesSub.setBooleanPreference(
                        SettingBleActivity.this,
                        "SETTING_OUTPUT_TYPE_CHORD",
                        toggleButtonSendMIDI_message_Chord.isChecked() );
            }
        });
        // 購入状態に応じて有効化
        toggleButtonSendMIDI_message_Chord.setEnabled( blnInAppFreeUpgrade );

        // -------------- コード情報の送信する MIDI チャンネル No. 設定スピナーの処理 --------------
        Spinner spMidiChannel_Chord = findViewById(R.id.spinner_MIDI_channel_Chord );
        // 保存された設定値を表示する
        spMidiChannel_Chord.setSelection( intSendMidiChannel_Chord );
        // スピナー選択イベント処理
        spMidiChannel_Chord.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    // 選択されたとき
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                        // Setting値の保存
                        PreferencesSub.setIntPreference(
                                SettingBleActivity.this,
                                "SETTING_SEND_MIDI_CHANNEL_CHORD",
                                position );
                    }
                    // 選択されないとき
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        // 購入状態に応じて有効化
        spMidiChannel_Chord.setEnabled( blnInAppFreeUpgrade );

        // -------------- コード情報のNote Off 送信設定ボタンの処理 --------------
        final ToggleButton buttonSendNoteOff_Chord =
                findViewById(R.id.toggleButton_Send_Note_Off_Chord);
        // Chord Note Off defaults to false, unlike the keyboard setting.
        buttonSendNoteOff_Chord.setChecked(blnSendNoteOff_Chord);
        buttonSendNoteOff_Chord.setOnClickListener(new  View.OnClickListener() {
            public void onClick(View v) {
                // Note OFF送信有無の保存
                PreferencesSub.setBooleanPreference(
                        SettingBleActivity.this,
                        "SETTING_SEND_NOTE_OFF_CHORD",
                        buttonSendNoteOff_Chord.isChecked() );
            }
        });
        // 購入状態に応じて有効化
        buttonSendNoteOff_Chord.setEnabled( blnInAppFreeUpgrade );

        // -------------- バージョン表示 --------------
        String versionName = "";
        // If the lookup fails, versionName stays empty and the label shows only Ver.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0 );
            versionName = packageInfo.versionName;
        }
        catch ( PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView textView_version = findViewById(R.id.textView_version);
        textView_version.setTextColor(Color.BLACK);
        textView_version.setText("Ver." + versionName);
    }

    /**
     * Like the other bare lifecycle overrides here, this only delegates to the superclass.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onStart()
    {
        // Repeats the central button's connected-device scan so the label is right on first
        // display and after returning from other screens.
        super.onStart();
        BleMidiCentralManager bleMidiCentralManager = BleMidiCentralManager.getInstance();
        Set<MidiOutputDevice> midiOutputDevices = bleMidiCentralManager.getBleMidiOutputDevices();
        String strConnectedName = "";
        String strConnectedAddress = "";
        boolean blnConnected = false;

        for ( int i = 0; midiOutputDevices != null && i < midiOutputDevices.size(); i++ )
        {
            MidiOutputDevice midiOutputDevice = (MidiOutputDevice) midiOutputDevices.toArray()[i];
            if ( bleMidiCentralManager.isExistConnectedDevice(
                    midiOutputDevice.getDeviceName(),
                    midiOutputDevice.getDeviceAddress()))
            {
                blnConnected = true;
                strConnectedName = midiOutputDevice.getDeviceName();
                strConnectedAddress = midiOutputDevice.getDeviceAddress();
                break;
            }
        }

        // Only a connection changes the views. Otherwise the label and button keep their layout
        // text or whatever the central button handler last set. The status reads as the base text,
        // a new line, then the name with the address in brackets.
        if ( blnConnected )
        {
            String strInfo = getString(R.string.Setting_ble_00);	// Bluetooth状態表示
            strInfo += "\n" + strConnectedName + " (" + strConnectedAddress + ")";
            TextView textView_TeldaDexCentral = findViewById(R.id.textView_TeldaDexCentral);        // Bluetooth状態表示
            textView_TeldaDexCentral.setText( strInfo );

            Button buttonBleMidiCentral =
                    findViewById(R.id.button_TeldaDexCentral);
            buttonBleMidiCentral.setText(getString(R.string.ble_midi_connected));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Only a RESULT_OK answer to request code 5 is handled; other codes and cancelled results
        // change nothing.
        super.onActivityResult( requestCode, resultCode, data );

        Bundle extras = null;

        if ( resultCode == RESULT_OK
                && requestCode == 5 ) {

            // 戻り値の取出し
            extras = data.getExtras();

            // The extras carry Connected_Name and Connected_Address. Only when both are non-empty
            // does the button switch to connected and the device line get appended; otherwise just
            // the base status text is shown.
            if (extras != null) {
                String strConnectedName = extras.getString("Connected_Name");
                String strConnectedAddress = extras.getString("Connected_Address");

                String strInfo = getString(R.string.Setting_ble_00);    // Bluetooth状態表示
                if ( strConnectedName.length() > 0
                        && strConnectedAddress.length() > 0) {
                    Button buttonBleMidiCentral =
                            findViewById(R.id.button_TeldaDexCentral);
                    buttonBleMidiCentral.setText(getString(R.string.ble_midi_connected));

                    strInfo += "\n" + strConnectedName + " (" + strConnectedAddress + ")";
                }

                TextView textView_TeldaDexCentral =
                        findViewById(R.id.textView_TeldaDexCentral);        // Bluetooth状態表示
                textView_TeldaDexCentral.setText( strInfo );
            }
        }
    }

    /*
     * Bluetooth状態のチェック
     */
    private int checkBluetoothStatus()
    {
        // Returns 0 when Bluetooth is usable, -1 when the device has no adapter and -2 when the
        // adapter is switched off; the caller checks only whether the result is negative.
        int intReturn = 0;

        BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        // 未対応端末の場合
        if ( null == bluetoothAdapter ) {
            intReturn = -1;
        }
        // Bluetoothが無効になっている場合
        else if ( !bluetoothAdapter.isEnabled()) {
            intReturn = -2;
        }

        return intReturn;
    }
}
