// Stand-in for the miditools keyboard view, written from the app's calls: a six-octave piano
// keyboard (C2, pitch 36, to B7) drawn with plain shapes.
package com.mobileer.miditools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import com.valsania.pianochordsmaster.DataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Touches call onKeyDown/onKeyUp(pitch) of every listener and light the key; setNotesOnByPitch
 * lights keys too. updateChordMark marks the chord's tones in every octave and its bass in
 * another colour; marks show in the colour of the selected mode, and not in the register
 * mode's edit state.
 */
public class MusicKeyboardView extends View {
    public interface MusicKeyListener {
        void onKeyDown(int keyIndex);
        void onKeyUp(int keyIndex);
    }

    private static final int LOWEST_PITCH = 36;
    private static final int WHITE_KEYS = 6 * 7;
    /** Semitones of the white keys in an octave; the black key above white key k sits on its right edge. */
    private static final int[] WHITE_SEMITONES = {0, 2, 4, 5, 7, 9, 11};
    private static final float BLACK_HEIGHT = 0.6f;
    private static final int[] MARK_COLORS = {Color.rgb(0, 123, 123), Color.rgb(120, 55, 55)};

    private final List<MusicKeyListener> mListeners = new ArrayList<>();
    private final boolean[] mNotesOn = new boolean[128];
    private final boolean[] mMarks = new boolean[12]; // pitch classes of the marked chord
    private int mBassMark = -1;                       // pitch class of the bass, -1 none
    private final SparseIntArray mPointerPitch = new SparseIntArray();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mSelectedMode;
    private int mSelectedRegisterState;

    public MusicKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addMusicKeyListener(MusicKeyListener listener) {
        mListeners.add(listener);
    }

    public int getViewWidth() {
        return getWidth();
    }

    /** 0 register, 1 playback (MainActivity's MODE_ values). */
    public void setSelectedMode(int mode) {
        mSelectedMode = mode;
        invalidate();
    }

    /** 0 edit, 1 play (MainActivity's REGISTER_STATE_ values). */
    public void setSelectedRegisterState(int state) {
        mSelectedRegisterState = state;
        invalidate();
    }

    public void setNotesOnByPitch(int pitch, boolean on) {
        mNotesOn[pitch & 127] = on;
        invalidate();
    }

    /**
     * root: pitch class; chordIndex: row of DataManager's chord list, whose cells 1 are the chord
     * tones; onBase: 0 none, else 1 + the bass's pitch class. -1, -1, -1 clears the marks.
     */
    public void updateChordMark(int root, int chordIndex, int onBase) {
        for (int i = 0; i < 12; i++) mMarks[i] = false;
        mBassMark = -1;
        if (chordIndex >= 0) {
            List<String> row = DataManager.getInstance()._arChordList.get(chordIndex);
            for (int i = 0; i < 12; i++) {
                if (row.get(i).equals("1")) mMarks[(root + i) % 12] = true;
            }
            if (onBase > 0) mBassMark = onBase - 1;
        }
        invalidate();
    }

    private float whiteWidth() {
        return getWidth() / (float) WHITE_KEYS;
    }

    /** Left edge of a black key, for pitches that are black keys. */
    private float blackLeft(int pitch) {
        int octave = (pitch - LOWEST_PITCH) / 12;
        int whiteBelow = 0;
        while (WHITE_SEMITONES[whiteBelow] < pitch % 12 - 1) whiteBelow++;
        return (octave * 7 + whiteBelow + 1 - 0.3f) * whiteWidth();
    }

    private static boolean isBlack(int pitch) {
        int s = pitch % 12;
        return s == 1 || s == 3 || s == 6 || s == 8 || s == 10;
    }

    private int pitchAt(float x, float y) {
        float w = whiteWidth();
        if (y < getHeight() * BLACK_HEIGHT) {
            for (int p = LOWEST_PITCH; p < LOWEST_PITCH + 72; p++) {
                if (isBlack(p) && x >= blackLeft(p) && x < blackLeft(p) + 0.6f * w) return p;
            }
        }
        int k = Math.max(0, Math.min(WHITE_KEYS - 1, (int) (x / w)));
        return LOWEST_PITCH + (k / 7) * 12 + WHITE_SEMITONES[k % 7];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        int id = event.getPointerId(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                int pitch = pitchAt(event.getX(index), event.getY(index));
                mPointerPitch.put(id, pitch);
                mNotesOn[pitch] = true;
                for (MusicKeyListener listener : mListeners) listener.onKeyDown(pitch);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                up(id);
                break;
            case MotionEvent.ACTION_CANCEL:
                while (mPointerPitch.size() > 0) up(mPointerPitch.keyAt(0));
                break;
        }
        invalidate();
        return true;
    }

    private void up(int id) {
        int pitch = mPointerPitch.get(id, -1);
        if (pitch < 0) return;
        mPointerPitch.delete(id);
        mNotesOn[pitch] = false;
        for (MusicKeyListener listener : mListeners) listener.onKeyUp(pitch);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = whiteWidth();
        float h = getHeight();
        boolean showMarks = !(mSelectedMode == 0 && mSelectedRegisterState == 0);
        for (int pass = 0; pass < 2; pass++) { // white keys, then black keys over them
            for (int p = LOWEST_PITCH; p < LOWEST_PITCH + 72; p++) {
                if (isBlack(p) != (pass == 1)) continue;
                float left, right, bottom;
                if (pass == 0) {
                    int k = (p - LOWEST_PITCH) / 12 * 7;
                    while (WHITE_SEMITONES[k % 7] != p % 12) k++;
                    left = k * w;
                    right = left + w;
                    bottom = h;
                } else {
                    left = blackLeft(p);
                    right = left + 0.6f * w;
                    bottom = h * BLACK_HEIGHT;
                }
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mNotesOn[p] ? Color.rgb(255, 170, 0) : pass == 0 ? Color.WHITE : Color.BLACK);
                canvas.drawRect(left, 0, right, bottom, mPaint);
                if (pass == 0) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setColor(Color.BLACK);
                    canvas.drawRect(left, 0, right, bottom, mPaint);
                }
                if (showMarks && (mMarks[p % 12] || mBassMark == p % 12)) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(mBassMark == p % 12 ? Color.BLUE : MARK_COLORS[mSelectedMode]);
                    canvas.drawCircle((left + right) / 2, bottom - w * 0.4f, w * 0.2f, mPaint);
                }
            }
        }
    }
}
