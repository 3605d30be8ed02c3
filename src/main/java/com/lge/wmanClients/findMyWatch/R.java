package com.lge.wmanClients.findMyWatch;

public final class R {

	public static final class id {
		public static final int fmw_ring_main_container = 0x7f0e008e;

		public static final int common_btn_layout = 0x7f0e0085;
		public static final int bt_left = 0x7f0e0082;
		public static final int bt_right = 0x7f0e0083;
		public static final int cmd_horizon_divider = 0x7f0e007f;
		public static final int cmd_divider_over_two = 0x7f0e007d;

		public static final int cmd_btn = 0x7f0e007e;
		public static final int cmd_btn_text = 0x7f0e0081;
		public static final int cmd_btn_layout = 0x7f0e0080;

		public static final int list_icon = 0x7f0e0088;
		public static final int list_item_container = 0x7f0e0087;
		public static final int list_text_container = 0x7f0e0089;
		public static final int first_text = 0x7f0e008a;
		public static final int second_text = 0x7f0e008b;
		public static final int default_list_divider = 0x7f0e008c;
		public static final int list_checkbox = 0x7f0e0097;
		public static final int square_thumbnail_list_divider = 0x7f0e0098;
		public static final int thumbnail_list_divider = 0x7f0e0099;

		public static final int fmw_ring_animation = 0x7f0e0090;
		public static final int text_status = 0x7f0e0091;
		public static final int image_frame = 0x7f0e008f;
		public static final int none = 0x7f0e001a;
		public static final int normal = 0x7f0e0016;
	}

	public static final class drawable {
		public static final int ab_bg = 0x7f020000;
		public static final int ab_dropdown_panel_holo_light = 0x7f020001;
		public static final int ab_lg = 0x7f020002;
		public static final int ab_progress_medium_holo = 0x7f020003;
		public static final int action_bar_background = 0x7f020050;
		public static final int btn_check_holo_light = 0x7f020057;

		public static final int btn_check_off = 0x7f020058;
		public static final int btn_check_off_disable_focused = 0x7f020059;
		public static final int btn_check_off_disabled = 0x7f02005a;
		public static final int btn_check_off_focused = 0x7f02005b;
		public static final int btn_check_off_pressed = 0x7f02005c;
		public static final int btn_check_on = 0x7f02005d;
		public static final int btn_check_on_disabled = 0x7f02005e;
		public static final int btn_check_on_disabled_focused = 0x7f02005f;
		public static final int btn_check_on_disabled_focused_white = 0x7f020060;
		public static final int btn_check_on_disabled_white = 0x7f020061;
		public static final int btn_check_on_focused = 0x7f020062;
		public static final int btn_check_on_focused_white = 0x7f020063;
		public static final int btn_check_on_pressed = 0x7f020064;
		public static final int btn_check_on_pressed_white = 0x7f020065;
		public static final int btn_check_on_white = 0x7f020066;

		public static final int btn_command_disabled = 0x7f020067;
		public static final int btn_command_disabled_focused = 0x7f020068;
		public static final int btn_command_focused = 0x7f020069;
		public static final int btn_command_normal = 0x7f02006a;
		public static final int btn_command_pressed = 0x7f02006b;
		public static final int btn_default_disabled_focused_holo_light = 0x7f02006c;
		public static final int btn_default_disabled_holo_light = 0x7f02006d;
		public static final int btn_default_focused_holo_light = 0x7f02006e;
		public static final int btn_default_holo_light = 0x7f02006f;
		public static final int btn_default_normal_holo_light = 0x7f020070;
		public static final int btn_default_pressed_holo_light = 0x7f020071;

		public static final int btn_white_check_holo_light = 0x7f02009c;

		public static final int cmd_btn_pressed_focused_rect = 0x7f0200b0;
		public static final int common_btn_drawable = 0x7f0200b1;

		public static final int common_setup_btn_drawable = 0x7f0200c7;

		public static final int fmw_ring_my_phone = 0x7f0200d1;

		public static final int ic_ab_back_holo_light = 0x7f0200e3;
		public static final int ic_ab_back_holo_light_am = 0x7f0200e4;

		public static final int ic_menu_moreoverflow_1 = 0x7f0200ec;

