/*
 * Holds data read from raw resources in one shared instance, whose public lists any caller can
 * read or change. readChordList parses a comma-separated chord table into five lists kept parallel
 * by row index. readChordProgress reads alternating title lines and chord lines.
 * getChordIndexFromChordStrings searches the parsed chord parts to map a four-part chord
 * description back to a row index.
 */
package com.valsania.pianochordsmaster;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/*
    初期に外部データを格納する
 */
public class DataManager {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final DataManager instance = new DataManager();

    /**
     * Per chord row, the four part names, with the last two set to "none" when blank.
     */
    public List<ArrayList<String>> _arChordParts = new ArrayList<ArrayList<String>>();
    public List<String> _arChordName = new ArrayList<>();
    public List<String> _arFlagPurchase = new ArrayList<>();
    public List<ArrayList<String>> _arChordList = new ArrayList<ArrayList<String>>();
    public List<ArrayList<String>> _arChordDegreeList = new ArrayList<ArrayList<String>>();

    public List<String> _arChordProgressTitle = new ArrayList<>();
    public List<ArrayList<String>> _arChordProgressList = new ArrayList<ArrayList<String>>();

    public List<ArrayList<String>> _arChordProgressSet = new ArrayList<ArrayList<String>>();


    public static DataManager getInstance() {
        return instance;
    }

    /*
       全コードを読み込む
     */
    public void readChordList(Context context, int res_id){
        // The lists are cleared first, so repeated calls replace rather than append; a failed read
        // leaves only the rows parsed before the error.
        _arChordParts.clear();
        _arChordName.clear();
        _arFlagPurchase.clear();
        _arChordList.clear();
        _arChordDegreeList.clear();

        Resources res = context.getResources();
        try (InputStream is = res.openRawResource(res_id);
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            String str;
            while( null != (str = br.readLine()) ){

                ArrayList<String> chordParts = new ArrayList<String>();
                ArrayList<String> chordTones = new ArrayList<String>();
                ArrayList<String> chordDegrees = new ArrayList<String>();

                // The -1 limit keeps trailing empty fields, so blank final cells still count as
                // columns. Each line needs at least 34 fields, because the degree loop reads up to
                // index 33.
                String[] sa = str.split(",",-1);

                chordParts.add(sa[0]);
                chordParts.add(sa[1]);

                // 空欄は "none"
                for (int i = 0; i < 2; i++) {
                    String val = sa[i + 2];
                    if (val.length() == 0)
                        val = "none";
                    chordParts.add(val);
                }
                _arChordParts.add(chordParts);

                // 購入フラグ
                _arFlagPurchase.add(sa[5]);

                // 名前
                _arChordName.add(sa[7]);

                //------- 構成音  --------
                for (int i = 0; i < 12; i++){
                    // Twelve tone columns, 9 to 20, one per semitone, with blank cells stored as
                    // "0".
                    String val = "0";
                    if (sa[i + 9].length() != 0) {
                        val = sa[i + 9];
                    }
                    chordTones.add(val);
                }
                _arChordList.add(chordTones);

                //  ------- コード度数 --------
                for (int i = 0; i < 12; i++){
                    // Twelve degree columns, 22 to 33, with blank cells also stored as "0".
                    String val = sa[i + 22];
                    if (val.length() == 0){
                        val = "0";
                    }
                    chordDegrees.add(val);
                }
                _arChordDegreeList.add(chordDegrees);
            }

        } catch (IOException e) {
            // Read errors are only logged, and the method returns normally.
            e.printStackTrace();
        }
    }


    /*
       パレット選択コード情報を基にコードリストのインデックスを取得
     */
    public int getChordIndexFromChordStrings(String[] saChordName) {
        // Returns the first row whose four parts all match. When none matches it returns 0, the
        // same value as a match on the first row.
        for (int i = 0; i < _arChordName.size(); i++) {
            if (   saChordName[0].equals(_arChordParts.get(i).get(0))
                && saChordName[1].equals(_arChordParts.get(i).get(1))
                && saChordName[2].equals(_arChordParts.get(i).get(2))
                && saChordName[3].equals(_arChordParts.get(i).get(3))) {
                return i;
            }
        }
        return 0;
    }

    /*
       コード進行を読み込む
     */
    public void readChordProgress(Context context, int res_id){

        // Only the title list and the chord list are cleared and filled here.
        _arChordProgressTitle.clear();
        _arChordProgressList.clear();

        Resources res = context.getResources();

        try (InputStream is = res.openRawResource(res_id);
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            String str;
            int iChordCount = 0;
            while( null != (str = br.readLine()) ){
                // Lines starting with # or //, and empty lines, are skipped before counting, so
                // comment lines do not break the title/chord alternation.
                if( str.startsWith("#") || str.startsWith("//") || str.length() == 0) {
                    continue;
                }
                // Even-numbered kept lines are titles, and odd ones are comma-separated chord
                // entries; if the kept lines end on a title, there is one more title than chord
                // list.
                if( (iChordCount % 2) == 0 ) {
                    _arChordProgressTitle.add(str);
                }else{
                    String[] sa = str.split(",",-1);
                    ArrayList<String> arChordList = new ArrayList<>();
                    for( int i = 0; i < sa.length; i++ ) {
                        arChordList.add(sa[i]);
                    }
                    _arChordProgressList.add(arChordList);
                }
                iChordCount ++;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
