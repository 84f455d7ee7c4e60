package com.lanvomex.adventure430;

public final class R {
    public static final class style {
        public static final int ADVTheme = 2131230720;
        public static final int ADVTheme_Modal = 2131230721;
        public static final int ADVTheme_Translucent = 2131230722;
        public static final int WhatsNewDialogTheme = 2131230723;
        public static final int styleButtonActionBar = 2131230724;
        public static final int styleButtonCompass = 2131230725;
        public static final int styleButtonCompassOther = 2131230726;
        public static final int styleHeaderText = 2131230727;
        public static final int styleHorizontalDivider = 2131230728;
        public static final int styleListView = 2131230729;
        public static final int styleScreenTitle = 2131230730;
        public static final int styleTextLabel = 2131230731;
        public static final int styleTextNormal = 2131230732;
        public static final int styleTextNormalBold = 2131230733;
        public static final int styleTextNormalMedium = 2131230734;
        public static final int styleVerticalDivider = 2131230735;
    }

    public static final class string {
        public static final int app_name = 2131165184;
        public static final int common_cancel = 2131165185;
        public static final int common_content_add = 2131165186;
        public static final int common_content_delete = 2131165187;
        public static final int common_content_enter = 2131165188;
        public static final int common_content_horizontal_line = 2131165189;
        public static final int common_content_replace = 2131165190;
        public static final int common_content_speak = 2131165191;
        public static final int common_no = 2131165192;
        public static final int common_ok = 2131165193;
        public static final int common_progress_loading = 2131165194;
        public static final int common_yes = 2131165195;
        public static final int content_compass_rose = 2131165196;
        public static final int content_delete = 2131165197;
        public static final int content_direction_down = 2131165198;
        public static final int content_direction_e = 2131165199;
        public static final int content_direction_n = 2131165200;
        public static final int content_direction_ne = 2131165201;
        public static final int content_direction_nw = 2131165202;
        public static final int content_direction_s = 2131165203;
        public static final int content_direction_se = 2131165204;
        public static final int content_direction_sw = 2131165205;
        public static final int content_direction_up = 2131165206;
        public static final int content_direction_w = 2131165207;
        public static final int content_main_icon = 2131165208;
        public static final int content_menu = 2131165209;
        public static final int content_no = 2131165210;
        public static final int content_yes = 2131165211;
        public static final int dialog_quitconfirm_btnneg = 2131165212;
        public static final int dialog_quitconfirm_btnpos = 2131165213;
        public static final int dialog_quitconfirm_text = 2131165214;
        public static final int dialog_quitconfirm_title = 2131165215;
        public static final int directions_down = 2131165216;
        public static final int directions_e = 2131165217;
        public static final int directions_n = 2131165218;
        public static final int directions_ne = 2131165219;
        public static final int directions_nw = 2131165220;
        public static final int directions_s = 2131165221;
        public static final int directions_se = 2131165222;
        public static final int directions_sw = 2131165223;
        public static final int directions_up = 2131165224;
        public static final int directions_w = 2131165225;
        public static final int eula_accept = 2131165226;
        public static final int eula_refuse = 2131165227;
        public static final int eula_title = 2131165228;
        public static final int hint_input_text = 2131165229;
        public static final int menu_email_developer = 2131165230;
        public static final int menu_email_developer_desc = 2131165231;
        public static final int menu_newGame = 2131165232;
        public static final int menu_newGame_desc = 2131165233;
        public static final int menu_preferences = 2131165234;
        public static final int menu_preferences_desc = 2131165235;
        public static final int menu_quit = 2131165236;
        public static final int menu_quit_desc = 2131165237;
        public static final int menu_replay = 2131165238;
        public static final int menu_replay_full_1 = 2131165239;
        public static final int menu_replay_full_2 = 2131165240;
        public static final int menu_replay_full_3 = 2131165241;
        public static final int menu_replay_full_4 = 2131165242;
        public static final int menu_resumeGame = 2131165243;
        public static final int menu_resumeGame_desc = 2131165244;
        public static final int menu_saveGame = 2131165245;
        public static final int menu_saveGame_desc = 2131165246;
        public static final int menu_whats_new = 2131165247;
        public static final int menu_whats_new_desc = 2131165248;
        public static final int pref_screen_cat = 2131165249;
        public static final int pref_screen_font_size = 2131165250;
        public static final int pref_screen_summary = 2131165251;
        public static final int pref_screen_title = 2131165252;
        public static final int pref_tts = 2131165253;
        public static final int pref_tts_cat = 2131165254;
        public static final int pref_tts_langDlgTitle = 2131165255;
        public static final int pref_tts_langSummary = 2131165256;
        public static final int pref_tts_langTitle = 2131165257;
        public static final int pref_tts_locale = 2131165258;
        public static final int pref_tts_notAvail = 2131165259;
        public static final int pref_tts_summary = 2131165260;
        public static final int pref_tts_title = 2131165261;
        public static final int pref_voice = 2131165262;
        public static final int pref_voice_cat = 2131165263;
        public static final int pref_voice_max = 2131165264;
        public static final int pref_voice_maxDlgTitle = 2131165265;
        public static final int pref_voice_maxSummary = 2131165266;
        public static final int pref_voice_maxTitle = 2131165267;
        public static final int pref_voice_notAvail = 2131165268;
        public static final int pref_voice_summary = 2131165269;
        public static final int pref_voice_title = 2131165270;
        public static final int resumegames_confirm_resume = 2131165271;
        public static final int resumegames_instructions = 2131165272;
        public static final int resumegames_title = 2131165273;
        public static final int savedgames_confirm_delete = 2131165274;
        public static final int savedgames_confirm_replace = 2131165275;
        public static final int savedgames_error_name_duplicate = 2131165276;
        public static final int savedgames_error_name_required = 2131165277;
        public static final int savedgames_instructions = 2131165278;
        public static final int savedgames_name_hint = 2131165279;
        public static final int savedgames_title = 2131165280;
        public static final int tts_dialog_alert_body = 2131165281;
        public static final int tts_dialog_alert_title = 2131165282;
        public static final int voiceresults_title = 2131165283;
    }