		public static final int ic_page_view_off = 0x7f0200ef;
		public static final int ic_page_view_on = 0x7f0200f0;

		public static final int indi_noti_end = 0x7f0200fd;

		public static final int list_focused_holo = 0x7f020107;
		public static final int list_longpressed_holo = 0x7f020108;
		public static final int list_pressed_holo_light = 0x7f020109;
		public static final int list_selector_background_transition_holo_light = 0x7f02010a;
		public static final int list_selector_disabled_holo_light = 0x7f02010b;
		public static final int list_selector_holo_light = 0x7f02010c;

		public static final int progress_bg_holo_light = 0x7f020112;
		public static final int progress_horizontal_holo_light = 0x7f020113;
		public static final int progress_indeterminate_horizontal_holo = 0x7f020114;
		public static final int progress_large_holo = 0x7f020115;
		public static final int progress_medium_holo = 0x7f020116;
		public static final int progress_primary_holo_light = 0x7f020117;
		public static final int progress_secondary_holo_light = 0x7f020118;
		public static final int progress_small_holo = 0x7f020119;

		public static final int progressbar_indeterminate_holo1 = 0x7f02011c;
		public static final int progressbar_indeterminate_holo2 = 0x7f02011d;
		public static final int progressbar_indeterminate_holo3 = 0x7f02011e;
		public static final int progressbar_indeterminate_holo4 = 0x7f02011f;
		public static final int progressbar_indeterminate_holo5 = 0x7f020120;
		public static final int progressbar_indeterminate_holo6 = 0x7f020121;
		public static final int progressbar_indeterminate_holo7 = 0x7f020122;
		public static final int progressbar_indeterminate_holo8 = 0x7f020123;

		public static final int screen_background_selector_light = 0x7f02012c;
		public static final int scrollbar_handle_holo_light = 0x7f02012d;

		public static final int spinner_16_inner_holo = 0x7f020143;
		public static final int spinner_16_outer_holo = 0x7f020144;
		public static final int spinner_48_inner_holo = 0x7f020145;
		public static final int spinner_48_outer_holo = 0x7f020146;
		public static final int spinner_76_inner_holo = 0x7f020147;
		public static final int spinner_76_outer_holo = 0x7f020148;

		public static final int stat_sys_upload_anim0 = 0x7f02014a;
		public static final int stat_sys_upload_anim1 = 0x7f02014b;
		public static final int stat_sys_upload_anim2 = 0x7f02014c;
		public static final int stat_sys_upload_anim3 = 0x7f02014d;
		public static final int stat_sys_upload_anim4 = 0x7f02014e;
		public static final int stat_sys_upload_anim5 = 0x7f02014f;
		public static final int stat_sys_upload_complete = 0x7f020150;

		public static final int switch_bg_disabled_holo_light = 0x7f020151;
		public static final int switch_bg_disabled_holo_light_latin = 0x7f020152;
		public static final int switch_bg_focused_holo_light = 0x7f020153;
		public static final int switch_bg_focused_holo_light_latin = 0x7f020154;
		public static final int switch_bg_holo_light = 0x7f020155;
		public static final int switch_bg_holo_light_latin = 0x7f020156;
		public static final int switch_inner_holo_light = 0x7f020157;
		public static final int switch_thumb_activated_disabled_holo_light = 0x7f020158;
		public static final int switch_thumb_activated_disabled_holo_light_latin = 0x7f020159;
		public static final int switch_thumb_activated_focused_holo_light = 0x7f02015a;
		public static final int switch_thumb_activated_focused_holo_light_latin = 0x7f02015b;
		public static final int switch_thumb_activated_holo_light = 0x7f02015c;
		public static final int switch_thumb_activated_holo_light_latin = 0x7f02015d;
		public static final int switch_thumb_activated_pressed_holo_light = 0x7f02015e;
		public static final int switch_thumb_activated_pressed_holo_light_latin = 0x7f02015f;
		public static final int switch_thumb_disabled_holo_light = 0x7f020160;
		public static final int switch_thumb_disabled_holo_light_latin = 0x7f020161;
		public static final int switch_thumb_focused_holo_light = 0x7f020162;
		public static final int switch_thumb_focused_holo_light_latin = 0x7f020163;
		public static final int switch_thumb_holo_light = 0x7f020164;
		public static final int switch_thumb_holo_light_latin = 0x7f020165;
		public static final int switch_thumb_pressed_holo_light = 0x7f020166;
		public static final int switch_thumb_pressed_holo_light_latin = 0x7f020167;
		public static final int switch_track_holo_light = 0x7f020168;

