package com.valsania.pianochordsmaster;

public final class R {

    public static final class array {
        public static int base_note = 2130903040;
        public static int channels = 2130903041;
        public static int notes = 2130903042;
        public static int receivers = 2130903043;
        public static int transpose_key = 2130903044;
        public static int uuidListForInputCharacteristic = 2130903045;
        public static int uuidListForOutputCharacteristic = 2130903046;
        public static int uuidListForService = 2130903047;

        private array() {
        }
    }

    public static final class drawable {
        public static int black = 2131230842;
        public static int black_pressed = 2131230843;
        public static int btn_back = 2131230844;
        public static int btn_baseline_more_horiz_off = 2131230845;
        public static int btn_baseline_more_horiz_on = 2131230846;
        public static int btn_close_black = 2131230851;
        public static int btn_close_gray = 2131230852;
        public static int btn_image_back_off = 2131230853;
        public static int btn_image_edit_off = 2131230854;
        public static int btn_image_lock = 2131230855;
        public static int btn_image_pause_off = 2131230856;
        public static int btn_image_play_off = 2131230857;
        public static int btn_image_playback_off = 2131230858;
        public static int btn_setting_black = 2131230863;
        public static int btn_setting_bluetooth_off = 2131230864;
        public static int btn_setting_bluetooth_on = 2131230865;
        public static int btn_setting_gray = 2131230866;
        public static int btn_setting_white = 2131230867;
        public static int button_chord_gray = 2131230868;
        public static int button_chord_orange = 2131230869;
        public static int button_chord_transparent = 2131230870;
        public static int button_chord_white = 2131230871;
        public static int button_mode = 2131230872;
        public static int ic_launcher_background = 2131230903;
        public static int ic_launcher_foreground = 2131230904;
        public static int icon_chordspad = 2131230913;
        public static int icon_numusic = 2131230914;
        public static int icon_pianochordmaster = 2131230915;
        public static int icon_recorder = 2131230916;
        public static int key_6oct_60px = 2131230917;
        public static int list_check = 2131230918;
        public static int list_none = 2131230919;
        public static int slider_move_keyboard_thumb_android = 2131230992;
        public static int slider_move_keyboard_thumb_phone4 = 2131230993;
        public static int textview_chord_dark_gray = 2131230995;
        public static int textview_chord_gray = 2131230996;
        public static int textview_chord_white = 2131230997;
        public static int web_back = 2131231000;
        public static int web_back_gray = 2131231001;
        public static int web_next = 2131231002;
        public static int web_next_gray = 2131231003;
        public static int web_refresh = 2131231004;
        public static int web_stop = 2131231005;
        public static int white = 2131231006;
        public static int white_pressed = 2131231007;

        private drawable() {
        }
    }

    public static final class color {
        public static int colorAccent = 2131099693;
        public static int colorPrimary = 2131099694;
        public static int colorPrimaryDark = 2131099695;
        public static int ic_launcher_background = 2131099755;

        private color() {
        }
    }

