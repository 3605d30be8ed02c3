package com.lge.service.dogfood;

public final class R {

    public static final class attr {
        public attr() {
        }
    }

    public static final class color {
        public color() {
        }
    }

    public static final class drawable {
        public drawable() {
        }
    }

    public static final class string {
        public static final int no_SHORT = 2131165498;
        public static final int notice = 2131165610;
        public static final int ok = 2131165611;
        public static final int yes_SHORT = 2131165584;
        public static final int wman_action_notification_settings = 2131165708;
        public static final int download_WM = 2131165604;
        public static final int download_WatchStore = 2131165605;
        public static final int download_app = 2131165606;
        public static final int download_title = 2131165607;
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
        public static final int needLatestVersion = 2131165642;
        public static final int needDogFoodingApp = 2131165641;

        public string() {
        }
    }

    public static final class styleable {
        public styleable() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131427343;

        public integer() {
        }
    }

    public static final class id {
        public static final int none = 2131623962;
        public static final int normal = 2131623958;

        public id() {
        }
    }
}