		public static final int upload_noti_ani = 0x7f020171;

		public static final int watchmanager_fidingphone_ani_01 = 0x7f02017d;
		public static final int watchmanager_fidingphone_ani_02 = 0x7f02017e;
		public static final int watchmanager_fidingphone_ani_03 = 0x7f02017f;
		public static final int watchmanager_fidingphone_ani_04 = 0x7f020180;
		public static final int watchmanager_fidingphone_ani_05 = 0x7f020181;
		public static final int watchmanager_fidingphone_ani_06 = 0x7f020182;
		public static final int watchmanager_findingphone_ani_01 = 0x7f020183;
		public static final int watchmanager_findingphone_ani_02 = 0x7f020184;
		public static final int watchmanager_findingphone_ani_03 = 0x7f020185;
		public static final int watchmanager_findingphone_ani_04 = 0x7f020186;
		public static final int watchmanager_findingphone_ani_05 = 0x7f020187;
		public static final int watchmanager_findingphone_ani_06 = 0x7f020188;

		public static final int screen_background_light = 0x7f020193;
	}

	public static final class layout {
		public static final int cmd_btn_drawable_layout = 0x7f030025;
		public static final int cmd_btn_divider = 0x7f030024;
		public static final int cmd_horizontal_divider = 0x7f030027;
		public static final int cmd_two_btn_layout = 0x7f030028;
		public static final int cmd_guide_two_btn_layout = 0x7f030026;

		public static final int common_transparent_cmd_btn_layout = 0x7f03002d;

		public static final int common_cmd_btn_layout = 0x7f03002a;
		public static final int default_list_item_view = 0x7f03002e;

		public static final int media_folder_list_item_view = 0x7f030044;

		public static final int list_divider = 0x7f03003e;
		public static final int fmw_activity_main = 0x7f030030;
		public static final int preference_holo_redefine = 0x7f030057;
		public static final int front_checkbox_thumbnail_list_item_view = 0x7f030034;
		public static final int front_checkbox_square_thumbnail_list_item_view = 0x7f030033;
	}

	public static final class xml {
		public static final int additions = 0x7f050001;
		public static final int token_sync = 0x7f050006;
	}

	public static final class string {
		public static final int wman_action_notification_settings = 0x7f07020c;

		public static final int common_google_play_services_enable_button = 0x7f070013;
		public static final int common_google_play_services_enable_text = 0x7f070014;
		public static final int common_google_play_services_enable_title = 0x7f070015;
		public static final int common_google_play_services_install_button = 0x7f070016;
		public static final int common_google_play_services_install_title = 0x7f070018;
		public static final int common_google_play_services_notification_ticker = 0x7f070019;
		public static final int common_google_play_services_unknown_issue = 0x7f07001a;
		public static final int common_google_play_services_unsupported_text = 0x7f07001b;
		public static final int common_google_play_services_update_button = 0x7f07001c;
		public static final int common_google_play_services_update_text = 0x7f07001d;
		public static final int common_google_play_services_update_title = 0x7f07001e;
		public static final int common_signin_button_text = 0x7f070022;
		public static final int common_signin_button_text_long = 0x7f070023;

		public static final int wm_findmywatch = 0x7f070177;
		public static final int wm_findmywatch_finding_phone = 0x7f070178;
		public static final int wm_findmywatch_info = 0x7f070179;
		public static final int wm_findmywatch_start = 0x7f07017a;
		public static final int wm_findmywatch_stop = 0x7f07017b;
	}

	public static final class dimen {
		public static final int fmw_findmywatch_title_size = 0x7f09004a;
		public static final int fmw_side_margin = 0x7f0900a3;
		public static final int fmw_text_top_margin = 0x7f090002;

		public static final int category_margin = 0x7f09009f;
		public static final int cmd_divider_top_bottom_margin = 0x7f0900a0;
		public static final int list_sub_title_height = 0x7f0900b0;
		public static final int preference_child_padding_side = 0x7f0900b8;

