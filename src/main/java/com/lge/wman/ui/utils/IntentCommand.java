/*
 * Holds the intent action strings and extra keys used across the UI, grouped into the nested
 * Action and Parameter classes so callers write IntentCommand.Action.X or
 * IntentCommand.Parameter.Y. Both classes hold only compile-time String constants, which Java
 * allows even in these non-static inner classes, so no instance of either class is ever needed to
 * read them.
 */
package com.lge.wman.ui.utils;

public class IntentCommand {

    /**
     * Action strings use two different prefixes, so a receiver has to match the exact string and
     * cannot filter on one shared prefix.
     */
    public class Action {
        // System Global Action
        public static final String ACTION_RESET = "com.lge.wman.request_disconnect";
        public static final String ACTION_LISTENER_SERVICE = "com.lge.watch.BIND_LISTENER";
        public static final String WATCH_COMMON_ACTION = "com.lge.watch.WATCH_COMMON_ACTION";
        public static final String ACTION_CONNECTED = "com.lge.watch.CONNECTED";
        public static final String ACTION_DISCONNECTED = "com.lge.watch.DISCONNECTED";
        public static final String ACTION_PROP_CHANGED = "com.lge.watch.PROP_CHANGED";
        public static final String WATCH_RESULT_SUCCESS_CALLBACK_ACTION = "com.lge.watch.WATCH_RESULT_SUCCESS_CB_ACTION";
        public static final String WATCH_RESULT_FAIL_CALLBACK_ACTION = "com.lge.watch.WATCH_RESULT_FAIL_CALLBACK_ACTION";
        public static final String ACTION_START_MAIN = "com.lge.wman.action_start_main";
        public static final String ACTION_START_SETTINGS = "com.lge.wman.action_start_setup";

        // for Notification Action
        public static final String ACTION_DISCONNECT_WMAN_NOTI = "com.lge.wman.ACTION_DISCONNECT_WMAN_NOTI";

        /**
         * Same value as the platform's Settings.ACTION_APPLICATION_DETAILS_SETTINGS, so an intent
         * with this action opens the system app-details screen and not a component of this app.
         */
        public static final String ACTION_APP_DETAILS_INFO = "android.settings.APPLICATION_DETAILS_SETTINGS";

        public static final String ACTION_CONNECTION_CONFIGURATION_SETTING = "com.lge.wman.ACTION_CONNECTION_CONFIGURATION_SETTING";

        public static final String ACTION_VIEW_SELECT_FILE_TYPE = "com.lge.wman.ACTION_VIEW_SELECT_FILE_TYPE";

        public static final String ACTION_SEND_FILE_TO_WATCH_MAIN = "com.lge.wman.ACTION_SEND_FILE_TO_WATCH_MAIN";

        public static final String ACTION_FILE_SEND_DIALOG = "com.lge.wman.ACTION_FILE_SEND_DIALOG";
    }

    /**
     * Keys for intent extras; the sender and the reader must use the same constant, because a
     * value stored under a mismatched key simply reads back as absent.
     */
    public class Parameter {

        public static final String EXTRA_FIRST_BUTTON = "com.lge.wman.dialog_first_button";
        public static final String EXTRA_SECOND_BUTTON = "com.lge.wman.dialog_second_button";
        public static final String EXTRA_TITILE = "com.lge.wman.dialog_title";
        public static final String EXTRA_MESSAGE = "com.lge.wman.dialog_message";
        public static final String EXTRA_SECOND_MESSAGE = "com.lge.wman.dialog_sec_message";
        public static final String EXTRA_CAUSE = "com.lge.wman.dialog_cause";
        public static final String EXTRA_WHICH_DIALOG = "com.lge.wman.which_dialog";
        public static final String EXTRA_PROP_KEY = "com.lge.watch.PROP_KEY";
        public static final String EXTRA_PROP_IS_LOCAL = "com.lge.watch.PROP_IS_LOCAL";

        public static final String EXTRA_BOOLEAN_RESET_FROM_PEER = "com.lge.wman.reset";
        public static final String EXTRA_BOOLEAN_OFF_FROM_PEER = "com.lge.wman.off_from_peer";
        /**
         * Unlike the other keys these two have no package prefix, so they share a name space with
         * any other unprefixed extra in the same bundle.
         */
        public static final String EXTRA_CALL_SETTINGS = "call_settings";
        public static final String EXTRA_CALL_MAIN = "call_main";

        public static final String EXTRA_KEY_FILE_REQ_ID = "com.lge.wman.KEY_FILE_REQ_ID";


        /**
         * Keys for the file-send dialog's extras: the name shown in its notification, the total
         * and current file counts, and a rate value.
         */
        public static final String EXTRA_FILE_DIALOG                        = "com.lge.wman.EXTRA_FILE_DIALOG";
        public static final String EXTRA_FILE_DIALOG_NAME_FOR_NOTIFY        = "com.lge.wman.EXTRA_FILE_DIALOG_NAME_FOR_NOTIFY";
        public static final String EXTRA_FILE_DIALOG_TOTAL_FILE_COUNT       = "com.lge.wman.EXTRA_FILE_DIALOG_TOTAL_FILE_COUNT";
        public static final String EXTRA_FILE_DIALOG_CURRENT_FILE_COUNT     = "com.lge.wman.EXTRA_FILE_DIALOG_CURRENT_FILE_COUNT";
        public static final String EXTRA_FILE_DIALOG_INCREASE_RATE          = "com.lge.wman.EXTRA_FILE_DIALOG_INCREASE_RATE";
    }
}