    public static final class id {
        public static int ChordProgressView = 2131296260;
        public static int SelectChordView = 2131296269;
        public static int SetChordBoardView = 2131296270;
        public static int button7th = 2131296349;
        public static int button7th_00 = 2131296350;
        public static int button7th_01 = 2131296351;
        public static int button7th_02 = 2131296352;
        public static int button7th_03 = 2131296353;
        public static int buttonBack = 2131296354;
        public static int buttonCancel = 2131296355;
        public static int buttonChangeSubBaseView = 2131296356;
        public static int buttonChord = 2131296357;
        public static int buttonChordCancel = 2131296358;
        public static int buttonChordOk = 2131296359;
        public static int buttonChordPlay = 2131296381;
        public static int buttonClose = 2131296360;
        public static int buttonInAppBilling = 2131296361;
        public static int buttonOK = 2131296362;
        public static int buttonOnBase = 2131296363;
        public static int buttonOnBase_00 = 2131296364;
        public static int buttonOnBase_01 = 2131296365;
        public static int buttonOnBase_02 = 2131296366;
        public static int buttonOnBase_03 = 2131296367;
        public static int buttonOnBase_04 = 2131296368;
        public static int buttonOnBase_05 = 2131296369;
        public static int buttonOnBase_06 = 2131296370;
        public static int buttonOnBase_07 = 2131296371;
        public static int buttonOnBase_08 = 2131296372;
        public static int buttonOnBase_09 = 2131296373;
        public static int buttonOnBase_10 = 2131296374;
        public static int buttonOnBase_11 = 2131296375;
        public static int buttonOnBase_12 = 2131296376;
        public static int buttonOnBase_none = 2131296377;
        public static int buttonOtherApp_00 = 2131296378;
        public static int buttonOtherApp_01 = 2131296379;
        public static int buttonOtherApp_02 = 2131296380;
        public static int buttonProductCost = 2131296382;
        public static int buttonRoot = 2131296383;
        public static int buttonRoot_00 = 2131296384;
        public static int buttonRoot_01 = 2131296385;
        public static int buttonRoot_02 = 2131296386;
        public static int buttonRoot_03 = 2131296387;
        public static int buttonRoot_04 = 2131296388;
        public static int buttonRoot_05 = 2131296389;
        public static int buttonRoot_06 = 2131296390;
        public static int buttonRoot_07 = 2131296391;
        public static int buttonRoot_08 = 2131296392;
        public static int buttonRoot_09 = 2131296393;
        public static int buttonRoot_10 = 2131296394;
        public static int buttonRoot_11 = 2131296395;
        public static int buttonSelectMode = 2131296396;
        public static int buttonSetting = 2131296397;
        public static int buttonSettingBle = 2131296398;
        public static int buttonStopChord = 2131296399;
        public static int buttonSupport_00 = 2131296400;
        public static int buttonSupport_01 = 2131296401;
        public static int buttonSupport_02 = 2131296402;
        public static int buttonSupport_03 = 2131296403;
        public static int buttonTension1 = 2131296404;
        public static int buttonTension1_00 = 2131296405;
        public static int buttonTension1_01 = 2131296406;
        public static int buttonTension1_02 = 2131296407;
        public static int buttonTension1_03 = 2131296408;
        public static int buttonTension1_04 = 2131296409;
        public static int buttonTension1_05 = 2131296410;
        public static int buttonTension1_06 = 2131296411;
        public static int buttonTension1_07 = 2131296412;
        public static int buttonTension1_08 = 2131296413;
        public static int buttonTension1_09 = 2131296414;
        public static int buttonTension1_10 = 2131296415;
        public static int buttonTension2 = 2131296416;
        public static int buttonTension2_00 = 2131296417;
        public static int buttonTension2_01 = 2131296418;
        public static int buttonTension2_02 = 2131296419;
        public static int buttonTension2_03 = 2131296420;
        public static int buttonTension2_04 = 2131296421;
        public static int buttonTriad = 2131296422;
        public static int buttonTriad_00 = 2131296423;
        public static int buttonTriad_01 = 2131296424;
        public static int buttonTriad_02 = 2131296425;
        public static int buttonTriad_03 = 2131296426;
        public static int buttonTriad_04 = 2131296427;
        public static int buttonUsage = 2131296428;
        public static int buttonUtil_1 = 2131296429;
        public static int buttonUtil_2 = 2131296430;
        public static int button_00 = 2131296431;
        public static int button_01 = 2131296432;
        public static int button_TeldaDexCentral = 2131296433;
        public static int button_SelectSound_00 = 2131296434;
        public static int button_SelectSound_01 = 2131296435;
        public static int button_Util = 2131296436;
        public static int button_program = 2131296437;
        public static int button_restore = 2131296438;
        public static int imageView_list_check = 2131296544;
        public static int imageView_sound_lock = 2131296545;
        public static int image_button_close_normal = 2131296546;
        public static int image_button_media_ff = 2131296547;
        public static int image_button_media_rew = 2131296548;
        public static int image_button_menu_refresh = 2131296549;
        public static int layoutBg = 2131296560;
        public static int layoutBottomBar = 2131296561;
        public static int layoutButtonChord0 = 2131296562;
        public static int layoutButtonChord1 = 2131296563;
        public static int layoutChord = 2131296564;
        public static int layoutChordPlayback00 = 2131296565;
        public static int layoutChordPlayback01 = 2131296566;
        public static int layoutChordPlayback02 = 2131296567;
        public static int layoutChordPlayback03 = 2131296568;
        public static int layoutChordPlayback04 = 2131296569;
        public static int layoutChordPlayback05 = 2131296570;
        public static int layoutChordPlayback06 = 2131296571;
        public static int layoutChordPlayback07 = 2131296572;
        public static int layoutChordPlayback08 = 2131296573;
        public static int layoutChordPlayback09 = 2131296574;
        public static int layoutChordPlayback10 = 2131296575;
        public static int layoutChordPlayback11 = 2131296576;
        public static int layoutChordPlayback12 = 2131296577;
        public static int layoutChordPlayback13 = 2131296578;
        public static int layoutChordPlayback14 = 2131296579;
        public static int layoutChordPlayback15 = 2131296580;
        public static int layoutChordRegister00 = 2131296581;
        public static int layoutChordRegister01 = 2131296582;
        public static int layoutChordRegister02 = 2131296583;
        public static int layoutChordRegister03 = 2131296584;
        public static int layoutChordRegister04 = 2131296585;
        public static int layoutChordRegister05 = 2131296586;
        public static int layoutChordRegister06 = 2131296587;
        public static int layoutChordRegister07 = 2131296588;
        public static int layoutChordRegister08 = 2131296589;
        public static int layoutChordRegister09 = 2131296590;
        public static int layoutChordRegister10 = 2131296591;
        public static int layoutChordRegister11 = 2131296592;
        public static int layoutChordRegister12 = 2131296593;
        public static int layoutChordRegister13 = 2131296594;
        public static int layoutChordRegister14 = 2131296595;
        public static int layoutChordRegister15 = 2131296596;
        public static int layoutKey = 2131296597;
        public static int layoutMyChordPlay = 2131296598;
        public static int layoutTextViewChord0 = 2131296599;
        public static int layoutTextViewChord1 = 2131296600;
        public static int layout_Playback_top = 2131296601;
        public static int layout_Register_top = 2131296602;
        public static int layout_bar = 2131296603;
        public static int layout_main = 2131296604;
        public static int listView = 2131296613;
        public static int listView_ChordProgress = 2131296614;
        public static int listView_Peripheral = 2131296615;
        public static int listView_preset = 2131296616;
        public static int listView_sequence = 2131296617;
        public static int list_view = 2131296619;
        public static int musicKeyboardView = 2131296679;
        public static int radioButtonNoteOnNumPerBar_0 = 2131296730;
        public static int radioButtonNoteOnNumPerBar_1 = 2131296731;
        public static int radioButtonNoteOnNumPerBar_2 = 2131296732;
        public static int radioButtonRegisterMode_0 = 2131296733;
        public static int radioButtonRegisterMode_1 = 2131296734;
        public static int radioButton_00_00 = 2131296735;
        public static int radioButton_00_01 = 2131296736;
        public static int radioButton_01_00 = 2131296737;
        public static int radioButton_01_01 = 2131296738;
        public static int radioButton_SetChordType_00 = 2131296739;
        public static int radioButton_SetChordType_01 = 2131296740;
        public static int radioGroupNoteOnNumPerBar = 2131296741;
        public static int radioGroupRegisterMode = 2131296742;
        public static int radioGroup_00 = 2131296743;
        public static int radioGroup_01 = 2131296744;
        public static int radioGroup_SetChordType = 2131296745;
        public static int seekBarBpm = 2131296776;
        public static int seekBarMusicKeyboard = 2131296777;
        public static int seekBarVolume_00 = 2131296778;
        public static int seekBarVolume_01 = 2131296779;
        public static int spinner_MIDI_channel_Chord = 2131296796;
        public static int spinner_MIDI_channel_Keyboard = 2131296797;
        public static int spinner_base_note = 2131296798;
        public static int spinner_channels = 2131296799;
        public static int spinner_receivers = 2131296800;
        public static int spinner_senders = 2131296801;
        public static int spinner_transpose_key = 2131296802;
        public static int textViewBpm = 2131296843;
        public static int textViewChord_0 = 2131296844;
        public static int textViewChord_1 = 2131296845;
        public static int textViewMyChord = 2131296860;
        public static int textViewProductDetail = 2131296846;
        public static int textViewProductTitle = 2131296847;
        public static int textViewSelectedChord = 2131296848;
        public static int textViewVolume_00 = 2131296849;
        public static int textViewVolume_01 = 2131296850;
        public static int textView_00 = 2131296851;
        public static int textView_TeldaDexCentral = 2131296852;
        public static int textView_Selected = 2131296853;
        public static int textView_SubTitle = 2131296854;
        public static int textView_Title = 2131296855;
        public static int textView_detail = 2131296856;
        public static int textView_title = 2131296857;
        public static int textView_version = 2131296858;
        public static int text_channels = 2131296859;
        public static int text_program_prompt = 2131296863;
        public static int text_receivers = 2131296864;
        public static int text_toolbar = 2131296865;
        public static int toggleButton_Send_MIDI_message_Chord = 2131296877;
        public static int toggleButton_Send_MIDI_message_Keyboard = 2131296878;
        public static int toggleButton_Send_Note_Off_Chord = 2131296879;
        public static int toggleButton_Send_Note_Off_Keyboard = 2131296880;
        public static int web_view = 2131296904;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_ble_midi_central = 2131492892;
        public static int activity_main = 2131492893;
        public static int activity_preset_list = 2131492894;
        public static int activity_product_list = 2131492895;
        public static int activity_select_sound = 2131492896;
        public static int activity_sequence_list = 2131492897;
        public static int activity_setting = 2131492898;
        public static int activity_setting_ble = 2131492899;
        public static int activity_webview = 2131492900;
        public static int dialog_transpose_key = 2131492917;
        public static int layout_chord_board_new = 2131492918;
        public static int layout_chord_progress = 2131492919;
        public static int layout_my_chord = 2131492920;
        public static int layout_select_chord_old = 2131492921;
        public static int list_item = 2131492922;
        public static int list_item_ble_midi_central = 2131492923;
        public static int list_item_product = 2131492924;
        public static int list_item_sequence = 2131492925;
        public static int list_item_sound = 2131492926;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int a4 = 2131755008;
        public static int a5 = 2131755009;
        public static int as4 = 2131755010;
        public static int as5 = 2131755011;
        public static int b4 = 2131755012;
        public static int b5 = 2131755013;
        public static int c4 = 2131755014;
        public static int c5 = 2131755015;
        public static int c6 = 2131755016;
        public static int chord_list = 2131755017;
        public static int chord_progress = 2131755018;
        public static int cs4 = 2131755021;
        public static int cs5 = 2131755022;
        public static int cs6 = 2131755023;
        public static int d4 = 2131755024;
        public static int d5 = 2131755025;
        public static int d6 = 2131755026;
        public static int ds4 = 2131755027;
        public static int ds5 = 2131755028;
        public static int ds6 = 2131755029;
        public static int e4 = 2131755030;
        public static int e5 = 2131755031;
        public static int e6 = 2131755032;
        public static int f4 = 2131755033;
        public static int f5 = 2131755034;
        public static int f6 = 2131755035;
        public static int fs4 = 2131755036;
        public static int fs5 = 2131755037;
        public static int fs6 = 2131755038;
        public static int g4 = 2131755039;
        public static int g5 = 2131755040;
        public static int g6 = 2131755041;
        public static int gs4 = 2131755042;
        public static int gs5 = 2131755043;
        public static int preset_list = 2131755044;

