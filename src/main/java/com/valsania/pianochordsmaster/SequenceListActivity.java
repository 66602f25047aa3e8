/*
 * Lists the chord sequences saved one per line in sequence_list.txt in the app's files directory,
 * and lets the user select, rename or delete them. setSequenceParam parses the file into mItems,
 * turning each sequence's sixteen chord fields into display names. A row tap opens a menu: Select
 * returns that row with RESULT_OK, while rename and delete rewrite the whole file and then reload
 * and redraw the list. m_iSelectedSeqRow comes from the caller, is highlighted in the list, shifts
 * on deletes and is returned by the back button. List positions match the file's non-empty lines,
 * which every reader here skips in the same way.
 */
package com.valsania.pianochordsmaster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class SequenceListActivity extends AppCompatActivity {

    private static final String TAG = "SequenceListActivity";

    // アダプタにセットするクラス
    private List<AdapterItem> mItems = new ArrayList<AdapterItem>();
    /**
     * Built in onCreate over mItems; rename and delete refill mItems in place and then call
     * notifyDataSetChanged on it.
     */
    private MyAdapter          mAdapter = null;

    // 対象行
    private int   m_iSelectedSeqRow = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sequence_list);

        // 対象行
        Intent intent = getIntent();
        // -1 means no row is highlighted.
        m_iSelectedSeqRow = intent.getIntExtra("SELECTED_SEQ_ROW", -1);

        // JAVA側：ボタンにリスナーを設定
        ImageButton button = findViewById(R.id.buttonBack);
        button.setOnClickListener(new View.OnClickListener() {
            // クリックされたときに呼び出されるメソッド
            public void onClick(View v) {
                Intent intent = new Intent();
                // Back reports RESULT_CANCELED but still returns the row, which deletes may have
                // shifted, so the caller can keep its own index in step.
                intent.putExtra("SEQUENCE_LIST_SELECTED_ROW", m_iSelectedSeqRow);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        // 表示情報参照
        // タイトル１
        TextView textView_title = findViewById(R.id.textView_title);
        textView_title.setText(R.string.sequence_list_view_title);
        textView_title.setTextSize(20);

        // シーケンスリスト読み込み
        setSequenceParam();

        // アダプタ
        mAdapter = new MyAdapter(SequenceListActivity.this, mItems);

        // JAVA側：ListViewのインスタンス生成
        ListView listView = findViewById(R.id.listView_sequence);
        // 1行が押されたときに呼び出されるリスナー
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                Log.v(TAG, "onItemClick:" + position + " " + id);

                // menu
                String[] menu;
                // The order of these entries fixes the which values checked below: 0 select, 1
                // rename, 2 delete.
                menu = new String[]{
                        getString(R.string.list_view_item_select),
                        getString(R.string.list_view_item_rename) + " ...",
                        getString(R.string.Alert_Action_Delete) + " ..."
                };

                // アラートダイアログ
                new AlertDialog.Builder(SequenceListActivity.this)
                        .setTitle(mItems.get(position).strDate)
                        .setItems(menu, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // Intentオブジェクトの取得
                                    Intent intent = new Intent();
                                    // The position is the index of the line in sequence_list.txt,
                                    // counting only non-empty lines.
                                    intent.putExtra("SEQUENCE_LIST_SELECTED_ROW", position);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else if (which == 1) { // Rename
                                    // リネームダイアログ
                                    callRename(position, mItems.get(position).title);
                                } else if (which == 2) {
                                    // アイテムの削除
                                    callDeleteItem(position);
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            }
        });
        // アダプタを登録
        listView.setAdapter(mAdapter);
    }

    // シーケンスリスト読み込み
    private void setSequenceParam() {

        // 対象ファイル
        mItems.clear();
        // The same path is used by renameTitle and deleteSequencerItem; if the file is absent the
        // list stays empty.
        String strOutFileName = getFilesDir().getPath() + "/sequence_list.txt";
        File file = new File(strOutFileName);
        if(file.exists()) {
            DataManager dataManager = DataManager.getInstance();

            try {
                // ファイル開く
                FileInputStream fis = new FileInputStream(file);
                InputStreamReader inStreamReader = new InputStreamReader(fis, "UTF-8");
                BufferedReader bufReader = new BufferedReader(inStreamReader);
                String line = null;

                // Picks the row of CommonParam.ARRAY_ROOT_NAME and ARRAY_ON_BASE_NAME used for
                // root and bass names; 0 when not set.
                int iSelect_accidental_value = PreferencesSub.getIntPreference(this, "SETTING_SELECT_ACCIDENTAL_VALUE", 0);

                while ((line = bufReader.readLine()) != null) {
                    // Blank lines are skipped here and in both rewriting methods, so indexes stay
                    // aligned across all three.
                    if (line.length() == 0) continue;
                    // A limit of -1 keeps trailing empty fields, so an empty name or last chord
                    // still occupies its slot.
                    String[] splited = line.split(",", -1);

                    // Field 0 is the date and field 1 the name; the sixteen chords are in fields 3
                    // to 18, and field 2 is not read here.
                    String strSeqDate = splited[0];
                    String strSeqName     = splited[1];
                    StringBuffer strbuf = new StringBuffer();

                    // The leading newline puts the chord block on its own line below the top of
                    // the row text.
                    strbuf.append("\n");
                    for (int i = 0; i < 16; i++) {
                        // Each chord field is space-separated: a root index, four type tokens and
                        // an optional bass index.
                        String strChord = splited[i + 3];
                        String[] splitedChord = strChord.split(" ", -1);

                        String aryChord[] = new String[]{"", "", "", ""};
                        // Typeの抽出
                        aryChord[0] = splitedChord[1];
                        aryChord[1] = splitedChord[2];
                        aryChord[2] = splitedChord[3];
                        aryChord[3] = splitedChord[4];

                        // コードインデックス取り出し(key)
                        int iChordIndex = dataManager.getChordIndexFromChordStrings(aryChord);
                        strbuf.append(CommonParam.ARRAY_ROOT_NAME[iSelect_accidental_value][Integer.parseInt(splitedChord[0])] + dataManager._arChordName.get(iChordIndex));
                        // on base note
                        if ( (splitedChord.length > 5) && (Integer.parseInt(splitedChord[5]) > 0) ) {
                            strbuf.append("/"+CommonParam.ARRAY_ON_BASE_NAME[iSelect_accidental_value][Integer.parseInt(splitedChord[5])]);
                        }
                        strbuf.append("  ");
                        // 4コードごとに改行
                        if (i % 4 == 3) {strbuf.append("\n");}
                    }
                    // The constructor takes the date, then the name, then the chord text, which
                    // differs from the field order in AdapterItem.
                    AdapterItem item = new AdapterItem(strSeqDate, strSeqName, strbuf.toString());
                    mItems.add(item);
                }
                // 閉じる
                bufReader.close();
                inStreamReader.close();
                fis.close();
            } catch (IOException e) {
                // A read failure is only printed; the items parsed before the failure stay in the
                // list.
                e.printStackTrace();
            }
        }
    }
    //================================
    //  リネームダイアログ
    //================================
    private void callRename(final int position, String title) {

        // Prefilled with the current name so the user edits it rather than retyping it.
        final EditText editText = new EditText(this);
        editText.setText(title);


        // アラートダイアログを生成
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.list_view_item_rename))
                .setMessage(getString(R.string.Alert_Message_rename))
                .setView(editText)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A comma would split the name across fields of the comma-separated line,
                        // so such names are refused with a dialog; newlines are removed because
                        // each sequence must stay on one line.
                        String strName = editText.getText().toString();
                        // configファイルのデリミタを避ける
                        if(strName.contains(",")){
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SequenceListActivity.this);
                            // アラートダイアログのタイトルを設定します
                            alertDialogBuilder.setTitle(getString(R.string.list_view_item_rename));
                            // アラートダイアログのメッセージを設定します
                            alertDialogBuilder.setMessage(getString(R.string.Alert_Message_rename));
                            // アラートダイアログの肯定ボタンがクリックされた時に呼び出されるコールバックリスナーを登録します
                            alertDialogBuilder.setPositiveButton("OK", null);
                            alertDialogBuilder.show();
                        } else {
                            // 改行を避ける
                            // リネーム
                            renameTitle(position,strName.replace("\n", ""));
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }
    //================================
    //  リネーム
    //================================
    private void renameTitle(final int position, String newName) {

        // List<String>でデータを読み込む
        List<String> items = new ArrayList<String>();
        // The file is read fresh rather than rebuilt from mItems, because mItems holds only
        // display text and not the raw chord fields.
        String strOutFileName = getFilesDir().getPath() + "/sequence_list.txt";
        File file = new File(strOutFileName);
        if(file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                InputStreamReader inStreamReader = new InputStreamReader(fis, "UTF-8");
                BufferedReader bufReader = new BufferedReader(inStreamReader);
                String line = null;
                while ((line = bufReader.readLine()) != null) {
                    if (line.length() > 0) {
                        items.add(line);
                    }
                }
                // 閉じる
                bufReader.close();
                inStreamReader.close();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // リネーム(対象行)
        String[] splited = items.get(position).split(",", -1);
        // Rebuilds the line as date, new name, then an empty field 2, then the sixteen chord
        // fields copied unchanged.
        StringBuffer strbuf = new StringBuffer();
        strbuf.append(splited[0]);
        strbuf.append(",");
        strbuf.append(newName); // 新しい名前
        strbuf.append(",");
        // The comma is written before each chord, so the chords land again in fields 3 to 18.
        for (int i = 0; i < 16; i++) {
            strbuf.append(",");
            strbuf.append(splited[i+3]);
        }

        try {
            // ファイルを書く
            // FileOutputStreamのコンストラクタの第2引数にtrueを設定すると追記モードになる
            FileOutputStream fos = new FileOutputStream(file, false);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
            // 行更新
            items.set(position, strbuf.toString());
            // リストをBufferに移す
            StringBuffer strbuf2 = new StringBuffer();
            // Every line is written back with a newline, so the file keeps one sequence per line
            // with blank lines dropped.
            for (int i = 0; i < items.size(); i++) {
                strbuf2.append(items.get(i));
                strbuf2.append("\n");
            }
            // ファイル書き込み
            bufferedWriter.write(strbuf2.toString());
            bufferedWriter.flush();
            // 閉じる
            bufferedWriter.close();
            outputStreamWriter.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 読み直し
        setSequenceParam();
        // リストの表示
        mAdapter.notifyDataSetChanged();
    }
    //================================
    //  アイテムの削除
    //================================
    private void callDeleteItem(final int position) {
        // アラートダイアログを生成
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Alert_Action_Delete))
                .setMessage(getString(R.string.Alert_Message_Delete))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The file is rewritten first; the highlighted row is then shifted, and
                        // the list is reloaded from the file.
                        deleteSequencerItem(position);
                        adjustSelectedSeqRowForDelete(position);
                        // 読み直し
                        setSequenceParam();
                        // リストの表示
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }
    //================================
    //  削除
    //================================
    private void deleteSequencerItem(final int position) {

        // sequence_listファイル
        String strOutFileName = getFilesDir().getPath() + "/sequence_list.txt";
        // Same file and same blank-line rule as setSequenceParam, so the position passed in refers
        // to the same line.
        File file = new File(strOutFileName);

        // List<String>でデータを読み込む
        List<String> items = new ArrayList<String>();
        if(file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                InputStreamReader inStreamReader = new InputStreamReader(fis, "UTF-8");
                BufferedReader bufReader = new BufferedReader(inStreamReader);
                String line = null;
                while ((line = bufReader.readLine()) != null) {
                    if (line.length() > 0) {
                        items.add(line);
                    }
                }
                // 閉じる
                bufReader.close();
                inStreamReader.close();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // ファイルを書く
            FileOutputStream fos = new FileOutputStream(file, false);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
            // リストをBufferに移す
            StringBuffer strbuf2 = new StringBuffer();
            for (int i = 0; i < items.size(); i++) {
                // The chosen line is left out and all other lines are written back in order.
                if(i != position) {
                    strbuf2.append(items.get(i));
                    strbuf2.append("\n");
                }
            }
            // ファイル書き込み
            bufferedWriter.write(strbuf2.toString());
            bufferedWriter.flush();
            // 閉じる
            bufferedWriter.close();
            outputStreamWriter.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //================================
    //  シーケンサーの対象行調整: 上詰め
    //================================
    private void adjustSelectedSeqRowForDelete(final int position) {
        // Rows below a deleted row move up one. For example, with row 3 selected, deleting row 1
        // or row 3 gives 2, deleting row 5 leaves 3, and deleting row 0 while row 0 is selected
        // gives -1.
        if (position < m_iSelectedSeqRow) {
            if (m_iSelectedSeqRow > 0) {
                m_iSelectedSeqRow--;
            }
        } else if (position == m_iSelectedSeqRow) {
            if (m_iSelectedSeqRow > 0) {
                m_iSelectedSeqRow--;
            } else {
                m_iSelectedSeqRow = -1;
            }
        }
    }
    // アダプタ
    private class MyAdapter extends ArrayAdapter<AdapterItem> {

        private Context mContext;

        // コンストラクタ
        public MyAdapter(Context context, List<AdapterItem> objects) {
            // The resource id is -1 because getView inflates list_item itself.
            super(context, -1, objects);
            mContext = context;
        }
        // ListViewに表示されるViewを構成するメソッド
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // list_item.xmlをレイアウトファイルとして扱う
                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item, parent, false);
            }

            // 選択行の背景色
            if (position == m_iSelectedSeqRow) {
                // The selected row gets an opaque blue background, and every other row is set to
                // transparent so recycled views lose the highlight.
                convertView.setBackgroundColor(Color.argb(255, 0, 128, 255));
            } else {
                convertView.setBackgroundColor(Color.argb(0, 255, 255, 255));
            }

            AdapterItem item = getItem(position);

            // 行1:  Chords
            TextView textView_title = convertView.findViewById(R.id.textView_title);
            textView_title.setText(item.chordset);
            textView_title.setTextSize(16);

            // 行2:  Name
            String strNoTitle = getString(R.string.list_view_item_no_title);
            // An empty saved name is shown as the localized no-title text.
            String strSeqName = (item.title.length() > 0) ? item.title : strNoTitle;
            // 行3:  登録日付
            String strSeqDate = item.strDate;
            TextView textView_detail = convertView.findViewById(R.id.textView_detail);
            // The name and date share the detail view, separated by a blank line.
            textView_detail.setText(strSeqName + "\n\n" + strSeqDate);
            textView_detail.setTextSize(18);

            return convertView;
        }
    }
    // アダプタにセットするクラス
    private class AdapterItem {
        String chordset;
        String title;
        String strDate;

        public AdapterItem(String strDate, String title, String chordset) {
            this.strDate = strDate;
            this.title = title;
            this.chordset = chordset;
        }
    }
}
