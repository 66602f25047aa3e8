/*
 * Shows a list of instrument sounds and stores the row the user picks as the sound for one sound
 * type. The type number comes from the launching intent and forms part of the preference key.
 * onCreate fills mItems from CommonParam.Sound_GM_Number and attaches MyAdapter to the list. A row
 * click checks whether that sound is unlocked, saves it if so, and then plays a short chord
 * preview on the chord channel. The adapter reads the same preference and purchase flag again for
 * each row, so notifyDataSetChanged is enough to move the checkmark and lock icons.
 */
package com.valsania.pianochordsmaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectSoundActivity extends AppCompatActivity {

    private static final String TAG = "SelectSoundActivity";

    // アダプタにセットするクラス
    private List<AdapterItem> mItems = new ArrayList<AdapterItem>();
    /**
     * Created in onCreate over mItems; the row-click listener calls notifyDataSetChanged on it
     * after saving a new selection.
     */
    MyAdapter mMyAdapter;

    /**
     * Appended to "SETTING_SELECTED_SOUND_" so each sound type keeps its own saved row; it stays 0
     * when the intent has no extras.
     */
    private int m_iSelectSoundType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_sound);

        // Intentオブジェクトの取得
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Bundle.getInt yields 0 when the key is absent, so a missing type falls back to type
            // 0.
            m_iSelectSoundType = extras.getInt("SELECTED_SOUND_TYPE");
        }

        // JAVA側：ボタンにリスナーを設定
        ImageButton button = findViewById(R.id.buttonBack);
        button.setOnClickListener(new View.OnClickListener() {
            // クリックされたときに呼び出されるメソッド
            public void onClick(View v) {
                Intent intent = new Intent();
                // The result carries no extras; the caller gets the choice only through the stored
                // preference.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // 表示情報参照
        // タイトル１
        TextView textView_title = findViewById(R.id.textView_title);
        textView_title.setText(R.string.Setting_02_00);
        textView_title.setTextSize(20);

        // プリセットパラメータ
        setPresetParam();

        // アダプタ
        mMyAdapter = new MyAdapter(SelectSoundActivity.this, mItems);


        // JAVA側：ListViewのインスタンス生成
        ListView listView = findViewById(R.id.listView);
        // 1行が押されたときに呼び出されるリスナー
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                boolean bEnablePurchased  = false;
                // A sound is usable when the stored boolean for PRODUCT_ID_NAME[1] is true, or
                // when its own Sound_Need_Purchase entry is 0; the adapter applies the same test
                // to draw the lock icon.
                if ( (com.valsania.pianochordsmaster.PreferencesSub.getBooleanPreference(SelectSoundActivity.this, SelectSoundActivity.this.getPackageName() + "." + CommonParam.PRODUCT_ID_NAME[1],false) == true) ||
                        CommonParam.Sound_Need_Purchase[position] == 0) {
                    bEnablePurchased = true;
                }
                if (bEnablePurchased) {
                    // ユーザ定義 Preferencesに保存
                    PreferencesSub.setIntPreference(SelectSoundActivity.this, "SETTING_SELECTED_SOUND_"+m_iSelectSoundType, position);
                    // リストの表示
                    mMyAdapter.notifyDataSetChanged();
                } else {
                    // 未購入の音色：案内ダイアログ
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SelectSoundActivity.this);
                    // アラートダイアログのタイトルを設定します
                    alertDialogBuilder.setTitle(getString(R.string.SelectSound_Dialog_Title));
                    // アラートダイアログのメッセージを設定します
                    alertDialogBuilder.setMessage(getString(R.string.SelectSound_Dialog_SubTitle));
                    // アラートダイアログの肯定ボタンがクリックされた時に呼び出されるコールバックリスナーを登録します
                    alertDialogBuilder.setPositiveButton("OK", null);
                    // Execution continues after the dialog, so a locked sound is still previewed
                    // but never saved.
                    alertDialogBuilder.show();
                }
                // Sound
                MyNativeLibJNI  nativeLib = MyNativeLibJNI.getInstance();
                // 初期化
                if (nativeLib.getIsInitedFluidSynth() == false) {
                    // Without an initialized synth there is nothing to preview, so the click ends
                    // here after the preference work is done.
                    return;
                }
                // 音色変更
                nativeLib.setProgramChange(MyNativeLibJNI.CHANNEL_CHORD,  position);
                // 発音
                noteOnChord(MyNativeLibJNI.CHANNEL_CHORD);
            }
        });
        // アダプタを登録
        listView.setAdapter(mMyAdapter);
    }

    // 発音
    public void noteOnChord(int channel) {
        MyNativeLibJNI  nativeLib = MyNativeLibJNI.getInstance();
        // 消音
        nativeLib.noteOffAll(channel);
        // Cメジャーコード
        int[] iNoteOnNo = {0,4,7};
        for (int j = 0; j < iNoteOnNo.length; j++) {
            // Offsets 0, 4 and 7 plus 48 give notes 48, 52 and 55, a root with its major third and
            // fifth, each at velocity 120.
            nativeLib.noteOn(channel, (iNoteOnNo[j]+48), 120);
        }
    }

    // プリセットパラメータ
    private void setPresetParam()
    {
        for (int i = 0; i < CommonParam.Sound_GM_Number.length; i++) {
            // The GM number is zero-padded to three digits, so number 5 gives the resource name
            // "Sampler_Sound_Name_GM_005"; every listed number needs a matching string resource.
            String strResourceName = "Sampler_Sound_Name_GM_" + String.format(Locale.JAPAN, "%03d", CommonParam.Sound_GM_Number[i]);
            String strSoundName = getString(getResources().getIdentifier(strResourceName, "string", getPackageName()));
            // Holds the GM number and the row index separated by a space, for example "5 0".
            String strDetail = ""+CommonParam.Sound_GM_Number[i]+" "+String.valueOf(i);

            mItems.add(new AdapterItem(strSoundName, strDetail));
        }
    }
    protected void onRestart() {
        super.onRestart();
    }
    protected void onStart() {
        super.onStart();
    }
    protected void onResume() {
        super.onResume();
    }
    protected void onPause() {
        super.onPause();
    }
    protected void onStop() {
        super.onStop();
        // 発音OFF
        MyNativeLibJNI  nativeLib = MyNativeLibJNI.getInstance();
        // Stops any preview still sounding when the screen leaves view.
        nativeLib.noteOffAll(MyNativeLibJNI.CHANNEL_CHORD);
    }
    protected void onDestroy() {
        super.onDestroy();
    }

    // アダプタ
    private class MyAdapter extends ArrayAdapter<AdapterItem> {

        private Context mContext;

        // コンストラクタ
        public MyAdapter(Context context, List<AdapterItem> objects) {
            // The resource id is -1 because getView inflates list_item_sound itself instead of
            // using ArrayAdapter's default view.
            super(context, -1, objects);
            mContext = context;
        }
        // ListViewに表示されるViewを構成するメソッド
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows reuse their inflated view; every field below is reset each time, so
            // stale lock or check state cannot carry over.
            if (convertView == null) {
                // list_item_sound.xmlをレイアウトファイルとして扱う
                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_sound, parent, false);
            }

            AdapterItem item = getItem(position);

            boolean bEnablePurchased  = false;
            if ( (com.valsania.pianochordsmaster.PreferencesSub.getBooleanPreference(SelectSoundActivity.this, SelectSoundActivity.this.getPackageName() + "." + CommonParam.PRODUCT_ID_NAME[1],false) == true) || CommonParam.Sound_Need_Purchase[position] == 0) {
                bEnablePurchased = true;
            }

            // ロックマーク
            ImageView imageView_sound_lock = convertView.findViewById(R.id.imageView_sound_lock);
            if (bEnablePurchased) {
                // lock非表示
                imageView_sound_lock.setVisibility(View.GONE);
            } else {
                // lock表示
                imageView_sound_lock.setVisibility(View.VISIBLE);
            }

            // Title
            TextView textView = convertView.findViewById(R.id.textView_title);
            textView.setText(item.title);

            // チェックマーク
            int iSelectedSoundIndex = PreferencesSub.getIntPreference(SelectSoundActivity.this, "SETTING_SELECTED_SOUND_"+m_iSelectSoundType, 0);
            ImageView imageView_list_check = convertView.findViewById(R.id.imageView_list_check);
            // Only the saved row gets list_check; every other row is set to list_none so recycled
            // views drop their old mark.
            if (position == iSelectedSoundIndex) {
                // チェックマーク
                imageView_list_check.setImageResource(R.drawable.list_check);
            } else {
                // チェックマーク
                imageView_list_check.setImageResource(R.drawable.list_none);
            }
            return convertView;
        }
    }

    // アダプタにセットするクラス
    private class AdapterItem {
        String title;
        String detail;

        public AdapterItem(String title, String detail) {
            this.title = title;
            this.detail = detail;
        }
    }
}
