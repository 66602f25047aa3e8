/*
 * Shows a list of stored chord progressions transposed to a chosen key. When OK is pressed, it
 * sends the chords of the selected row to a listener, one button slot at a time. setInitControl
 * inflates the layout, builds the adapter and wires the row and button handlers, so it must run
 * before setChordProgressData. setChordProgressData fills mItems and remembers the starting slot
 * and key. Both the list text and the chords sent out come from getTransposeChordProgressSet,
 * which rebuilds the transposed data from the DataManager singleton on every call, and the
 * selection held in m_iSelectedRow is shared by the click handler, the adapter's highlighting and
 * the OK button.
 */
package com.valsania.pianochordsmaster;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ChordProgressView extends LinearLayout {

    /**
     * Callbacks to the host: setSelectedChordInfo receives one chord per target slot, and
     * hiddenChordProgressView is called when OK succeeds or Cancel is pressed, in this class
     * always with null.
     */
    public interface ChordProgressViewListener {
        void setSelectedChordInfo(List<Integer> chordInfo, int iTargetIndex);
        void hiddenChordProgressView(List<Integer> chordInfo);
    }

    private ChordProgressViewListener  mChordProgressViewListener = null;
    private Context m_context = null;
    /**
     * The same list object is handed to MyAdapter, so clearing and refilling it here changes what
     * the list shows once notifyDataSetChanged is called.
     */
    private List<AdapterItem> mItems = new ArrayList<>();
    private MyAdapter mAdapter = null;

    private int m_iButtonSelectChordIndex_0 = 0;                                // コード登録したいボタン位置０以降
    /**
     * Key offset last passed to setChordProgressData; OK transposes with it again so the chords
     * sent out match the row as it was displayed.
     */
    private int m_iRootIndex_Progress = 0;

    /**
     * -1 means no row is chosen, and OK refuses to proceed while it is -1.
     */
    private int m_iSelectedRow = -1;                                            // 選択した行  0以降

    /**
     * Must be set before either button is pressed, because the button handler calls the listener
     * without a null check.
     */
    public void setListener(ChordProgressViewListener  listener) { mChordProgressViewListener = listener; }

    public ChordProgressView(Context context) {
        super(context);
        m_context = context;
        init(null, 0);
    }

    public ChordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        init(attrs, 0);
    }

    public ChordProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_context = context;
        init(attrs, defStyle);
    }

    /*
     * コンポーネント初期化
     */
    private void init(AttributeSet attrs, int defStyle) {
    }

    /**
     * Inflates the progression layout into this view and sets up the list and its two buttons;
     * strChordInfo is not read. Call it once before setChordProgressData, which needs the mAdapter
     * created here.
     */
    public void setInitControl(String strChordInfo) {

        View.inflate(m_context, R.layout.layout_chord_progress, this);

        DataManager dm = DataManager.getInstance();

        int iProgressTitleCount = dm._arChordProgressTitle.size();

        // コード進行データの解析
        for (int i = 0; i < iProgressTitleCount; i++) {

            ArrayList<String> arChord = dm._arChordProgressSet.get(i);

            // Each progression is a flat list of pairs: an even entry holds the root, or root/bass
            // for an on-bass chord, and the odd entry after it holds an index into the chord
            // tables.
            for( int ii = 0; ii < dm._arChordProgressSet.get(i).size()/2; ii++ ) {

                // ルート音
                String[] arSaChord = arChord.get(ii * 2).split("/", -1);
                Integer iRootIndex = -1;
                Integer iOnBaseIndex = -1;

                if( arSaChord.length > 1 ) {
                    iRootIndex = Integer.parseInt(arSaChord[0]);
                    iOnBaseIndex = Integer.parseInt(arSaChord[1]);
                }else{
                    iRootIndex = Integer.parseInt(arChord.get(ii*2));
                    iOnBaseIndex = -1;
                }

                Integer iChordIndex = Integer.parseInt(arChord.get(ii*2+1));
            }
        }

        // ListView
        mAdapter = new MyAdapter(m_context, mItems);

        ListView listView = findViewById(R.id.listView_ChordProgress);
        listView.setBackgroundColor(Color.WHITE);
        // A tap only records the row and redraws, so the adapter paints the chosen row light gray;
        // nothing is sent until OK is pressed.
        listView.setOnItemClickListener  (new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                m_iSelectedRow = pos;
                mAdapter.notifyDataSetChanged();            // 再描画
            }
        });
        listView.setAdapter(mAdapter);

        // Buttons
        final int[] arButton = {R.id.buttonOK,  R.id.buttonCancel};
        Button buttons[] = new Button[2];
        // Index 0 is OK and index 1 is Cancel, matching the order of arButton; buttonIndex is
        // copied to a final local so each handler keeps its own value.
        for (int ii = 0; ii < 2; ii++) {

            final int buttonIndex = ii;

            buttons[ii] = findViewById(arButton[ii]);
            buttons[ii].setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    if( buttonIndex == 0 ) {

                        // With no row chosen, OK shows a notice and returns early, leaving the
                        // view open and the selection unchanged.
                        if (m_iSelectedRow <= -1) {
                            new AlertDialog.Builder(m_context)
                                    .setTitle(m_context.getString(R.string.Register_Utility_Predict_Dialog_Title))
                                    .setMessage(m_context.getString(R.string.Register_Utility_Predict_Dialog_SubTitle))
                                    .setPositiveButton("OK", null)
                                    .show();
                            return;
                        }
                        setChordProgressTransposeForButtons();
                    }

                    // A successful OK and a Cancel both close the view and clear the selection, so
                    // the next opening starts with no highlighted row.
                    mChordProgressViewListener.hiddenChordProgressView(null);
                    m_iSelectedRow = -1;
                }
            });
        }
    }

    // 引数のkeyで転調したコード進行列を取得
    public List<List<String>> getTransposeChordProgressSet(final int iKeyValue) {

        // Builds new lists on each call from _arChordProgressSet, copying every chord-type entry
        // unchanged and rewriting only the root strings; the stored data is not modified.
        List<List<String>> arChordProgressSet = new ArrayList<List<String>>();

        DataManager dm  = DataManager.getInstance();

        for( int i = 0; i < dm._arChordProgressSet.size(); i++ ) {
            List<String> arSrcChord = dm._arChordProgressSet.get(i);
            List<String> arDestChord = new ArrayList<>();

            int iSrcRootIndex = 0;

            for( int ii = 0; ii < arSrcChord.size()/2; ii ++ ) {

                // ルート音
                String[] arSaChord = arSrcChord.get(ii*2).split("/", -1);
                Integer iRootIndex = -1;
                Integer iOnBaseIndex = -1;

                if( arSaChord.length > 1 ) {
                    iRootIndex = Integer.parseInt(arSaChord[0]);
                    iOnBaseIndex = Integer.parseInt(arSaChord[1]);
                }else{
                    iRootIndex = Integer.parseInt(arSrcChord.get(ii*2));
                    iOnBaseIndex = -1;
                }

                // The first chord's root is treated as the progression's own key, so every root is
                // measured relative to it.
                if( ii == 0 ) {
                    iSrcRootIndex = iRootIndex;
                }

                // コンバートしたいkeyとコード進行のkeyの差を算出
                int iDestRootIndex = ((iRootIndex - iSrcRootIndex) + 12) % 12;  // コード進行の基本キーに対するルート音オフセット算出

                // オンコードがルート音とは違う場合も・・・
                if( arSaChord.length > 1 ) {
                    // The bass is shifted by the same offset as the root, so an on-bass chord
                    // keeps its interval to its root.
                    iOnBaseIndex = (iOnBaseIndex - iSrcRootIndex + 12 ) % 12;
                }


                // Adding iKeyValue moves the relative root into the target key. Example: first
                // root 2, this root 7, key 5 gives (7 - 2 + 12) % 12 = 5, then (5 + 5) % 12 = 10;
                // a bass of 11 gives 9, then 2, so the entry becomes "10/2".
                iDestRootIndex = (iDestRootIndex + iKeyValue) % 12;
                if( arSaChord.length > 1 ) {
                    iOnBaseIndex = (iOnBaseIndex + iKeyValue) % 12;
                }

                // The slash form is written back only when the source entry had one, so plain
                // roots stay plain.
                String str = "" + iDestRootIndex;
                if( arSaChord.length > 1 ) {
                    str += "/" + iOnBaseIndex;
                }
                arDestChord.add(str);
                arDestChord.add(arSrcChord.get(ii*2+1));
             }

            arChordProgressSet.add(arDestChord);
        }

        return arChordProgressSet;
    }

    /**
     * Rebuilds the rows for key iRootIndex and stores the starting slot and key for later use by
     * the OK button. setInitControl must have run first.
     */
    public void setChordProgressData(int iButtonSelectChordIndex_0, int iRootIndex ) {

        mItems.clear();

        // Selects which row of CommonParam.ARRAY_ROOT_NAME spells the root names; the value is 0
        // when the setting was never stored.
        int iAccidental = PreferencesSub.getIntPreference(m_context, "SETTING_SELECT_ACCIDENTAL_VALUE", 0);
        DataManager dm = DataManager.getInstance();
        List<List<String>> arChordProgressSet = getTransposeChordProgressSet(iRootIndex);

        for(int i = 0; i < arChordProgressSet.size(); i++ ) {
            List<String> arChord = arChordProgressSet.get(i);

            // Each row text starts with a newline and two spaces and ends with a newline, which
            // pads the chord line above and below inside its list cell.
            StringBuffer chordset = new StringBuffer("\n  ");
            for( int ii = 0; ii < arChord.size()/2; ii ++ ) {

                // ルート音
                String[] arSaChord = arChord.get(ii*2).split("/", -1);
                Integer iChordRootIndex = -1;
                Integer iOnBaseIndex = -1;

                if( arSaChord.length > 1 ) {
                    iChordRootIndex = Integer.parseInt(arSaChord[0]);
                    iOnBaseIndex = Integer.parseInt(arSaChord[1]);
                }else{
                    iChordRootIndex = Integer.parseInt(arChord.get(ii*2));
                    iOnBaseIndex = -1;
                }
                Integer iChordIndex = Integer.parseInt(arChord.get(ii*2+1));

                // 表示文字列作成
                String str = CommonParam.ARRAY_ROOT_NAME[iAccidental][iChordRootIndex];
                // An on-bass entry is displayed without its bass note, because only the root name
                // and the chord-type name are joined.
                str += dm._arChordName.get(iChordIndex);
                chordset.append( str + "  ");
            }

            chordset.append( "\n" );
            // Titles are paired with progressions by index, so _arChordProgressTitle needs at
            // least as many entries as the transposed set.
            AdapterItem item = new AdapterItem(dm._arChordProgressTitle.get(i), chordset.toString());
            mItems.add(item);
        }

        m_iButtonSelectChordIndex_0 = iButtonSelectChordIndex_0;
        m_iRootIndex_Progress = iRootIndex;

        mAdapter.notifyDataSetChanged();            // 再描画
    }

    /**
     * One list row: the progression title and its spelled-out chord line.
     */
    private class AdapterItem {
        String title;
        String chordset;

        public AdapterItem(String title, String chordset) {
            this.title      = title;
            this.chordset   = chordset;
        }
    }

    /**
     * Adapter over mItems that inflates R.layout.list_item rows and reads the outer view's
     * m_iSelectedRow to decide highlighting.
     */
    private class MyAdapter extends ArrayAdapter<AdapterItem> {

        private Context mContext;

        public MyAdapter(Context context, List<AdapterItem> items) {
            // The resource id -1 is never used to build rows, because getView inflates its own
            // layout.
            super(context, -1, items);
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Reuses a recycled row when the list supplies one and inflates a new row only
            // otherwise.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_item, parent, false);
            } else {
                view = convertView;
            }

            AdapterItem item = getItem(position);
            TextView textView;

            // The chord line goes into textView_title at size 16, and the progression title goes
            // into textView_detail at size 18; setTextSize uses sp by default.
            textView = view.findViewById(R.id.textView_title) ;
            textView.setText(item.chordset);
            textView.setTextSize(16);

            textView = view.findViewById(R.id.textView_detail) ;
            textView.setText(item.title);
            textView.setTextSize(18);

            // 行選択色設定
            if( position == m_iSelectedRow ) {
                // Both branches set a color because a recycled row may still carry the gray of a
                // previously selected position.
                view.setBackgroundColor(Color.LTGRAY);
            }else{
                view.setBackgroundColor(Color.WHITE);
            }

            return view;
        }
    }


    /*
        // 限定アレンジ行選択時にキーをトランスポーズして各コード取得
     */
    private void setChordProgressTransposeForButtons() {

        // Transposes again with the key stored by setChordProgressData, so the chords sent out
        // match the displayed row.
        List<List<String>> arChordProgressSet = getTransposeChordProgressSet(m_iRootIndex_Progress);

        List<String> arSelectedProgress = arChordProgressSet.get(m_iSelectedRow);

        for( int ii = 0; ii < arSelectedProgress.size()/2; ii ++ ) {
            // Slots run from 0 to 15, and chords past the last slot are dropped. Example: a
            // starting slot of 13 with a five-chord progression fills slots 13, 14 and 15 and
            // stops at the fourth chord.
            if( m_iButtonSelectChordIndex_0 + ii >= 16 ) { // コードセット最大(ボタン数)までコードをセット
                break;
            }

            // ルート音
            String[] arSaChord = arSelectedProgress.get(ii*2).split("/", -1);
            Integer iRootIndex = -1;
            Integer iOnBaseIndex = -1;

            if( arSaChord.length > 1 ) {
                iRootIndex = Integer.parseInt(arSaChord[0]);
                // The bass is shifted up by one so that 0 can mean no bass note: "4/7" yields 8,
                // and a plain "4" yields 0.
                iOnBaseIndex = Integer.parseInt(arSaChord[1]) + 1;
            }else{
                iRootIndex = Integer.parseInt(arSelectedProgress.get(ii*2));
                iOnBaseIndex = 0;
            }

            Integer iChordIndex = Integer.parseInt(arSelectedProgress.get(ii*2+1));

            List<Integer> arChord = getChordInfo( iRootIndex, iChordIndex, iOnBaseIndex);

            // The listener is called once per chord, in progression order, with that chord's
            // target slot.
            mChordProgressViewListener.setSelectedChordInfo(arChord, m_iButtonSelectChordIndex_0 + ii);
        }
    }

    /*
       コードパーツのListから[ルート][オンコード]コードウィンドウ選択情報を作成して返す
     */
    private List<Integer> getChordInfo(int iRootIndex, int iChordIndex, int iOnBaseIndex) {
        // The result holds the root first, then the indexes found for the chord parts in the
        // triad, seventh and two tension name tables, and finally the bass value.
        List<Integer> arWindowIndex = new ArrayList<>();

        DataManager dm = DataManager.getInstance();
        // iChordIndex must be a valid row of _arChordParts, and each of its entries holds four
        // parts.
        List<String> arChordParts = dm._arChordParts.get(iChordIndex);

        arWindowIndex.add( iRootIndex );

        // Every table entry equal to the part adds its own index. A part with no match adds
        // nothing, which shifts later values forward, and a name listed twice adds two indexes.
        for (int i = 0; i < CommonParam.ARRAY_TRIAD_NAME.length; i++) {
            if( arChordParts.get(0).equals(CommonParam.ARRAY_TRIAD_NAME[i]) ) {
                arWindowIndex.add( i );
            }
        }
        for (int i = 0; i < CommonParam.ARRAY_7TH_NAME.length; i++) {
            if( arChordParts.get(1).equals(CommonParam.ARRAY_7TH_NAME[i]) ) {
                arWindowIndex.add( i );
            }
        }
        for (int i = 0; i < CommonParam.ARRAY_TENSION1_NAME.length; i++) {
            if( arChordParts.get(2).equals(CommonParam.ARRAY_TENSION1_NAME[i]) ) {
                arWindowIndex.add( i );
            }
        }
        for (int i = 0; i < CommonParam.ARRAY_TENSION2_NAME.length; i++) {
            if( arChordParts.get(3).equals(CommonParam.ARRAY_TENSION2_NAME[i]) ) {
                arWindowIndex.add( i );
            }
        }

        arWindowIndex.add( iOnBaseIndex );

        return arWindowIndex;
    }

}