		public static final int preference_icon_minWidth = 0x7f0900b9;
		public static final int preference_item_padding_side = 0x7f0900bb;

		public static final int preference_widget_width = 0x7f0900bc;

		public static final int top_padding_command_bar = 0x7f0900ea;
		public static final int min_height_command_bar = 0x7f0900b3;
		public static final int width_command_bar_divider = 0x7f0900eb;
		public static final int list_preferred_item_min_height = 0x7f0900af;
		public static final int preference_category_text_size = 0x7f0900b7;
		public static final int preference_item_padding_inner = 0x7f0900ba;
		public static final int switch_min_width_size = 0x7f0900e6;
		public static final int switch_padding_right_actionbar = 0x7f0900e8;
		public static final int bottom_padding_command_bar = 0x7f09009e;
		public static final int switch_padding = 0x7f0900e7;
		public static final int switch_thumb_half_size = 0x7f0900e9;
		public static final int height_command_bar = 0x7f0900a6;

		public static final int left_padding_command_bar = 0x7f0900ae;
		public static final int right_padding_command_bar = 0x7f0900c4;
	}

	public static final class integer {
		public static final int google_play_services_version = 0x7f0b000f;

		public static final int fmw_ringer_view_weight = 0x7f0b000e;

		public static final int fmw_empty_view_weight = 0x7f0b000d;
	}

	public static final class style {
		public static final int WhiteCheckboxStyle = 0x7f0a0125;

		public static final int Widget_CompoundButton = 0x7f0a016d;
		public static final int Widget_Holo_CompoundButton = 0x7f0a0171;

		public static final int Theme_LGE_Default_NoTitleBar = 0x7f0a011b;
		public static final int Theme_LGE_Default_Translucent = 0x7f0a011c;

		public static final int Widget_Holo_Light_ActionButton_Overflow = 0x7f0a0175;
		public static final int CommandBar = 0x7f0a00c1;
		public static final int Widget_Holo_Light_ActionBar_Solid = 0x7f0a0173;
		public static final int Widget_Holo_Light_ActionBar = 0x7f0a0172;
		public static final int Widget_Holo_Light_ActionButton = 0x7f0a0174;

		public static final int CheckboxStyle = 0x7f0a00c0;

		public static final int Widget_Holo_Light_ScrollView = 0x7f0a017f;
		public static final int Widget_Holo_Light_ListView = 0x7f0a0179;
		public static final int Widget_Holo_Light_ProgressBar = 0x7f0a017a;
		public static final int Widget_Holo_Light_ProgressBar_ActionBar = 0x7f0a017b;
		public static final int Widget_Holo_Light_ProgressBar_Horizontal = 0x7f0a017c;
		public static final int Widget_Holo_Light_ProgressBar_Large = 0x7f0a017d;
		public static final int Widget_Holo_Light_ProgressBar_Small = 0x7f0a017e;
		public static final int Widget_Holo_ListView = 0x7f0a0180;
		public static final int Widget_ListView = 0x7f0a0186;
		public static final int Widget_Holo_Light_ListPopupWindow = 0x7f0a0178;
		public static final int Widget_Holo_PopupMenu = 0x7f0a0181;
		public static final int Widget_ProgressBar = 0x7f0a0187;
		public static final int Widget_ProgressBar_Horizontal = 0x7f0a0188;
		public static final int Widget_ProgressBar_Large = 0x7f0a0189;
		public static final int Widget_ProgressBar_Small = 0x7f0a018a;

		public static final int Widget_ActionBar = 0x7f0a0126;

		public static final int WManBaseTheme = 0x7f0a0123;
		public static final int Theme_LGE_Default = 0x7f0a0081;

		public static final int Theme_LGE_Default_Translucent_NoTitleBar = 0x7f0a011d;

		public static final int PreferenceFragment = 0x7f0a00cc;
		public static final int TextAppearance_Holo_Medium_Inverse = 0x7f0a0102;
		public static final int TextAppearance_Small = 0x7f0a0109;

