package com.lge.copyevents;

public final class R {
    public static final class attr {
        public static final int metaButtonBarButtonStyle = 2130772118;
        public static final int metaButtonBarStyle = 2130772117;
    }
    
    public static final class color {
        public static final int background_holo_light = 2131558409;
        public static final int black_overlay = 2131558413;
        public static final int bright_foreground_disabled_holo_dark = 2131558414;
        public static final int bright_foreground_disabled_holo_light = 2131558415;
        public static final int bright_foreground_holo_dark = 2131558418;
        public static final int bright_foreground_holo_light = 2131558419;
        public static final int cmd_background = 2131558426;
        public static final int cmd_btn_pressed_focused = 2131558427;
        public static final int cmd_divider = 2131558428;
        public static final int cmd_horizontal_divider = 2131558429;
        public static final int command_text_color = 2131558510;
        public static final int dim_foreground_disabled_holo_light = 2131558439;
        public static final int dim_foreground_holo_light = 2131558442;
        public static final int general_commnad_button_disable = 2131558448;
        public static final int general_commnad_button_enable = 2131558449;
        public static final int hint_foreground_holo_dark = 2131558453;
        public static final int hint_foreground_holo_light = 2131558454;
        public static final int holo_blue_light = 2131558457;
        public static final int list_divider = 2131558458;
        public static final int main_list_1 = 2131558459;
        public static final int main_list_1_disabled = 2131558460;
        public static final int main_list_1_text_color = 2131558513;
        public static final int main_list_2 = 2131558461;
        public static final int main_list_2_disabled = 2131558462;
        public static final int main_list_2_text_color = 2131558514;
        public static final int preference_category_background = 2131558477;
        public static final int preference_category_text_color = 2131558478;
        public static final int primary_text_holo_dark = 2131558515;
        public static final int primary_text_holo_light = 2131558516;
        public static final int secondary_text_holo_light = 2131558517;
        public static final int transparent = 2131558499;
    }
    
    public static final class string {
        public static final int calendar = 2131165420;
        public static final int common_google_play_services_enable_button = 2131165203;
        public static final int common_google_play_services_enable_text = 2131165204;
        public static final int common_google_play_services_enable_title = 2131165205;
        public static final int common_google_play_services_install_button = 2131165206;
        public static final int common_google_play_services_install_title = 2131165208;
        public static final int common_google_play_services_notification_ticker = 2131165209;
        public static final int common_google_play_services_unknown_issue = 2131165210;
        public static final int common_google_play_services_unsupported_text = 2131165211;
        public static final int common_google_play_services_update_button = 2131165212;
        public static final int common_google_play_services_update_text = 2131165213;
        public static final int common_google_play_services_update_title = 2131165214;
        public static final int common_signin_button_text = 2131165218;
        public static final int common_signin_button_text_long = 2131165219;
        public static final int default_w2_name = 2131165625;
        public static final int events_not_to_sent_to = 2131165432;
        public static final int events_sent = 2131165433;
        public static final int note = 2131165499;
        public static final int sending_canceled = 2131165302;
        public static final int sending_event = 2131165518;
        public static final int sending_events_ing = 2131165519;
        public static final int sending_events_to = 2131165520;
        public static final int unsuccessful = 2131165553;
        public static final int wman_action_notification_settings = 2131165708;
    }
    
    public static final class layout {
        public static final int cmd_btn_divider = 2130903076;
        public static final int cmd_btn_drawable_layout = 2130903077;
        public static final int cmd_guide_two_btn_layout = 2130903078;
        public static final int cmd_horizontal_divider = 2130903079;
        public static final int cmd_two_btn_layout = 2130903080;
        public static final int common_cmd_btn_layout = 2130903082;
        public static final int common_transparent_cmd_btn_layout = 2130903085;
        public static final int default_list_item_view = 2130903086;
        public static final int front_checkbox_square_thumbnail_list_item_view = 2130903091;
        public static final int front_checkbox_thumbnail_list_item_view = 2130903092;
        public static final int list_divider = 2130903102;
        public static final int media_folder_list_item_view = 2130903108;
        public static final int preference_holo_redefine = 2130903127;
    }
    
    public static final class integer {
        public static final int google_play_services_version = 2131427343;
    }
    