        private raw() {
        }
    }

    public static final class string {
        public static int Alert_Action_Delete = 2131820544;
        public static int Alert_Message_Delete = 2131820545;
        public static int Alert_Message_rename = 2131820546;
        public static int Btn_Back = 2131820547;
        public static int Btn_List = 2131820548;
        public static int Btn_Main_Mode_Playback = 2131820549;
        public static int Btn_Main_Mode_Register = 2131820550;
        public static int Btn_Play = 2131820551;
        public static int Btn_Stop = 2131820552;
        public static int Btn_Util = 2131820553;
        public static int Language = 2131820554;
        public static int ProductList_Message_03 = 2131820555;
        public static int ProductList_Title_03 = 2131820556;
        public static int Purchased = 2131820557;
        public static int Radio_Register_Mode_Edit = 2131820558;
        public static int Radio_Register_Mode_Play = 2131820559;
        public static int Register_ChordList_Dialog_Button_00 = 2131820560;
        public static int Register_ChordList_Dialog_Button_01 = 2131820561;
        public static int Register_ChordList_Dialog_Button_02 = 2131820562;
        public static int Register_ChordList_Dialog_Button_03 = 2131820563;
        public static int Register_ChordList_Dialog_SubTitle = 2131820564;
        public static int Register_ChordList_Dialog_Title = 2131820565;
        public static int Register_Utility_Dialog_Button_00 = 2131820566;
        public static int Register_Utility_Dialog_Button_01 = 2131820567;
        public static int Register_Utility_Dialog_Title = 2131820568;
        public static int Register_Utility_Predict_Dialog_SubTitle = 2131820569;
        public static int Register_Utility_Predict_Dialog_Title = 2131820570;
        public static int Register_Utility_Predict_Title = 2131820571;
        public static int Sampler_Sound_Name_GM_000 = 2131820572;
        public static int Sampler_Sound_Name_GM_004 = 2131820573;
        public static int Sampler_Sound_Name_GM_005 = 2131820574;
        public static int Sampler_Sound_Name_GM_006 = 2131820575;
        public static int Sampler_Sound_Name_GM_007 = 2131820576;
        public static int Sampler_Sound_Name_GM_011 = 2131820577;
        public static int Sampler_Sound_Name_GM_017 = 2131820578;
        public static int Sampler_Sound_Name_GM_018 = 2131820579;
        public static int Sampler_Sound_Name_GM_019 = 2131820580;
        public static int Sampler_Sound_Name_GM_024 = 2131820581;
        public static int Sampler_Sound_Name_GM_025 = 2131820582;
        public static int Sampler_Sound_Name_GM_026 = 2131820583;
        public static int Sampler_Sound_Name_GM_027 = 2131820584;
        public static int Sampler_Sound_Name_GM_029 = 2131820585;
        public static int Sampler_Sound_Name_GM_030 = 2131820586;
        public static int Sampler_Sound_Name_GM_032 = 2131820587;
        public static int Sampler_Sound_Name_GM_033 = 2131820588;
        public static int Sampler_Sound_Name_GM_034 = 2131820589;
        public static int Sampler_Sound_Name_GM_038 = 2131820590;
        public static int Sampler_Sound_Name_GM_039 = 2131820591;
        public static int Sampler_Sound_Name_GM_040 = 2131820592;
        public static int Sampler_Sound_Name_GM_046 = 2131820593;
        public static int Sampler_Sound_Name_GM_048 = 2131820594;
        public static int Sampler_Sound_Name_GM_056 = 2131820595;
        public static int Sampler_Sound_Name_GM_062 = 2131820596;
        public static int Sampler_Sound_Name_GM_080 = 2131820597;
        public static int Sampler_Sound_Name_GM_081 = 2131820598;
        public static int Sampler_Sound_Name_GM_114 = 2131820599;
        public static int SelectChord_Dialog_SubTitle = 2131820600;
        public static int SelectChord_Dialog_Title = 2131820601;
        public static int SelectSound_Dialog_SubTitle = 2131820602;
        public static int SelectSound_Dialog_Title = 2131820603;
        public static int Setting_00_00 = 2131820604;
        public static int Setting_00_01 = 2131820605;
        public static int Setting_01_00 = 2131820606;
        public static int Setting_01_00_Item_0 = 2131820607;
        public static int Setting_01_00_Item_1 = 2131820608;
        public static int Setting_01_01 = 2131820609;
        public static int Setting_01_02 = 2131820610;
        public static int Setting_01_03 = 2131820611;
        public static int Setting_01_04 = 2131820612;
        public static int Setting_01_05 = 2131820613;
        public static int Setting_01_06 = 2131820614;
        public static int Setting_01_06_Item_0 = 2131820615;
        public static int Setting_01_06_Item_1 = 2131820616;
        public static int Setting_01_07 = 2131820617;
        public static int Setting_01_08 = 2131820618;
        public static int Setting_01_09 = 2131820619;
        public static int Setting_01_09_Item_0 = 2131820620;
        public static int Setting_01_09_Item_1 = 2131820621;
        public static int Setting_02_00 = 2131820622;
        public static int Setting_02_01 = 2131820623;
        public static int Setting_03_00 = 2131820624;
        public static int Setting_03_01 = 2131820625;
        public static int Setting_03_02 = 2131820626;
        public static int Setting_03_03 = 2131820627;
        public static int Setting_05_00 = 2131820628;
        public static int Setting_05_01 = 2131820629;
        public static int Setting_05_02 = 2131820630;
        public static int Setting_Ble_Midi_Central_Title = 2131820631;
        public static int Setting_Ble_Title = 2131820632;
        public static int Setting_SubTitle_MIDI_Chord = 2131820633;
        public static int Setting_SubTitle_MIDI_Keyboard = 2131820634;
        public static int Setting_SubTitle_Other_App = 2131820635;
        public static int Setting_SubTitle_Support = 2131820636;
        public static int Setting_Title = 2131820637;
        public static int Setting_ble_00 = 2131820638;
        public static int Setting_ble_00_00 = 2131820639;
        public static int Setting_ble_00_01 = 2131820640;
        public static int Setting_ble_01 = 2131820641;
        public static int Setting_ble_02 = 2131820642;
        public static int Setting_ble_03 = 2131820643;
        public static int Setting_ble_midi_connect_text = 2131820644;
        public static int about_app = 2131820672;
        public static int app_name = 2131820674;
        public static int ble_midi_connected = 2131820676;
        public static int ble_midi_not_connected = 2131820677;
        public static int cancel = 2131820684;
        public static int channel_text = 2131820685;
        public static int list_view_item_no_title = 2131820716;
        public static int list_view_item_rename = 2131820717;
        public static int list_view_item_select = 2131820718;
        public static int preset_list_view_title = 2131820824;
        public static int product_detail_all_chords = 2131820825;
        public static int product_detail_all_sounds = 2131820826;
        public static int product_detail_save_sequence_data = 2131820827;
        public static int product_title_all_chords = 2131820828;
        public static int product_title_all_sounds = 2131820829;
        public static int product_title_save_sequence_data = 2131820830;
        public static int product_view_restore = 2131820831;
        public static int product_view_title = 2131820832;
        public static int program_text = 2131820833;
        public static int receivers_text = 2131820834;
        public static int sequence_list_view_title = 2131820839;
        public static int title_activity_synth_setup = 2131820843;
        public static int url_valsania_support = 2131820844;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886091;

        private style() {
        }
    }

    private R() {
    }
}
