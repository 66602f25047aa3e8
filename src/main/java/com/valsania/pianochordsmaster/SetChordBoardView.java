/*
 * Shows a tappable chord-building board. The chord is held as six indices (root, triad, seventh,
 * first tension, second tension, on-base), and each index picks one button in a matching row.
 * setInitControl must run first: it parses the comma-separated indices, inflates the layout, fills
 * the button arrays and wires every handler, and updateControl and updateSelectedAccidental rely
 * on those arrays. A tap stores its index, repaints its row, rechecks which later-row buttons form
 * a chord known to DataManager, reapplies purchase locks, redraws the chord name and reports the
 * six indices to the listener. Play and close actions are also forwarded to the listener.
 */
package com.valsania.pianochordsmaster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SetChordBoardView extends LinearLayout {
    /**
     * Callbacks to the host: hiddenChordBoardView when the close button is clicked, noteOnChord
     * from the play button with the root index, the DataManager chord index and the on-base index,
     * and setSelectedChord with the six indices after each user tap.
     */
    public interface SetChordBoardViewListener {
        void hiddenChordBoardView();
        void noteOnChord(int iRoot, int iChordType, int iOnBase);
        void setSelectedChord(List<Integer> list);
    }



    /**
     * Every click handler calls this listener directly, so setListener must have been called
     * before the user can tap anything on the board.
     */
    private SetChordBoardViewListener mSetChordBoardViewListener = null;
    private Context m_context = null;
    /**
     * Current selection: [0] root, [1] triad, [2] seventh, [3] first tension, [4] second tension,
     * [5] on-base, where on-base 0 is the buttonOnBase_none entry. Replaced as a whole by
     * setInitControl and updateControl; the code reads indices 0 to 5, so the source string needs
     * at least six fields.
     */
    int[] m_iButtonChordInfoLists;

    /**
     * Button ids per row. The row number equals both the index into m_iButtonChordInfoLists and
     * the iRow argument of setButtonBgColor. The rows hold 12, 5, 4, 11, 5 and 13 ids, and row 5
     * begins with buttonOnBase_none.
     */
    private static final int[][] IDS_BUTTON = new int[][] {
            {
                    R.id.buttonRoot_00, R.id.buttonRoot_01, R.id.buttonRoot_02, R.id.buttonRoot_03,
                    R.id.buttonRoot_04, R.id.buttonRoot_05, R.id.buttonRoot_06, R.id.buttonRoot_07,
                    R.id.buttonRoot_08, R.id.buttonRoot_09, R.id.buttonRoot_10, R.id.buttonRoot_11,
            },
            {
                    R.id.buttonTriad_00, R.id.buttonTriad_01, R.id.buttonTriad_02, R.id.buttonTriad_03,
                    R.id.buttonTriad_04,
            },
            {
                    R.id.button7th_00, R.id.button7th_01, R.id.button7th_02, R.id.button7th_03,
            },
            {
                    R.id.buttonTension1_00, R.id.buttonTension1_01, R.id.buttonTension1_02, R.id.buttonTension1_03,
                    R.id.buttonTension1_04, R.id.buttonTension1_05, R.id.buttonTension1_06, R.id.buttonTension1_07,
                    R.id.buttonTension1_08, R.id.buttonTension1_09, R.id.buttonTension1_10,
            },
            {
                    R.id.buttonTension2_00, R.id.buttonTension2_01, R.id.buttonTension2_02, R.id.buttonTension2_03,
                    R.id.buttonTension2_04,
            },
            {
                    R.id.buttonOnBase_none, R.id.buttonOnBase_00, R.id.buttonOnBase_01, R.id.buttonOnBase_02,
                    R.id.buttonOnBase_03, R.id.buttonOnBase_04, R.id.buttonOnBase_05, R.id.buttonOnBase_06,
                    R.id.buttonOnBase_07, R.id.buttonOnBase_08, R.id.buttonOnBase_09, R.id.buttonOnBase_10,
                    R.id.buttonOnBase_11,
            }
    };


    /**
     * Filled by setInitControl from the matching IDS_BUTTON row; each element is null until then.
     */
    final Button[] buttonRoot = new Button[IDS_BUTTON[0].length];
    final Button[] buttonOnBase = new Button[IDS_BUTTON[5].length];
    final Button[] buttonTriad = new Button[IDS_BUTTON[1].length];
    final Button[] button7th = new Button[IDS_BUTTON[2].length];
    final Button[] buttonTension1 = new Button[IDS_BUTTON[3].length];
    final Button[] buttonTension2 = new Button[IDS_BUTTON[4].length];

    /**
     * Switches which of layoutKey and layoutChord is visible.
     */
    Button buttonChangeSubBaseView;

    Button buttonChordPlay;
    ImageButton buttonClose;

    LinearLayout layoutKey;
    LinearLayout layoutChord;


    /**
     * All three constructors only keep the context for later inflation and preference reads; the
     * board's content is created by setInitControl.
     */
    public SetChordBoardView(Context context) {
        super(context);
        m_context = context;
        init(null, 0);
    }

    public SetChordBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        init(attrs, 0);
    }

    public SetChordBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_context = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

    }

    public void setListener(SetChordBoardViewListener listener) {
        mSetChordBoardViewListener = listener;
    }

    /**
     * Parses chordInfo, e.g. "0,0,0,0,0,0" gives six zeros. Splitting with limit -1 keeps trailing
     * empty fields, so "1,2,,,," yields empty fields and Integer.parseInt throws
     * NumberFormatException. Must run before updateControl or updateSelectedAccidental, which use
     * the arrays it fills.
     */
    public void setInitControl(String chordInfo) {
        String[] arChordInfo = chordInfo.split(",", -1);
        m_iButtonChordInfoLists = new int[arChordInfo.length];
        for (int i = 0; i < arChordInfo.length; i++) {
            m_iButtonChordInfoLists[i] = Integer.parseInt(arChordInfo[i]);
        }

        // Attaches the inflated layout to this view, which is why redrawLabelChord can find its
        // children through this.findViewById.
        View view = View.inflate(m_context, R.layout.layout_chord_board_new, this);

        // アクシデンタルの設定を取得
        final int iSelectedAccidental = PreferencesSub.getIntPreference(m_context, "SETTING_SELECT_ACCIDENTAL_VALUE", 0);

        // Root Part //
        for (int i = 0 ; i < IDS_BUTTON[0].length ; i++) {
            buttonRoot[i] = view.findViewById(IDS_BUTTON[0][i]);
            // The accidental setting picks the row of the spelling table; the button position
            // picks the entry within it.
            buttonRoot[i].setText(CommonParam.ARRAY_ROOT_NAME[iSelectedAccidental][i]);
            buttonRoot[i].setAllCaps(false);
            buttonRoot[i].setBackgroundResource(R.drawable.button_chord_white);

            final int index = i;
            // The index is stored before redrawLabelChord reads it and before setSelectedChord
            // reports it. Root does not affect which other buttons are enabled, so availability is
            // not rechecked.
            buttonRoot[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setButtonBgColor(0, index);
                    m_iButtonChordInfoLists[0] = index;
                    redrawLabelChord();
                    setSelectedChord();
                }
            });
        }
        // Only rows 0, 5 and 1 get their initial orange highlight here; rows 2 to 4 get theirs
        // from setEnableButtonTriad further down.
        buttonRoot[m_iButtonChordInfoLists[0]].setBackgroundResource(R.drawable.button_chord_orange);

        // On Base Part //
        for (int i = 0 ; i < IDS_BUTTON[5].length ; i++) {
            buttonOnBase[i] = view.findViewById(IDS_BUTTON[5][i]);
            buttonOnBase[i].setText(CommonParam.ARRAY_ON_BASE_NAME[iSelectedAccidental][i]);
            buttonOnBase[i].setAllCaps(false);
            buttonOnBase[i].setBackgroundResource(R.drawable.button_chord_white);

            final int index = i;
            buttonOnBase[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setButtonBgColor(5, index);
                    m_iButtonChordInfoLists[5] = index;
                    redrawLabelChord();
                    setSelectedChord();
                }
            });
        }
        buttonOnBase[m_iButtonChordInfoLists[5]].setBackgroundResource(R.drawable.button_chord_orange);

        // Triad Part //
        for (int i = 0 ; i < IDS_BUTTON[1].length ; i++) {
            buttonTriad[i] = view.findViewById(IDS_BUTTON[1][i]);
            buttonTriad[i].setAllCaps(false);
            buttonTriad[i].setBackgroundResource(R.drawable.button_chord_white);

            final int index = i;
            // A new triad invalidates the later choices. The seventh and both tensions are reset
            // to 0 and repainted, then setEnableButtonTriad recomputes which of them exist for
            // this triad. The purchase check runs after that so locked tension buttons end gray
            // and disabled even when a matching chord exists.
            buttonTriad[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setButtonBgColor(1, index);
                    m_iButtonChordInfoLists[1] = index;
                    setButtonBgColor(2, 0);
                    setButtonBgColor(3, 0);
                    setButtonBgColor(4, 0);
                    m_iButtonChordInfoLists[2] = 0;
                    m_iButtonChordInfoLists[3] = 0;
                    m_iButtonChordInfoLists[4] = 0;
                    setEnableButtonTriad(index, 0, 0, 0);
                    setButtonEnabledForInAppPurchase();
                    redrawLabelChord();
                    setSelectedChord();
                }
            });
        }
        buttonTriad[m_iButtonChordInfoLists[1]].setBackgroundResource(R.drawable.button_chord_orange);

        // 7th Part //
        for (int i = 0 ; i < IDS_BUTTON[2].length ; i++) {
            button7th[i] = view.findViewById(IDS_BUTTON[2][i]);
            button7th[i].setAllCaps(false);
            button7th[i].setBackgroundResource(R.drawable.button_chord_white);

            final int index = i;
            // Same cascade one level down: the triad is kept, only the two tensions are reset, and
            // availability is rechecked with the new seventh.
            button7th[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setButtonBgColor(2, index);
                    m_iButtonChordInfoLists[2] = index;
                    setButtonBgColor(3, 0);
                    setButtonBgColor(4, 0);
                    m_iButtonChordInfoLists[3] = 0;
                    m_iButtonChordInfoLists[4] = 0;
                    setEnableButtonTriad(m_iButtonChordInfoLists[1], index, 0, 0);
                    setButtonEnabledForInAppPurchase();
                    redrawLabelChord();
                    setSelectedChord();
                }
            });
        }

        // #9/b9 Part //
        for (int i = 0 ; i < IDS_BUTTON[3].length ; i++) {
            buttonTension1[i] = view.findViewById(IDS_BUTTON[3][i]);
            buttonTension1[i].setAllCaps(false);
            buttonTension1[i].setBackgroundResource(R.drawable.button_chord_white);

            final int index = i;
            // Only the second tension is reset; availability is rechecked using the current triad
            // and seventh together with the new first tension.
            buttonTension1[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setButtonBgColor(3, index);
                    m_iButtonChordInfoLists[3] = index;
                    setButtonBgColor(4, 0);
                    m_iButtonChordInfoLists[4] = 0;
                    setEnableButtonTriad(m_iButtonChordInfoLists[1], m_iButtonChordInfoLists[2], index, 0);
                    setButtonEnabledForInAppPurchase();
                    redrawLabelChord();
                    setSelectedChord();
                }
            });
        }

        // #11/13 Part //
        for (int i = 0 ; i < IDS_BUTTON[4].length ; i++) {
            buttonTension2[i] = view.findViewById(IDS_BUTTON[4][i]);
            buttonTension2[i].setAllCaps(false);
            buttonTension2[i].setBackgroundResource(R.drawable.button_chord_white);

            final int index = i;
            // The second tension is the last level, so nothing is reset and availability is not
            // rechecked; the purchase pass still runs so lock icons and disabled states stay in
            // place.
            buttonTension2[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setButtonBgColor(4, index);
                    m_iButtonChordInfoLists[4] = index;
                    setButtonEnabledForInAppPurchase();
                    redrawLabelChord();
                    setSelectedChord();
                }
            });
        }

        // Paints rows 2 to 4 from the parsed indices, including their orange selection, before the
        // purchase locks are applied on top.
        setEnableButtonTriad(m_iButtonChordInfoLists[1], m_iButtonChordInfoLists[2], m_iButtonChordInfoLists[3], m_iButtonChordInfoLists[4]);

        setButtonEnabledForInAppPurchase();
        // Root/OnBase Label 設定
        redrawLabelChord();

        // コード再生 Part //
        {
            // The play button and both chord-name labels sit inside layoutMyChordPlay.
            buttonChordPlay = view.findViewById(R.id.layoutMyChordPlay).findViewById(R.id.buttonChord);
            buttonChordPlay.setBackgroundResource(R.drawable.button_chord_white);
            buttonChordPlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int iRoot = m_iButtonChordInfoLists[0];
                    int iOnBase = m_iButtonChordInfoLists[5];

                    // The four part names are mapped by DataManager to a chord index, which is
                    // sent together with the raw root and on-base indices.
                    String[] arChordType = new String[]
                            {
                                    CommonParam.ARRAY_TRIAD_NAME[m_iButtonChordInfoLists[1]],
                                    CommonParam.ARRAY_7TH_NAME[m_iButtonChordInfoLists[2]],
                                    CommonParam.ARRAY_TENSION1_NAME[m_iButtonChordInfoLists[3]],
                                    CommonParam.ARRAY_TENSION2_NAME[m_iButtonChordInfoLists[4]],
                            };

                    DataManager dataManager = DataManager.getInstance();
                    int iChord = dataManager.getChordIndexFromChordStrings(arChordType);

                    mSetChordBoardViewListener.noteOnChord(iRoot, iChord, iOnBase);
                }
            });
        }

        // Change Sub Base Type Button
        {
            buttonChangeSubBaseView = view.findViewById(R.id.buttonChangeSubBaseView);
            buttonChangeSubBaseView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // After a tap the button text names the layout now shown. layoutKey and
                    // layoutChord are assigned later in setInitControl, which finishes before any
                    // tap can reach this handler.
                    if (layoutKey.getVisibility() == View.VISIBLE) {
                        layoutKey.setVisibility(View.GONE);
                        layoutChord.setVisibility(View.VISIBLE);

                        ((Button)view).setText("Chord");
                    } else {
                        layoutKey.setVisibility(View.VISIBLE);
                        layoutChord.setVisibility(View.GONE);

                        ((Button)view).setText("Key");
                    }

                }
            });
        }

        // Close Button
        {
            buttonClose = view.findViewById(R.id.buttonClose);
            // Swaps the close icon while the finger is down; returning false lets the touch go on
            // to the click listener below, which does the actual closing.
            buttonClose.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        view.setBackgroundResource(R.drawable.btn_close_gray);
                    } else
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        view.setBackgroundResource(R.drawable.btn_close_black);
                    }

                    return false;
                }
            });

            buttonClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSetChordBoardViewListener.hiddenChordBoardView();
                }
            });
        }

        // Key Layout
        {
            // The board opens with the key layout visible and the chord layout hidden, the state
            // the toggle handler above expects on its first tap.
            layoutKey = view.findViewById(R.id.layoutKey);
            layoutKey.setVisibility(View.VISIBLE);
        }

        // Chord Layout
        {
            layoutChord = view.findViewById(R.id.layoutChord);
            layoutChord.setVisibility(View.GONE);
        }
    }

    /**
     * Relabels only the root and on-base buttons with the current accidental preference. The
     * chord-name label keeps its old spelling until redrawLabelChord next runs, on the next tap or
     * updateControl. Requires setInitControl to have filled the button arrays.
     */
    public void updateSelectedAccidental() {
        // アクシデンタルの設定を取得
        final int iSelectedAccidental = PreferencesSub.getIntPreference(m_context, "SETTING_SELECT_ACCIDENTAL_VALUE", 0);


        // Root Part //
        for (int i = 0 ; i < CommonParam.ARRAY_ROOT_NAME[0].length ; i++) {
            buttonRoot[i].setText(CommonParam.ARRAY_ROOT_NAME[iSelectedAccidental][i]);
        }

        // On Base Part //
        for (int i = 0 ; i < CommonParam.ARRAY_ON_BASE_NAME[0].length ; i++) {
            buttonOnBase[i].setText(CommonParam.ARRAY_ON_BASE_NAME[iSelectedAccidental][i]);
        }

    }

    /**
     * Applies a chord without rebuilding the view, parsing chordInfo the same way as
     * setInitControl. Unlike a tap it never calls setSelectedChord, so the listener is not told
     * about this change. Row highlights come first, then setEnableButtonTriad repaints rows 2 to 4
     * with availability, then locks, then the label.
     */
    public void updateControl(String chordInfo) {

        String[] arChordInfo = chordInfo.split(",", -1);
        m_iButtonChordInfoLists = new int[arChordInfo.length];
        for (int i = 0 ; i < arChordInfo.length ; i++) {
            m_iButtonChordInfoLists[i] = Integer.parseInt(arChordInfo[i]);
        }

        setButtonBgColor(0, m_iButtonChordInfoLists[0]);
        setButtonBgColor(5, m_iButtonChordInfoLists[5]);
        setButtonBgColor(1, m_iButtonChordInfoLists[1]);
        setButtonBgColor(2, m_iButtonChordInfoLists[2]);
        setButtonBgColor(3, m_iButtonChordInfoLists[3]);
        setButtonBgColor(4, m_iButtonChordInfoLists[4]);

        setEnableButtonTriad(m_iButtonChordInfoLists[1], m_iButtonChordInfoLists[2], m_iButtonChordInfoLists[3], m_iButtonChordInfoLists[4]);

        setButtonEnabledForInAppPurchase();
        redrawLabelChord();
    }

    /**
     * Label 0 shows the root name followed by four spaces, or "root / on-base" when an on-base
     * note is chosen. Label 1 shows DataManager's name for the chord index found from the four
     * part names.
     */
    private void redrawLabelChord() {


        // リストA生成 (iChordTypeの値を取得するのに使用する)
        String[] arChordType = new String[]
                {
                        CommonParam.ARRAY_TRIAD_NAME[m_iButtonChordInfoLists[1]],
                        CommonParam.ARRAY_7TH_NAME[m_iButtonChordInfoLists[2]],
                        CommonParam.ARRAY_TENSION1_NAME[m_iButtonChordInfoLists[3]],
                        CommonParam.ARRAY_TENSION2_NAME[m_iButtonChordInfoLists[4]],
                };

        // Read on each call, so a changed accidental setting appears at the next redraw.
        int iSelectedAccidental = PreferencesSub.getIntPreference(m_context, "SETTING_SELECT_ACCIDENTAL_VALUE", 0);

        DataManager dataManager = DataManager.getInstance();
        int iChord = dataManager.getChordIndexFromChordStrings(arChordType);

        // コード名ラベルのテキストを変更する
        TextView textView = this.findViewById(R.id.layoutMyChordPlay).findViewById(R.id.textViewChord_0);
        String strChord = CommonParam.ARRAY_ROOT_NAME[iSelectedAccidental][m_iButtonChordInfoLists[0]] + "    ";
        // On-base index 0 is the "none" button, so the root name is shown alone with padding; e.g.
        // root 2 and on-base 0 give ARRAY_ROOT_NAME[acc][2] plus four spaces.
        if (m_iButtonChordInfoLists[5] > 0) {
            strChord = CommonParam.ARRAY_ROOT_NAME[iSelectedAccidental][m_iButtonChordInfoLists[0]] + " / " + CommonParam.ARRAY_ON_BASE_NAME[iSelectedAccidental][m_iButtonChordInfoLists[5]];
        }
        textView.setText(strChord);

        textView = this.findViewById(R.id.layoutMyChordPlay).findViewById(R.id.textViewChord_1);
        // iChord is used directly as an index into _arChordName.
        textView.setText(dataManager._arChordName.get(iChord));

    }

    /**
     * Reports the selection in the same field order as m_iButtonChordInfoLists and the chordInfo
     * string: root, triad, seventh, first tension, second tension, on-base.
     */
    private void setSelectedChord () {
        List<Integer> list = new ArrayList<Integer>();
        list.add(m_iButtonChordInfoLists[0]);
        list.add(m_iButtonChordInfoLists[1]);
        list.add(m_iButtonChordInfoLists[2]);
        list.add(m_iButtonChordInfoLists[3]);
        list.add(m_iButtonChordInfoLists[4]);
        list.add(m_iButtonChordInfoLists[5]);

        mSetChordBoardViewListener.setSelectedChord(list);
    }

    /**
     * Whitens a row and turns one button orange. Rows 0 and 1 whiten every button; rows 2 to 5
     * whiten only enabled buttons so grayed-out ones stay gray. The selected button turns orange
     * even when disabled. Loop bounds come from the CommonParam name tables, so those tables must
     * not be longer than the button rows.
     */
    private void setButtonBgColor(int iRow, int iSelected ) {

        if (iRow == 0) {
            // ROOT
            // 全てのボタンをいったん白に。
            for (int i = 0 ; i < CommonParam.ARRAY_ROOT_NAME[0].length ; i++) {
                buttonRoot[i].setBackgroundResource(R.drawable.button_chord_white);
            }
            buttonRoot[iSelected].setBackgroundResource(R.drawable.button_chord_orange);
        } else
        if (iRow == 1) {
            // Triad
            // 全てのボタンをいったん白に。
            for (int i = 0 ; i < CommonParam.ARRAY_TRIAD_NAME.length ; i++) {
                buttonTriad[i].setBackgroundResource(R.drawable.button_chord_white);
            }
            buttonTriad[iSelected].setBackgroundResource(R.drawable.button_chord_orange);
        } else
        if (iRow == 2) {
            // 7th
            // 全てのボタンをいったん白に。
            for (int i = 0 ; i < CommonParam.ARRAY_7TH_NAME.length ; i++) {
                // Enabled の場合のみ白にする処理を行う
                if (button7th[i].isEnabled()) {
                    button7th[i].setBackgroundResource(R.drawable.button_chord_white);
                }
            }
            button7th[iSelected].setBackgroundResource(R.drawable.button_chord_orange);
        } else
        if (iRow == 3) {
            // #9/b9
            // 全てのボタンをいったん白に。
            for (int i = 0 ; i < CommonParam.ARRAY_TENSION1_NAME.length ; i++) {
                // Enabled の場合のみ白にする処理を行う
                if (buttonTension1[i].isEnabled()) {
                    buttonTension1[i].setBackgroundResource(R.drawable.button_chord_white);
                }
            }
            buttonTension1[iSelected].setBackgroundResource(R.drawable.button_chord_orange);
        } else
        if (iRow == 4) {
            // #11/13
            // 全てのボタンをいったん白に。
            for (int i = 0 ; i < CommonParam.ARRAY_TENSION2_NAME.length ; i++) {
                // Enabled の場合のみ白にする処理を行う
                if (buttonTension2[i].isEnabled()) {
                    buttonTension2[i].setBackgroundResource(R.drawable.button_chord_white);
                }
            }
            buttonTension2[iSelected].setBackgroundResource(R.drawable.button_chord_orange);
        } else
        if (iRow == 5) {
            // OnBase
            // 全てのボタンをいったん白に。
            for (int i = 0 ; i < CommonParam.ARRAY_ON_BASE_NAME[0].length ; i++) {
                // Enabled の場合のみ白にする処理を行う
                if (buttonOnBase[i].isEnabled()) {
                    buttonOnBase[i].setBackgroundResource(R.drawable.button_chord_white);
                }
            }
            buttonOnBase[iSelected].setBackgroundResource(R.drawable.button_chord_orange);
        }
    }

    /**
     * For each seventh, first-tension and second-tension button from index 1 up, enables it and
     * paints it white only if some entry in _arChordParts matches every earlier chosen part plus
     * that button's name; otherwise disables it and paints it gray. Index 0 of each row is never
     * checked. Afterwards the passed-in selection of each row is forced enabled and orange.
     */
    private void setEnableButtonTriad(int iTriad, int iTypeSeventh, int iTypeTension1, int iTypeTension2) {
        DataManager dataManager = DataManager.getInstance();

        // 引数のコードの存在チェックを対象とする
        int iListSize = dataManager._arChordList.size();

        // 7th のチェック //
        for (int iType7th = 1 ; iType7th < CommonParam.ARRAY_7TH_NAME.length ; iType7th++) {

            boolean bEnabled = false;

            for (int i = 0 ; i < iListSize ; i++) {
                if (dataManager._arChordParts.get(i).get(0).equals(CommonParam.ARRAY_TRIAD_NAME[iTriad])
                    && dataManager._arChordParts.get(i).get(1).equals(CommonParam.ARRAY_7TH_NAME[iType7th])) {

                    bEnabled = true;
                    // One match is enough; the scan only answers whether the combination exists
                    // anywhere in the list.
                    break;
                }
            }

            button7th[iType7th].setEnabled(bEnabled);

            if (bEnabled) {
                button7th[iType7th].setBackgroundResource(R.drawable.button_chord_white);
            } else {
                button7th[iType7th].setBackgroundResource(R.drawable.button_chord_gray);
            }
        }
        // Forced after the loop so the current choice stays usable and highlighted even if the
        // scan disabled it; index 0, which the loop skips, also gets its highlight here when
        // chosen.
        button7th[iTypeSeventh].setEnabled(true);
        button7th[iTypeSeventh].setBackgroundResource(R.drawable.button_chord_orange);

        // 9th のチェック //
        for (int iType9th = 1 ; iType9th < CommonParam.ARRAY_TENSION1_NAME.length ; iType9th++) {

            boolean bEnabled = false;

            for (int i = 0 ; i < iListSize ; i++) {
                // Uses the currently selected seventh, not the one looped over above, so
                // first-tension availability follows the seventh actually chosen.
                if (dataManager._arChordParts.get(i).get(0).equals(CommonParam.ARRAY_TRIAD_NAME[iTriad])
                    && dataManager._arChordParts.get(i).get(1).equals(CommonParam.ARRAY_7TH_NAME[iTypeSeventh])
                    && dataManager._arChordParts.get(i).get(2).equals(CommonParam.ARRAY_TENSION1_NAME[iType9th])) {

                    bEnabled = true;
                    break;
                }
            }

            buttonTension1[iType9th].setEnabled(bEnabled);

            if (bEnabled) {
                buttonTension1[iType9th].setBackgroundResource(R.drawable.button_chord_white);
            } else {
                buttonTension1[iType9th].setBackgroundResource(R.drawable.button_chord_gray);
            }
        }
        // The chosen first tension is forced enabled and orange for the same reason as the seventh
        // above.
        buttonTension1[iTypeTension1].setEnabled(true);
        buttonTension1[iTypeTension1].setBackgroundResource(R.drawable.button_chord_orange);


        // 13th のチェック //
        for (int iType13th = 1 ; iType13th < CommonParam.ARRAY_TENSION2_NAME.length ; iType13th++) {

            boolean bEnabled = false;

            for (int i = 0 ; i < iListSize ; i++) {
                // All four parts must match, so second-tension availability depends on every
                // earlier choice.
                if (dataManager._arChordParts.get(i).get(0).equals(CommonParam.ARRAY_TRIAD_NAME[iTriad])
                    && dataManager._arChordParts.get(i).get(1).equals(CommonParam.ARRAY_7TH_NAME[iTypeSeventh])
                    && dataManager._arChordParts.get(i).get(2).equals(CommonParam.ARRAY_TENSION1_NAME[iTypeTension1])
                    && dataManager._arChordParts.get(i).get(3).equals(CommonParam.ARRAY_TENSION2_NAME[iType13th])) {

                    bEnabled = true;
                    break;
                }
            }

            buttonTension2[iType13th].setEnabled(bEnabled);

            if (bEnabled) {
                buttonTension2[iType13th].setBackgroundResource(R.drawable.button_chord_white);
            } else {
                buttonTension2[iType13th].setBackgroundResource(R.drawable.button_chord_gray);
            }
        }
        // As with the rows above, the chosen second tension stays enabled and orange whatever the
        // scan found.
        buttonTension2[iTypeTension2].setEnabled(true);
        buttonTension2[iTypeTension2].setBackgroundResource(R.drawable.button_chord_orange);
    }


    /**
     * Without purchase, locks named first tensions and every second tension from index 1: gray
     * background, lock icon on the left, disabled. With purchase, only the lock icons are removed;
     * enabled state and background are left to setEnableButtonTriad, which every caller except the
     * second-tension handler runs just before this.
     */
    private void setButtonEnabledForInAppPurchase() {
        // アプリ内課金のチェックを行う
        boolean isInAppPurchase = PreferencesSub.getBooleanPreference(m_context, m_context.getPackageName() + "." + CommonParam.PRODUCT_ID_NAME[0], false);

        // The purchase flag is a stored boolean preference keyed by package name + "." +
        // PRODUCT_ID_NAME[0], false when absent.
        if (!isInAppPurchase) {
            //
            // Disabled しているボタンは個別に実装すること
            //
            for (int i = 1 ; i < CommonParam.ARRAY_TENSION1_NAME.length ; i++) {
                // Matching by name rather than position keeps the same tensions locked if
                // ARRAY_TENSION1_NAME is reordered; index 0 is never locked.
                if (CommonParam.ARRAY_TENSION1_NAME[i].equals("b9")
                    || CommonParam.ARRAY_TENSION1_NAME[i].equals("#9")
                    || CommonParam.ARRAY_TENSION1_NAME[i].equals("11")
                    || CommonParam.ARRAY_TENSION1_NAME[i].equals("#11")
                    || CommonParam.ARRAY_TENSION1_NAME[i].equals("b13")
                    || CommonParam.ARRAY_TENSION1_NAME[i].equals("13")
                    ) {
                    buttonTension1[i].setBackgroundResource(R.drawable.button_chord_gray);
                    buttonTension1[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_image_lock, 0, 0, 0);
                    buttonTension1[i].setEnabled(false);
                }
            }
            for (int i = 1 ; i < CommonParam.ARRAY_TENSION2_NAME.length ; i++) {
                // Every second tension except index 0 is locked, so without purchase only index 0
                // of that row can be tapped.
                buttonTension2[i].setBackgroundResource(R.drawable.button_chord_gray);
                buttonTension2[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_image_lock, 0, 0, 0);
                buttonTension2[i].setEnabled(false);
            }
        } else {
            // 購入を行っている際は Disabled を解除する

            //
            // Disabled 解除するボタン
            //
            for (int i = 1 ; i < CommonParam.ARRAY_TENSION1_NAME.length ; i++) {
                if (CommonParam.ARRAY_TENSION1_NAME[i].equals("b9")
                    || CommonParam.ARRAY_TENSION1_NAME[i].equals("#9")
                    || CommonParam.ARRAY_TENSION1_NAME[i].equals("11")
                    || CommonParam.ARRAY_TENSION1_NAME[i].equals("#11")
                    || CommonParam.ARRAY_TENSION1_NAME[i].equals("b13")
                    || CommonParam.ARRAY_TENSION1_NAME[i].equals("13")
                    ) {
                    // Removing the icon does not re-enable the button; whether it is enabled was
                    // already set by setEnableButtonTriad.
                    buttonTension1[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            for (int i = 1 ; i < CommonParam.ARRAY_TENSION2_NAME.length ; i++) {
                buttonTension2[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

}
