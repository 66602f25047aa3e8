/*
 * Shows a list of chord presets read from a raw text resource and lets the user pick one,
 * returning the choice to the calling activity. onCreate first calls setPresetParam, which parses
 * every line into an AdapterItem holding the preset name and a four-row chord chart, then attaches
 * MyAdapter over the same mItems list. Tapping a row opens a dialog whose single entry finishes
 * the activity with RESULT_OK and the row position as the PRESET_LIST_SELECTED_ROW extra, while
 * the back button finishes with RESULT_CANCELED.
 */
package com.valsania.pianochordsmaster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PresetListActivity extends AppCompatActivity {
    private static final String TAG = PresetListActivity.class.getSimpleName();

    /**
     * Filled once by setPresetParam and shared with MyAdapter, so list positions follow the line
     * order of the preset resource.
     */
    private List<AdapterItem> mItems = new ArrayList<AdapterItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preset_list);

        ImageButton imageButtonBack = findViewById(R.id.buttonBack);
        imageButtonBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent presetIntent = new Intent();

                        // The intent carries no selection, so a caller can tell a cancel from a
                        // pick by the result code alone.
                        setResult(RESULT_CANCELED, presetIntent);
                        finish();
                    }
                });

        TextView mainTitle = findViewById(R.id.textView_title);
        mainTitle.setText(R.string.preset_list_view_title);
        mainTitle.setTextSize(20.0f);

        // Must run before the adapter is created below so the list is already populated when
        // attached, since nothing calls notifyDataSetChanged afterwards.
        setPresetParam();

        ListView presetsList = findViewById(R.id.listView_preset);

        presetsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v(TAG, "onItemClick:" + position + " " + id);

                final String[] items = {
                        getString(R.string.list_view_item_select)
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(PresetListActivity.this);
                builder.setTitle(mItems.get(position).title)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent presetIntent = new Intent();
                                // position indexes mItems, which equals the zero-based line number
                                // in the preset resource.
                                presetIntent.putExtra("PRESET_LIST_SELECTED_ROW", position);

                                setResult(RESULT_OK, presetIntent);
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            }
        });

        MyAdapter adapter = new MyAdapter(PresetListActivity.this, mItems);
        presetsList.setAdapter(adapter);
    }
    private class MyAdapter extends ArrayAdapter<AdapterItem> {

        private Context mContext;

        public MyAdapter(Context context, List<AdapterItem> objects ) {
            super(context, -1, objects);
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; otherwise inflates list_item without
            // attaching it, because the ListView adds the row itself.
            if ( convertView == null ) {
                LayoutInflater inflater =
                        (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item, parent, false);
            }
            AdapterItem item = getItem(position);
            TextView tvTitle = convertView.findViewById(R.id.textView_title);
            // The chord chart goes into the title view and the preset name into the detail view,
            // with the name drawn larger.
            tvTitle.setText(item.chordset);
            tvTitle.setTextSize(16.0f);
            TextView tvDetail = convertView.findViewById(R.id.textView_detail);
            tvDetail.setText(item.title);
            tvDetail.setTextSize(18.0f);

            return convertView;
        }
    }

    private class AdapterItem {
        String title;
        String chordset;

        public AdapterItem( String title, String chordset ) {
            this.title = title;
            this.chordset = chordset;
        }
    }

    /**
     * Reads CommonParam.RAW_PRESET_LIST line by line; each line has the preset name in field 0 and
     * sixteen chords in fields 3 through 18, so a shorter line throws
     * ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
     */
    private void setPresetParam(){

        DataManager dm = DataManager.getInstance();

        Resources res = getResources();
        try {
            InputStream inputStream = res.openRawResource(CommonParam.RAW_PRESET_LIST);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // The -1 limit keeps trailing empty fields, so column positions stay fixed even
                // when the last values are blank.
                String[] strArrayPreset = line.split(",", -1);
                String presetName = strArrayPreset[0];

                StringBuffer sb = new StringBuffer();

                sb.append("\n");
                for (int iNumChord = 0; iNumChord < 16; iNumChord++) {
                    // Each chord field is space separated: token 0 is a prefix copied as is, and
                    // tokens 1 to 4 are looked up through DataManager to find the chord's index in
                    // _arChordName.
                    String[] strArrayChord = strArrayPreset[iNumChord + 3].split(" ", -1);
                    int chordIndex = dm.getChordIndexFromChordStrings(new String[]{strArrayChord[1], strArrayChord[2], strArrayChord[3], strArrayChord[4]});
                    sb.append(strArrayChord[0] + dm._arChordName.get(chordIndex));
                    sb.append("  ");
                    // Breaks after chords 3, 7, 11 and 15, giving four rows of four chords after
                    // the leading newline, each chord followed by two spaces.
                    if (iNumChord % 4 == 3)
                        sb.append("\n");
                }

                mItems.add(new AdapterItem(presetName, sb.toString()));
            }
            bufferedReader.close();
        } catch (IOException e) {
            // On a read error the stack trace is printed and the list keeps whatever lines were
            // parsed before it.
            e.printStackTrace();
        }
    }
}