    public static final class raw {
        public static final int adventuredb = 2131099648;
    }

    public static final class layout {
        public static final int actionbar = 2131034112;
        public static final int activity_optionsmenu = 2131034113;
        public static final int activity_optionsmenu_listitem = 2131034114;
        public static final int activity_resumegame = 2131034115;
        public static final int activity_savegame = 2131034116;
        public static final int activity_voiceresults = 2131034117;
        public static final int main = 2131034118;
        public static final int mru_header = 2131034119;
        public static final int mru_row = 2131034120;
        public static final int response_row = 2131034121;
        public static final int row_resume = 2131034122;
        public static final int row_save = 2131034123;
        public static final int whatsnew = 2131034124;
    }

    public static final class id {
        public static final int actionbar = 2130968576;
        public static final int buttonAdd = 2130968577;
        public static final int buttonCancel = 2130968578;
        public static final int buttonCompassMRU = 2130968579;
        public static final int buttonDelete = 2130968580;
        public static final int buttonDown = 2130968581;
        public static final int buttonEnter = 2130968582;
        public static final int buttonMenu = 2130968583;
        public static final int buttonNo = 2130968584;
        public static final int buttonReplace = 2130968585;
        public static final int buttonUp = 2130968586;
        public static final int buttonVoiceRecog = 2130968587;
        public static final int buttonYes = 2130968588;
        public static final int dividerMenu = 2130968589;
        public static final int edittextSaveName = 2130968590;
        public static final int imageButtonEast = 2130968591;
        public static final int imageButtonNorth = 2130968592;
        public static final int imageButtonNorthEast = 2130968593;
        public static final int imageButtonNorthWest = 2130968594;
        public static final int imageButtonSouth = 2130968595;
        public static final int imageButtonSouthEast = 2130968596;
        public static final int imageButtonSouthWest = 2130968597;
        public static final int imageButtonWest = 2130968598;
        public static final int imageViewCompassRose = 2130968599;
        public static final int imageViewIcon = 2130968600;
        public static final int inputText = 2130968601;
        public static final int layoutMain = 2130968602;
        public static final int listviewMRU = 2130968603;
        public static final int listviewResume = 2130968604;
        public static final int listviewSave = 2130968605;
        public static final int listviewVoice = 2130968606;
        public static final int menucontent = 2130968607;
        public static final int panelMRU = 2130968608;
        public static final int response_lv = 2130968609;
        public static final int textviewCommand = 2130968610;
        public static final int textviewDesc = 2130968611;
        public static final int textviewResponse = 2130968612;
        public static final int textviewSRDate = 2130968613;
        public static final int textviewSRGame = 2130968614;
        public static final int textviewTab = 2130968615;
        public static final int textviewTitle = 2130968616;
        public static final int webviewWhatsNew = 2130968617;
    }

    public static final class drawable {
        public static final int ab_keys = 2130903040;
        public static final int background_actionbar = 2130903041;
        public static final int btn_actionbar_holo_dark = 2130903042;
        public static final int btn_compass_holo_dark = 2130903043;
        public static final int btn_default_compass_holo_dark = 2130903044;
        public static final int btn_default_disabled_focused_holo_dark = 2130903045;
        public static final int btn_default_disabled_holo_dark = 2130903046;
        public static final int btn_default_focused_holo_dark = 2130903047;
        public static final int btn_default_pressed_holo_dark = 2130903048;
        public static final int btn_default_transparent_normal = 2130903049;
        public static final int compass_rose = 2130903050;
        public static final int horizontal_line = 2130903051;
        public static final int ic_action_menu = 2130903052;
        public static final int ic_btn_add = 2130903053;
        public static final int ic_btn_compass = 2130903054;
        public static final int ic_btn_delete = 2130903055;
        public static final int ic_btn_replace = 2130903056;
        public static final int ic_btn_return = 2130903057;
        public static final int ic_btn_speak_now = 2130903058;
        public static final int ic_launcher_keys = 2130903059;
        public static final int ic_menu_send = 2130903060;
        public static final int ic_menu_upload = 2130903061;
        public static final int list_selector_disabled_holo_dark = 2130903062;
        public static final int list_selector_holo_dark = 2130903063;
        public static final int listitem_pressed = 2130903064;
        public static final int listitem_selected = 2130903065;
        public static final int mru_item_delete = 2130903066;
        public static final int translucent_background = 2130903067;
        public static final int transparent_background = 2130903068;
        public static final int white_background = 2130903069;
    }

    public static final class dimen {
        public static final int text_size_large = 2130837504;
        public static final int text_size_medium = 2130837505;
        public static final int text_size_small = 2130837506;
    }

    public static final class color {
        public static final int color_translucent = 2130771968;
        public static final int color_transparent = 2130771969;
        public static final int light_gray = 2130771970;
        public static final int text_body = 2130771971;
        public static final int text_body_disabled = 2130771972;
        public static final int text_body_enabled = 2130771973;
        public static final int text_header = 2130771974;
        public static final int text_header_disabled = 2130771975;
        public static final int text_header_enabled = 2130771976;
        public static final int text_label = 2130771977;
        public static final int text_label_disabled = 2130771978;
        public static final int text_label_enabled = 2130771979;
    }
}