		public static final int Widget_CompoundButton_Switch = 0x7f0a016e;
		public static final int PreferenceCategory = 0x7f0a00cb;
		public static final int TextAppearance_Holo_Small_Inverse = 0x7f0a0104;
		public static final int SetupCommandBar = 0x7f0a00d0;
		public static final int TextAppearance_Holo_Small = 0x7f0a0103;
		public static final int Widget_Holo_ActionBar = 0x7f0a016f;
		public static final int TextAppearance_Holo_Light = 0x7f0a0100;
		public static final int SwitchStyle = 0x7f0a00d1;
		public static final int TextAppearance_Holo_Medium = 0x7f0a0101;
		public static final int Widget_Holo_ActionButton = 0x7f0a0170;
		public static final int PreferenceFragment_Holo = 0x7f0a00cd;
		public static final int TextAppearance_Holo_Widget_Switch = 0x7f0a0107;
		public static final int Widget_Holo_Light_CompoundButton = 0x7f0a0176;
		public static final int Widget_Holo_Light_CompoundButton_CheckBox = 0x7f0a0177;
		public static final int TextAppearance_Holo = 0x7f0a00ff;
		public static final int Widget_Holo_ProgressBar_Large = 0x7f0a0184;
		public static final int Widget_Holo_ProgressBar_Small = 0x7f0a0185;
		public static final int Widget_Holo_ProgressBar = 0x7f0a0182;
		public static final int Widget_Holo_ProgressBar_Horizontal = 0x7f0a0183;
		public static final int findmywatch_title = 0x7f0a019b;
		public static final int TextAppearance_Holo_Widget_ActionBar_Title = 0x7f0a0106;
		public static final int general_list1_normal = 0x7f0a01a1;
		public static final int TextAppearance_Medium = 0x7f0a0108;
		public static final int general_info_text = 0x7f0a019f;
		public static final int TextAppearance = 0x7f0a00d2;
		public static final int general_command_button = 0x7f0a019c;
		public static final int general_info_scrubber = 0x7f0a019e;
		public static final int general_list_sub_title_01 = 0x7f0a01a4;
		public static final int TextAppearance_Holo_Widget_ActionBar_Subtitle = 0x7f0a0105;
		public static final int general_list1_disabled = 0x7f0a01a0;
		public static final int general_list_index = 0x7f0a01a3;
		public static final int general_list_description = 0x7f0a01a2;

	}

	public static final class styleable {
	}

	public static final class raw {
		public static final int fmw_ring_my_phone = 0x7f060007;
	}	

	public static final class color {
		public static final int background_holo_light = 0x7f0d0009;
		public static final int bright_foreground_disabled_holo_dark = 0x7f0d000e;

		public static final int bright_foreground_disabled_holo_light = 0x7f0d000f;
		public static final int bright_foreground_holo_dark = 0x7f0d0012;
		public static final int bright_foreground_holo_light = 0x7f0d0013;
		public static final int cmd_background = 0x7f0d001a;
		public static final int cmd_btn_pressed_focused = 0x7f0d001b;
		public static final int cmd_divider = 0x7f0d001c;

		public static final int cmd_horizontal_divider = 0x7f0d001d;
		public static final int command_text_color = 0x7f0d006e;
		public static final int dim_foreground_disabled_holo_light = 0x7f0d0027;
		public static final int dim_foreground_holo_light = 0x7f0d002a;
		public static final int general_commnad_button_disable = 0x7f0d0030;
		public static final int general_commnad_button_enable = 0x7f0d0031;

		public static final int hint_foreground_holo_dark = 0x7f0d0035;
		public static final int hint_foreground_holo_light = 0x7f0d0036;
		public static final int holo_blue_light = 0x7f0d0039;

		public static final int list_divider = 0x7f0d003a;
		public static final int main_list_1 = 0x7f0d003b;
		public static final int main_list_1_disabled = 0x7f0d003c;
		public static final int main_list_1_text_color = 0x7f0d0071;
		public static final int main_list_2 = 0x7f0d003d;
		public static final int main_list_2_disabled = 0x7f0d003e;
		public static final int main_list_2_text_color = 0x7f0d0072;
		public static final int preference_category_background = 0x7f0d004d;
		public static final int preference_category_text_color = 0x7f0d004e;

		public static final int primary_text_holo_dark = 0x7f0d0073;
		public static final int primary_text_holo_light = 0x7f0d0074;
		public static final int secondary_text_holo_light = 0x7f0d0075;
		public static final int transparent = 0x7f0d0063;
	}

	public static final class attr {
	}

}
