/*
 * Runs the main chord-keyboard screen. Keyboard touches and incoming MIDI notes go to the native
 * synth through MyNativeLibJNI and to any connected BLE MIDI output devices. The held pitches are
 * matched against a chord table built from DataManager, so the detected chord name is shown and,
 * in edit state, written into the selected slot. Sixteen chord slots are kept as six-field comma
 * strings (root, triad, seventh, tension 1, tension 2, on-bass), mirrored to preferences and to a
 * register row and a playback row of buttons. In playback mode a scheduled executor posts ticks to
 * the UI thread, and each tick advances a counter that picks the current slot and sounds its
 * chord; slots can also be filled from presets, transposed, or saved to and loaded from
 * sequence_list.txt.
 */
package com.valsania.pianochordsmaster;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.midi.MidiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.teldadex.central.BleMidiCentralManager;
import com.teldadex.device.MidiOutputDevice;
import com.valsania.pianochordsmaster.midiscope.LoggingReceiver;
import com.valsania.pianochordsmaster.midiscope.ScopeLogger;
import com.mobileer.miditools.MidiFramer;
import com.mobileer.miditools.MidiOutputPortSelector;
import com.mobileer.miditools.MidiPortWrapper;
import com.mobileer.miditools.MusicKeyboardView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own listener for the register chord buttons (onTouch, onClick) and for the
 * overlay views and transpose dialog, so choices made in those views come back through the
 * overridden callbacks below and end in setSelectedChordInfo.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, SetChordBoardView.SetChordBoardViewListener, SelectChordView.SelectChordViewListener, TransposeKeyDialog.TransposeKeyDialogListener, ChordProgressView.ChordProgressViewListener {
	/** 選択モード(登録(ボタン編集・演奏確認)・プレイバック) */
	public static final int MODE_REGISTER = 0;
	public static final int MODE_PLAYBACK = 1;
	/** 選択ボタン編集状態(ボタン編集・ボタン演奏) */
	public static final int REGISTER_STATE_EDIT = 0;
	public static final int REGISTER_STATE_PLAY = 1;
	/**
	 * Request codes passed to ActivityCompat.requestPermissions and matched again in
	 * onRequestPermissionsResult to continue the permission chain.
	 */
	private static final int MY_PERMISSION_REQUEST_FINE_LOCATION = 1001;
	private static final int MY_PERMISSIONS_REQUEST_BLUETOOTH = 1002;
	private static final String TAG = "MainActivity";
	private MusicKeyboardView mKeyboardView;
	private MidiOutputPortSelector mLogSenderSelector = null;
	private MidiManager mMidiManager;
	private Button mProgramButton;
	/**
	 * Channel used for keyboard and incoming-MIDI notes; nothing in this class assigns it, so it
	 * stays 0.
	 */
	private int mChannel = 0;
	private int[] mPrograms = new int[16];
	/**
	 * Index 0 is the keyboard velocity and index 1 the chord velocity, each set to 27 plus the
	 * volume setting, so the default volume of 100 gives 127.
	 */
	private int[] mVelocity = new int[2];
	/**
	 * Pitches currently held on the keyboard or received over MIDI, in press order; noteOn appends
	 * and noteOff removes, and checkIsMatchChord reads it to name the chord.
	 */
	private List<Integer> m_arChord = new ArrayList<Integer>();
	/**
	 * Layout ids of the 16 register slots; the array position is the slot number used in
	 * m_arButtonChordInfoList, in the preference key suffix and in IDS_BUTTON_CHORD_PLAYBACK.
	 */
	private static final int IDS_BUTTON_CHORD_REGISTER[] = new int[] {
			R.id.layoutChordRegister00,
			R.id.layoutChordRegister01,
			R.id.layoutChordRegister02,
			R.id.layoutChordRegister03,
			R.id.layoutChordRegister04,
			R.id.layoutChordRegister05,
			R.id.layoutChordRegister06,
			R.id.layoutChordRegister07,
			R.id.layoutChordRegister08,
			R.id.layoutChordRegister09,
			R.id.layoutChordRegister10,
			R.id.layoutChordRegister11,
			R.id.layoutChordRegister12,
			R.id.layoutChordRegister13,
			R.id.layoutChordRegister14,
			R.id.layoutChordRegister15
	};
	/**
	 * Playback bar layouts share slot numbers with the register layouts, so updateChordInfo writes
	 * the same text into both and the timer lights bar m_iChordCnt.
	 */
	private static final int IDS_BUTTON_CHORD_PLAYBACK[] = new int[] {
			R.id.layoutChordPlayback00,
			R.id.layoutChordPlayback01,
			R.id.layoutChordPlayback02,
			R.id.layoutChordPlayback03,
			R.id.layoutChordPlayback04,
			R.id.layoutChordPlayback05,
			R.id.layoutChordPlayback06,
			R.id.layoutChordPlayback07,
			R.id.layoutChordPlayback08,
			R.id.layoutChordPlayback09,
			R.id.layoutChordPlayback10,
			R.id.layoutChordPlayback11,
			R.id.layoutChordPlayback12,
			R.id.layoutChordPlayback13,
			R.id.layoutChordPlayback14,
			R.id.layoutChordPlayback15
	};
	/**
	 * One entry per slot in the form "root,triad,seventh,tension1,tension2,onBase", each an index;
	 * getRootOfChord reads field 0, getChordIndex fields 1 to 4 and getOnBaseOfChord field 5, so
	 * every entry needs six fields.
	 */
	private List<String> m_arButtonChordInfoList = new ArrayList<String>();
	/**
	 * Neither index is saved, so both selections start at slot 0 after each launch.
	 */
	private int[] m_iButtonSelectChordIndex = new int[2]; // 選択したボタンのインデックス保持(0:ボタン編集,1:ボタン演奏)
	private int m_iSelectedMode = MODE_REGISTER; // 選択モード保持
	private int m_iSelectedRegisterState = REGISTER_STATE_EDIT; // 選択ボタン編集状態保持
	private boolean m_isPlayingSequence = false; // 再生中か
	/**
	 * Tick counter of the playback timer; with m_iBeatRate 4 a bar is 16 ticks, and the counter
	 * wraps to 0 at 16 * m_iValidBarNum = 256.
	 */
	private int m_iTimerCnt = 0; // タイマーカウンタ
	/**
	 * Slot currently playing, derived from m_iTimerCnt in updateIntervalTimer and set directly
	 * when a playback bar is touched.
	 */
	private int m_iChordCnt = 0; // 現在位置カウンタ
	private int m_iBPMValue = 0; // BPM設定
	private int m_iBeatRate = 4; // 拍子設定
	/**
	 * Read from the label text of the chosen radio button; updateIntervalTimer divides the ticks
	 * per bar by it, so it has to be set to a nonzero value before the timer starts.
	 */
	private int m_iNoteOnNumPerBar = 0; // 1小節の発音回数
	private int m_iValidBarNum = 16; // 有効小節要素数
	private int m_iSelectedSeqRow = -1; // シーケンスの選択位置保持
	/**
	 * Per chord row, the semitone offsets of the required tones with listed tensions raised by 12;
	 * filled by readChordSet and used both for matching and for the notes noteOnChord plays.
	 */
	private List<ArrayList<Integer>> _arChordSet = new ArrayList<ArrayList<Integer>>(); // 構成音を生成時の半音数からなるリストデータ保持
	private List<ArrayList<Integer>> _arChordSetWithTension5th = new ArrayList<ArrayList<Integer>>(); // 構成音を生成時の半音数からなるリストデータ保持（5度を含んだ場合）
	/**
	 * True for a chord row that has at least one tone marked as an optional fifth, which allows a
	 * match with one extra note.
	 */
	private List<Boolean> _arIsExistOmit5th = new ArrayList<Boolean>(); // 5度の省略可否リストデータ保持
	/**
	 * Working candidate flags for checkIsMatchChord, one per chord row; it clears flags while
	 * filtering and sets all back to true before returning.
	 */
	private List<Boolean> _arChordCmp = new ArrayList<Boolean>(); // 判定成立コードフラグ保持

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 保存した設定を取得、設定
		m_iSelectedMode = PreferencesSub.getIntPreference(this, "SEGMENT_SELECTED_MODE", MODE_REGISTER);
		m_iSelectedRegisterState = PreferencesSub.getIntPreference(this, "BUTTON_REGISTER_SELECTED_MODE", REGISTER_STATE_EDIT);
		int iVolumeValueKey = PreferencesSub.getIntPreference(this, "SETTING_KEY_VOLUME", 100);
		int iVolumeValueChord = PreferencesSub.getIntPreference(this, "SETTING_CHORD_VOLUME", 100);
		int iSettingBpm = PreferencesSub.getIntPreference(this, "SLIDER_BPM_VALUE", 90);
		// The stored value is the seek bar progress, and BPM is 30 above it, so the default 90
		// gives 120 BPM and the 0 to 210 bar range covers 30 to 240 BPM.
		m_iBPMValue = 30 + iSettingBpm;
		int iRadioGroupNoteOnNumPerBarIndex = PreferencesSub.getIntPreference(this, "SEGMENT_SELECTED_NOTEON_NUMBER_PER_BAR", 1);

		// ディスプレイの横幅保持
		Display disp = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// Screen width in pixels, captured once for the keyboard scroll listener further down.
		Point point = new Point(); disp.getSize(point); final float fDispWidth = point.x;

		// スリープ設定
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Hide status bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// mMidiManager and the port selector are only set up when the device reports the MIDI
		// feature; otherwise incoming MIDI is never connected.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_MIDI)) {
			setupMidi();
		}
		// MusicKeyboardViewのセットアップ
		setupMusicKeyboardView();

		// Order matters: readChordSet and readChordProgressSet both read the lists DataManager
		// fills in the call just before each of them.
		DataManager datamanager = DataManager.getInstance();

		// コードリスト読み込み
		datamanager.readChordList(this, R.raw.chord_list);
		// コードマッチング用ファイル生成
		readChordSet();
		// コード進行リスト読み込み
		datamanager.readChordProgress(this, R.raw.chord_progress);
		// コード進行マッチング用ファイル生成
		readChordProgressSet();

		// Slot 0 is both the edited and the played slot at start, which the loops below rely on
		// when choosing the first highlight.
		m_iButtonSelectChordIndex[0] = 0;
		m_iButtonSelectChordIndex[1] = 0;

		mProgramButton = findViewById(R.id.button_program);

		// The native synth gets the context and is initialised here; noteOn, noteOff and
		// noteOffAll all return early until getIsInitedFluidSynth reports true.
		final MyNativeLibJNI _myNativeLibJNI = MyNativeLibJNI.getInstance();
		_myNativeLibJNI.setContext(this);
		_myNativeLibJNI.init();

		// 権限確認処理
		checkPermission(0);

		// 鍵盤音量設定
		setPlayerKeyVolume(iVolumeValueKey);
		// コード音量設定
		setPlayerChordVolume(iVolumeValueChord);

		// Stop Chord Button を配置
		Button _ButtonStopChord = findViewById(R.id.buttonStopChord);
		// Silences only the chord channel, locally and on every BLE device via noteOffAll;
		// keyboard notes keep sounding.
		_ButtonStopChord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MyNativeLibJNI _myNativeLibJNI = MyNativeLibJNI.getInstance();
				if (_myNativeLibJNI.getIsInitedFluidSynth() == false) {
					return;
				}
				noteOffAll(MyNativeLibJNI.CHANNEL_CHORD);
			}
		});
		// 選択モード(登録/確認)チェンジボタン(ラジオボタン)を配置
		final int[] iIdRadioButtonRegisterMode = {R.id.radioButtonRegisterMode_0, R.id.radioButtonRegisterMode_1};
		// The saved state picks which radio button starts checked; the listener then maps the
		// checked id back to its index and reapplies the highlight and chord mark.
		RadioGroup rgRegisterMode = findViewById(R.id.radioGroupRegisterMode);
		rgRegisterMode.check(iIdRadioButtonRegisterMode[m_iSelectedRegisterState]); // 初期設定
		rgRegisterMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int iSelectedIndex = -1;
				for (int i=0; i<iIdRadioButtonRegisterMode.length; i++) { // 対応するViewのインデックス取得
					if (checkedId == iIdRadioButtonRegisterMode[i]) {
						iSelectedIndex = i;
						break;
					}
				}
				if (iSelectedIndex < 0) { // 対応するViewがない場合は処理しない
					return;
				}
				m_iSelectedRegisterState = iSelectedIndex;
				setButtonRegisterSelectedMode();
				PreferencesSub.setIntPreference(MainActivity.this, "BUTTON_REGISTER_SELECTED_MODE", m_iSelectedRegisterState);
			}
		});
		// Register用のChord Buttonを配置
		Button[] _btnChords = new Button[IDS_BUTTON_CHORD_REGISTER.length];
		// Each slot layout contains a button with id buttonChord; the activity handles its touch
		// (play state) and click (edit state), and the slot number is found later from the parent
		// layout id.
		for (int i = 0; i < IDS_BUTTON_CHORD_REGISTER.length; i++) {
			int layoutId = IDS_BUTTON_CHORD_REGISTER[i];
			View rootView = findViewById(layoutId);
			_btnChords[i] = rootView.findViewById(R.id.buttonChord);
			_btnChords[i].setMinHeight((int)(40 * metrics.density));
			_btnChords[i].setAllCaps(false); //　文字を大文字にしない
			_btnChords[i].setSingleLine(true); // 1行にする
			if (m_iButtonSelectChordIndex[0] == i) { // 選択状態ボタン
				_btnChords[i].setBackgroundResource(R.drawable.button_chord_white);
			} else {
				_btnChords[i].setBackgroundResource(R.drawable.button_chord_transparent);
			}
			// onTouch returns false, so the click listener still receives the tap, and onClick
			// ignores it in play state.
			_btnChords[i].setOnTouchListener(this);
			_btnChords[i].setOnClickListener(this);
		}
		// Playback用のChord Bar Button を配置
		Button[] _btnChordBars = new Button[IDS_BUTTON_CHORD_PLAYBACK.length];
		for (int i = 0; i < IDS_BUTTON_CHORD_PLAYBACK.length; i++) {
			int layoutId = IDS_BUTTON_CHORD_PLAYBACK[i];
			View rootView = findViewById(layoutId);
			_btnChordBars[i] = rootView.findViewById(R.id.buttonChord);
			_btnChordBars[i].setMinHeight((int)(40 * metrics.density));
			_btnChordBars[i].setAllCaps(false); // 文字を大文字にしない
			_btnChordBars[i].setSingleLine(true); // 1行にする

			// index設定
			final int chordSlot = i;
			_btnChordBars[i].setBackgroundResource(R.drawable.button_chord_gray);
			// Touching a playback bar moves the playhead to that bar's first tick; with
			// m_iBeatRate 4 a bar is 16 ticks, so touching slot 3 sets m_iTimerCnt to 48 and the
			// next tick sounds slot 3.
			_btnChordBars[i].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
						int iTimerMaxCount = m_iBeatRate * 4;
						m_iChordCnt = chordSlot;
						m_iTimerCnt = iTimerMaxCount * m_iChordCnt;
						resetLabelSelectChordBgColor();
					}
					return false;
				}
			});
		}
		// Playback用の表示を非表示にする
		findViewById(R.id.layout_Playback_top).setVisibility(View.GONE);
		findViewById(R.id.layoutTextViewChord0).setVisibility(View.GONE);
		findViewById(R.id.layoutTextViewChord1).setVisibility(View.GONE);

		// Button-Chord-Info情報を取得
		for (int i = 0; i < IDS_BUTTON_CHORD_REGISTER.length; i++) {
			String strFmt = String.valueOf(i);
			// Pads the slot number to two digits for the preference key, so slot 5 reads
			// BUTTON_CHORD_INFO_LIST_05 and slot 12 reads BUTTON_CHORD_INFO_LIST_12; unsaved slots
			// default to six zero fields.
			if (i < 10) { strFmt = "0" + String.valueOf(i); }
			String _strButtonChordInfo = PreferencesSub.getStringPreference(this, "BUTTON_CHORD_INFO_LIST_" + strFmt, "0,0,0,0,0,0");
			m_arButtonChordInfoList.add(_strButtonChordInfo);
		}
		// Labels are filled only after every slot string is loaded, because updateChordInfo looks
		// entries up by index.
		for (int i = 0; i < IDS_BUTTON_CHORD_REGISTER.length; i++) {
			updateChordInfo(i); // ボタン上のコードの表示を更新
		}
		// Util Button を配置
		final Button[] _btnUtils = new Button[2];
		_btnUtils[0] = findViewById(R.id.buttonUtil_1);
		_btnUtils[0].setBackgroundResource(R.drawable.button_chord_transparent);
		_btnUtils[0].setText(R.string.Btn_Util);
		_btnUtils[0].setAllCaps(false); // 文字を大文字にしない
		// In register mode this opens the utility dialog (transpose or chord progression), but not
		// while any overlay view is visible. In playback mode it sends the playhead back to slot 0
		// without stopping the timer.
		_btnUtils[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_iSelectedMode == MODE_REGISTER) {
					// リソース取得
					ChordProgressView	chordProgressView = findViewById(R.id.ChordProgressView);
					SetChordBoardView	setChordBoardView = findViewById(R.id.SetChordBoardView);
					SelectChordView		selectChordView = findViewById(R.id.SelectChordView);

					// 表示されている場合は処理しない
					if (chordProgressView.getVisibility() == View.VISIBLE ||
						setChordBoardView.getVisibility() == View.VISIBLE ||
						selectChordView.getVisibility() == View.VISIBLE) {
						return;
					}

					String[] strs = { getString(R.string.Register_Utility_Dialog_Button_00), getString(R.string.Register_Utility_Dialog_Button_01), getString(R.string.cancel)};
					new AlertDialog.Builder(MainActivity.this)
						.setTitle(getString(R.string.Register_Utility_Dialog_Title))
						.setItems(strs, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									TransposeKeyDialog transposeKeyDialog = new TransposeKeyDialog(MainActivity.this);
									transposeKeyDialog.setListener(MainActivity.this);
									transposeKeyDialog.show();
								} else if (which == 1) {
									ChordProgressView	chordProgressView = findViewById(R.id.ChordProgressView);
									// The progression view receives the selected slot index and
									// that slot's root, the first field of its info string.
									chordProgressView.setVisibility(View.VISIBLE);

									// 選択中のボタンのインデックスとルートを渡す
									chordProgressView.setChordProgressData(m_iButtonSelectChordIndex[0], Integer.parseInt(m_arButtonChordInfoList.get(m_iButtonSelectChordIndex[0]).split(",", -1)[0]));
								}
							}
						}).show();
				} else {
					m_iTimerCnt = 0;
					m_iChordCnt = 0;
					resetLabelSelectChordBgColor();
				}
			}
		});
		resetLabelSelectChordBgColor();
		_btnUtils[1] = findViewById(R.id.buttonUtil_2);
		_btnUtils[1].setBackgroundResource(R.drawable.button_chord_transparent);
		_btnUtils[1].setText(R.string.Btn_List);
		_btnUtils[1].setAllCaps(false); // 文字を大文字にしない
		// In register mode this opens the sequence file menu; in playback mode it toggles the
		// timer and swaps the button label and icon to match.
		_btnUtils[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_iSelectedMode == MODE_REGISTER) {
					// リソース取得
					ChordProgressView	chordProgressView = findViewById(R.id.ChordProgressView);
					SetChordBoardView	setChordBoardView = findViewById(R.id.SetChordBoardView);
					SelectChordView		selectChordView = findViewById(R.id.SelectChordView);

					// 表示されている場合は処理しない
					if (chordProgressView.getVisibility() == View.VISIBLE ||
						setChordBoardView.getVisibility() == View.VISIBLE ||
						selectChordView.getVisibility() == View.VISIBLE) {
						return;
					}

					String[] strs = { getString(R.string.Register_ChordList_Dialog_Button_00), 
									  getString(R.string.Register_ChordList_Dialog_Button_01), 
									  getString(R.string.Register_ChordList_Dialog_Button_02), 
									  getString(R.string.Register_ChordList_Dialog_Button_03), 
									  getString(R.string.cancel)};
					new AlertDialog.Builder(MainActivity.this)
						.setTitle(getString(R.string.Register_ChordList_Dialog_Title))
						.setItems(strs, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 上位機能Sub(読込、書き込み)は機能制限
								if((which == 1 || which == 2 || which == 3) && PreferencesSub.getBooleanPreference(MainActivity.this, getPackageName() + "." + CommonParam.PRODUCT_ID_NAME[2], false) == false) {
									// Load, save and save-as require the purchase flag stored
									// under PRODUCT_ID_NAME[2]; without it only the preset choice
									// (item 0) goes through.
									Toast.makeText(MainActivity.this, getString(R.string.Register_ChordList_Dialog_SubTitle), Toast.LENGTH_SHORT).show();
									return;
								}
								if (which == 0) {
									SequencerNewAct();
								} else if (which == 1) {
									SequencerLoadAct();
								} else if (which == 2) {
									SequencerSaveAct();
								} else if (which == 3) {
									SequencerSaveAsAct();
								}
							}
						}).show();
				} else {
					// Stopping releases the chord notes first so nothing sustains after the timer
					// ends; starting schedules the first tick immediately.
					if (m_isPlayingSequence) { // 再生中→停止
						noteOffAll(MyNativeLibJNI.CHANNEL_CHORD);
						stopIntervalTimer(); // タイマー停止
						_btnUtils[1].setText(R.string.Btn_Play);
						_btnUtils[1].setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_image_play_off, 0, 0, 0);
					} else { // 停止→再生中
						startIntervalTimer(); // タイマー設定 BPM・分割の設定を変えたらscheduledExecutor.shutdown();で対応
						_btnUtils[1].setText(R.string.Btn_Stop);
						_btnUtils[1].setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_image_pause_off, 0, 0, 0);
					}
					// The flag flips after either branch, so it always matches the label just set;
					// setSegmentModeValueChanged reads it to restore the label when switching
					// modes.
					m_isPlayingSequence = !m_isPlayingSequence; // タイマー状態の反転
				}
			}
		});
		// BPM操作の設定
		final TextView textViewBpm = findViewById(R.id.textViewBpm);
		textViewBpm.setText(String.valueOf(m_iBPMValue));
		SeekBar seekBar = findViewById(R.id.seekBarBpm);
		seekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN); // 前面側のバーの色
		seekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN); // つまみの色
		seekBar.setMax(210); // 0始まりにする
		seekBar.setProgress(iSettingBpm);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// The tick interval is fixed when the timer is scheduled, so a running timer
			// (mScheduledExecutor non-null) is restarted to apply the new BPM; a stopped timer is
			// left stopped.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// タイマーを停止して再設定
				if (mScheduledExecutor != null) {
					stopIntervalTimer();
					startIntervalTimer();
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The preference stores the raw progress, matching how onCreate adds 30 back when
				// it reads the setting.
				m_iBPMValue = 30 + progress;
				PreferencesSub.setIntPreference(MainActivity.this, "SLIDER_BPM_VALUE", m_iBPMValue - 30);
				textViewBpm.setText(String.valueOf(m_iBPMValue));
			}
		});

        // シーケンサー1小節あたりの発音回数の選択(ラジオボタン)を配置
		final int[] iIdRadioButtonNoteOnNumPerBar = {R.id.radioButtonNoteOnNumPerBar_0, R.id.radioButtonNoteOnNumPerBar_1, R.id.radioButtonNoteOnNumPerBar_2};
		RadioGroup rgNoteOnNumPerBar = findViewById(R.id.radioGroupNoteOnNumPerBar);
		rgNoteOnNumPerBar.check(iIdRadioButtonNoteOnNumPerBar[iRadioGroupNoteOnNumPerBarIndex]); // 初期設定
		rgNoteOnNumPerBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int iSelectedIndex = -1;
				for (int i=0; i<iIdRadioButtonNoteOnNumPerBar.length; i++) { // 対応するViewのインデックス取得
					if (checkedId == iIdRadioButtonNoteOnNumPerBar[i]) {
						iSelectedIndex = i;
						break;
					}
				}
				if (iSelectedIndex < 0) { // 対応するViewがない場合は処理しない
					return;
				}
				RadioButton rb = findViewById(iIdRadioButtonNoteOnNumPerBar[iSelectedIndex]);
				m_iNoteOnNumPerBar = Integer.valueOf(rb.getText().toString());
				PreferencesSub.setIntPreference(MainActivity.this, "SEGMENT_SELECTED_NOTEON_NUMBER_PER_BAR", iSelectedIndex);
				// タイマーを停止して再設定
				if (mScheduledExecutor != null) {
					// Restarted only when running so the change takes effect on the next tick; the
					// tick count itself is not reset.
					stopIntervalTimer();
					startIntervalTimer();
				}
			}
		});
		// 初期化
		RadioButton rb = findViewById(iIdRadioButtonNoteOnNumPerBar[iRadioGroupNoteOnNumPerBarIndex]);
		// Initialised from the saved radio index here because onCheckedChanged only fires on later
		// changes, and updateIntervalTimer needs a nonzero value.
		m_iNoteOnNumPerBar = Integer.valueOf(rb.getText().toString());

		// setting 用のボタンを配置
		Button _btnSetting = findViewById(R.id.buttonSetting);
		_btnSetting.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((Button)v).setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.btn_setting_gray, 0);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// On release the icon is restored according to the current mode, black for
					// register and white for playback, matching setSegmentModeValueChanged.
					int setIcons[] = {R.drawable.btn_setting_black, R.drawable.btn_setting_white};
					((Button)v).setCompoundDrawablesWithIntrinsicBounds(0,0, setIcons[m_iSelectedMode], 0);
				}
				return false;
			}
		});
		_btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClassName(getPackageName(), getPackageName() + ".SettingActivity");
				// Request code 1 makes onActivityResult reload volumes, accidentals and the
				// chord-entry type after the settings screen closes.
				startActivityForResult(intent, 1);
			}
		});

		// setting BLE MIDI 用のボタンを配置
		Button _btnBleMidi = findViewById(R.id.buttonSettingBle);
		_btnBleMidi.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((Button)v).setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.btn_setting_bluetooth_on, 0);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((Button)v).setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.btn_setting_bluetooth_off, 0);
				}
				return false;
			}
		});
		_btnBleMidi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClassName(getPackageName(), getPackageName() + ".SettingBleActivity");
				startActivityForResult(intent, 4);
			}
		});

		// Mode Toggle ボタン配置(中央上)
		final String strButtonSelectMode[] = new String[2];
		strButtonSelectMode[MODE_REGISTER] = getString(R.string.Btn_Main_Mode_Register);
		strButtonSelectMode[MODE_PLAYBACK] = getString(R.string.Btn_Main_Mode_Playback);
		Button buttonSelectMode = findViewById(R.id.buttonSelectMode);
		buttonSelectMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the two modes: 0 becomes 1 and 1 becomes 0.
				m_iSelectedMode = (m_iSelectedMode + 1) % 2;
				((Button) v).setText(strButtonSelectMode[m_iSelectedMode]);
				setSegmentModeValueChanged();
				PreferencesSub.setIntPreference(MainActivity.this, "SEGMENT_SELECTED_MODE", m_iSelectedMode);
			}
		});
		buttonSelectMode.setText(strButtonSelectMode[m_iSelectedMode]);
		// 初期化
		setButtonRegisterSelectedMode();
		// Applies the saved register state and mode once all buttons exist, since both methods
		// look the buttons up by id.
		setSegmentModeValueChanged();

		// 鍵盤スクロール設定
		SeekBar seekBarMusicKeyboard = findViewById(R.id.seekBarMusicKeyboard);
		seekBarMusicKeyboard.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Until the keyboard has been measured its width reads 0, so 2200 dp converted to
				// pixels is used instead.
				float fKeyboardWidth = mKeyboardView.getViewWidth();
				if (fKeyboardWidth == 0) { fKeyboardWidth = getResources().getDisplayMetrics().density * 2200; }
				// Offset = (screen width - keyboard width) * progress / 100, which is negative
				// when the keyboard is wider than the screen; for a 1080 px screen and a 2200 px
				// keyboard, progress 25 gives X = -280.
				mKeyboardView.setX((fDispWidth - fKeyboardWidth) * 0.01f * progress);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// The listener is attached first, so this starting position is applied through
		// onProgressChanged.
		seekBarMusicKeyboard.setProgress(25);

		// Select Chord 用のViewを配置
		SelectChordView _vSelectChord = findViewById(R.id.SelectChordView);
		// All three overlay views start from slot 0's info and stay hidden until a button or
		// dialog shows them.
		_vSelectChord.setListener(this);
		_vSelectChord.setInitControl(m_arButtonChordInfoList.get(0));
		_vSelectChord.setVisibility(View.GONE);
		// Set Chord 用のViewを配置
		SetChordBoardView _vSetChord = findViewById(R.id.SetChordBoardView);
		_vSetChord.setListener(this);
		_vSetChord.setInitControl(m_arButtonChordInfoList.get(0));
		_vSetChord.setVisibility(View.GONE);
		// Chord-Progress用のViewを配置
		ChordProgressView _vChordProgress = findViewById(R.id.ChordProgressView);
		_vChordProgress.setListener(this);
		_vChordProgress.setInitControl(m_arButtonChordInfoList.get(0));
		_vChordProgress.setVisibility(View.GONE);
	}

	/** 選択モードチェンジ時の設定 */
	private void setSegmentModeValueChanged(){
		// 選択モード設定
		mKeyboardView.setSelectedMode(m_iSelectedMode);
		// ルート色設定
		int rootColors[] = {Color.argb(255, 0, 123, 123),
				Color.argb(255, 120, 55, 55)};
		// Both colour and setting icon follow m_iSelectedMode as an index. Switching mode swaps
		// the register and playback layouts but leaves the playback timer running; the play button
		// label is rebuilt from m_isPlayingSequence.
		findViewById(R.id.layoutBg).setBackgroundColor(rootColors[m_iSelectedMode]);

		// Both util buttons serve both modes, so their background, text and icon are fully reset
		// on every switch, and their click listeners branch on m_iSelectedMode.
		Button[] _btnUtils = new Button[2];
		_btnUtils[0] = findViewById(R.id.buttonUtil_1);
		_btnUtils[1] = findViewById(R.id.buttonUtil_2);
		Button _btnSetting = findViewById(R.id.buttonSetting);

		if (m_iSelectedMode == MODE_REGISTER) { // Registerモードの場合
			findViewById(R.id.layout_Register_top).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_Playback_top).setVisibility(View.GONE);
			findViewById(R.id.layoutButtonChord0).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutButtonChord1).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutTextViewChord0).setVisibility(View.GONE);
			findViewById(R.id.layoutTextViewChord1).setVisibility(View.GONE);
			_btnUtils[0].setBackgroundResource(R.drawable.button_chord_transparent);
			_btnUtils[0].setTextColor(Color.BLACK);
			_btnUtils[0].setText(R.string.Btn_Util);
			_btnUtils[0].setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			_btnUtils[1].setBackgroundResource(R.drawable.button_chord_transparent);
			_btnUtils[1].setTextColor(Color.BLACK);
			_btnUtils[1].setText(R.string.Btn_List);
			_btnUtils[1].setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			_btnSetting.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.btn_setting_black, 0);
		} else { // Playbackモードの場合
			findViewById(R.id.layout_Register_top).setVisibility(View.GONE);
			findViewById(R.id.layout_Playback_top).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutButtonChord0).setVisibility(View.GONE);
			findViewById(R.id.layoutButtonChord1).setVisibility(View.GONE);
			findViewById(R.id.layoutTextViewChord0).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutTextViewChord1).setVisibility(View.VISIBLE);
			_btnUtils[0].setBackgroundResource(R.drawable.button_mode);
			_btnUtils[0].setTextColor(Color.WHITE);
			_btnUtils[0].setText(R.string.Btn_Back);
			_btnUtils[0].setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_image_back_off, 0,0,0);
			_btnUtils[1].setBackgroundResource(R.drawable.button_mode);
			_btnUtils[1].setTextColor(Color.WHITE);
			if (m_isPlayingSequence) {
				_btnUtils[1].setText(R.string.Btn_Stop);
				_btnUtils[1].setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_image_pause_off, 0,0,0);
			} else {
				_btnUtils[1].setText(R.string.Btn_Play);
				_btnUtils[1].setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_image_play_off, 0,0,0);
			}
			_btnSetting.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.btn_setting_white, 0);
			// 登録用のSetChordBoardViewを非表示にする
			SetChordBoardView _vSetChord = findViewById(R.id.SetChordBoardView);
			// The register chord editor is closed on entering playback so it cannot stay over the
			// playback screen.
			_vSetChord.setVisibility(View.GONE);
		}
	}

	/** 登録用ボタン選択モード変更時の設定 */
	private void setButtonRegisterSelectedMode(){
		// 選択状態設定
		mKeyboardView.setSelectedRegisterState(m_iSelectedRegisterState);
		// コードマーク更新
		mKeyboardView.updateChordMark(-1, -1, -1);
		// The chord mark is cleared with -1 values first. Edit state then highlights slot
		// m_iButtonSelectChordIndex[0] in white; play state highlights
		// m_iButtonSelectChordIndex[1] in orange and marks that slot's chord on the keyboard.
		Button[] _btnRegisterChords = new Button[IDS_BUTTON_CHORD_REGISTER.length];
		for (int i=0; i<IDS_BUTTON_CHORD_REGISTER.length; i++) {
			int layoutId = IDS_BUTTON_CHORD_REGISTER[i];
			View rootView = findViewById(layoutId);
			_btnRegisterChords[i] = rootView.findViewById(R.id.buttonChord);
		}
		if (m_iSelectedRegisterState == REGISTER_STATE_EDIT) { // 編集モードの場合
			for (int i=0; i<IDS_BUTTON_CHORD_REGISTER.length; i++) {
				if (m_iButtonSelectChordIndex[0] == i) {
					_btnRegisterChords[i].setBackgroundResource(R.drawable.button_chord_white);
				} else {
					_btnRegisterChords[i].setBackgroundResource(R.drawable.button_chord_transparent);
				}
			}
		} else { // 演奏モードの場合
			for (int i=0; i<IDS_BUTTON_CHORD_REGISTER.length; i++) {
				if (m_iButtonSelectChordIndex[1] == i) {
					_btnRegisterChords[i].setBackgroundResource(R.drawable.button_chord_orange);
				} else {
					_btnRegisterChords[i].setBackgroundResource(R.drawable.button_chord_gray);
				}
				// 選択中コードマーク更新
				int iChordIndex = getChordIndex(m_iButtonSelectChordIndex[1]);
				int iChordRoot = getRootOfChord(m_iButtonSelectChordIndex[1]);
				int iOnBase = getOnBaseOfChord(m_iButtonSelectChordIndex[1]);
				mKeyboardView.updateChordMark(iChordRoot, iChordIndex, iOnBase);
			}
		}
	}

	private ScheduledExecutorService mScheduledExecutor;

	/**
	 * One tick is a quarter of a beat: interval = 60 / (BPM * beatRate) * 1000 ms, so 120 BPM with
	 * beatRate 4 gives 125 ms, and 16 ticks make a four-beat bar. The value is truncated to whole
	 * milliseconds (70 BPM gives 214 ms).
	 */
	private void startIntervalTimer() {
		// 1/m_iBeatRate
		float intervalMS = (60f / (m_iBPMValue * (float)m_iBeatRate))*1000f;

		// The Handler is created on the calling UI thread, and each executor tick posts to it, so
		// updateIntervalTimer runs on the main thread where it may touch views.
		final Handler handler = new Handler();
		// 定期実行間隔は BPM値 を考慮したもの
		mScheduledExecutor = Executors.newSingleThreadScheduledExecutor();
		mScheduledExecutor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateIntervalTimer();
					}
				});
			}
		}, 0, (long)intervalMS, TimeUnit.MILLISECONDS);
	}

	/**
	 * Setting the field to null marks the timer as stopped; the BPM and notes-per-bar listeners
	 * test it to decide whether to restart.
	 */
	private void stopIntervalTimer() {
		if (mScheduledExecutor != null) {
			mScheduledExecutor.shutdown();
			mScheduledExecutor = null;
		}
	}

	/**
	 * m_iChordCnt is the bar index, tick / 16. A chord sounds every 16 / m_iNoteOnNumPerBar ticks:
	 * with 4 notes per bar on ticks 0, 4, 8 and 12 of each bar, with 1 only on tick 0. The bar
	 * highlight moves only on a bar's first tick.
	 */
	private void updateIntervalTimer() {
		int iTimerMaxCount = m_iBeatRate * 4;
		m_iChordCnt = m_iTimerCnt / iTimerMaxCount;
		if (m_iTimerCnt % (iTimerMaxCount/m_iNoteOnNumPerBar) == 0) {
			noteOnForChordInfo(m_iChordCnt);
		}
		if (m_iTimerCnt % iTimerMaxCount == 0) {
			resetLabelSelectChordBgColor();
			int layoutId = IDS_BUTTON_CHORD_PLAYBACK[m_iChordCnt];
			View rootView = findViewById(layoutId);
			Button _btnChordBar = rootView.findViewById(R.id.buttonChord);
			_btnChordBar.setBackgroundResource(R.drawable.textview_chord_white);
		}

		// Wraps after the last valid bar: with 16 bars of 16 ticks the counter goes 0 to 255 and
		// back to 0, looping the sequence.
		m_iTimerCnt++;
		if (m_iTimerCnt >= iTimerMaxCount * m_iValidBarNum) {
			m_iTimerCnt = 0;
		}
	}

	/**
	 * Bars from m_iValidBarNum upward get the dark background, then the bar at m_iChordCnt is lit;
	 * m_iChordCnt must lie within 0 to 15 for that index.
	 */
	private void resetLabelSelectChordBgColor() {
		Button _btnChordBars[] = new Button[IDS_BUTTON_CHORD_PLAYBACK.length];
		for (int i=0; i<IDS_BUTTON_CHORD_PLAYBACK.length; i++) {
			int layoutId = IDS_BUTTON_CHORD_PLAYBACK[i];
			View rootView = findViewById(layoutId);
			_btnChordBars[i] = rootView.findViewById(R.id.buttonChord);

			if (i < m_iValidBarNum) {
				_btnChordBars[i].setBackgroundResource(R.drawable.textview_chord_gray);
			} else {
				_btnChordBars[i].setBackgroundResource(R.drawable.textview_chord_dark_gray);
			}
		}

		// 再生中ラインの背景を点灯
		_btnChordBars[m_iChordCnt].setBackgroundResource(R.drawable.textview_chord_white);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.v(TAG, "onWindowFocusChanged " + hasFocus);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.v(TAG, "onConfigurationChanged " + newConfig);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * The native library reloads its program changes every time the activity becomes visible
	 * again, for example after the settings screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		MyNativeLibJNI.getInstance().loadAllProgramChange();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The timer is stopped before the BLE manager and native synth are torn down, so the executor
	 * schedules no further chord ticks during shutdown.
	 */
	@Override
	public void onDestroy() {
		stopIntervalTimer();
	   	// close midi
		BleMidiCentralManager.getInstance().terminate();
		MyNativeLibJNI.getInstance().destroy();

		// スリープ設定の解除
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();
    }

	/** 他画面からの結果を受け取る */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request codes match the startActivityForResult calls: 1 settings, 4 BLE settings, 6
		// preset list, 7 sequence list.
		super.onActivityResult(requestCode, resultCode, intent);

		switch(requestCode) {
			case 1:
				// 設定画面からの結果の場合
				int iSettingVolumeValueKey = PreferencesSub.getIntPreference(this, "SETTING_KEY_VOLUME", 100);
				int iSettingVolumeValueCHORD = PreferencesSub.getIntPreference(this, "SETTING_CHORD_VOLUME", 100);
				// Keyの音量設定
				setPlayerKeyVolume(iSettingVolumeValueKey);
				// Chordの音量設定
				setPlayerChordVolume(iSettingVolumeValueCHORD);

				// Labels are rebuilt because the settings screen may have changed the accidental
				// preference that picks sharp or flat root names.
				for (int i = 0; i < IDS_BUTTON_CHORD_REGISTER.length; i++) {
					updateChordInfo(i); // ボタン上のコードの表示を更新
				}

				// UI調音設定
				SetChordBoardView _vSetChord = findViewById(R.id.SetChordBoardView);
				_vSetChord.updateSelectedAccidental();
				// UI調音設定
				SelectChordView vSelectChord = findViewById(R.id.SelectChordView);
				vSelectChord.updateSelectedAccidental();

				// Chord Type が1の場合、SetChordBoardViewを非表示へ
				int iSettingSetChordType = PreferencesSub.getIntPreference(this, "SETTING_SET_CHORD_TYPE", 0);
				// Chord-entry type 1 uses SelectChordView instead, so an open SetChordBoardView is
				// closed.
				if (iSettingSetChordType == 1) { _vSetChord.setVisibility(View.GONE); }
				break;
			case 4: // BLEビューから戻った場合
				break;
			case 6: // プリセットリストを選択した場合
				if (resultCode == RESULT_OK) {
					// データを受け取る
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						// プリセットのパラメータをセットする
						setSelectedPresetParam(bundle.getInt("PRESET_LIST_SELECTED_ROW"));
					}
				}
				break;
			case 7: // シーケンスリストを選択した場合
				if (resultCode == RESULT_OK) {
					// データを受け取る
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						// シーケンスのパラメータをセットする
						setSelectedSequenceParam(bundle.getInt("SEQUENCE_LIST_SELECTED_ROW"));
					}
				} else if (resultCode == RESULT_CANCELED) {
					if (intent!=null) {
						// データを受け取る
						Bundle bundle = intent.getExtras();
						if (bundle != null) {
							m_iSelectedSeqRow = bundle.getInt("SEQUENCE_LIST_SELECTED_ROW");
						}
					}
				}
				break;
				default: break;
		}
	}

	/**
	 * 鍵盤の音量調整
	 */
	public void setPlayerKeyVolume(int iVolumeValue) {
		// Adds 27 to the volume setting, so a volume of 100 gives velocity 127.
		mVelocity[0] = 27 + iVolumeValue;
	}

	/**
	 * コード音の音量調整
	 */
	public void setPlayerChordVolume(int iVolumeValue) {
		mVelocity[1] = 27 + iVolumeValue;
	}

	
	/**
	 * Incoming MIDI path: the output port chosen in the spinner sends bytes to MidiFramer, which
	 * passes complete messages to LoggingReceiver and so to the ScopeLogger below. Its note
	 * callbacks hop to the UI thread to play on mChannel and light the key, ignoring the incoming
	 * channel and playing note-ons at velocity 127.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void setupMidi() {
		mMidiManager = (MidiManager) getSystemService(MIDI_SERVICE);
		if (mMidiManager == null) {
			Toast.makeText(this, "MidiManager is null!", Toast.LENGTH_SHORT).show();
			return;
		}

		ScopeLogger logger = new ScopeLogger() {
			@Override
			public void log(String s) {
			}

			@Override
			public void sendNoteOn(int channel, final int pitch, int velocity) {
				MainActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						// 最大音量で鳴らす
						MainActivity.this.noteOn(mChannel, pitch, 127);
						mKeyboardView.setNotesOnByPitch(pitch, true);
					}
				});
			}

			@Override
			public void sendNoteOff(int channel, final int pitch, final int velocity) {
				MainActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						MainActivity.this.noteOff(mChannel, pitch, velocity);
						mKeyboardView.setNotesOnByPitch(pitch, false);
					}
				});
			}
		};

		// Setup Logging
		LoggingReceiver loggingReceiver = new LoggingReceiver(logger);
		MidiFramer framer = new MidiFramer(loggingReceiver);
		mLogSenderSelector = new MidiOutputPortSelector(mMidiManager, this, R.id.spinner_senders) {
			@Override
			public void onPortSelected(final MidiPortWrapper wrapper) {
				super.onPortSelected(wrapper);
			}
		};
		mLogSenderSelector.getSender().connect(framer);
	}

    /**
     * MusicKeyboardViewの設定
     */
    private void setupMusicKeyboardView() {
		// The key index from the keyboard view is passed on unchanged as the MIDI pitch, at the
		// keyboard velocity mVelocity[0].
		mKeyboardView = findViewById(R.id.musicKeyboardView);
		mKeyboardView.addMusicKeyListener(new MusicKeyboardView.MusicKeyListener() {
			@Override
			public void onKeyDown(int keyIndex) {
				MainActivity.this.noteOn(mChannel, keyIndex, mVelocity[0]);
			}
			@Override
			public void onKeyUp(int keyIndex) {
				MainActivity.this.noteOff(mChannel, keyIndex, mVelocity[0]);
			}
		});
	}

	/**
	 * NoteON
	 */
	private void noteOn(int channel, int pitch, int velocity) {
		// Nothing happens before the synth is initialised, not even tracking of the pitch. After a
		// played note the pitch goes to every BLE output on MIDI channel 0 when keyboard output is
		// enabled, then is added to m_arChord, and the chord label is re-evaluated.
		final MyNativeLibJNI _myNativeLibJNI = MyNativeLibJNI.getInstance();
		if (_myNativeLibJNI.getIsInitedFluidSynth() == false) {
			return;
		}

		_myNativeLibJNI.noteOn(channel, pitch, velocity);

		Boolean bEnabled = PreferencesSub.getBooleanPreference(this, "SETTING_OUTPUT_TYPE_KEYBOARD", true);
		if (bEnabled) { // 設定出力Onの場合
			// BLE MIDI Send
			Set<MidiOutputDevice> bleMidiOutputDevices = BleMidiCentralManager.getInstance().getBleMidiOutputDevices();

			if (bleMidiOutputDevices != null) {
				for (int i = 0; i < bleMidiOutputDevices.size(); i++) {
					MidiOutputDevice bleMidiOutputDevice = (MidiOutputDevice)bleMidiOutputDevices.toArray()[i];
					if (bleMidiOutputDevice != null) {
						bleMidiOutputDevice.sendMidiNoteOn(0, pitch, velocity);
					}
				}
			}
		}

		// 押されている音を保持
		m_arChord.add(pitch);
		drawLabelChord();
	}

	/**
	 * NoteOff
	 */
	private void noteOff(int channel, int pitch, int velocity) {
		// Note-off reaches BLE devices only when keyboard output and keyboard note-off sending are
		// both enabled. Matching entries are removed from m_arChord and the chord label is
		// re-evaluated.
		final MyNativeLibJNI _myNativeLibJNI = MyNativeLibJNI.getInstance();
		if (_myNativeLibJNI.getIsInitedFluidSynth() == false) {
			return;
		}

		_myNativeLibJNI.noteOff(channel, pitch);

		Boolean bOutputKeyboardEnabled = PreferencesSub.getBooleanPreference(this, "SETTING_OUTPUT_TYPE_KEYBOARD", true);
		Boolean bNoteOffKeyboardEnabled = PreferencesSub.getBooleanPreference(this, "SETTING_SEND_NOTE_OFF_KEYBOARD", true);
		if (bOutputKeyboardEnabled && bNoteOffKeyboardEnabled) { // 設定出力Onの場合
			// BLE MIDI Send
			Set<MidiOutputDevice> bleMidiOutputDevices = BleMidiCentralManager.getInstance().getBleMidiOutputDevices();

			if (bleMidiOutputDevices != null) {
				for (int i = 0; i < bleMidiOutputDevices.size(); i++) {
					MidiOutputDevice bleMidiOutputDevice = (MidiOutputDevice)bleMidiOutputDevices.toArray()[i];
					if (bleMidiOutputDevice != null) {
						bleMidiOutputDevice.sendMidiNoteOff(0, pitch, velocity);
					}
				}
			}
		}

		for (int i = 0; i < m_arChord.size(); i++) {
			if (pitch == m_arChord.get(i)) {
				m_arChord.remove(i);
			}
		}
		drawLabelChord();
	}

	
	/**
	 * Clears the given synth channel and sends Control Change 123 (All Notes Off) on MIDI channel
	 * 0 to every BLE device, regardless of the output settings.
	 */
	private void noteOffAll(int channel) {
		final MyNativeLibJNI _myNativeLibJNI = MyNativeLibJNI.getInstance();
		if (_myNativeLibJNI.getIsInitedFluidSynth() == false) {
			return;
		}

		_myNativeLibJNI.noteOffAll(channel);

		// BLE MIDI Send
		Set<MidiOutputDevice> bleMidiOutputDevices = BleMidiCentralManager.getInstance().getBleMidiOutputDevices();

		if (bleMidiOutputDevices != null) {
			for (int i = 0; i < bleMidiOutputDevices.size(); i++) {
				MidiOutputDevice bleMidiOutputDevice = (MidiOutputDevice)bleMidiOutputDevices.toArray()[i];
				if (bleMidiOutputDevice != null) {
					// MIDI.AllNotesOff
					bleMidiOutputDevice.sendMidiControlChange(0, 123, 0);
				}
			}
		}
	}

	/**
	 * 起動時に実行されるコード構成リスト読み込みメソッド
	 */
	private void readChordSet() {
		// リスト初期化
		_arChordSet.clear();
		// Each row of _arChordList marks semitone offsets from the root: 1 for a required tone, 2
		// for an optional fifth. For a row with 1 at 0, 4, 10 and 2 at 7, _arChordSet gets [0, 4,
		// 10], the with-fifth list gets [0, 4, 7, 10] and the omit flag is true.
		_arChordSetWithTension5th.clear();
		_arIsExistOmit5th.clear();
		_arChordCmp.clear();

		DataManager datamanager = DataManager.getInstance();

		for (int i = 0; i < datamanager._arChordList.size(); i++) {
			// 保持用リスト作成
			ArrayList<Integer> _arTmpChordSet = new ArrayList<Integer>();
			ArrayList<Integer> _arTmpChordSetWithTension5th = new ArrayList<Integer>();
			boolean _bTmpExistOmit5th = false;
			for (int j = 0; j < datamanager._arChordList.get(i).size(); j++) {
				if (Integer.valueOf(datamanager._arChordList.get(i).get(j)) == 1) {
					// 1の場合 テンションは1オクターブ上に配置
					if (((j == 1 && datamanager._arChordDegreeList.get(i).get(j).equals("b9")) ||
						 (j == 2 && datamanager._arChordDegreeList.get(i).get(j).equals("9")) ||
						 (j == 3 && datamanager._arChordDegreeList.get(i).get(j).equals("#9")) ||
						 (j == 5 && datamanager._arChordDegreeList.get(i).get(j).equals("11")) ||
						 (j == 6 && datamanager._arChordDegreeList.get(i).get(j).equals("#11")) ||
						 (j == 8 && datamanager._arChordDegreeList.get(i).get(j).equals("b13")) ||
						 (j == 9 && datamanager._arChordDegreeList.get(i).get(j).equals("13"))) ) {
						// A required tone at one of the listed tension positions whose degree name
						// matches is stored an octave up, for example offset 2 named "9" becomes
						// 14, so noteOnChord voices it above the triad; matching takes values
						// modulo 12 and is unaffected.
						_arTmpChordSet.add(j + 12);
					} else {
						_arTmpChordSet.add(j);
					}
					_arTmpChordSetWithTension5th.add(j);
				} else if (Integer.valueOf(datamanager._arChordList.get(i).get(j)) == 2) {
					// 2の場合は 省略可能な5thとして5th込みのリストのみに追加
					// 5thの省略の可能性の有無を保持
					_arTmpChordSetWithTension5th.add(j);
					_bTmpExistOmit5th = true;
				}
			}
			_arChordSet.add(_arTmpChordSet);
			_arChordSetWithTension5th.add(_arTmpChordSetWithTension5th);
			_arIsExistOmit5th.add(_bTmpExistOmit5th);
		}

		// Every candidate flag starts true; checkIsMatchChord resets them to true after each use.
		for (int i=0; i<_arChordSet.size(); i++) {
			_arChordCmp.add(true);
		}
	}

	/**
	 * 起動時に実行されるコード進行構成リスト読み込みメソッド
	 */
	private void readChordProgressSet() {
		// Each progression row alternates a title at even positions with a chord name at odd
		// positions; each name is replaced by its index in _arChordName, searched from 1. "M" or a
		// name not found becomes "0", so ["Intro", "m7"] turns into ["Intro", the index of "m7"].
		DataManager datamanager = DataManager.getInstance();

		datamanager._arChordProgressSet.clear();
		for (int i = 0; i < datamanager._arChordProgressTitle.size(); i++) {
			// 保持用リスト作成
			ArrayList<String> arTmpChordProgressSet = new ArrayList<String>();
			for (int j = 0; j < datamanager._arChordProgressList.get(i).size(); j++) {
				if (j % 2 == 0) { // タイトルの場合
					arTmpChordProgressSet.add(datamanager._arChordProgressList.get(i).get(j));
				} else { // コード指定の場合
					String strChord = datamanager._arChordProgressList.get(i).get(j);
					int intChord = 0;
					if (!strChord.equals("M")) {
						for (int k = 1; k < datamanager._arChordName.size(); k++) { // コードの一覧のインデックス取得
							if (strChord.equals(datamanager._arChordName.get(k))) {
								intChord = k;
								break;
							}
						}
					}
					// 変換位置情報に置き換え
					arTmpChordProgressSet.add(String.valueOf(intChord));
				}
			}
			datamanager._arChordProgressSet.add(arTmpChordProgressSet);
		}
	}

	/**
	 * コードが一致しているかを判断して、表示を更新するメソッド
	 */
	private void drawLabelChord() {
		// At least three held pitches are needed before a chord is looked up; with fewer the label
		// is cleared.
		if (m_arChord.size() > 2) {
			checkIsMatchChord();
		} else {
			((TextView)findViewById(R.id.textViewSelectedChord)).setText("");
		}
	}

	/**
	 * 押されている音がコードに一致しているかを判断して
	 * 一致している場合は、コード名を表示するメソッド
	 * @return 常に0
	 */
	private int checkIsMatchChord() {
		// 判定に使う最低音からの半音数（4:長3度 10:短7度 11:長7度）
		long[] targetTones = {4, 10, 11};
		// The lowest held pitch is taken as the root, so an inversion is named from its bass: E G
		// C (64, 67, 72) gives intervals 0, 3, 8 and is matched as a chord on E.
		boolean[] isTargetToneExist = {false, false, false};

		int chordSize = m_arChord.size();

		// 最低音を保持
		int lowestPitch = 999;
		// Starts at 999 as a value above any MIDI pitch and skips negative entries.
		for (int i = 0; i < chordSize; i++) {
			if (lowestPitch > m_arChord.get(i) && m_arChord.get(i) >= 0){
				lowestPitch = m_arChord.get(i);
			}
		}

		// 最低音からの位置に変更
		List<Long> myChordInt = new ArrayList<Long>();
		// Intervals are reduced modulo 12, so octave doublings collapse: C E G C' (60, 64, 67, 72)
		// gives 0, 4, 7, 0.
		for (int i = 0; i < chordSize; i++) {
			myChordInt.add(((long) m_arChord.get(i) - lowestPitch) % 12L);
		}

		// 位置を並び替え
		List<Long> myChordSorted = new ArrayList<Long>();
		for (int i = 0; i < chordSize; i++) {
			myChordSorted.add(myChordInt.get(i));
		}
		// Sorting puts the intervals in the ascending order that _arChordSet rows have after
		// reduction modulo 12, which the position-by-position comparison below relies on.
		Collections.sort(myChordSorted);

		// 重複した音を削除
		List<Long> myChordUnified = new ArrayList<Long>();

		// Keeps the first copy of each interval, so 0, 0, 4, 7 becomes 0, 4, 7 and keyCnt counts
		// distinct pitch classes.
		for (int i = 0; i < chordSize; i++) {
			long _chordIntOverlapDeterminationTarget = myChordSorted.get(i);
			boolean _chordIntOverlap = false;
			for (int j = 0; j < myChordUnified.size(); j++) {
				if (_chordIntOverlapDeterminationTarget - myChordUnified.get(j) == 0) {
					_chordIntOverlap = true;
				}
			}
			if (! _chordIntOverlap) {
				myChordUnified.add(_chordIntOverlapDeterminationTarget);
			}
		}

		// 押されている音の種類数を保持 "オクターブ関係なくばらばらの音"
		int keyCnt = myChordUnified.size();

		// DB内に同じ数の音の個数があるかを確認し、同じときのみ一致の確認をする
		for (int i = 0; i < _arChordSet.size(); i++) {
			// A row stays a candidate only when it has exactly keyCnt tones, or keyCnt - 1 tones
			// if it has an optional fifth, allowing a played fifth on top of a row that leaves it
			// out.
			boolean _isExist5th = _arIsExistOmit5th.get(i).booleanValue();
			if (!(keyCnt == _arChordSet.get(i).size() || keyCnt == (_arChordSet.get(i).size() + (_isExist5th ? 1 : 0)))) {
				_arChordCmp.set(i, false);
			}
		}

		// 判定用の音が押されているかを取得
		for (int j = 1; j < keyCnt; j++) {
			// Records which of the major third (4), minor seventh (10) and major seventh (11) are
			// held, skipping position 0, which is always the root interval 0.
			for (int k = 0; k < targetTones.length; k++) {
				if (myChordUnified.get(j) == targetTones[k]) {
					isTargetToneExist[k] = true;
					break;
				}
			}
		}

		// 一致判定
		for (int i = 0; i < _arChordSet.size(); i++) {
			// A candidate survives only if it has each of those three intervals exactly when the
			// player holds it: holding a 10 rejects rows without 10, and not holding 11 rejects
			// rows containing 11. Raised tensions such as 14 never equal these values.
			if (_arChordCmp.get(i)) {
				for (int k = 0; k < targetTones.length; k++) {

					if (isTargetToneExist[k]) {
						boolean _OK_cmpChord = false;
						for (int m = 1; m < _arChordSet.get(i).size(); m++) {
							// k番目の音が一致するかを判定
							if (_arChordSet.get(i).get(m) == targetTones[k]) {
								_OK_cmpChord = true;
								break;
							}
						}
						if (!_OK_cmpChord) {
							// コード未一致
							_arChordCmp.set(i, false);
							break;
						}
					} else {
						for (int m = 1; m < _arChordSet.get(i).size(); m++) {
							if (_arChordSet.get(i).get(m) == targetTones[k]) {
								// コード未一致
								_arChordCmp.set(i, false);
								break;
							}
						}
					}
				}
			}
		}

		// 判定状態の保持 。。。判定できたらtrue ではじめ
		boolean _OK_cmpChord = false;
		// Detailed matching runs only if some candidate survived the filters.
		for (int i = 0; i < _arChordSet.size(); i++) {
			if (_arChordCmp.get(i)) {
				_OK_cmpChord = true;
				break;
			}
		}

		if (_OK_cmpChord) {
			{
				// 一致判定
				boolean _isMatched = false;
				// The first surviving row whose tones, reduced modulo 12, equal the sorted
				// intervals position by position wins. With C E G Bb (60, 64, 67, 70), intervals
				// 0, 4, 7, 10 match a row [0, 4, 7, 10].
				for (int i = 0; i < _arChordSet.size(); i++) {
					if (_arChordCmp.get(i)) {
						boolean _OK_cmpChord_detail = true;
						for (int j = 1; j < _arChordSet.get(i).size(); j++) { // 構成音と一致するか
							if (myChordUnified.get(j) != _arChordSet.get(i).get(j) % 12L) {
								_OK_cmpChord_detail = false;
								break;
							}
						}

						// 5thが省略されている場合、5thを含む構成音と一致するか
						if ((_OK_cmpChord_detail == false) && _arIsExistOmit5th.get(i) && myChordUnified.size() == _arChordSetWithTension5th.get(i).size()) {
							// Fallback for rows with an optional fifth when the player also held
							// the fifth: the sorted intervals are compared with the with-fifth
							// list, whose offsets are unraised and in ascending order.
							_OK_cmpChord_detail = true;
							for (int j = 1; j < _arChordSetWithTension5th.get(i).size(); j++) {
								if (myChordUnified.get(j).longValue() != _arChordSetWithTension5th.get(i).get(j).intValue()) {
									_OK_cmpChord_detail = false;
									break;
								}
							}
						}

						if (_OK_cmpChord_detail) {
							// コードを表示
							DataManager datamanager = DataManager.getInstance();
							// The name is shown only for rows whose purchase flag is 0, or when
							// the item under PRODUCT_ID_NAME[0] is owned; the root name comes from
							// the lowest pitch modulo 12 in the chosen accidental table.
							if (Integer.parseInt(datamanager._arFlagPurchase.get(i)) <= 0 || PreferencesSub.getBooleanPreference(this, getPackageName() + "." + CommonParam.PRODUCT_ID_NAME[0], false)) { // 機能制限しない:0 / 機能制限する:1
								// 選択された調号取得
								int accidentalIndex = PreferencesSub.getIntPreference(this, "SETTING_SELECT_ACCIDENTAL_VALUE", 0);
								// 表示更新
								((TextView) findViewById(R.id.textViewSelectedChord)).setText(CommonParam.ARRAY_ROOT_NAME[accidentalIndex][(int)(lowestPitch % 12)] + datamanager._arChordName.get(i));

								Log.v(TAG, "_myLabelChord setMyChord");
								// In register edit state a recognised chord is written straight
								// into the edited slot, with on-bass 0, so playing a chord on the
								// keyboard enters it.
								if (m_iSelectedMode == MODE_REGISTER && m_iSelectedRegisterState == REGISTER_STATE_EDIT) {
									setSelectedChordInfo(getSelectChordViewIndexFromChordStrings((int)(lowestPitch % 12), datamanager._arChordParts.get(i), 0), m_iButtonSelectChordIndex[0]);
								}
							}
							_isMatched = true;
							break;
						}
					}
				}
				if (!_isMatched) {
					((TextView)findViewById(R.id.textViewSelectedChord)).setText("");
					Log.v(TAG, "_myLabelChord setMyChord");
				}
			}
		} else {
			((TextView)findViewById(R.id.textViewSelectedChord)).setText(""); // "非コード構成音";
			Log.v(TAG, "_myLabelChord setMyChord");
		}

		// フラグリセット
		for (int i=0; i<_arChordSet.size(); i++) {
			// Restores every flag to true so the next call starts with all rows as candidates.
			_arChordCmp.set(i, true);
		}
		return 0;
	}

	/**
	 * Builds the six-field slot list: root, then the index of each of the four part names in its
	 * CommonParam table, then on-bass. Every equal table entry adds an index, so each name must
	 * appear exactly once in its table to keep six fields.
	 */
	private ArrayList<Integer> getSelectChordViewIndexFromChordStrings(int iRoot, ArrayList<String> strChordTypes, int iOnBase) {
		ArrayList<Integer> retValue = new ArrayList<Integer>();
		retValue.add(iRoot);
		for (int i = 0; i < CommonParam.ARRAY_TRIAD_NAME.length; i++) {
			if (strChordTypes.get(0).equals(CommonParam.ARRAY_TRIAD_NAME[i])) {
				retValue.add(i);
			}
		}
		for (int i = 0; i < CommonParam.ARRAY_7TH_NAME.length; i++) {
			if (strChordTypes.get(1).equals(CommonParam.ARRAY_7TH_NAME[i])) {
				retValue.add(i);
			}
		}
		for (int i = 0; i < CommonParam.ARRAY_TENSION1_NAME.length; i++) {
			if (strChordTypes.get(2).equals(CommonParam.ARRAY_TENSION1_NAME[i])) {
				retValue.add(i);
			}
		}
		for (int i = 0; i < CommonParam.ARRAY_TENSION2_NAME.length; i++) {
			if (strChordTypes.get(3).equals(CommonParam.ARRAY_TENSION2_NAME[i])) {
				retValue.add(i);
			}
		}
		retValue.add(iOnBase);
		return retValue;
	}

	/**
	 * Joins the list with commas into the slot string, refreshes both labels of that slot and
	 * saves it under the two-digit preference key, so every change to a slot is stored at once.
	 */
	@Override
	public void setSelectedChordInfo(List<Integer> arSelectedChordIndex, int iTargetIndex) {
		// ButtonChordのコード情報を更新
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < arSelectedChordIndex.size() - 1; i++) {
			sb.append(arSelectedChordIndex.get(i));
			sb.append(",");
		}
		sb.append(arSelectedChordIndex.get(arSelectedChordIndex.size() - 1));
		m_arButtonChordInfoList.set(iTargetIndex, sb.toString());

		updateChordInfo(iTargetIndex); // ボタン上のコードの表示を更新
		// コード情報を保存
		String strFmt = String.valueOf(iTargetIndex);
		if (iTargetIndex < 10) { strFmt = "0" + String.valueOf(iTargetIndex); }

		PreferencesSub.setStringPreference(this, "BUTTON_CHORD_INFO_LIST_" + strFmt, sb.toString());
	}

	/**
	 * The root cell shows the root name padded with four spaces, or "root / bass" when on-bass is
	 * above 0; on-bass is 1-based with 0 meaning none, and indexes ARRAY_ON_BASE_NAME directly.
	 */
	private void updateChordInfo(int iTargetIndex) {
		int iChordIndex = getChordIndex(iTargetIndex);
		int iAccidental = PreferencesSub.getIntPreference(this, "SETTING_SELECT_ACCIDENTAL_VALUE", 0);
		int iChordRoot = getRootOfChord(iTargetIndex);
		int iOnBase = getOnBaseOfChord(iTargetIndex);

		DataManager datamanager = DataManager.getInstance();

		// テキスト
		String strRoot = CommonParam.ARRAY_ROOT_NAME[iAccidental][iChordRoot] + "    "; // オンベース表示との幅あわせ
		if (iOnBase > 0) {
			// テキスト＋オンベース
			strRoot = CommonParam.ARRAY_ROOT_NAME[iAccidental][iChordRoot] + " / " + CommonParam.ARRAY_ON_BASE_NAME[iAccidental][iOnBase];
		}
		String strChordName = datamanager._arChordName.get(iChordIndex);

		((TextView)findViewById(IDS_BUTTON_CHORD_REGISTER[iTargetIndex]).findViewById(R.id.textViewChord_0)).setText(strRoot);
		((TextView)findViewById(IDS_BUTTON_CHORD_REGISTER[iTargetIndex]).findViewById(R.id.textViewChord_1)).setText(strChordName);

		((TextView)findViewById(IDS_BUTTON_CHORD_PLAYBACK[iTargetIndex]).findViewById(R.id.textViewChord_0)).setText(strRoot);
		((TextView)findViewById(IDS_BUTTON_CHORD_PLAYBACK[iTargetIndex]).findViewById(R.id.textViewChord_1)).setText(strChordName);
	}

	// 選択状態のChordDataからChordIdx値を求めるメソッド
	private int getChordIndex(int iTargetIndex) {
		// ButtonChordのコード情報を取得
		String chordInfos[] = m_arButtonChordInfoList.get(iTargetIndex).split(",", -1);

		// Fields 1 to 4 are turned back into the triad, seventh and tension names, and DataManager
		// finds the chord row matching that set of names.
		long[] longChordInfos = new long[chordInfos.length];
		for (int i=0; i<chordInfos.length; i++) {
			longChordInfos[i] = Long.parseLong(chordInfos[i]);
		}
		String strChordTypes[] = new String[4];
		strChordTypes[0] = CommonParam.ARRAY_TRIAD_NAME[(int) longChordInfos[1]];
		strChordTypes[1] = CommonParam.ARRAY_7TH_NAME[(int) longChordInfos[2]];
		strChordTypes[2] = CommonParam.ARRAY_TENSION1_NAME[(int) longChordInfos[3]];
		strChordTypes[3] = CommonParam.ARRAY_TENSION2_NAME[(int) longChordInfos[4]];

		DataManager datamanager = DataManager.getInstance();
		return datamanager.getChordIndexFromChordStrings(strChordTypes);
	}

	/**
	 * 選択状態のChordDataからルート値を求めるメソッド
	 */
	private int getRootOfChord(int iTargetIndex) {
		// ButtonChordのコード情報を取得
		String strChordInfos[] = m_arButtonChordInfoList.get(iTargetIndex).split(",", -1);

		// Field 0 is the root pitch class, 0 to 11.
		int chordInfos[] = new int[strChordInfos.length];
		for (int i=0; i<strChordInfos.length; i++) {
			chordInfos[i] = Integer.parseInt(strChordInfos[i]);
		}
		return chordInfos[0];
	}

	/**
	 * 選択状態のChordDataからオンベース値を求めるメソッド
	 */
	private int getOnBaseOfChord(int iTargetIndex) {
		// ButtonChordのコード情報を取得
		String strChordInfos[] = m_arButtonChordInfoList.get(iTargetIndex).split(",", -1);

		// Field 5 is the 1-based on-bass, 0 when there is none.
		int chordInfos[] = new int[strChordInfos.length];
		for (int i=0; i<strChordInfos.length; i++) {
			chordInfos[i] = Integer.parseInt(strChordInfos[i]);
		}
		return chordInfos[5];
	}

	/**
	 * Active only in play state. The slot is found from the parent layout id, defaulting to 0;
	 * pressing plays its chord, makes it the played slot and highlights only it in orange, and
	 * releasing sends the BLE note-offs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (m_iSelectedRegisterState == REGISTER_STATE_EDIT) { // 編集モードの場合
			return false;
		}
		int iButtonChordIndex = 0;
		for (int i = 0; i < IDS_BUTTON_CHORD_REGISTER.length; i++) {
			if (((View)v.getParent()).getId() == IDS_BUTTON_CHORD_REGISTER[i]) {
				iButtonChordIndex = i;
				break;
			}
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// 押された音をNOTE ON
			noteOnForChordInfo(iButtonChordIndex);

			// 押されたボタンの情報を表示&選択に変更
			m_iButtonSelectChordIndex[1] = iButtonChordIndex;

			Button[] _btnChords = new Button[IDS_BUTTON_CHORD_REGISTER.length];
			for (int i = 0; i < IDS_BUTTON_CHORD_REGISTER.length; i++) {
				int layoutId = IDS_BUTTON_CHORD_REGISTER[i];
				View rootView = findViewById(layoutId);
				_btnChords[i] = rootView.findViewById(R.id.buttonChord);
				_btnChords[i].setBackgroundResource(R.drawable.button_chord_gray);
			}
			v.setBackgroundResource(R.drawable.button_chord_orange);
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			noteOffForChordInfo(iButtonChordIndex);
		}
		return false;
	}

	// 引数のchordInfoのindexからコード情報をNoteOn
	private void noteOnForChordInfo(int iButtonChordIndex) {
		// Chords whose row is flagged for purchase are silently skipped unless the item under
		// PRODUCT_ID_NAME[0] is owned; the playback timer uses the same path, so locked slots stay
		// silent there too.
		int iRoot = getRootOfChord(iButtonChordIndex);
		int iChordIndex = getChordIndex(iButtonChordIndex);
		int iOnBase = getOnBaseOfChord(iButtonChordIndex);
		DataManager datamanager = DataManager.getInstance();

		if (Integer.parseInt(datamanager._arFlagPurchase.get(iChordIndex)) > 0 && PreferencesSub.getBooleanPreference(this, getPackageName() + "." + CommonParam.PRODUCT_ID_NAME[0], false) == false) { // 機能制限しない:0 / 機能制限する:1
			return;
		}

		noteOnChord(iRoot, iChordIndex, iOnBase);

		// 鍵盤上のコードマーク更新
		mKeyboardView.updateChordMark(iRoot, iChordIndex, iOnBase);
	}
	
	// 引数のchordInfoのindexからコード情報をNoteOff
	private void noteOffForChordInfo(int iButtonChordIndex) {
		// Uses the same purchase check as note-on so a locked chord sends no note-offs either.
		int iRoot = getRootOfChord(iButtonChordIndex);
		int iChordIndex = getChordIndex(iButtonChordIndex);
		int iOnBase = getOnBaseOfChord(iButtonChordIndex);

		DataManager datamanager = DataManager.getInstance();

		if (Integer.parseInt(datamanager._arFlagPurchase.get(iChordIndex)) > 0 && PreferencesSub.getBooleanPreference(this, getPackageName() + "." + CommonParam.PRODUCT_ID_NAME[0], false) == false) { // 機能制限しない:0 / 機能制限する:1
			return;
		}

		noteOffChord(iRoot, iChordIndex, iOnBase);
	}

	/**
	 * All chord-channel notes are released first, so only one chord sounds at a time. Base key =
	 * root + octave setting * 12 + 36: with the default octave 1 and root C (0) that is 48, and a
	 * [0, 4, 7] row plays 48, 52, 55.
	 */
	@Override
	public void noteOnChord(int iRoot, int iChordIndex, int iOnBase) {
		// すべて NOTE OFF
		noteOffAll(MyNativeLibJNI.CHANNEL_CHORD);

		final MyNativeLibJNI _myNativeLibJNI = MyNativeLibJNI.getInstance();
		if (_myNativeLibJNI.getIsInitedFluidSynth() == false) {
			return;
		}

		int iKeyIndex = PreferencesSub.getIntPreference(this, "SETTING_SELECTED_CHORD_KEY", 1);

		int iRootKey = iRoot + (iKeyIndex * 12) + 36;
		for (int i = 0; i < _arChordSet.get(iChordIndex).size(); i++) {
			_myNativeLibJNI.noteOn(MyNativeLibJNI.CHANNEL_CHORD, _arChordSet.get(iChordIndex).get(i) + iRootKey, mVelocity[1]);
		}

		// オンベースが指定されている場合に音を鳴らす
		if (iOnBase > 0) {
			// On-bass is 1-based, so on-bass 8 means pitch class 7. With base key 48 the
			// difference is (48 - 7) % 12 = 5 and the bass note is 43, the nearest G below; a
			// difference of 0 means the bass equals the root and no extra note is played.
			int iOnBaseDiff = (iRootKey - (iOnBase-1)) % 12;
			if (iOnBaseDiff != 0) {
				_myNativeLibJNI.noteOn(MyNativeLibJNI.CHANNEL_CHORD, iRootKey - iOnBaseDiff, mVelocity[1]);
			}
		}

		// BLE MIDI Send
		Boolean bOutputChordEnabled = PreferencesSub.getBooleanPreference(this, "SETTING_OUTPUT_TYPE_CHORD", true);
		if (bOutputChordEnabled) {
			Set<MidiOutputDevice> bleMidiOutputDevices = BleMidiCentralManager.getInstance().getBleMidiOutputDevices();
			if (bleMidiOutputDevices != null) {
				for (int i = 0; i < bleMidiOutputDevices.size(); i++) {
					MidiOutputDevice bleMidiOutputDevice = (MidiOutputDevice)bleMidiOutputDevices.toArray()[i];
					if (bleMidiOutputDevice != null) {

						// BLE devices get fixed velocities, 110 for the first chord tone, 100 for
						// the rest and 120 for the bass, while the local synth uses mVelocity[1].
						int _sendVel = 110;

						for (int j = 0; j < _arChordSet.get(iChordIndex).size(); j++) {
							int _sendNote = _arChordSet.get(iChordIndex).get(j) + iRootKey;
							if (j > 0) { _sendVel = 100; }
							bleMidiOutputDevice.sendMidiNoteOn(0, _sendNote, _sendVel);
						}

						// オンベースが指定されている場合に音を鳴らす
						if (iOnBase > 0) {
							int iOnBaseDiff = (iRootKey - (iOnBase-1)) % 12;
							if (iOnBaseDiff != 0) {
								bleMidiOutputDevice.sendMidiNoteOn(0, iRootKey - iOnBaseDiff, 120);
							}
						}
					}
				}
			}
		}
	}
	
	// コードの音発音を停止
	private void noteOffChord(int iRoot, int iChordIndex, int iOnBase) {
		// Only BLE devices receive chord note-offs, and only when chord output and chord note-off
		// sending are both enabled, the latter defaulting to false; local chord notes end with the
		// noteOffAll at the next chord or with Stop.
		int iKeyIndex = PreferencesSub.getIntPreference(this, "SETTING_SELECTED_CHORD_KEY", 1);

		int iRootKey = iRoot + (iKeyIndex * 12) + 36;

		Boolean bOutputChordEnabled = PreferencesSub.getBooleanPreference(this, "SETTING_OUTPUT_TYPE_CHORD", true);
		Boolean bNoteOffChordEnabled = PreferencesSub.getBooleanPreference(this, "SETTING_SEND_NOTE_OFF_CHORD", false);
		if (bOutputChordEnabled && bNoteOffChordEnabled) { // コード音出力設定Onの場合

			// BLE MIDI Send
			Set<MidiOutputDevice> bleMidiOutputDevices = BleMidiCentralManager.getInstance().getBleMidiOutputDevices();

			if (bleMidiOutputDevices != null) {
				for (int i = 0; i < bleMidiOutputDevices.size(); i++) {
					MidiOutputDevice bleMidiOutputDevice = (MidiOutputDevice)bleMidiOutputDevices.toArray()[i];
					if (bleMidiOutputDevice != null) {
						for (int j = 0; j < _arChordSet.get(iChordIndex).size(); j++) {
							bleMidiOutputDevice.sendMidiNoteOff(0, _arChordSet.get(iChordIndex).get(j) + iRootKey, 0);
						}

						// オンベースのノートオフ
						if (iOnBase > 0) {
							int iOnBaseDiff = (iRootKey - (iOnBase-1)) % 12;
							if (iOnBaseDiff != 0) {
								bleMidiOutputDevice.sendMidiNoteOff(0, iRootKey - iOnBaseDiff, 0);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Active only in edit state. With chord-entry type 0, a tap moves the white highlight if
	 * needed and opens SetChordBoardView for the selected slot; otherwise the first tap selects
	 * the slot and a second tap on the same slot opens SelectChordView.
	 */
	@Override
	public void onClick(View v) {
		if (m_iSelectedRegisterState == REGISTER_STATE_PLAY) { // 演奏モードの場合は、処理しない
			return;
		}
		int iButtonChordIndex = 0;
		for (int i = 0; i < IDS_BUTTON_CHORD_REGISTER.length; i++) { // ボタンIdx取得
			if (((View)v.getParent()).getId() == IDS_BUTTON_CHORD_REGISTER[i]) {
				iButtonChordIndex = i;
				break;
			}
		}

		// 選択されたコードType
		int iSetChordType = PreferencesSub.getIntPreference(this, "SETTING_SET_CHORD_TYPE", 0);
		if (iSetChordType == 0) { // 選択>>SetChordBoardView
			// 選択ボタンのIdxが変わっている場合ハイライト更新
			int iSelectedChordIndex = m_iButtonSelectChordIndex[0];
			if (iSelectedChordIndex != iButtonChordIndex) {
				Button _btnSelectedButton = findViewById(IDS_BUTTON_CHORD_REGISTER[iSelectedChordIndex]).findViewById(R.id.buttonChord);
				_btnSelectedButton.setBackgroundResource(R.drawable.button_chord_transparent);
				m_iButtonSelectChordIndex[0] = iButtonChordIndex;
				v.setBackgroundResource(R.drawable.button_chord_white);
			}
			// SetChordコード情報更新
			SetChordBoardView _vSetChord = findViewById(R.id.SetChordBoardView);
			_vSetChord.updateControl(m_arButtonChordInfoList.get(m_iButtonSelectChordIndex[0]));
			_vSetChord.setVisibility(View.VISIBLE);
		} else { // 選択>>SelectChordView
			// 選択中のボタンならSelectChordViewを表示、違うボタンならハイライト更新
			int iSelectedChordIndex = m_iButtonSelectChordIndex[0];
			if (iSelectedChordIndex == iButtonChordIndex) {
				SelectChordView vSelectChord = findViewById(R.id.SelectChordView);
				vSelectChord.updateControl(m_arButtonChordInfoList.get(m_iButtonSelectChordIndex[0]));
				vSelectChord.setVisibility(View.VISIBLE);
			} else {
				Button _btnSelectedButton = findViewById(IDS_BUTTON_CHORD_REGISTER[iSelectedChordIndex]).findViewById(R.id.buttonChord);
				_btnSelectedButton.setBackgroundResource(R.drawable.button_chord_transparent);
				m_iButtonSelectChordIndex[0] = iButtonChordIndex;
				v.setBackgroundResource(R.drawable.button_chord_white);
			}
		}
	}

	/**
	 * ＜NEW＞
	 */
	private void SequencerNewAct(){
		// The chosen preset row comes back through onActivityResult with request code 6.
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), getPackageName() + ".PresetListActivity");
		startActivityForResult(intent, 6);
	}

	/**
	 * ＜NEW＞プリセットのパラメータをセットする
	 */
	private void setSelectedPresetParam(int iPresetRowIndex){
		// Reads line number iPresetRowIndex (0-based) of the raw preset list. Fields 3 to 18 hold
		// the 16 slots as space-separated "root triad seventh tension1 tension2". The root name is
		// looked up in every accidental table and its position taken as the pitch class.
		String strLine = "";
		String[] data;
		int iChordRoot = 0;
		int iOnBase = 0;
		int iChordIndex = 0;

		DataManager datamanager = DataManager.getInstance();
		try {
			InputStream in = getResources().openRawResource(CommonParam.RAW_PRESET_LIST);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			int iCnt = 0;
			while ((strLine = reader.readLine()) != null) {
				if (iCnt == iPresetRowIndex) {
					break;
				}
				iCnt++;
			}
			data = strLine.split(",", -1);
			for (int i=0; i<16; i++) {
				String[] strItemChordFields = data[i+3].split(" ", -1);
				iChordRoot = 0;
				for (int j=0; j<CommonParam.ARRAY_ROOT_NAME.length; j++) { // ChordRootのindex取得
					for (int k=0; k<CommonParam.ARRAY_ROOT_NAME[j].length; k++) {
						if (strItemChordFields[0].equals(CommonParam.ARRAY_ROOT_NAME[j][k])) {
							iChordRoot = k;
							break;
						}
					}
				}
				// iOnBase stays 0 here, so presets never set a bass note; each slot is saved
				// through setSelectedChordInfo.
				iChordIndex = datamanager.getChordIndexFromChordStrings(new String[]{ strItemChordFields[1], strItemChordFields[2], strItemChordFields[3], strItemChordFields[4] });
				setSelectedChordInfo(getSelectChordViewIndexFromChordStrings(iChordRoot%12, datamanager._arChordParts.get(iChordIndex), iOnBase), i);
			}
			// A preset is not a saved sequence, so the row is cleared and a later SAVE appends a
			// new row through SAVE AS.
			m_iSelectedSeqRow = -1; // 選択シーケンス情報（ファイル）を解除しておく
			reader.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ＜LOAD＞
	 */
	private void SequencerLoadAct(){
		// The current row is passed so the list can mark it; the result returns with request code
		// 7.
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), getPackageName() + ".SequenceListActivity");
		intent.putExtra("SELECTED_SEQ_ROW", m_iSelectedSeqRow);
		startActivityForResult(intent, 7);
	}

	/**
	 * ＜LOAD＞シーケンスのパラメータをセットする
	 */
	private void setSelectedSequenceParam(int iSequenceRowIndex){
		// Reads line number iSequenceRowIndex of sequence_list.txt, doing nothing if the file is
		// missing. Each line is "time,," followed by 16 ",slot" parts, so splitting on commas
		// gives the time, two empty fields and the slots at fields 3 to 18.
		String strLine = "";
		String[] data;
		int iChordRoot = 0;
		int iOnBase = 0;
		int iChordIndex = 0;

		DataManager datamanager = DataManager.getInstance();

		// アプリ内部の保存フォルダ先PATH取得
		String strOutFileName = getFilesDir().getPath() + "/" + "sequence_list.txt";
		File sfFile = new File(strOutFileName);
		if (sfFile.exists()){
			try {
				InputStream in = new FileInputStream(sfFile);
			    InputStreamReader inReader = new InputStreamReader(in,"UTF-8");
				BufferedReader reader = new BufferedReader(inReader);

				int iCnt = 0;
				while ((strLine = reader.readLine()) != null) {
					if (iCnt == iSequenceRowIndex) {
						break;
					}
					iCnt++;
				}
				data = strLine.split(",", -1);
				for (int i=0; i<16; i++) {
					String[] strItemChordFields = data[i+3].split(" ", -1);
					// Saved slots store root and on-bass as numbers and the four parts as names,
					// the format SequencerSaveAct writes.
					iChordRoot = Integer.parseInt(strItemChordFields[0]);
					iOnBase = Integer.parseInt(strItemChordFields[5]);
					iChordIndex = datamanager.getChordIndexFromChordStrings(new String[]{ strItemChordFields[1], strItemChordFields[2], strItemChordFields[3], strItemChordFields[4] } );
					setSelectedChordInfo(getSelectChordViewIndexFromChordStrings(iChordRoot%12, datamanager._arChordParts.get(iChordIndex), iOnBase), i);
				}
				m_iSelectedSeqRow = iSequenceRowIndex; // 操作しているシーケンスの位置を保持
				reader.close();
				inReader.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * ＜SAVE＞ 選択中のシーケンスを上書き保存
	 */
	private void SequencerSaveAct(){
		// 未選択の場合はSAVE ASへ
		if (m_iSelectedSeqRow == -1) {
			SequencerSaveAsAct();
			return;
		}

		// アプリ内部の保存フォルダ先PATH取得
		String strOutFileName = getFilesDir().getPath() + "/" + "sequence_list.txt";
		// All nonempty lines are read first, because the file is truncated when reopened for
		// writing below; blank lines are dropped from the rewritten file.
		File sfFile = new File(strOutFileName);
		List<String> arList = new ArrayList<String>();
		if (sfFile.exists()){ // シーケンスファイルが存在する場合、
			try {
				InputStream in = new FileInputStream(sfFile);

				InputStreamReader inReader = new InputStreamReader(in,"UTF-8");
				BufferedReader reader = new BufferedReader(inReader);
				String str;
				while((str = reader.readLine()) != null){
					if (str.length()>0) { arList.add(str); }
				}
				reader.close();
				inReader.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			FileOutputStream out = new FileOutputStream(sfFile, false); // append = false
			OutputStreamWriter outWriter = new OutputStreamWriter(out,"UTF-8");
			BufferedWriter writer = new BufferedWriter(outWriter);
			StringBuffer sb = new StringBuffer();

			// タイトル（日付＋時刻）
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
			String time = sdf.format(cal.getTime());

			// The title is the current time as yyyy-MM-dd HH:mm:ss followed by two commas; each
			// slot then adds ",root triad seventh tension1 tension2 onBase", making the chord
			// fields 3 to 18 after splitting.
			sb.append(time + ",," );
			// コード情報を取得
			for (int i=0; i<16; i++) {
				String chordInfos[] = m_arButtonChordInfoList.get(i).split(",", -1);

				int iChordInfo[] = new int[chordInfos.length];
				for (int j=0; j<chordInfos.length; j++) {
					iChordInfo[j] = Integer.parseInt(chordInfos[j]);
				}
				sb.append("," + iChordInfo[0]);
				sb.append(" " + CommonParam.ARRAY_TRIAD_NAME[iChordInfo[1]]);
				sb.append(" " + CommonParam.ARRAY_7TH_NAME[iChordInfo[2]]);
				sb.append(" " + CommonParam.ARRAY_TENSION1_NAME[iChordInfo[3]]);
				sb.append(" " + CommonParam.ARRAY_TENSION2_NAME[iChordInfo[4]]);
				sb.append(" " + iChordInfo[5]);
			}
			// Only the selected row is replaced; the other lines are written back unchanged.
			arList.set( m_iSelectedSeqRow, sb.toString());

			StringBuffer sbFile = new StringBuffer();
			for (int i=0; i<arList.size(); i++) {
				sbFile.append(arList.get(i));
				sbFile.append("\n");
			}
			// 適用
			writer.write(sbFile.toString());
			writer.flush();
			writer.close();
			outWriter.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ＜SAVE AS＞ 末尾に追加する
	 */
	private void SequencerSaveAsAct(){
		// Counts nonempty lines, which is the 0-based row the appended line will take: with three
		// saved sequences the new one becomes row 3 and is selected, so later SAVEs overwrite it.
		int iFieldCount = 0;
		// アプリ内部の保存フォルダ先PATH取得
		String strOutFileName = getFilesDir().getPath() + "/" + "sequence_list.txt";
		File sfFile = new File(strOutFileName);
		// 存在する場合、フィールドカウントを取得
		if (sfFile.exists()){ // シーケンスファイルが存在する場合、
			try {
				InputStream in = new FileInputStream(sfFile);

				InputStreamReader inReader = new InputStreamReader(in,"UTF-8");
				BufferedReader reader = new BufferedReader(inReader);
				String str;
				while((str = reader.readLine()) != null){
					if (str.length()>0) { iFieldCount ++; }
				}
				reader.close();
				inReader.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			// Opened in append mode, so existing sequences are kept and the new line goes at the
			// end.
			FileOutputStream out = new FileOutputStream(sfFile, true); // append = true
			OutputStreamWriter outWriter = new OutputStreamWriter(out,"UTF-8");
			BufferedWriter writer = new BufferedWriter(outWriter);
			StringBuffer sb = new StringBuffer();

			// タイトル（日付＋時刻）
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
			String time = sdf.format(cal.getTime());
			sb.append(time + ",," );
			// コード情報を取得
			for (int i=0; i<16; i++) {
				String chordInfos[] = m_arButtonChordInfoList.get(i).split(",", -1);

				int iChordInfo[] = new int[chordInfos.length];
				for (int j=0; j<chordInfos.length; j++) {
					iChordInfo[j] = Integer.parseInt(chordInfos[j]);
				}
				sb.append("," + iChordInfo[0]);
				sb.append(" " + CommonParam.ARRAY_TRIAD_NAME[iChordInfo[1]]);
				sb.append(" " + CommonParam.ARRAY_7TH_NAME[iChordInfo[2]]);
				sb.append(" " + CommonParam.ARRAY_TENSION1_NAME[iChordInfo[3]]);
				sb.append(" " + CommonParam.ARRAY_TENSION2_NAME[iChordInfo[4]]);
				sb.append(" " + iChordInfo[5]);
			}
			sb.append("\n");
			m_iSelectedSeqRow = iFieldCount; // 追加位置を選択位置に

			// 適用
			writer.write(sb.toString());
			writer.flush();
			writer.close();
			outWriter.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Step 0 requires fine location, and once it is granted step 1 handles Bluetooth; a request
	 * dialog pauses the chain, and onRequestPermissionsResult resumes it.
	 */
	private void checkPermission(int iStep) {
		//　位置情報の許可
		if (iStep == 0) {
			// パーミッションが許可された場合は、処理を実行する。
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				checkPermission(1);
			} else {
				// 許可していない場合は、パーミッションを求めるダイアログを表示する。
				ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, MY_PERMISSION_REQUEST_FINE_LOCATION );
			}
		} else {
			// From Android 12 (S) scan and connect are separate runtime permissions; only the
			// missing ones are requested, and the BLE provider is set up only when none is
			// missing. Older versions check the single BLUETOOTH permission.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				String[] bluetoothPermissions = {
						Manifest.permission.BLUETOOTH_SCAN,
						Manifest.permission.BLUETOOTH_CONNECT};
				ArrayList<String> deniedPermissionList = new ArrayList<String>();
				for(int i=0; i<bluetoothPermissions.length; i++) {
					if (ContextCompat.checkSelfPermission(this, bluetoothPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
						deniedPermissionList.add(bluetoothPermissions[i]);
					}
				}

				if (deniedPermissionList.isEmpty()) {
					BleMidiCentralManager.getInstance().setupCentralProvider(this);
				} else {
					ActivityCompat.requestPermissions(this, deniedPermissionList.toArray(new String[0]), MY_PERMISSIONS_REQUEST_BLUETOOTH );
				}
			} else {
				// パーミッションが許可された場合は、処理を実行する。
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
					BleMidiCentralManager.getInstance().setupCentralProvider(this);
				} else {
					// 許可していない場合は、パーミッションを求めるダイアログを表示する。
					ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.BLUETOOTH }, MY_PERMISSIONS_REQUEST_BLUETOOTH );
				}
			}
		}
	}

	// 権限許可ダイアログのコールバックを受け取るメソッド
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// A granted location result continues to step 1; a refusal only shows a toast, so
		// Bluetooth is not requested.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == MY_PERMISSION_REQUEST_FINE_LOCATION) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// パーミッションが許可された場合は、処理を実行する。
				checkPermission(1);
			} else {
				// 権限が許可されていない場合の処理。
				Toast.makeText(getApplicationContext(), "Failed Location permission.", Toast.LENGTH_SHORT).show();
			}
		}
		// The Bluetooth result is handled only on Android 12 and later, matching the
		// two-permission request made there.
		if (requestCode == MY_PERMISSIONS_REQUEST_BLUETOOTH && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				String[] bluetoothPermissions = {
						Manifest.permission.BLUETOOTH_SCAN,
						Manifest.permission.BLUETOOTH_CONNECT};
				// Each returned permission counts as granted only if it is scan or connect and its
				// result is PERMISSION_GRANTED; anything else stays false and blocks setup.
				boolean hasRequiredPermission[] = new boolean[permissions.length];
				for (int i = 0; i < permissions.length; i++) {
					for (int j = 0; j < bluetoothPermissions.length; j++) {
						if (permissions[i].equals(bluetoothPermissions[j])) {
							hasRequiredPermission[i] = grantResults[i] == PackageManager.PERMISSION_GRANTED;
						}
					}
				}
				boolean permissionGranted = true;
				for (int i = 0; i < permissions.length; i++) {
					if (!hasRequiredPermission[i]) {
						permissionGranted = false;
						break;
					}
				}
				if (permissionGranted) {
					// パーミッションが許可された場合は、処理を実行する。
					BleMidiCentralManager.getInstance().setupCentralProvider(this);
				} else {
					// 権限が許可されていない場合の処理。
					Toast.makeText(getApplicationContext(), "Failed Bluetooth permission.", Toast.LENGTH_SHORT).show();
				}
			} else if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
				// パーミッションが許可された場合は、処理を実行する。
				BleMidiCentralManager.getInstance().setupCentralProvider(this);
			} else {
				// 権限が許可されていない場合の処理。
				Toast.makeText(getApplicationContext(), "Failed Bluetooth permission.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Close callback from SetChordBoardView; its chord choices arrive separately through
	 * setSelectedChord.
	 */
	@Override
	public void hiddenChordBoardView() { // SetChordBoardViewを非表示に
		findViewById(R.id.SetChordBoardView).setVisibility(View.GONE);
	}

	/**
	 * A null list means nothing was chosen; otherwise the choice is written into the slot being
	 * edited.
	 */
	@Override
	public void setSelectedChord(List<Integer> arSelectedChordIndex) {
		if (arSelectedChordIndex != null) { // 未選択の場合はnullが帰る...
			setSelectedChordInfo(arSelectedChordIndex, m_iButtonSelectChordIndex[0]);
		}
	}

	/**
	 * Saves a non-null selection into the edited slot before hiding the view, so closing without a
	 * choice leaves the slot as it was.
	 */
	@Override
	public void hiddenSelectChordView(List<Integer> selectedChordIndex) {
		final SelectChordView vSelectChord = findViewById(R.id.SelectChordView);
		if(selectedChordIndex != null){
			setSelectedChordInfo(selectedChordIndex, m_iButtonSelectChordIndex[0]);
		}
		vSelectChord.setVisibility(View.GONE);
	}

	/**
	 * Shifts every slot's root and on-bass by the chosen number of semitones, modulo 12. Root 10
	 * shifted by 3 becomes 1; on-bass stays 1-based, so on-bass 12 shifted by 2 becomes ((11 + 2)
	 * % 12) + 1 = 2, and 0 (no bass) is left unchanged.
	 */
	@Override
	public void setTransposeKey(int iSettingSelectedKeyIndex) {
		DataManager datamanager = DataManager.getInstance();

		for (int i=0; i<16; i++) {
			int iChordRoot = 0;
			int iOnBase = 0;
			int iChordIndex = 0;
			String chordInfos[] = m_arButtonChordInfoList.get(i).split(",", -1);

			iChordRoot = (Integer.parseInt(chordInfos[0]) + iSettingSelectedKeyIndex) % 12;
			if (chordInfos.length > 5) {
				iOnBase = Integer.parseInt(chordInfos[5]);
				if (iOnBase > 0) {
					iOnBase = ((iOnBase - 1) + iSettingSelectedKeyIndex) % 12 + 1;
				}
			}
			String strChordTypes[] = new String[4];
			strChordTypes[0] = CommonParam.ARRAY_TRIAD_NAME[Integer.parseInt(chordInfos[1])];
			strChordTypes[1] = CommonParam.ARRAY_7TH_NAME[Integer.parseInt(chordInfos[2])];
			strChordTypes[2] = CommonParam.ARRAY_TENSION1_NAME[Integer.parseInt(chordInfos[3])];
			strChordTypes[3] = CommonParam.ARRAY_TENSION2_NAME[Integer.parseInt(chordInfos[4])];
			iChordIndex = datamanager.getChordIndexFromChordStrings(strChordTypes);
			setSelectedChordInfo(getSelectChordViewIndexFromChordStrings(iChordRoot%12, datamanager._arChordParts.get(iChordIndex), iOnBase), i);
		}
	}

	/**
	 * Only hides the progression view; this callback does not use the list it receives.
	 */
	@Override
	public void hiddenChordProgressView(List<Integer> arSelectedChordProgressIndex) {
		findViewById(R.id.ChordProgressView).setVisibility(View.GONE);
	}
}
