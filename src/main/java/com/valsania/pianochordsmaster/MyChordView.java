/*
 * Builds and runs an on-screen chord picker: setLayout turns a comma-separated string of indices
 * into m_iButtonChordInfoLists, inflates the button layout into this view and wires five button
 * groups (root, triad, 7th, tension1, tension2). That int array is the shared state; each group
 * click writes its own slot, resets the later slots to 0, and then runs the same chain: recolor,
 * setEnableButtonTriad, setButtonEnabledForInAppPurchase, redrawLabelChord. The 7th and tension
 * groups are enabled only where some entry of DataManager's chord parts matches the choices above
 * them. Play, OK and Cancel report to the listener, so setListener has to be called before the
 * user can press them, and setLayout before anything else.
 */
package com.valsania.pianochordsmaster;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyChordView extends LinearLayout {

    /**
     * Kept for inflating the layout and for the preference reads in setLayout, redrawLabelChord
     * and setButtonEnabledForInAppPurchase.
     */
    private Context m_context;

    /**
     * Host callbacks: hiddenMyChordView gets the chosen slot list on OK and null on Cancel, and
     * playChord gets the root index plus the chord index looked up in DataManager.
     */
    public interface MyChordViewListener {
        void hiddenMyChordView(List<Integer> chord);
        void playChord(int chordRoot, int chordKind);
    }

    /**
     * Stays null until setListener is called; the Play, OK and Cancel handlers call it without a
     * check.
     */
    private MyChordViewListener mMyChordViewListener = null;

    public void setListener(MyChordViewListener listener) {
        mMyChordViewListener = listener;
    }

    /**
     * Each constructor stores the context and calls the empty init, so no buttons exist until
     * setLayout runs.
     */
    public MyChordView(Context context) {
        super(context);
        m_context = context;
        init(null, 0);
    }

    public MyChordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        init(attrs, 0);
    }

    public MyChordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_context = context;
        init(attrs, defStyle);
    }

    /**
     * Does nothing; all view setup is deferred to setLayout, which needs the chord index string.
     */
    private void init(AttributeSet attrs, int defStyle) {

    }

    /**
     * chordInfoLists holds one index per slot, for example "3,1,0,0,0" for root 3, triad 1 and no
     * 7th or tensions. It needs at least five integer tokens, each inside its group's button
     * range. The -1 limit keeps trailing empty tokens, so "3,1,0,0," gives an empty last token and
     * parseInt throws NumberFormatException.
     */
    public void setLayout(float viewWidth, float viewHeight, String chordInfoLists) {
        String[] ss = chordInfoLists.split(",", -1);
        m_iButtonChordInfoLists = new int[ss.length];
        for (int i = 0; i < ss.length; i++) {
            m_iButtonChordInfoLists[i] = Integer.parseInt(ss[i]);
        }

        // With a non-null root, inflate attaches layout_my_chord to this view and returns this
        // view, so rootView.findViewById and this.findViewById find the same buttons.
        View rootView = View.inflate(m_context, R.layout.layout_my_chord, this);

        //Set accidental
        int accidentalValue = PreferencesSub.getIntPreference(m_context, "SETTING_SELECT_ACCIDENTAL_VALUE", 0);

        // Row order matches the slots of m_iButtonChordInfoLists: 12 root, 5 triad, 4 seventh, 11
        // tension1 and 5 tension2 buttons. The same table is rebuilt in setButtonBgColor,
        // setEnableButtonTriad and setButtonEnabledForInAppPurchase, so a layout change has to be
        // made in all four.
        int[][] arButtonID = {
                //Root
                {   R.id.buttonRoot_00,
                        R.id.buttonRoot_01,
                        R.id.buttonRoot_02,
                        R.id.buttonRoot_03,
                        R.id.buttonRoot_04,
                        R.id.buttonRoot_05,
                        R.id.buttonRoot_06,
                        R.id.buttonRoot_07,
                        R.id.buttonRoot_08,
                        R.id.buttonRoot_09,
                        R.id.buttonRoot_10,
                        R.id.buttonRoot_11
                },
                //Triad
                {   R.id.buttonTriad_00,
                        R.id.buttonTriad_01,
                        R.id.buttonTriad_02,
                        R.id.buttonTriad_03,
                        R.id.buttonTriad_04
                },
                //7th
                {   R.id.button7th_00,
                        R.id.button7th_01,
                        R.id.button7th_02,
                        R.id.button7th_03
                },
                //Tension1
                {   R.id.buttonTension1_00,
                        R.id.buttonTension1_01,
                        R.id.buttonTension1_02,
                        R.id.buttonTension1_03,
                        R.id.buttonTension1_04,
                        R.id.buttonTension1_05,
                        R.id.buttonTension1_06,
                        R.id.buttonTension1_07,
                        R.id.buttonTension1_08,
                        R.id.buttonTension1_09,
                        R.id.buttonTension1_10
                },
                //Tension2
                {   R.id.buttonTension2_00,
                        R.id.buttonTension2_01,
                        R.id.buttonTension2_02,
                        R.id.buttonTension2_03,
                        R.id.buttonTension2_04
                },
        };

        //Root Set
        Button[] buttonsRoot = new Button[arButtonID[0].length];
        // Root labels come from the ARRAY_ROOT_NAME row chosen by the accidental preference
        // (default 0). Unlike the result label, they are not refreshed if that preference changes
        // later.
        for (int idx = 0 ; idx < arButtonID[0].length ; idx++) {
            buttonsRoot[idx] = rootView.findViewById(arButtonID[0][idx]);
            buttonsRoot[idx].setText(CommonParam.ARRAY_ROOT_NAME[accidentalValue][idx]);
            buttonsRoot[idx].setAllCaps(false); // Input string as it is. Unless it displays only the first letters in CAPS.
            buttonsRoot[idx].setBackgroundResource(R.drawable.button_chord_white);
            // Copied into a local that is never reassigned so the anonymous listener can capture
            // it; each button's listener keeps its own index.
            int finalIdx = idx;
            buttonsRoot[idx].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A root change only recolors the root row and rewrites slot 0. Enabling in
                    // setEnableButtonTriad depends only on triad, 7th and tensions, so nothing
                    // else needs recomputing.
                    setButtonBgColor(0, finalIdx);
                    m_iButtonChordInfoLists[0] = finalIdx;
                    redrawLabelChord();
                }
            });
        }
        // Highlights the initial root from the parsed string; an index of 12 or more throws
        // ArrayIndexOutOfBoundsException here.
        buttonsRoot[m_iButtonChordInfoLists[0]].setBackgroundResource(R.drawable.button_chord_orange);
        //Triad Set
        Button[] buttonsTriad = new Button[arButtonID[1].length];
        for (int idx = 0 ; idx < arButtonID[1].length ; idx++) {
            buttonsTriad[idx] = rootView.findViewById(arButtonID[1][idx]);
            buttonsTriad[idx].setAllCaps(false); // Input string as it is. Unless it displays only the first letters in CAPS.
            buttonsTriad[idx].setBackgroundResource(R.drawable.button_chord_white);
            int finalIdx = idx;
            buttonsTriad[idx].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new triad can make the old 7th or tensions impossible, so slots 2 to 4
                    // fall back to 0 before enabling is recomputed. The purchase locks run after
                    // setEnableButtonTriad because that method re-enables and whitens matching
                    // tension buttons, and the locks must override it.
                    setButtonBgColor(1, finalIdx);
                    m_iButtonChordInfoLists[1] = finalIdx;
                    setButtonBgColor(2,0);
                    setButtonBgColor(3,0);
                    setButtonBgColor(4,0);
                    m_iButtonChordInfoLists[2] = 0;
                    m_iButtonChordInfoLists[3] = 0;
                    m_iButtonChordInfoLists[4] = 0;
                    setEnableButtonTriad(finalIdx, 0, 0, 0);
                    setButtonEnabledForInAppPurchase();
                    redrawLabelChord();
                }
            });
        }
        // The 7th and tension rows get no initial highlight here, because setEnableButtonTriad at
        // the end of setLayout paints their selected buttons orange.
        buttonsTriad[m_iButtonChordInfoLists[1]].setBackgroundResource(R.drawable.button_chord_orange);
        //7th Set
        Button[] buttons7th = new Button[arButtonID[2].length];
        for (int idx = 0 ; idx < arButtonID[2].length ; idx++) {
            buttons7th[idx] = rootView.findViewById(arButtonID[2][idx]);
            buttons7th[idx].setAllCaps(false); // Input string as it is. Unless it displays only the first letters in CAPS.
            buttons7th[idx].setBackgroundResource(R.drawable.button_chord_white);
            int finalIdx = idx;
            buttons7th[idx].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same cascade one level down: the triad is kept, both tension slots reset to
                    // 0, and the rows below are re-filtered against the new 7th.
                    setButtonBgColor(2, finalIdx);
                    m_iButtonChordInfoLists[2] = finalIdx;
                    setButtonBgColor(3,0);
                    setButtonBgColor(4,0);
                    m_iButtonChordInfoLists[3] = 0;
                    m_iButtonChordInfoLists[4] = 0;
                    setEnableButtonTriad(m_iButtonChordInfoLists[1], finalIdx, 0, 0);
                    setButtonEnabledForInAppPurchase();
                    redrawLabelChord();
                }
            });
        }
        //Tension1 Set
        Button[] buttonsTension1 = new Button[arButtonID[3].length];
        for (int idx = 0 ; idx < arButtonID[3].length ; idx++) {
            buttonsTension1[idx] = rootView.findViewById(arButtonID[3][idx]);
            buttonsTension1[idx].setAllCaps(false); // Input string as it is. Unless it displays only the first letters in CAPS.
            buttonsTension1[idx].setBackgroundResource(R.drawable.button_chord_white);
            int finalIdx = idx;
            buttonsTension1[idx].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only tension2 depends on tension1, so only slot 4 is reset before
                    // re-filtering.
                    setButtonBgColor(3, finalIdx);
                    m_iButtonChordInfoLists[3] = finalIdx;
                    setButtonBgColor(4,0);
                    m_iButtonChordInfoLists[4] = 0;
                    setEnableButtonTriad(m_iButtonChordInfoLists[1], m_iButtonChordInfoLists[2], finalIdx, 0);
                    setButtonEnabledForInAppPurchase();
                    redrawLabelChord();
                }
            });
        }
        //Tension2 Set
        Button[] buttonsTension2 = new Button[arButtonID[4].length];
        for (int idx = 0 ; idx < arButtonID[4].length ; idx++) {
            buttonsTension2[idx] = rootView.findViewById(arButtonID[4][idx]);
            buttonsTension2[idx].setAllCaps(false); // Input string as it is. Unless it displays only the first letters in CAPS.
            buttonsTension2[idx].setBackgroundResource(R.drawable.button_chord_white);
            int finalIdx = idx;
            buttonsTension2[idx].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tension2 is the last group, so nothing is reset or re-filtered. Locks are
                    // reapplied after the recolor so a locked button never stays orange or white
                    // while unpurchased.
                    setButtonBgColor(4, finalIdx);
                    m_iButtonChordInfoLists[4] = finalIdx;
                    setButtonEnabledForInAppPurchase();
                    redrawLabelChord();
                }
            });
        }

        // First pass of the same chain the click handlers use: filter by the parsed choices, apply
        // locks, then show the chord name.
        setEnableButtonTriad(m_iButtonChordInfoLists[1], m_iButtonChordInfoLists[2], m_iButtonChordInfoLists[3], m_iButtonChordInfoLists[4]);
        setButtonEnabledForInAppPurchase();
        redrawLabelChord();

        // setTextSize with a bare float is in scaled pixels, so this label follows the user's font
        // scale.
        TextView textView = findViewById(R.id.textViewMyChord);
        textView.setTextSize(20);

        //Button : Play
        Button buttonChordPlay = rootView.findViewById(R.id.buttonChordPlay);
        buttonChordPlay.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Root and chord kind are passed separately. The four part names are looked up by
                // slot index and DataManager maps that name combination to a chord index. For
                // example, slots {3,1,0,0,0} send root 3 and the index of the chord whose parts
                // are those names.
                int chordRoot = m_iButtonChordInfoLists[0];
                String[] chordParts = new String[]{
                        CommonParam.ARRAY_TRIAD_NAME[m_iButtonChordInfoLists[1]],
                        CommonParam.ARRAY_7TH_NAME[m_iButtonChordInfoLists[2]],
                        CommonParam.ARRAY_TENSION1_NAME[m_iButtonChordInfoLists[3]],
                        CommonParam.ARRAY_TENSION2_NAME[m_iButtonChordInfoLists[4]]
                };
                int chordKind = DataManager.getInstance().getChordIndexFromChordStrings(chordParts);

                mMyChordViewListener.playChord(chordRoot, chordKind);
            }
        });

        Button buttonChordOk = rootView.findViewById(R.id.buttonChordOk);
        buttonChordOk.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Result order matches the setLayout input string, with a sixth element that is
                // always 0. For example, slots {3,1,2,0,0} give [3,1,2,0,0,0].
                List<Integer> chordInfo = new ArrayList<>();
                chordInfo.add(m_iButtonChordInfoLists[0]);
                chordInfo.add(m_iButtonChordInfoLists[1]);
                chordInfo.add(m_iButtonChordInfoLists[2]);
                chordInfo.add(m_iButtonChordInfoLists[3]);
                chordInfo.add(m_iButtonChordInfoLists[4]);
                chordInfo.add(0);

                mMyChordViewListener.hiddenMyChordView(chordInfo);
            }
        });

        Button buttonChordCancel = rootView.findViewById(R.id.buttonChordCancel);
        buttonChordCancel.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view) {

                // null tells the host the dialog was dismissed without a choice, as distinct from
                // the list sent by OK.
                mMyChordViewListener.hiddenMyChordView(null);
            }
        });
    }

    /**
     * Adds nothing to the normal LinearLayout drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * The label is the root name plus the chord name found by matching the four part names in
     * DataManager. The accidental preference is read on every call, so the root spelling follows
     * the current setting even though the button labels were fixed in setLayout.
     */
    private void redrawLabelChord() {

        String[] chordParts = new String[]{
                CommonParam.ARRAY_TRIAD_NAME[m_iButtonChordInfoLists[1]],
                CommonParam.ARRAY_7TH_NAME[m_iButtonChordInfoLists[2]],
                CommonParam.ARRAY_TENSION1_NAME[m_iButtonChordInfoLists[3]],
                CommonParam.ARRAY_TENSION2_NAME[m_iButtonChordInfoLists[4]]
        };

        int accidentalValue = PreferencesSub.getIntPreference(m_context, "SETTING_SELECT_ACCIDENTAL_VALUE", 0);
        DataManager dataManager = DataManager.getInstance();
        // This index is used directly as the position in _arChordName, so the chord lookup and the
        // name list are read as parallel lists.
        int idx = dataManager.getChordIndexFromChordStrings(chordParts);

        TextView textView = findViewById(R.id.textViewMyChord);
        textView.setText(CommonParam.ARRAY_ROOT_NAME[accidentalValue][m_iButtonChordInfoLists[0]] + dataManager._arChordName.get(idx));
    }

    /**
     * Whitens one group, chosen by buttonIdx 0 to 4, then paints clickIdx orange. In the root and
     * triad rows every button is whitened. In the 7th and tension rows only enabled buttons are
     * whitened, so the gray marking from setEnableButtonTriad survives. Each loop bound comes from
     * the CommonParam name array, which has to match its ID row length.
     */
    private void setButtonBgColor(int buttonIdx, int clickIdx) {

        int[][] buttonID = {
                //Root
                {   R.id.buttonRoot_00,
                        R.id.buttonRoot_01,
                        R.id.buttonRoot_02,
                        R.id.buttonRoot_03,
                        R.id.buttonRoot_04,
                        R.id.buttonRoot_05,
                        R.id.buttonRoot_06,
                        R.id.buttonRoot_07,
                        R.id.buttonRoot_08,
                        R.id.buttonRoot_09,
                        R.id.buttonRoot_10,
                        R.id.buttonRoot_11
                },
                //Triad
                {   R.id.buttonTriad_00,
                        R.id.buttonTriad_01,
                        R.id.buttonTriad_02,
                        R.id.buttonTriad_03,
                        R.id.buttonTriad_04
                },
                //7th
                {   R.id.button7th_00,
                        R.id.button7th_01,
                        R.id.button7th_02,
                        R.id.button7th_03
                },
                //Tension1
                {   R.id.buttonTension1_00,
                        R.id.buttonTension1_01,
                        R.id.buttonTension1_02,
                        R.id.buttonTension1_03,
                        R.id.buttonTension1_04,
                        R.id.buttonTension1_05,
                        R.id.buttonTension1_06,
                        R.id.buttonTension1_07,
                        R.id.buttonTension1_08,
                        R.id.buttonTension1_09,
                        R.id.buttonTension1_10
                },
                //Tension2
                {   R.id.buttonTension2_00,
                        R.id.buttonTension2_01,
                        R.id.buttonTension2_02,
                        R.id.buttonTension2_03,
                        R.id.buttonTension2_04
                },
        };

        if (buttonIdx == 0) {
            //Root Set
            Button[] buttonsRoot = new Button[buttonID[0].length];
            // Loops over the first accidental row's length, which has to match the 12 root IDs.
            for (int idx = 0; idx < CommonParam.ARRAY_ROOT_NAME[0].length; idx++) {
                buttonsRoot[idx] = findViewById(buttonID[0][idx]);
                buttonsRoot[idx].setBackgroundResource(R.drawable.button_chord_white);
            }
            buttonsRoot[clickIdx].setBackgroundResource(R.drawable.button_chord_orange);
        } else if (buttonIdx == 1) {
            //Triad Set
            Button[] buttonsTriad = new Button[buttonID[1].length];
            for (int idx = 0; idx < CommonParam.ARRAY_TRIAD_NAME.length; idx++) {
                buttonsTriad[idx] = findViewById(buttonID[1][idx]);
                buttonsTriad[idx].setBackgroundResource(R.drawable.button_chord_white);
            }
            buttonsTriad[clickIdx].setBackgroundResource(R.drawable.button_chord_orange);
        } else if (buttonIdx == 2) {
            //7th Set
            Button[] buttons7th = new Button[buttonID[2].length];
            for (int idx = 0; idx < CommonParam.ARRAY_7TH_NAME.length; idx++) {
                buttons7th[idx] = findViewById(buttonID[2][idx]);
                // Disabled buttons keep their gray background; repainting them white would make
                // impossible choices look selectable.
                if (buttons7th[idx].isEnabled()) {
                    buttons7th[idx].setBackgroundResource(R.drawable.button_chord_white);
                }
            }
            // The clicked index turns orange without an enabled check, since a click can only come
            // from an enabled button.
            buttons7th[clickIdx].setBackgroundResource(R.drawable.button_chord_orange);
        } else if (buttonIdx == 3) {
            //Tension1 Set
            Button[] buttonsTension1 = new Button[buttonID[3].length];
            for (int idx = 0; idx < CommonParam.ARRAY_TENSION1_NAME.length; idx++) {
                buttonsTension1[idx] = findViewById(buttonID[3][idx]);
                if (buttonsTension1[idx].isEnabled()) {
                    buttonsTension1[idx].setBackgroundResource(R.drawable.button_chord_white);
                }
            }
            buttonsTension1[clickIdx].setBackgroundResource(R.drawable.button_chord_orange);
        } else if (buttonIdx == 4) {
            //Tension2 Set
            Button[] buttonsTension2 = new Button[buttonID[4].length];
            for (int idx = 0; idx < CommonParam.ARRAY_TENSION2_NAME.length; idx++) {
                buttonsTension2[idx] = findViewById(buttonID[4][idx]);
                if (buttonsTension2[idx].isEnabled()) {
                    buttonsTension2[idx].setBackgroundResource(R.drawable.button_chord_white);
                }
            }
            buttonsTension2[clickIdx].setBackgroundResource(R.drawable.button_chord_orange);
        }
    }

    /**
     * The five current slot indices (root, triad, 7th, tension1, tension2), set only by setLayout.
     * Any handler or helper run before setLayout would index a null array. The length equals the
     * token count, and only the first five are read.
     */
    int[] m_iButtonChordInfoLists;

    /**
     * Filters the 7th, tension1 and tension2 rows in that order, each against the choices above
     * it. Button idx (from 1) is enabled and white only if some _arChordParts entry matches every
     * higher selected part plus that candidate; otherwise it is disabled and gray. The currently
     * selected index is then forced enabled and orange. Example: Triad=1 leaves 7th button 2
     * enabled only if some entry has part 0 equal to ARRAY_TRIAD_NAME[1] and part 1 equal to
     * ARRAY_7TH_NAME[2].
     */
    private void setEnableButtonTriad(int Triad, int Seventh, int Tension1, int Tension2) {

        DataManager dataManager = DataManager.getInstance();
        // The size of _arChordList bounds the scan of _arChordParts, so the parts list is expected
        // to hold at least that many entries, each with four parts.
        int numberLists = dataManager._arChordList.size();

        int[][] buttonID = {
                //Root
                {   R.id.buttonRoot_00,
                        R.id.buttonRoot_01,
                        R.id.buttonRoot_02,
                        R.id.buttonRoot_03,
                        R.id.buttonRoot_04,
                        R.id.buttonRoot_05,
                        R.id.buttonRoot_06,
                        R.id.buttonRoot_07,
                        R.id.buttonRoot_08,
                        R.id.buttonRoot_09,
                        R.id.buttonRoot_10,
                        R.id.buttonRoot_11
                },
                //Triad
                {   R.id.buttonTriad_00,
                        R.id.buttonTriad_01,
                        R.id.buttonTriad_02,
                        R.id.buttonTriad_03,
                        R.id.buttonTriad_04
                },
                //7th
                {   R.id.button7th_00,
                        R.id.button7th_01,
                        R.id.button7th_02,
                        R.id.button7th_03
                },
                //Tension1
                {   R.id.buttonTension1_00,
                        R.id.buttonTension1_01,
                        R.id.buttonTension1_02,
                        R.id.buttonTension1_03,
                        R.id.buttonTension1_04,
                        R.id.buttonTension1_05,
                        R.id.buttonTension1_06,
                        R.id.buttonTension1_07,
                        R.id.buttonTension1_08,
                        R.id.buttonTension1_09,
                        R.id.buttonTension1_10
                },
                //Tension2
                {   R.id.buttonTension2_00,
                        R.id.buttonTension2_01,
                        R.id.buttonTension2_02,
                        R.id.buttonTension2_03,
                        R.id.buttonTension2_04
                },
        };

        Button[] buttonsSeventh = new Button[buttonID[2].length];
        for (int idx = 0 ; idx < CommonParam.ARRAY_7TH_NAME.length ; idx++) {
            buttonsSeventh[idx] = findViewById(buttonID[2][idx]);
        }
        //7th Set
        for (int idx7th = 1 ; idx7th < CommonParam.ARRAY_7TH_NAME.length ; idx7th++) {

            // The loop starts at 1, so button 0 of each row is never filtered. It keeps its
            // earlier state unless it is the selected one.
            boolean isEnabled = false;
            for (int idx = 0 ; idx < numberLists ; idx++) {
                if (dataManager._arChordParts.get(idx).get(0).equals(CommonParam.ARRAY_TRIAD_NAME[Triad]) &&
                    dataManager._arChordParts.get(idx).get(1).equals(CommonParam.ARRAY_7TH_NAME[idx7th])) {
                    isEnabled = true;
                    break;
                }
            }
            // Enabled state and background are set together so the look always matches
            // clickability before the selection highlight is applied.
            buttonsSeventh[idx7th].setEnabled(isEnabled);
            if (isEnabled) {
                buttonsSeventh[idx7th].setBackgroundResource(R.drawable.button_chord_white);
            } else {
                buttonsSeventh[idx7th].setBackgroundResource(R.drawable.button_chord_gray);
            }
        }
        // Forces the chosen 7th visible and clickable even if no entry matched, so the current
        // selection is always shown orange.
        buttonsSeventh[Seventh].setEnabled(true);
        buttonsSeventh[Seventh].setBackgroundResource(R.drawable.button_chord_orange);


        Button[] buttonsTension1 = new Button[buttonID[3].length];
        for (int idx = 0 ; idx < CommonParam.ARRAY_TENSION1_NAME.length ; idx++) {
            buttonsTension1[idx] = findViewById(buttonID[3][idx]);

        }
        for (int idx1 = 1 ; idx1 < CommonParam.ARRAY_TENSION1_NAME.length ; idx1++) {

            boolean isEnabled = false;
            for (int idx = 0 ; idx < numberLists ; idx++) {
                // A tension1 candidate must fit the selected triad and 7th together, not just the
                // triad.
                if (dataManager._arChordParts.get(idx).get(0).equals(CommonParam.ARRAY_TRIAD_NAME[Triad]) &&
                        dataManager._arChordParts.get(idx).get(1).equals(CommonParam.ARRAY_7TH_NAME[Seventh]) &&
                        dataManager._arChordParts.get(idx).get(2).equals(CommonParam.ARRAY_TENSION1_NAME[idx1])) {
                    isEnabled = true;
                    break;
                }
            }
            buttonsTension1[idx1].setEnabled(isEnabled);
            if (isEnabled) {
                buttonsTension1[idx1].setBackgroundResource(R.drawable.button_chord_white);
            } else {
                buttonsTension1[idx1].setBackgroundResource(R.drawable.button_chord_gray);
            }
        }
        // Same forced highlight for the chosen tension1; when it is 0 this is also what keeps
        // button 0 enabled.
        buttonsTension1[Tension1].setEnabled(true);
        buttonsTension1[Tension1].setBackgroundResource(R.drawable.button_chord_orange);


        Button[] buttonsTension2 = new Button[buttonID[4].length];
        for (int idx = 0 ; idx < CommonParam.ARRAY_TENSION2_NAME.length ; idx++) {
            buttonsTension2[idx] = findViewById(buttonID[4][idx]);
        }
        for (int idx2 = 1 ; idx2 < CommonParam.ARRAY_TENSION2_NAME.length ; idx2++) {

            boolean isEnabled = false;
            for (int idx = 0 ; idx < numberLists ; idx++) {
                // Tension2 candidates are matched on all three higher parts plus the candidate, so
                // this row narrows the most.
                if (dataManager._arChordParts.get(idx).get(0).equals(CommonParam.ARRAY_TRIAD_NAME[Triad]) &&
                        dataManager._arChordParts.get(idx).get(1).equals(CommonParam.ARRAY_7TH_NAME[Seventh]) &&
                        dataManager._arChordParts.get(idx).get(2).equals(CommonParam.ARRAY_TENSION1_NAME[Tension1]) &&
                        dataManager._arChordParts.get(idx).get(3).equals(CommonParam.ARRAY_TENSION2_NAME[idx2])) {
                    isEnabled = true;
                    break;
                }
            }
            buttonsTension2[idx2].setEnabled(isEnabled);
            if (isEnabled) {
                buttonsTension2[idx2].setBackgroundResource(R.drawable.button_chord_white);
            } else {
                buttonsTension2[idx2].setBackgroundResource(R.drawable.button_chord_gray);
            }
        }
        // Highlights the chosen tension2. For an unpurchased user,
        // setButtonEnabledForInAppPurchase then grays and locks indices 1 and above.
        buttonsTension2[Tension2].setEnabled(true);
        buttonsTension2[Tension2].setBackgroundResource(R.drawable.button_chord_orange);
    }

    /**
     * Ownership is read from a boolean preference keyed by package name + "." +
     * PRODUCT_ID_NAME[0], defaulting to false. When unpurchased, it locks the tension1 buttons
     * whose names are b9, #9, 11, #11, b13 or 13, and every tension2 button from index 1. When
     * purchased, it only removes lock icons and leaves enabling to setEnableButtonTriad, which is
     * why this call always comes second.
     */
    private void setButtonEnabledForInAppPurchase(){

        // Lookups go through this view, which holds the inflated layout.
        View inflate = this;

        int[][] buttonID = {
                //Root
                {   R.id.buttonRoot_00,
                        R.id.buttonRoot_01,
                        R.id.buttonRoot_02,
                        R.id.buttonRoot_03,
                        R.id.buttonRoot_04,
                        R.id.buttonRoot_05,
                        R.id.buttonRoot_06,
                        R.id.buttonRoot_07,
                        R.id.buttonRoot_08,
                        R.id.buttonRoot_09,
                        R.id.buttonRoot_10,
                        R.id.buttonRoot_11
                },
                //Triad
                {   R.id.buttonTriad_00,
                        R.id.buttonTriad_01,
                        R.id.buttonTriad_02,
                        R.id.buttonTriad_03,
                        R.id.buttonTriad_04
                },
                //7th
                {   R.id.button7th_00,
                        R.id.button7th_01,
                        R.id.button7th_02,
                        R.id.button7th_03
                },
                //Tension1
                {   R.id.buttonTension1_00,
                        R.id.buttonTension1_01,
                        R.id.buttonTension1_02,
                        R.id.buttonTension1_03,
                        R.id.buttonTension1_04,
                        R.id.buttonTension1_05,
                        R.id.buttonTension1_06,
                        R.id.buttonTension1_07,
                        R.id.buttonTension1_08,
                        R.id.buttonTension1_09,
                        R.id.buttonTension1_10
                },
                //Tension2
                {   R.id.buttonTension2_00,
                        R.id.buttonTension2_01,
                        R.id.buttonTension2_02,
                        R.id.buttonTension2_03,
                        R.id.buttonTension2_04
                },
        };

        boolean isPurchased = PreferencesSub.getBooleanPreference(m_context, m_context.getPackageName()+"."+CommonParam.PRODUCT_ID_NAME[0], false);
        if (!isPurchased) {

            //Tension1 Set : Disable Button
            Button[] buttonsTension1 = new Button[buttonID[3].length];
            // Index 0 is left alone, so the first tension1 button is never locked.
            for (int idx = 1 ; idx < CommonParam.ARRAY_TENSION1_NAME.length ; idx++) {
                buttonsTension1[idx] = inflate.findViewById(buttonID[3][idx]);

                if (CommonParam.ARRAY_TENSION1_NAME[idx].equals("b9") ||
                    CommonParam.ARRAY_TENSION1_NAME[idx].equals("#9") ||
                    CommonParam.ARRAY_TENSION1_NAME[idx].equals("11") ||
                    CommonParam.ARRAY_TENSION1_NAME[idx].equals("#11") ||
                    CommonParam.ARRAY_TENSION1_NAME[idx].equals("b13") ||
                    CommonParam.ARRAY_TENSION1_NAME[idx].equals("13")) {

                    // Gray background, left lock icon and disabled state are applied together,
                    // overriding whatever setEnableButtonTriad just set for that button.
                    buttonsTension1[idx].setBackgroundResource(R.drawable.button_chord_gray);
                    buttonsTension1[idx].setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_image_lock, 0, 0 ,0);
                    buttonsTension1[idx].setEnabled(false);
                }
            }

            //Tension2 Set : Disable Button
            Button[] buttonsTension2 = new Button[buttonID[4].length];
            for (int idx = 1 ; idx < CommonParam.ARRAY_TENSION2_NAME.length ; idx++) {
                buttonsTension2[idx] = inflate.findViewById(buttonID[4][idx]);

                // Every tension2 button from index 1 is locked without a name check, so only index
                // 0 stays usable when unpurchased.
                buttonsTension2[idx].setBackgroundResource(R.drawable.button_chord_gray);
                buttonsTension2[idx].setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_image_lock, 0, 0 ,0);
                buttonsTension2[idx].setEnabled(false);
            }
        } else {

            //Tension1 Set : Enable Button (hide lock image)
            Button[] buttonsTension1 = new Button[buttonID[3].length];
            for (int idx = 1 ; idx < CommonParam.ARRAY_TENSION1_NAME.length ; idx++) {
                buttonsTension1[idx] = inflate.findViewById(buttonID[3][idx]);
                if (CommonParam.ARRAY_TENSION1_NAME[idx].equals("b9") ||
                    CommonParam.ARRAY_TENSION1_NAME[idx].equals("#9") ||
                    CommonParam.ARRAY_TENSION1_NAME[idx].equals("11") ||
                    CommonParam.ARRAY_TENSION1_NAME[idx].equals("#11") ||
                    CommonParam.ARRAY_TENSION1_NAME[idx].equals("b13") ||
                    CommonParam.ARRAY_TENSION1_NAME[idx].equals("13")) {
                    // Clearing the left drawable only hides the lock; enabled state and color stay
                    // as setEnableButtonTriad left them.
                    buttonsTension1[idx].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0 ,0);
                }
            }

            //Tension2 Set : Enable Button (hide lock image)
            Button[] buttonsTension2 = new Button[buttonID[4].length];
            for (int idx = 1 ; idx < CommonParam.ARRAY_TENSION2_NAME.length ; idx++) {
                buttonsTension2[idx] = inflate.findViewById(buttonID[4][idx]);
                // Removes the icon from every tension2 button from index 1, since all of them were
                // locked in the unpurchased branch.
                buttonsTension2[idx].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0 ,0);
            }
        }
    }
}
