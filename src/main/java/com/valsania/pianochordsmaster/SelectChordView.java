/*
 * Implements a chord picker panel in which the user chooses a root, a triad, a seventh, two
 * tension levels and an optional bass note, sees the resulting chord name, plays it and confirms
 * or cancels. The whole selection lives in one six-slot int array, filled from a comma-separated
 * string by setInitControl or updateControl and changed in place by each button's click handler.
 * setInitControl must run first, because it inflates the layout and fills the button arrays that
 * every other method touches. After each change, the seventh and tension buttons are enabled or
 * grayed by checking DataManager's chord table for combinations that exist, and then the purchase
 * lock is applied. The label is then redrawn, and the play, OK and cancel buttons report to the
 * listener.
 */
package com.valsania.pianochordsmaster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SelectChordView extends LinearLayout {

    /**
     * Stays null until setListener is called, and the play, OK and cancel handlers call it without
     * a null check, so it must be set before the panel is shown.
     */
    private SelectChordViewListener mSelectChordViewListener = null;
    public interface SelectChordViewListener {
		void noteOnChord(int iRoot, int iChordIndex, int iOnBase);
    	void hiddenSelectChordView(List<Integer> chordInfo);
    }

	public void setListener(SelectChordViewListener listener) {
		mSelectChordViewListener = listener;
	}

    private Context m_context = null;
	
	/**
	 * Each constructor only stores the context; no buttons exist until setInitControl inflates the
	 * layout.
	 */
	public SelectChordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_context = context;
		init(attrs, defStyle);
	}

	public SelectChordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		init(attrs, 0);
	}

	public SelectChordView(Context context) {
		super(context);
		m_context = context;
		init(null, 0);
	}


    /**
     * Selection state, one slot per category, using the same numbering as the rows of IDS_BUTTON:
     * 0 root, 1 triad, 2 seventh, 3 tension1, 4 tension2, 5 bass note. Slots 2 to 5 use 0 for
     * "none".
     */
    int m_iButtonChordInfoLists[];
	
	/**
	 * The string must hold at least six comma-separated integers in the slot order above. Because
	 * of the split limit of -1, trailing empty fields are kept, so a string like "0,0,0,0,0,0,"
	 * makes parseInt throw. Each value must also be a valid index into its button row.
	 */
	public void setInitControl(String str) {
		String strs[] = str.split(",", -1);
		m_iButtonChordInfoLists = new int[strs.length];
		for(int ii = 0; ii < strs.length; ii++) {
			m_iButtonChordInfoLists[ii] = Integer.parseInt(strs[ii]);
		}
		
		// Inflates the layout as children of this view, so the later findViewById calls on view
		// and on this find the same buttons.
		View view = View.inflate(m_context, R.layout.layout_select_chord_old, this);

			// The accidental setting picks which spelling table row labels the root and bass
			// buttons. The default is row 0.
			int iAccidental = PreferencesSub.getIntPreference(m_context, "SETTING_SELECT_ACCIDENTAL_VALUE", 0);
			for(int ii = 0; ii < IDS_BUTTON[0].length; ii++) {
				buttonRoot[ii] = view.findViewById(IDS_BUTTON[0][ii]);
				buttonRoot[ii].setText(CommonParam.ARRAY_ROOT_NAME[iAccidental][ii]);
				buttonRoot[ii].setAllCaps(false);
				buttonRoot[ii].setBackgroundResource(R.drawable.button_chord_white);
				// Copies the loop counter into a final local so each anonymous listener captures
				// its own button index.
				final int index = ii;
				buttonRoot[ii].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						setButtonBgColor(0, index);
						m_iButtonChordInfoLists[0] = index;
						redrawLabelChord();
					}
				});
			}
			// Highlights the initially selected root only after the loop has painted every root
			// button white; the reverse order would erase the highlight.
			buttonRoot[m_iButtonChordInfoLists[0]].setBackgroundResource(R.drawable.button_chord_orange);
			for(int ii = 0; ii < IDS_BUTTON[5].length; ii++) {
				buttonOnBase[ii] = view.findViewById(IDS_BUTTON[5][ii]);
				buttonOnBase[ii].setText(CommonParam.ARRAY_ON_BASE_NAME[iAccidental][ii]);
				buttonOnBase[ii].setAllCaps(false);
				buttonOnBase[ii].setBackgroundResource(R.drawable.button_chord_white);
				final int index = ii;
				buttonOnBase[ii].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						setButtonBgColor(5, index);
						m_iButtonChordInfoLists[5] = index;
						redrawLabelChord();
					}
				});
			}
			buttonOnBase[m_iButtonChordInfoLists[5]].setBackgroundResource(R.drawable.button_chord_orange);
			for(int ii = 0; ii < IDS_BUTTON[1].length; ii++) {
				// Triad, seventh and tension buttons keep the text set in the layout; only root
				// and bass buttons are relabeled in code.
				buttonTriad[ii] = view.findViewById(IDS_BUTTON[1][ii]);
				buttonTriad[ii].setAllCaps(false);
				buttonTriad[ii].setBackgroundResource(R.drawable.button_chord_white);
				final int index = ii;
				buttonTriad[ii].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Changing the triad resets the seventh and both tensions to slot 0,
						// because the earlier choices may not exist for the new triad. Enablement
						// is recomputed before the purchase lock so the lock is applied last.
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
					}
				});
			}
			buttonTriad[m_iButtonChordInfoLists[1]].setBackgroundResource(R.drawable.button_chord_orange);
			for(int ii = 0; ii < IDS_BUTTON[2].length; ii++) {
				button7th[ii] = view.findViewById(IDS_BUTTON[2][ii]);
				button7th[ii].setAllCaps(false);
				button7th[ii].setBackgroundResource(R.drawable.button_chord_white);
				final int index = ii;
				button7th[ii].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Same cascade one level down: a new seventh clears both tensions, and a
						// new tension1 clears tension2 below.
						setButtonBgColor(2, index);
						m_iButtonChordInfoLists[2] = index;
						setButtonBgColor(3, 0);
						setButtonBgColor(4, 0);
						m_iButtonChordInfoLists[3] = 0;
						m_iButtonChordInfoLists[4] = 0;
						setEnableButtonTriad(m_iButtonChordInfoLists[1], index, 0, 0);
						setButtonEnabledForInAppPurchase();
						redrawLabelChord();
					}
				});
			}
			for(int ii = 0; ii < IDS_BUTTON[3].length; ii++) {
				buttonTension1[ii] = view.findViewById(IDS_BUTTON[3][ii]);
				buttonTension1[ii].setAllCaps(false);
				buttonTension1[ii].setBackgroundResource(R.drawable.button_chord_white);
				final int index = ii;
				buttonTension1[ii].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						setButtonBgColor(3, index);
						m_iButtonChordInfoLists[3] = index;
						setButtonBgColor(4, 0);
						m_iButtonChordInfoLists[4] = 0;
						setEnableButtonTriad(m_iButtonChordInfoLists[1], m_iButtonChordInfoLists[2], index, 0);
						setButtonEnabledForInAppPurchase();
						redrawLabelChord();
					}
				});
			}
			for(int ii = 0; ii < IDS_BUTTON[4].length; ii++) {
				buttonTension2[ii] = view.findViewById(IDS_BUTTON[4][ii]);
				buttonTension2[ii].setAllCaps(false);
				buttonTension2[ii].setBackgroundResource(R.drawable.button_chord_white);
				final int index = ii;
				buttonTension2[ii].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Tension2 is the last level, so nothing below it needs resetting or
						// re-enabling; only the lock and the label are refreshed.
						setButtonBgColor(4, index);
						m_iButtonChordInfoLists[4] = index;
						setButtonEnabledForInAppPurchase();
						redrawLabelChord();
					}
				});
			}
			// Sets the starting enabled/gray state and the orange highlight for the seventh and
			// tension rows, which their loops above left all white.
			setEnableButtonTriad(m_iButtonChordInfoLists[1], m_iButtonChordInfoLists[2], m_iButtonChordInfoLists[3], m_iButtonChordInfoLists[4]);
			setButtonEnabledForInAppPurchase();
			redrawLabelChord();
			{
				View chordPlayLayout = view.findViewById(R.id.layoutMyChordPlay);
				Button btn = chordPlayLayout.findViewById(R.id.buttonChord);
				btn.setBackgroundResource(R.drawable.button_chord_white);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// Converts the four part names into a chord table index the same way
						// redrawLabelChord does, so the chord played always matches the displayed
						// name.
						final int iRoot = m_iButtonChordInfoLists[0];
						final int iOnBase = m_iButtonChordInfoLists[5];
						String chordname[] = new String[]{
								CommonParam.ARRAY_TRIAD_NAME[m_iButtonChordInfoLists[1]],
								CommonParam.ARRAY_7TH_NAME[m_iButtonChordInfoLists[2]],
								CommonParam.ARRAY_TENSION1_NAME[m_iButtonChordInfoLists[3]],
								CommonParam.ARRAY_TENSION2_NAME[m_iButtonChordInfoLists[4]]
						};
						int index = DataManager.getInstance().getChordIndexFromChordStrings(chordname);
						mSelectChordViewListener.noteOnChord(iRoot, index, iOnBase);
					}
				});
			}
			Button buttonOk = view.findViewById(R.id.buttonChordOk);
			buttonOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The list keeps the same slot order as the input string (root, triad,
					// seventh, tension1, tension2, bass), so a caller can join it back into a
					// string for updateControl.
					List<Integer> chordInfoList = new ArrayList<Integer>();
					chordInfoList.add(m_iButtonChordInfoLists[0]);
					chordInfoList.add(m_iButtonChordInfoLists[1]);
					chordInfoList.add(m_iButtonChordInfoLists[2]);
					chordInfoList.add(m_iButtonChordInfoLists[3]);
					chordInfoList.add(m_iButtonChordInfoLists[4]);
					chordInfoList.add(m_iButtonChordInfoLists[5]);
					mSelectChordViewListener.hiddenSelectChordView(chordInfoList);
				}
			});
			Button buttonCancel = view.findViewById(R.id.buttonChordCancel);
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Null tells the listener the dialog was dismissed without a selection.
					mSelectChordViewListener.hiddenSelectChordView(null);
				}
			});
		}

	//臨時記号の表示を変更
	public void updateSelectedAccidental() {
		// Relabels only the root and bass buttons. The loop bounds come from the name tables, so
		// they must equal the button counts (12 and 13 from IDS_BUTTON). The chord label is not
		// redrawn here.
		int iAccidental = PreferencesSub.getIntPreference(m_context, "SETTING_SELECT_ACCIDENTAL_VALUE", 0);
		for(int ii = 0; ii < CommonParam.ARRAY_ROOT_NAME[0].length; ii++) {
			buttonRoot[ii].setText(CommonParam.ARRAY_ROOT_NAME[iAccidental][ii]);
		}
		for(int ii = 0; ii < CommonParam.ARRAY_ON_BASE_NAME[0].length; ii++) {
			buttonOnBase[ii].setText(CommonParam.ARRAY_ON_BASE_NAME[iAccidental][ii]);
		}
	}

	//引数から、ボタンの色を変更
	public void updateControl(String str) {
		// Same parsing and preconditions as setInitControl, but it reuses the already inflated
		// buttons instead of inflating again.
		String strs[] = str.split(",", -1);
		m_iButtonChordInfoLists = new int[strs.length];
		for(int ii = 0; ii < strs.length; ii++) {
			m_iButtonChordInfoLists[ii] = Integer.parseInt(strs[ii]);
		}
		setButtonBgColor(0, m_iButtonChordInfoLists[0]);
		setButtonBgColor(5, m_iButtonChordInfoLists[5]);
		// The seventh and tension highlights set here are repainted by setEnableButtonTriad just
		// below, which applies both the enabled state and the highlight for the new selection.
		setButtonBgColor(1, m_iButtonChordInfoLists[1]);
		setButtonBgColor(2, m_iButtonChordInfoLists[2]);
		setButtonBgColor(3, m_iButtonChordInfoLists[3]);
		setButtonBgColor(4, m_iButtonChordInfoLists[4]);
		setEnableButtonTriad(m_iButtonChordInfoLists[1], m_iButtonChordInfoLists[2], m_iButtonChordInfoLists[3], m_iButtonChordInfoLists[4]);
		setButtonEnabledForInAppPurchase();
		redrawLabelChord();
	}

	/**
	 * Looks up the chord index from the four part names and shows the root label and the chord
	 * name. If DataManager finds no match for an index, the _arChordName.get call is where it
	 * would fail.
	 */
	private void redrawLabelChord() {

		String chordname[] = new String[]{
				CommonParam.ARRAY_TRIAD_NAME[m_iButtonChordInfoLists[1]],
				CommonParam.ARRAY_7TH_NAME[m_iButtonChordInfoLists[2]],
				CommonParam.ARRAY_TENSION1_NAME[m_iButtonChordInfoLists[3]],
				CommonParam.ARRAY_TENSION2_NAME[m_iButtonChordInfoLists[4]]
		};
		int iAccidental = PreferencesSub.getIntPreference(m_context, "SETTING_SELECT_ACCIDENTAL_VALUE", 0);
		DataManager dm = DataManager.getInstance();
		int index = dm.getChordIndexFromChordStrings(chordname);

		View chordPlayLayout = findViewById(R.id.layoutMyChordPlay);
		TextView rootLabel = chordPlayLayout.findViewById(R.id.textViewChord_0);
		// The four trailing spaces pad the root label when there is no bass note.
		String strRootLabel = CommonParam.ARRAY_ROOT_NAME[iAccidental][m_iButtonChordInfoLists[0]] + "    ";
		// Bass slot 0 means no bass note. For example, with root slot 2 and bass slot 4, the label
		// becomes root name 2, then " / ", then bass name 4, both spelled with the current
		// accidental row.
		if(m_iButtonChordInfoLists[5] > 0) {
			strRootLabel = CommonParam.ARRAY_ROOT_NAME[iAccidental][m_iButtonChordInfoLists[0]] + " / " + CommonParam.ARRAY_ON_BASE_NAME[iAccidental][m_iButtonChordInfoLists[5]];
		}
		rootLabel.setText(strRootLabel);
		TextView chordNameLabel = chordPlayLayout.findViewById(R.id.textViewChord_1);
		chordNameLabel.setText(dm._arChordName.get(index));
	}


	/**
	 * Repaints one category row white and highlights the chosen index orange. The category numbers
	 * match the slots of m_iButtonChordInfoLists and the rows of IDS_BUTTON.
	 */
	private void setButtonBgColor(final int _category, final int _index) {
		if(_category == 0) {
			for(int k = 0; k < CommonParam.ARRAY_ROOT_NAME[0].length; k++) {
				buttonRoot[k].setBackgroundResource(R.drawable.button_chord_white);
			}
			buttonRoot[_index].setBackgroundResource(R.drawable.button_chord_orange);
		}
		else if(_category == 1) {
			for(int k = 0; k < CommonParam.ARRAY_TRIAD_NAME.length; k++) {
				buttonTriad[k].setBackgroundResource(R.drawable.button_chord_white);
			}
			buttonTriad[_index].setBackgroundResource(R.drawable.button_chord_orange);
		}
		else if(_category == 2) {
			for(int k = 0; k < CommonParam.ARRAY_7TH_NAME.length; k++) {
				// For seventh and tension rows, disabled buttons are skipped, so their gray
				// background from setEnableButtonTriad or the purchase lock is not overwritten
				// with white.
				if(button7th[k].isEnabled()) button7th[k].setBackgroundResource(R.drawable.button_chord_white);
			}
			button7th[_index].setBackgroundResource(R.drawable.button_chord_orange);
		}
		else if(_category == 3) {
			for(int k = 0; k < CommonParam.ARRAY_TENSION1_NAME.length; k++) {
				if(buttonTension1[k].isEnabled()) buttonTension1[k].setBackgroundResource(R.drawable.button_chord_white);
			}
			buttonTension1[_index].setBackgroundResource(R.drawable.button_chord_orange);
		}
		else if(_category == 4) {
			for(int k = 0; k < CommonParam.ARRAY_TENSION2_NAME.length; k++) {
				if(buttonTension2[k].isEnabled()) buttonTension2[k].setBackgroundResource(R.drawable.button_chord_white);
			}
			buttonTension2[_index].setBackgroundResource(R.drawable.button_chord_orange);
		}
		else if(_category == 5) {
			for(int k = 0; k < CommonParam.ARRAY_ON_BASE_NAME[0].length; k++) {
				buttonOnBase[k].setBackgroundResource(R.drawable.button_chord_white);
			}
			buttonOnBase[_index].setBackgroundResource(R.drawable.button_chord_orange);
		}
	}

	/**
	 * For each level, a button stays enabled only if some chord in DataManager's parts table
	 * matches every selection above that level plus that button's own name. For example, seventh
	 * button 2 is enabled only if some row has part 0 equal to the chosen triad's name and part 1
	 * equal to seventh name 2.
	 */
	private void setEnableButtonTriad(final int iSelectTriad, final int iSelect7th, final int iSelectTension1, final int iSelectTension2) {

		DataManager dm = DataManager.getInstance();

		// 有効・無効ボタンの設定
		int chordlistsize = dm._arChordList.size();
		// The loops start at 1, so button 0 (the "none" choice) of each row keeps its state and is
		// never grayed here.
		for(int ii = 1; ii < CommonParam.ARRAY_7TH_NAME.length; ii++) {
			boolean bEnabled = false;
			String seventh_name = CommonParam.ARRAY_7TH_NAME[ii];
			for(int aa = 0; aa < chordlistsize; aa++) {
				// 0=triad, 1=7th, 2=tension1, 3=tension2
				if(dm._arChordParts.get(aa).get(0).equals(CommonParam.ARRAY_TRIAD_NAME[iSelectTriad])
							&& dm._arChordParts.get(aa).get(1).equals(seventh_name)
							) {
					bEnabled = true;
					break;
				}
			}
			button7th[ii].setEnabled(bEnabled);
			if(bEnabled) {
				button7th[ii].setBackgroundResource(R.drawable.button_chord_white);
			}
			else {
				button7th[ii].setBackgroundResource(R.drawable.button_chord_gray);
			}
		}
		// The current selection is forced enabled and orange even if the table search just grayed
		// it, so the highlighted choice always stays visible.
		button7th[iSelect7th].setEnabled(true);
		button7th[iSelect7th].setBackgroundResource(R.drawable.button_chord_orange);

		for(int ii = 1; ii < CommonParam.ARRAY_TENSION1_NAME.length; ii++) {
			boolean bEnabled = false;
			String tension1_name = CommonParam.ARRAY_TENSION1_NAME[ii];
			for(int aa = 0; aa < chordlistsize; aa++) {
				// Tension1 candidates are also filtered by the selected seventh, so a tension only
				// appears for a triad-and-seventh pair that exists in the table.
				if(dm._arChordParts.get(aa).get(0).equals(CommonParam.ARRAY_TRIAD_NAME[iSelectTriad])
						&& dm._arChordParts.get(aa).get(1).equals(CommonParam.ARRAY_7TH_NAME[iSelect7th])
						&& dm._arChordParts.get(aa).get(2).equals(tension1_name)
						) {
					bEnabled = true;
					break;
				}
			}
			buttonTension1[ii].setEnabled(bEnabled);
			if(bEnabled) {
				buttonTension1[ii].setBackgroundResource(R.drawable.button_chord_white);
			}
			else {
				buttonTension1[ii].setBackgroundResource(R.drawable.button_chord_gray);
			}
		}
		buttonTension1[iSelectTension1].setEnabled(true);
		buttonTension1[iSelectTension1].setBackgroundResource(R.drawable.button_chord_orange);


		for(int ii = 1; ii < CommonParam.ARRAY_TENSION2_NAME.length; ii++) {
			boolean bEnabled = false;
			String tension2_name = CommonParam.ARRAY_TENSION2_NAME[ii];
			for(int aa = 0; aa < chordlistsize; aa++) {
				// Tension2 is checked against all three higher selections plus its own name, the
				// strictest filter.
				if(dm._arChordParts.get(aa).get(0).equals(CommonParam.ARRAY_TRIAD_NAME[iSelectTriad])
						&& dm._arChordParts.get(aa).get(1).equals(CommonParam.ARRAY_7TH_NAME[iSelect7th])
						&& dm._arChordParts.get(aa).get(2).equals(CommonParam.ARRAY_TENSION1_NAME[iSelectTension1])
						&& dm._arChordParts.get(aa).get(3).equals(tension2_name)
						) {
					bEnabled = true;
					break;
				}
			}
			buttonTension2[ii].setEnabled(bEnabled);
			if(bEnabled) {
				buttonTension2[ii].setBackgroundResource(R.drawable.button_chord_white);
			}
			else {
				buttonTension2[ii].setBackgroundResource(R.drawable.button_chord_gray);
			}
		}
		buttonTension2[iSelectTension2].setEnabled(true);
		buttonTension2[iSelectTension2].setBackgroundResource(R.drawable.button_chord_orange);

	}

	/**
	 * Must run after setEnableButtonTriad, because that method re-enables buttons and would
	 * otherwise undo the lock. The purchase flag is read from a boolean preference whose key is
	 * the package name, a dot and the first product id. It defaults to locked.
	 */
	private void setButtonEnabledForInAppPurchase() {
	    // 購入情報を取得
	    boolean bPurchased = PreferencesSub.getBooleanPreference(m_context, m_context.getPackageName() + "." + CommonParam.PRODUCT_ID_NAME[0], false);
	    if(!bPurchased) {
	    	//未購入の場合
		    for(int ii = 1; ii < CommonParam.ARRAY_TENSION1_NAME.length; ii++) {
		    	// Only the tension1 entries with these six names are locked; any other tension1
		    	// names stay usable without the purchase.
		    	if(CommonParam.ARRAY_TENSION1_NAME[ii].equals("b9")
		    			|| CommonParam.ARRAY_TENSION1_NAME[ii].equals("#9")
		    			|| CommonParam.ARRAY_TENSION1_NAME[ii].equals("11")
		    			|| CommonParam.ARRAY_TENSION1_NAME[ii].equals("#11")
		    			|| CommonParam.ARRAY_TENSION1_NAME[ii].equals("b13")
		    			|| CommonParam.ARRAY_TENSION1_NAME[ii].equals("13")
		    			) {

					buttonTension1[ii].setBackgroundResource(R.drawable.button_chord_gray);
					buttonTension1[ii].setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_image_lock, 0, 0, 0);
			    	buttonTension1[ii].setEnabled(false);
		    	}
		    }
		    // Every tension2 button except slot 0 is locked, including a currently selected one,
		    // which this repaints gray.
		    for(int ii = 1; ii < CommonParam.ARRAY_TENSION2_NAME.length; ii++) {
				buttonTension2[ii].setBackgroundResource(R.drawable.button_chord_gray);
				buttonTension2[ii].setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_image_lock, 0, 0, 0);
				buttonTension2[ii].setEnabled(false);
		    }

	    }
	    else {
	    	//購入済みの場合
		    for(int ii = 1; ii < CommonParam.ARRAY_TENSION1_NAME.length; ii++) {
		    	if(CommonParam.ARRAY_TENSION1_NAME[ii].equals("b9")
		    			|| CommonParam.ARRAY_TENSION1_NAME[ii].equals("#9")
		    			|| CommonParam.ARRAY_TENSION1_NAME[ii].equals("11")
		    			|| CommonParam.ARRAY_TENSION1_NAME[ii].equals("#11")
		    			|| CommonParam.ARRAY_TENSION1_NAME[ii].equals("b13")
		    			|| CommonParam.ARRAY_TENSION1_NAME[ii].equals("13")
		    			) {
		    		
					// When purchased, only the lock icon is removed; whether each button is
					// enabled, and its color, are left to setEnableButtonTriad.
					buttonTension1[ii].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		    	}
		    }
		    for(int ii = 1; ii < CommonParam.ARRAY_TENSION2_NAME.length; ii++) {
				buttonTension2[ii].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		    }
	    }
	}

	private void init(AttributeSet attrs, int defStyle) {

	}

	/**
	 * Rows follow the category numbering of m_iButtonChordInfoLists: 12 root, 5 triad, 4 seventh,
	 * 11 tension1, 5 tension2 and 13 bass buttons. Each row's length sizes the matching Button
	 * array below.
	 */
	private static final int IDS_BUTTON[][] = {
		{R.id.buttonRoot_00, R.id.buttonRoot_01, R.id.buttonRoot_02, R.id.buttonRoot_03, R.id.buttonRoot_04, R.id.buttonRoot_05, R.id.buttonRoot_06, R.id.buttonRoot_07, R.id.buttonRoot_08, R.id.buttonRoot_09, R.id.buttonRoot_10, R.id.buttonRoot_11},
		{R.id.buttonTriad_00, R.id.buttonTriad_01, R.id.buttonTriad_02, R.id.buttonTriad_03, R.id.buttonTriad_04},
		{R.id.button7th_00, R.id.button7th_01, R.id.button7th_02, R.id.button7th_03},
		{R.id.buttonTension1_00, R.id.buttonTension1_01, R.id.buttonTension1_02, R.id.buttonTension1_03, R.id.buttonTension1_04, R.id.buttonTension1_05, R.id.buttonTension1_06, R.id.buttonTension1_07, R.id.buttonTension1_08, R.id.buttonTension1_09, R.id.buttonTension1_10},
		{R.id.buttonTension2_00, R.id.buttonTension2_01, R.id.buttonTension2_02, R.id.buttonTension2_03, R.id.buttonTension2_04},
		{R.id.buttonOnBase_00, R.id.buttonOnBase_01, R.id.buttonOnBase_02, R.id.buttonOnBase_03, R.id.buttonOnBase_04, R.id.buttonOnBase_05, R.id.buttonOnBase_06, R.id.buttonOnBase_07, R.id.buttonOnBase_08, R.id.buttonOnBase_09, R.id.buttonOnBase_10, R.id.buttonOnBase_11, R.id.buttonOnBase_12}
	};
	/**
	 * Null until setInitControl fills them. The CommonParam name tables used as loop bounds
	 * elsewhere must have the same lengths as these arrays.
	 */
	final Button buttonRoot[] = new Button[IDS_BUTTON[0].length];
	final Button buttonOnBase[] = new Button[IDS_BUTTON[5].length];
	final Button buttonTriad[] = new Button[IDS_BUTTON[1].length];
	final Button button7th[] = new Button[IDS_BUTTON[2].length];
	final Button buttonTension1[] = new Button[IDS_BUTTON[3].length];
	final Button buttonTension2[] = new Button[IDS_BUTTON[4].length];
	
}
