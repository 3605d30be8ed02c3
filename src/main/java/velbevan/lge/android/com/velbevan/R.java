package velbevan.lge.android.com.velbevan;

public final class R {

    public static final class style {
        public static int AppTheme = 2131165184;
    }

    public static final class integer {
        public static int google_play_services_version = 2131034112;
    }

    public static final class string {
        public static int app_name = 2131099648;
        public static int common_google_play_services_enable_button = 2131099649;
        public static int common_google_play_services_enable_text = 2131099650;
        public static int common_google_play_services_enable_title = 2131099651;
        public static int common_google_play_services_error_notification_requested_by_msg = 2131099652;
        public static int common_google_play_services_install_button = 2131099653;
        public static int common_google_play_services_install_text_phone = 2131099654;
        public static int common_google_play_services_install_text_tablet = 2131099655;
        public static int common_google_play_services_install_title = 2131099656;
        public static int common_google_play_services_invalid_account_text = 2131099657;
        public static int common_google_play_services_invalid_account_title = 2131099658;
        public static int common_google_play_services_needs_enabling_title = 2131099659;
        public static int common_google_play_services_network_error_text = 2131099660;
        public static int common_google_play_services_network_error_title = 2131099661;
        public static int common_google_play_services_notification_needs_installation_title = 2131099662;
        public static int common_google_play_services_notification_needs_update_title = 2131099663;
        public static int common_google_play_services_notification_ticker = 2131099664;
        public static int common_google_play_services_unknown_issue = 2131099665;
        public static int common_google_play_services_unsupported_date_text = 2131099666;
        public static int common_google_play_services_unsupported_text = 2131099667;
        public static int common_google_play_services_unsupported_title = 2131099668;
        public static int common_google_play_services_update_button = 2131099669;
        public static int common_google_play_services_update_text = 2131099670;
        public static int common_google_play_services_update_title = 2131099671;
        public static int common_signin_button_text = 2131099672;
        public static int common_signin_button_text_long = 2131099673;
        public static int auth_client_needs_enabling_title = 2131099675;
        public static int auth_client_needs_installation_title = 2131099676;
        public static int auth_client_needs_update_title = 2131099677;
        public static int auth_client_play_services_err_notification_msg = 2131099678;
        public static int auth_client_requested_by_msg = 2131099679;
        public static int auth_client_using_bad_version_title = 2131099680;
        public static int wman_action_notification_settings = 2131099674;
    }

    public static final class id {
        public static int hybrid = 2130968580;
        public static int none = 2130968576;
        public static int normal = 2130968577;
        public static int satellite = 2130968578;
        public static int terrain = 2130968579;
    }

    public static final class drawable {
        public static int common_signin_btn_icon_dark = 2130837504;
        public static int common_signin_btn_icon_disabled_dark = 2130837505;
        public static int common_signin_btn_icon_disabled_focus_dark = 2130837506;
        public static int common_signin_btn_icon_disabled_focus_light = 2130837507;
        public static int common_signin_btn_icon_disabled_light = 2130837508;
        public static int common_signin_btn_icon_focus_dark = 2130837509;
        public static int common_signin_btn_icon_focus_light = 2130837510;
        public static int common_signin_btn_icon_light = 2130837511;
        public static int common_signin_btn_icon_normal_dark = 2130837512;
        public static int common_signin_btn_icon_normal_light = 2130837513;
        public static int common_signin_btn_icon_pressed_dark = 2130837514;
        public static int common_signin_btn_icon_pressed_light = 2130837515;
        public static int common_signin_btn_text_dark = 2130837516;
        public static int common_signin_btn_text_disabled_dark = 2130837517;
        public static int common_signin_btn_text_disabled_focus_dark = 2130837518;
        public static int common_signin_btn_text_disabled_focus_light = 2130837519;
        public static int common_signin_btn_text_disabled_light = 2130837520;
        public static int common_signin_btn_text_focus_dark = 2130837521;
        public static int common_signin_btn_text_focus_light = 2130837522;
        public static int common_signin_btn_text_light = 2130837523;
        public static int common_signin_btn_text_normal_dark = 2130837524;
        public static int common_signin_btn_text_normal_light = 2130837525;
        public static int common_signin_btn_text_pressed_dark = 2130837526;
        public static int common_signin_btn_text_pressed_light = 2130837527;
        public static int ic_launcher = 2130837528;
        public static int ic_plusone_medium_off_client = 2130837529;
        public static int ic_plusone_small_off_client = 2130837530;
        public static int ic_plusone_standard_off_client = 2130837531;
        public static int ic_plusone_tall_off_client = 2130837532;
        public static int powered_by_google_dark = 2130837533;
        public static int powered_by_google_light = 2130837534;
    }

    public static final class color {
        public static int common_action_bar_splitter = 2130903040;
        public static int common_signin_btn_dark_text_default = 2130903041;
        public static int common_signin_btn_dark_text_disabled = 2130903042;
        public static int common_signin_btn_dark_text_focused = 2130903043;
        public static int common_signin_btn_dark_text_pressed = 2130903044;
        public static int common_signin_btn_default_background = 2130903045;
        public static int common_signin_btn_light_text_default = 2130903046;
        public static int common_signin_btn_light_text_disabled = 2130903047;
        public static int common_signin_btn_light_text_focused = 2130903048;
        public static int common_signin_btn_light_text_pressed = 2130903049;
        public static int common_signin_btn_text_dark = 2130903050;
        public static int common_signin_btn_text_light = 2130903051;
    }

    public static final class styleable {
        public static final int[] MapAttrs = {R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop};
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
    }

    public static final class attr {
        public static int cameraBearing = 2130771969;
        public static int cameraTargetLat = 2130771970;
        public static int cameraTargetLng = 2130771971;
        public static int cameraTilt = 2130771972;
        public static int cameraZoom = 2130771973;
        public static int mapType = 2130771968;
        public static int uiCompass = 2130771974;
        public static int uiRotateGestures = 2130771975;
        public static int uiScrollGestures = 2130771976;
        public static int uiTiltGestures = 2130771977;
        public static int uiZoomControls = 2130771978;
        public static int uiZoomGestures = 2130771979;
        public static int useViewLifecycle = 2130771980;
        public static int zOrderOnTop = 2130771981;
    }
}
