package com.lge.app.calllink;

public final class R {
    public static final class attr {
    }
    public static final class color {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200e9;
    }
    public static final class id {
        public static final int none=0x7f0e001a;
        public static final int normal=0x7f0e0016;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0b000f;
    }
    public static final class string {
        public static final int app_name=0x7f07002e;
        public static final int common_google_play_services_enable_button=0x7f070013;
        public static final int common_google_play_services_enable_text=0x7f070014;
        public static final int common_google_play_services_enable_title=0x7f070015;
        public static final int common_google_play_services_install_button=0x7f070016;
        public static final int common_google_play_services_install_title=0x7f070018;
        public static final int common_google_play_services_notification_ticker=0x7f070019;
        public static final int common_google_play_services_unknown_issue=0x7f07001a;
        public static final int common_google_play_services_unsupported_text=0x7f07001b;
        public static final int common_google_play_services_update_button=0x7f07001c;
        public static final int common_google_play_services_update_text=0x7f07001d;
        public static final int common_google_play_services_update_title=0x7f07001e;
        public static final int common_signin_button_text=0x7f070022;
        public static final int common_signin_button_text_long=0x7f070023;
        public static final int wman_action_notification_settings=0x7f07020c;
    }
    public static final class style {
        public static final int AppTheme=0x7f0a0039;
    }
    public static final class styleable {
    }
}