    public static final class id {
        public static final int bt_left = 2131624066;
        public static final int bt_right = 2131624067;
        public static final int cmd_btn = 2131624062;
        public static final int cmd_btn_layout = 2131624064;
        public static final int cmd_btn_text = 2131624065;
        public static final int cmd_divider_over_two = 2131624061;
        public static final int cmd_horizon_divider = 2131624063;
        public static final int common_btn_layout = 2131624069;
        public static final int default_list_divider = 2131624076;
        public static final int first_text = 2131624074;
        public static final int list_checkbox = 2131624087;
        public static final int list_icon = 2131624072;
        public static final int list_item_container = 2131624071;
        public static final int list_text_container = 2131624073;
        public static final int none = 2131623962;
        public static final int normal = 2131623958;
        public static final int second_text = 2131624075;
        public static final int square_thumbnail_list_divider = 2131624088;
        public static final int thumbnail_list_divider = 2131624089;
    }
    
    public static final class style {
        public static final int AppTheme = 2131361849;
        public static final int ButtonBar = 2131361981;
        public static final int ButtonBarButton = 2131361982;
        public static final int CheckboxStyle = 2131361984;
        public static final int CommandBar = 2131361985;
        public static final int CopyEventsDialog = 2131361986;
        public static final int FullscreenTheme = 2131361991;
        public static final int PreferenceCategory = 2131361995;
        public static final int PreferenceFragment = 2131361996;
        public static final int PreferenceFragment_Holo = 2131361997;
        public static final int SetupCommandBar = 2131362000;
        public static final int SwitchStyle = 2131362001;
        public static final int TextAppearance = 2131362002;
        public static final int TextAppearance_Holo = 2131362047;
        public static final int TextAppearance_Holo_Light = 2131362048;
        public static final int TextAppearance_Holo_Medium = 2131362049;
        public static final int TextAppearance_Holo_Medium_Inverse = 2131362050;
        public static final int TextAppearance_Holo_Small = 2131362051;
        public static final int TextAppearance_Holo_Small_Inverse = 2131362052;
        public static final int TextAppearance_Holo_Widget_ActionBar_Subtitle = 2131362053;
        public static final int TextAppearance_Holo_Widget_ActionBar_Title = 2131362054;
        public static final int TextAppearance_Holo_Widget_Switch = 2131362055;
        public static final int TextAppearance_Medium = 2131362056;
        public static final int TextAppearance_Small = 2131362057;
        public static final int Theme_LGE_Default = 2131361921;
        public static final int Theme_LGE_Default_NoTitleBar = 2131362075;
        public static final int Theme_LGE_Default_Translucent = 2131362076;
        public static final int Theme_LGE_Default_Translucent_NoTitleBar = 2131362077;
        public static final int WManBaseTheme = 2131362083;
        public static final int WhiteCheckboxStyle = 2131362085;
        public static final int Widget_ActionBar = 2131362086;
        public static final int Widget_CompoundButton = 2131362157;
        public static final int Widget_CompoundButton_Switch = 2131362158;
        public static final int Widget_Holo_ActionBar = 2131362159;
        public static final int Widget_Holo_ActionButton = 2131362160;
        public static final int Widget_Holo_CompoundButton = 2131362161;
        public static final int Widget_Holo_Light_ActionBar = 2131362162;
        public static final int Widget_Holo_Light_ActionBar_Solid = 2131362163;
        public static final int Widget_Holo_Light_ActionButton = 2131362164;
        public static final int Widget_Holo_Light_ActionButton_Overflow = 2131362165;
        public static final int Widget_Holo_Light_CompoundButton = 2131362166;
        public static final int Widget_Holo_Light_CompoundButton_CheckBox = 2131362167;
        public static final int Widget_Holo_Light_ListPopupWindow = 2131362168;
        public static final int Widget_Holo_Light_ListView = 2131362169;
        public static final int Widget_Holo_Light_ProgressBar = 2131362170;
        public static final int Widget_Holo_Light_ProgressBar_ActionBar = 2131362171;
        public static final int Widget_Holo_Light_ProgressBar_Horizontal = 2131362172;
        public static final int Widget_Holo_Light_ProgressBar_Large = 2131362173;
        public static final int Widget_Holo_Light_ProgressBar_Small = 2131362174;
        public static final int Widget_Holo_Light_ScrollView = 2131362175;
        public static final int Widget_Holo_ListView = 2131362176;
        public static final int Widget_Holo_PopupMenu = 2131362177;
        public static final int Widget_Holo_ProgressBar = 2131362178;
        public static final int Widget_Holo_ProgressBar_Horizontal = 2131362179;
        public static final int Widget_Holo_ProgressBar_Large = 2131362180;
        public static final int Widget_Holo_ProgressBar_Small = 2131362181;
        public static final int Widget_ListView = 2131362182;
        public static final int Widget_ProgressBar = 2131362183;
        public static final int Widget_ProgressBar_Horizontal = 2131362184;
        public static final int Widget_ProgressBar_Large = 2131362185;
        public static final int Widget_ProgressBar_Small = 2131362186;
        public static final int general_command_button = 2131362204;
        public static final int general_info_scrubber = 2131362206;
        public static final int general_info_text = 2131362207;
        public static final int general_list1_disabled = 2131362208;
        public static final int general_list1_normal = 2131362209;
        public static final int general_list_description = 2131362210;
        public static final int general_list_index = 2131362211;
        public static final int general_list_sub_title_01 = 2131362212;
    }
    
