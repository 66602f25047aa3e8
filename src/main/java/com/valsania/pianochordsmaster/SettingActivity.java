/*
 * Builds the general settings screen. onCreate reads six saved integers through PreferencesSub and
 * shows them in radio groups, two volume seek bars and a spinner. Each control gets a listener
 * that writes every change straight back under the same key, so there is no separate save step.
 * Other buttons only launch screens: a help page in WebViewActivity, purchases, the sound picker,
 * and view intents for support and other-app pages. Each time the screen becomes visible, onStart
 * re-reads the two selected sounds and writes their names onto the sound buttons.
 */
package com.valsania.pianochordsmaster;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * 共通設定画面
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * Each saved value seeds its widget before that widget's listener is attached, so restoring
     * the display does not write the preference again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // -------------- 設定値の取得 --------------
        int intSetChordTypeValue   = PreferencesSub.getIntPreference( this, "SETTING_SET_CHORD_TYPE", 0 );
        // Both volumes default to 100, the seek bars' maximum, so a fresh install starts at the
        // top of the scale; the chord key defaults to spinner position 1.
        int intKeyVolumeValue      = PreferencesSub.getIntPreference( this, "SETTING_KEY_VOLUME", 100 );
        int intChordVolumeValue    = PreferencesSub.getIntPreference( this, "SETTING_CHORD_VOLUME", 100 );
        int intSelectedChordKey    = PreferencesSub.getIntPreference( this, "SETTING_SELECTED_CHORD_KEY", 1 );
        // Mark and accidental types default to 0, the first button of their group. Like the chord
        // type, they index two-entry id arrays below, so a stored value outside 0..1 would throw.
        int intSelectedMarkType    = PreferencesSub.getIntPreference( this, "SETTING_SELECT_MARK_TYPE_VALUE", 0 );
        int intSelectedAccType     = PreferencesSub.getIntPreference( this, "SETTING_SELECT_ACCIDENTAL_VALUE", 0 );

        // -------------- レイアウト情報の取得 --------------
        // タイトルバーの戻るボタン
        ImageButton buttonBack = findViewById(R.id.buttonBack);
        // タイトルバーの戻るボタンの処理
        buttonBack.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // An empty intent is returned with RESULT_OK, so the caller learns only that the
                // screen closed normally.
                Intent intent = new Intent();
                // 結果の設定とアクティビティーの終了
                setResult( RESULT_OK, intent );
                finish();
            }
        });

        TextView textView = findViewById(R.id.textView_title);  // タイトル TextView
        textView.setText( R.string.Setting_Title );
        textView.setTextSize( 20.0f );         // 文字の大きさ

        // -------------- 使い方画面ボタンの処理 --------------
        Button buttonUsageInfo = findViewById(R.id.buttonUsage);
        buttonUsageInfo.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // Webビュー用のパラメータ設定
                String strWebViewUrl = "https://www.pianoapp.example/app/PianoChord/info_Android/index_"; // URL
                // The page name depends on the Language string resource, so each translation opens
                // its own page; a Language value of en gives a name ending in index_en.html.
                strWebViewUrl += getString(R.string.Language);
                strWebViewUrl += ".html";

                Intent intent = new Intent();
                // The target is named by a string built from the package name, so renaming or
                // moving WebViewActivity is not caught at compile time and fails only when the
                // button is tapped.
                intent.setClassName(getPackageName(), getPackageName() + ".WebViewActivity");
                intent.putExtra( "WEBVIEWER_URL", strWebViewUrl );
                intent.putExtra( "WEBVIEWER_TITLE", getString(R.string.Setting_00_00) );
                // Request code 2 has no branch in onActivityResult; nothing is read back from the
                // help page.
                startActivityForResult( intent, 2 );
            }
        });

        // -------------- アプリ内購入選択画面ボタンの処理 --------------
        final Button buttonInAppBilling = findViewById(R.id.buttonInAppBilling);
        buttonInAppBilling.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName( getPackageName(), getPackageName() + ".ProductListActivity");
                // Request code 3 is passed only to the superclass in onActivityResult, so purchase
                // results are not handled on this screen.
                startActivityForResult( intent, 3 );
            }
        });

        // -------------- コードの指定方法選択ラジオボタンの処理 --------------
        final int[] iIdRadioButton_SetChordType =
                {R.id.radioButton_SetChordType_00,
                        R.id.radioButton_SetChordType_01 };
        RadioGroup radioGroup_SetChordType = findViewById(R.id.radioGroup_SetChordType);

        // The saved index picks the button id to check; check runs before the listener is
        // attached, so restoring the state saves nothing.
        radioGroup_SetChordType.check(iIdRadioButton_SetChordType[intSetChordTypeValue]);
        radioGroup_SetChordType.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked view id back to its array position and stores that position, so
                // the preference holds 0 or 1, never a view id; an id not in the array stores
                // nothing.
                for ( int i= 0; i < iIdRadioButton_SetChordType.length; i++ )
                {
                    if ( checkedId == iIdRadioButton_SetChordType[i] )
                    {
                        PreferencesSub.setIntPreference( SettingActivity.this, "SETTING_SET_CHORD_TYPE", i );
                        break;
                    }
                }
            }
        });

        // -------------- Chord Sound 選択ボタンの処理 --------------
        final int iButtonIdSelectSound[] = {	// ボタンID
                R.id.button_SelectSound_00,
                R.id.button_SelectSound_01,
        };
        // One button per sound slot; the loop index becomes the slot number handed to the sound
        // picker.
        Button[] buttonSelectSound = new Button[iButtonIdSelectSound.length];

        for ( int i = 0; i < buttonSelectSound.length; i++ )
        {
            // Copied into a final local so each anonymous listener keeps its own slot number
            // rather than sharing the loop variable.
            final int iSelectSoundType = i;

            buttonSelectSound[i] = findViewById(iButtonIdSelectSound[i]);
            buttonSelectSound[i].setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClassName( getPackageName(), getPackageName() + ".SelectSoundActivity" );
                    // SELECTED_SOUND_TYPE tells the picker which slot, 0 or 1, is being edited.
                    // The chosen name is shown by onStart after the picker closes, not through
                    // onActivityResult.
                    intent.putExtra( "SELECTED_SOUND_TYPE", iSelectSoundType );
                    startActivityForResult( intent, 8 );
                }
            });
        }

        // -------------- サポート ボタンの処理 --------------
        final int iButtonIdSupport[] = {	// ボタンID
                R.id.buttonSupport_00,
                R.id.buttonSupport_01,
                R.id.buttonSupport_02,
                R.id.buttonSupport_03,
        };
        // ボタンに設定するURL
        final String[] strSupportUrls = new String[]{ getString(R.string.url_valsania_support),	// サポート・Q&A
                "https://www.facebook.com/pianoapp",	// Facebookページ
                "https://twitter.com/pianoapp_dev",	// Twitterページ
                "https://play.google.com/store/apps/details?id=com.valsania.pianochordsmaster" };	// このアプリのストアページ
        // The i-th button opens the i-th URL, so the id and URL arrays must keep the same length
        // and order.
        Button[] buttonSupport = new Button[iButtonIdSupport.length];

        for ( int i = 0; i < buttonSupport.length; i++ )
        {
            final int iIndex = i;

            buttonSupport[i] = findViewById(iButtonIdSupport[i]);
            buttonSupport[i].setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    // ACTION_VIEW lets the system choose an app for the URL. If none can handle
                    // it, startActivity throws, and the exception is only printed, so the tap has
                    // no visible effect.
                    try {
                        Intent intent = new Intent();
                        intent.setAction( Intent.ACTION_VIEW );
                        intent.setData( Uri.parse( strSupportUrls[iIndex] ));
                        startActivity( intent );
                    }
                    catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // -------------- 他のアプリ ボタンの処理 --------------
        final int iButtonIdOtherApp[] = {	// ボタンID
                R.id.buttonOtherApp_00,
                R.id.buttonOtherApp_01,
                R.id.buttonOtherApp_02,
        };
        // ボタンに設定するURL
        final String[] strOtherAppUrls = new String[]{
                "https://play.google.com/store/apps/details?id=com.valsania.chordspad",
                "https://play.google.com/store/apps/details?id=com.valsania.voicerecorder",
                "https://play.google.com/store/apps/details?id=com.valsania.numusic",
        };
        // Same pattern as the support buttons: three button ids and three store URLs, paired by
        // index.
        Button[] buttonOtherApp = new Button[iButtonIdOtherApp.length];

        for ( int i = 0; i < buttonOtherApp.length; i++ )
        {
            final int iIndex = i;

            buttonOtherApp[i] = findViewById(iButtonIdOtherApp[i]);
            buttonOtherApp[i].setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction( Intent.ACTION_VIEW );
                        intent.setData( Uri.parse( strOtherAppUrls[iIndex] ));
                        startActivity( intent );
                    }
                    catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // -------------- Volume Control SeekBar， Volume number TextView の処理 --------------
        final int[] intTextViewVolumeIDs =
        {
                R.id.textViewVolume_00,
                R.id.textViewVolume_01,
        };
        // The two labels sit in a final array so the anonymous seek bar listeners below can update
        // them.
        final TextView[] textViewVolume = new TextView[intTextViewVolumeIDs.length];

        for ( int i = 0; i < intTextViewVolumeIDs.length; i++ )
        {
            // TextView
            textViewVolume[i] = findViewById(intTextViewVolumeIDs[i]);
        }

        final SeekBar[] seekBarVolume = new SeekBar[2];
        seekBarVolume[0] = findViewById(R.id.seekBarVolume_00);
        // SRC_IN keeps the thumb's shape and replaces its colour with red.
        seekBarVolume[0].getThumb().setColorFilter(Color.RED  , PorterDuff.Mode.SRC_IN);
        seekBarVolume[0].setMax(100);
        // Progress is set before the listener exists, so nothing is saved here and the label has
        // to be filled in separately further down.
        seekBarVolume[0].setProgress( intKeyVolumeValue );  	// 鍵盤音量の設定値を表示する
        seekBarVolume[0].setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // The label shows progress plus 27 while the raw progress is saved, so 0 shows as
                // 27 and 100 as 127. Every change is saved at once, including each step of a drag.
                textViewVolume[0].setText(String.valueOf(progress+ 27));	// 音量値を表示する
                // 鍵盤音量の設定値を保存する
                PreferencesSub.setIntPreference( SettingActivity.this, "SETTING_KEY_VOLUME", progress );
            }
        });
        // Needed because setProgress ran before the listener was attached; a stored value of 100
        // shows 127 here.
        textViewVolume[0].setText( String.valueOf( intKeyVolumeValue +27) );

        seekBarVolume[1] = findViewById(R.id.seekBarVolume_01);
        seekBarVolume[1].getThumb().setColorFilter(Color.RED  , PorterDuff.Mode.SRC_IN);
        seekBarVolume[1].setMax(100);
        // The chord volume works like the key volume: same 0..100 range and +27 display offset,
        // saved under SETTING_CHORD_VOLUME.
        seekBarVolume[1].setProgress( intChordVolumeValue);  // コードファンクション音量の設定値を表示する
        seekBarVolume[1].setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textViewVolume[1].setText(String.valueOf(progress+ 27));	// 音量値を表示する
                // コードファンクション音量の設定値を保存する
                PreferencesSub.setIntPreference( SettingActivity.this, "SETTING_CHORD_VOLUME", progress );
            }
        });
        // Initial chord volume label, filled in here for the same reason as the key volume label.
        textViewVolume[1].setText( String.valueOf( intChordVolumeValue +27) );


        // -------------- 音名スピナーの処理 --------------
        Spinner spBaseKey = findViewById(R.id.spinner_base_note );
        // 保存された設定値を表示する
        spBaseKey.setSelection(intSelectedChordKey);
        // スピナー選択イベント処理
        spBaseKey.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    // 選択されたとき
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                        // Setting値の保存
                        PreferencesSub.setIntPreference( SettingActivity.this, "SETTING_SELECTED_CHORD_KEY", position );
                    }
                    // 選択されないとき
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // -------------- 記号表記選択ラジオボタンの処理 --------------
        final int[] iIdRadioButton_MarkType =
                {R.id.radioButton_00_00,
                        R.id.radioButton_00_01};
        RadioGroup radioGroup_MarkType = findViewById(R.id.radioGroup_00);

        // Same index-to-id scheme as the chord type group, saved as 0 or 1 under
        // SETTING_SELECT_MARK_TYPE_VALUE.
        radioGroup_MarkType.check( iIdRadioButton_MarkType[intSelectedMarkType]);
        radioGroup_MarkType.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for ( int i= 0; i < iIdRadioButton_MarkType.length; i++ )
                {
                    if ( checkedId == iIdRadioButton_MarkType[i] )
                    {
                        PreferencesSub.setIntPreference( SettingActivity.this, "SETTING_SELECT_MARK_TYPE_VALUE", i );
                        break;
                    }
                }
            }
        });

        // -------------- 派生音選択ラジオボタンの処理 --------------
        final int[] iIdRadioButton_Accidental =
                {R.id.radioButton_01_00,
                        R.id.radioButton_01_01};
        RadioGroup radioGroup_Accidental = findViewById(R.id.radioGroup_01);

        // The accidental choice follows the same scheme and is saved under
        // SETTING_SELECT_ACCIDENTAL_VALUE.
        radioGroup_Accidental.check( iIdRadioButton_Accidental[intSelectedAccType]);
        radioGroup_Accidental.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for ( int i= 0; i < iIdRadioButton_Accidental.length; i++ )
                {
                    if ( checkedId == iIdRadioButton_Accidental[i] )
                    {
                        PreferencesSub.setIntPreference( SettingActivity.this, "SETTING_SELECT_ACCIDENTAL_VALUE", i );
                        break;
                    }
                }
            }
        });

        // -------------- バージョン表示 --------------
        String versionName = "";
        // If the package lookup fails, the empty default stays and the label reads only Ver.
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
     * Like onResume, onPause, onStop and onDestroy, this only delegates to the superclass; the
     * screen's state lives in preferences and widgets.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onStart()
    {
        // Runs on first display and again on every return from another screen, so the sound names
        // are refreshed after the picker closes.
        super.onStart();
        // -------------- Chord Sound 選択の表示 --------------
        final int iButtonSoundIDs[] = {	// ボタンID
                R.id.button_SelectSound_00,
                R.id.button_SelectSound_01,
        };
        // 選択したサウンドボタンに表示するView
        Button[] buttonSelectSound = new Button[ iButtonSoundIDs.length ];
        final String[] strPrefName = {
                "SETTING_SELECTED_SOUND_0",
                "SETTING_SELECTED_SOUND_1",
        };
        int[] iSelectedSound = new int[ buttonSelectSound.length ];

        // 選択されたサウンド名をボタンに表示する
        for ( int i = 0; i < buttonSelectSound.length; i++ )
        {
            // Setting情報からサウンドを取得
            iSelectedSound[i] = PreferencesSub.getIntPreference( SettingActivity.this, strPrefName[i], 0 );

            // サウンド名の表示
            int iNumID    = CommonParam.Sound_GM_Number[ iSelectedSound[i]];
            // The stored value indexes CommonParam.Sound_GM_Number, so it must lie within that
            // array. The number is zero-padded to three digits, so 5 becomes
            // Sampler_Sound_Name_GM_005. The fixed locale keeps plain digits whatever the device
            // language.
            String strID     = String.format( Locale.JAPAN, "%03d", iNumID );
            strID     = "Sampler_Sound_Name_GM_" + strID;
            // The string resource is looked up by name at run time. getIdentifier returns 0 when
            // no such resource exists, and getString then throws, so every number in
            // Sound_GM_Number needs a matching string.
            int rId_Sound = getResources().getIdentifier( strID, "string", getPackageName() );
            String strSoundName = getString( rId_Sound );

            // サウンド選択ボタンに選択したサウンド名を表示する
            buttonSelectSound[i] = findViewById(iButtonSoundIDs[i]);
            // This is the same button that onCreate wired to open the picker for this slot.
            buttonSelectSound[i].setText( strSoundName );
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

    /**
     * Results for request codes 2, 3 and 8 arrive here but are passed only to the superclass.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
    }
}
