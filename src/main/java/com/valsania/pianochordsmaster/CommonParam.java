package com.valsania.pianochordsmaster;

/*
    コード名・課金ID・音色の共通定義
 */
public class CommonParam {

    // [0] sharps, [1] flats; index = pitch class
    public static final String[][] ARRAY_ROOT_NAME = {
            {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"},
            {"C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B"},
    };

    // index 0 = no bass, k = pitch class k-1
    public static final String[][] ARRAY_ON_BASE_NAME = {
            {"none", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"},
            {"none", "C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B"},
    };

    // The names are the chord_list columns 0-3 and are written space-separated into presets and
    // saved sequences, so none holds a space or a comma.
    public static final String[] ARRAY_TRIAD_NAME = {"M", "m", "dim", "aug", "sus4"};
    public static final String[] ARRAY_7TH_NAME = {"none", "6", "7", "M7"};
    public static final String[] ARRAY_TENSION1_NAME = {"none", "b9", "9", "#9", "11", "#11", "b13", "13", "b5", "#5", "omit5"};
    public static final String[] ARRAY_TENSION2_NAME = {"none", "11", "#11", "b13", "13"};

    // [0] all chords, [1] all sounds, [2] saving sequence data, [3] MIDI output settings
    public static final String[] PRODUCT_ID_NAME = {"all_chords", "all_sounds", "save_sequence_data", "midi_output_settings"};

    // General MIDI programs of R.string.Sampler_Sound_Name_GM_###
    public static final int[] Sound_GM_Number = {
            0, 4, 5, 6, 7, 11, 17, 18, 19, 24, 25, 26, 27, 29,
            30, 32, 33, 34, 38, 39, 40, 46, 48, 56, 62, 80, 81, 114,
    };
    // 1 = needs PRODUCT_ID_NAME[1]
    public static final int[] Sound_Need_Purchase = {
            0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
    };

    public static final int RAW_PRESET_LIST = R.raw.preset_list;
}