    public static final class dimen {
        public static final int bottom_padding_command_bar = 2131296414;
        public static final int category_margin = 2131296415;
        public static final int cmd_divider_top_bottom_margin = 2131296416;
        public static final int height_command_bar = 2131296422;
        public static final int left_padding_command_bar = 2131296430;
        public static final int list_preferred_item_min_height = 2131296431;
        public static final int list_sub_title_height = 2131296432;
        public static final int min_height_command_bar = 2131296435;
        public static final int preference_category_text_size = 2131296439;
        public static final int preference_child_padding_side = 2131296440;
        public static final int preference_icon_minWidth = 2131296441;
        public static final int preference_item_padding_inner = 2131296442;
        public static final int preference_item_padding_side = 2131296443;
        public static final int preference_widget_width = 2131296444;
        public static final int right_padding_command_bar = 2131296452;
        public static final int switch_min_width_size = 2131296486;
        public static final int switch_padding = 2131296487;
        public static final int switch_padding_right_actionbar = 2131296488;
        public static final int switch_thumb_half_size = 2131296489;
        public static final int top_padding_command_bar = 2131296490;
        public static final int width_command_bar_divider = 2131296491;
    }
    
    public static final class drawable {
        public static final int ab_bg = 2130837504;
        public static final int ab_dropdown_panel_holo_light = 2130837505;
        public static final int ab_lg = 2130837506;
        public static final int ab_progress_medium_holo = 2130837507;
        public static final int action_bar_background = 2130837584;
        public static final int btn_check_holo_light = 2130837591;
        public static final int btn_check_off = 2130837592;
        public static final int btn_check_off_disable_focused = 2130837593;
        public static final int btn_check_off_disabled = 2130837594;
        public static final int btn_check_off_focused = 2130837595;
        public static final int btn_check_off_pressed = 2130837596;
        public static final int btn_check_on = 2130837597;
        public static final int btn_check_on_disabled = 2130837598;
        public static final int btn_check_on_disabled_focused = 2130837599;
        public static final int btn_check_on_disabled_focused_white = 2130837600;
        public static final int btn_check_on_disabled_white = 2130837601;
        public static final int btn_check_on_focused = 2130837602;
        public static final int btn_check_on_focused_white = 2130837603;
        public static final int btn_check_on_pressed = 2130837604;
        public static final int btn_check_on_pressed_white = 2130837605;
        public static final int btn_check_on_white = 2130837606;
        public static final int btn_command_disabled = 2130837607;
        public static final int btn_command_disabled_focused = 2130837608;
        public static final int btn_command_focused = 2130837609;
        public static final int btn_command_normal = 2130837610;
        public static final int btn_command_pressed = 2130837611;
        public static final int btn_default_disabled_focused_holo_light = 2130837612;
        public static final int btn_default_disabled_holo_light = 2130837613;
        public static final int btn_default_focused_holo_light = 2130837614;
        public static final int btn_default_holo_light = 2130837615;
        public static final int btn_default_normal_holo_light = 2130837616;
        public static final int btn_default_pressed_holo_light = 2130837617;
        public static final int btn_white_check_holo_light = 2130837660;
        public static final int cmd_btn_pressed_focused_rect = 2130837680;
        public static final int common_btn_drawable = 2130837681;
        public static final int common_setup_btn_drawable = 2130837703;
        public static final int ic_ab_back_holo_light = 2130837731;
        public static final int ic_ab_back_holo_light_am = 2130837732;
        public static final int ic_menu_moreoverflow_1 = 2130837740;
        public static final int ic_page_view_off = 2130837743;
        public static final int ic_page_view_on = 2130837744;
        public static final int indi_noti_end = 2130837757;
        public static final int list_focused_holo = 2130837767;
        public static final int list_longpressed_holo = 2130837768;
        public static final int list_pressed_holo_light = 2130837769;
        public static final int list_selector_background_transition_holo_light = 2130837770;
        public static final int list_selector_disabled_holo_light = 2130837771;
        public static final int list_selector_holo_light = 2130837772;
        public static final int progress_bg_holo_light = 2130837778;
        public static final int progress_horizontal_holo_light = 2130837779;
        public static final int progress_indeterminate_horizontal_holo = 2130837780;
        public static final int progress_large_holo = 2130837781;
        public static final int progress_medium_holo = 2130837782;
        public static final int progress_primary_holo_light = 2130837783;
        public static final int progress_secondary_holo_light = 2130837784;
        public static final int progress_small_holo = 2130837785;
        public static final int progressbar_indeterminate_holo1 = 2130837788;
        public static final int progressbar_indeterminate_holo2 = 2130837789;
        public static final int progressbar_indeterminate_holo3 = 2130837790;
        public static final int progressbar_indeterminate_holo4 = 2130837791;
        public static final int progressbar_indeterminate_holo5 = 2130837792;
        public static final int progressbar_indeterminate_holo6 = 2130837793;
        public static final int progressbar_indeterminate_holo7 = 2130837794;
        public static final int progressbar_indeterminate_holo8 = 2130837795;
        public static final int screen_background_light = 2130837907;
        public static final int screen_background_selector_light = 2130837804;
        public static final int scrollbar_handle_holo_light = 2130837805;
        public static final int spinner_16_inner_holo = 2130837827;
        public static final int spinner_16_outer_holo = 2130837828;
        public static final int spinner_48_inner_holo = 2130837829;
        public static final int spinner_48_outer_holo = 2130837830;
        public static final int spinner_76_inner_holo = 2130837831;
        public static final int spinner_76_outer_holo = 2130837832;
        public static final int stat_sys_upload_anim0 = 2130837834;
        public static final int stat_sys_upload_anim1 = 2130837835;
        public static final int stat_sys_upload_anim2 = 2130837836;
        public static final int stat_sys_upload_anim3 = 2130837837;
        public static final int stat_sys_upload_anim4 = 2130837838;
        public static final int stat_sys_upload_anim5 = 2130837839;
        public static final int stat_sys_upload_complete = 2130837840;
        public static final int switch_bg_disabled_holo_light = 2130837841;
        public static final int switch_bg_disabled_holo_light_latin = 2130837842;
        public static final int switch_bg_focused_holo_light = 2130837843;
        public static final int switch_bg_focused_holo_light_latin = 2130837844;
        public static final int switch_bg_holo_light = 2130837845;
        public static final int switch_bg_holo_light_latin = 2130837846;
        public static final int switch_inner_holo_light = 2130837847;
        public static final int switch_thumb_activated_disabled_holo_light = 2130837848;
        public static final int switch_thumb_activated_disabled_holo_light_latin = 2130837849;
        public static final int switch_thumb_activated_focused_holo_light = 2130837850;
        public static final int switch_thumb_activated_focused_holo_light_latin = 2130837851;
        public static final int switch_thumb_activated_holo_light = 2130837852;
        public static final int switch_thumb_activated_holo_light_latin = 2130837853;
        public static final int switch_thumb_activated_pressed_holo_light = 2130837854;
        public static final int switch_thumb_activated_pressed_holo_light_latin = 2130837855;
        public static final int switch_thumb_disabled_holo_light = 2130837856;
        public static final int switch_thumb_disabled_holo_light_latin = 2130837857;
        public static final int switch_thumb_focused_holo_light = 2130837858;
        public static final int switch_thumb_focused_holo_light_latin = 2130837859;
        public static final int switch_thumb_holo_light = 2130837860;
        public static final int switch_thumb_holo_light_latin = 2130837861;
        public static final int switch_thumb_pressed_holo_light = 2130837862;
        public static final int switch_thumb_pressed_holo_light_latin = 2130837863;
        public static final int switch_track_holo_light = 2130837864;
        public static final int upload_noti_ani = 2130837873;
    }
    
    public static final class xml {
        public static final int additions = 2131034113;
        public static final int token_sync = 2131034118;
    }
    
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme = {2130772117, 2130772118};
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
    }
}
