/*
 * Holds the shared constant table for the camera app: message and state codes, flag values,
 * setting strings, sizes and durations, all as static fields of a final class that cannot be
 * instantiated. Nothing here runs logic beyond one Uri.parse at class initialization. Most
 * primitive and String fields are compile-time constants, so callers compile their literal values
 * in, and changing one means recompiling every class that reads it. Values are unique only within
 * a group of related names, so a number should be compared only against constants from its own
 * group.
 */
package com.lge.camera.constants;

import android.net.Uri;

public final class CameraConstants {
    /**
     * Both alpha values lie in the 0.0 to 1.0 opacity range, with 1.0 being fully opaque.
     */
    public static final float ALPHA_DISABLE = 0.3f;
    public static final float ALPHA_ENABLE = 1.0f;
    public static final String ACTION_NEW_PICTURE = "android.hardware.action.NEW_PICTURE";
    public static final String ACTION_START_REMOTESHUTTER = "com.lge.camera.remoteshutter.start";
    public static final String AUTO = "auto";
    public static final int BACK_BTN_PRESSED = 53;
    public static final int CAMERA_APP_VIEW_TOGGLE_TIME = 100;
    public static final int CAMERA_DISABLED = 11;
    public static final int CAMERA_ERROR_STOP = 12;
    public static final String CAMERA_LAUNCHER_NAME = "com.lge.camera.CameraLauncher";
    public static final int CAMERA_OPEN_DONE = 8;
    public static final int CAMERA_STARTUP_CANCEL = 4;
    public static final String CAM_IMG_EXTENSION = ".jpg";
    public static final int CAM_NONE = 0;
    public static final int CAM_SHUTTER = 1;
    public static final int CAPA_FRONT_CAMERA = 1;
    public static final int CAPA_NONE = 0;
    /**
     * The three capture-progress values split a capture into none (0), running before the callback
     * (1) and after it (2), so a single int records which phase is current.
     */
    public static final int CAPTURE_INPROGRESS_AFTER_CALLBACK = 2;
    public static final int CAPTURE_INPROGRESS_BEFORE_CALLBACK = 1;
    public static final int CAPTURE_INPROGRESS_NONE = 0;
    public static final int CHANGE_PICTURESIZE = 55;
    public static final int CHANGE_PREVIEW_SIZE = 13;
    public static final int CHECKER_DEVICE_NONE = 0;
    public static final int CHECKER_DEVICE_OPEN_DONE = 2;
    public static final int CHECKER_PREVIEW_TEXTURE_AVAILABLE = 1;
    public static final int CHECKER_TYPE_LIVE_SNAPSHOT = 2;
    public static final int CHECKER_TYPE_PAUSE_RESUME = 1;
    public static final int CHECK_DISPLAY_ROTATION = 5;
    public static final int CLEAR_SCREEN_DELAY = 3;
    public static final int COLOR_BLACK = 0;
    public static final int COLOR_CHECK_WHITE = 4;
    public static final int COLOR_CURRENT_SETTING = 6;
    public static final int COLOR_DISABLE = 3;
    public static final int COLOR_NORMAL = 2;
    public static final int COLOR_PARENT_ICON = 5;
    public static final int COLOR_SELECT = 1;
    public static final int DEGREE_0 = 0;
    public static final int DEGREE_180 = 180;
    public static final int DEGREE_270 = 270;
    public static final int DEGREE_360 = 360;
    public static final int DEGREE_45 = 45;
    public static final int DEGREE_90 = 90;
    public static final int DEVICE_OPEN_BLOCK_TIME = 5000;
    public static final String EULA_PREFERENCE_NAME = "EULA_POPUP";
    public static final String EULA_PREFERENCE_VALUE = "EULA_DO_NOT_SHOW";
    /**
     * EXTRA_BTN_ALL is 3, which is EXTRA_BTN_TOP (1) OR EXTRA_BTN_BOTTOM (2), so it equals the two
     * single values combined bit by bit.
     */
    public static final int EXTRA_BTN_ALL = 3;
    public static final int EXTRA_BTN_BOTTOM = 2;
    public static final int EXTRA_BTN_TOP = 1;
    /**
     * TRUE, FALSE, ON, OFF and AUTO are plain text values; comparing them needs equals, not ==,
     * unless both sides are the same interned literal.
     */
    public static final String FALSE = "false";
    public static final int FIRST_TIME_INIT = 2;
    public static final int FLASH_AUTO = 52;
    public static final int FLASH_OFF = 50;
    public static final int FLASH_ON = 51;
    /**
     * Focus states 0 to 7 are distinct from each other, while the AE and continuous-AF values
     * start at 11 so they cannot equal any of them.
     */
    public static final int FOCUSING = 1;
    public static final int FOCUSING_SNAP_ON_FINISH = 2;
    public static final int FOCUS_AE = 11;
    public static final int FOCUS_ANIMATION_DURATION = 200;
    public static final int FOCUS_CONTINUOUS_FAIL = 7;
    public static final int FOCUS_CONTINUOUS_SEARCHING = 5;
    public static final int FOCUS_CONTINUOUS_SUCCESS = 6;
    public static final int FOCUS_DO_CAF_DONE = 13;
    public static final int FOCUS_DO_CAF_SEARCHING = 12;
    public static final int FOCUS_FAIL = 4;
    public static final float FOCUS_GUIDE_SCALE = 0.68f;
    public static final int FOCUS_JUST_SHOT = 1;
    public static final int FOCUS_NOT_STARTED = 0;
    public static final int FOCUS_REGISTER_WITHOUT_FACE = 0;
    public static final int FOCUS_REGISTER_WITH_FACE = 1;
    public static final int FOCUS_SUCCESS = 3;
    public static final int FRONT_CAMERA = 1;
    public static final String FRONT_CAMERA_STR = "front";
    public static final int GESTURE_DOWN_TO_UP = 4;
    public static final int GESTURE_LEFT_TO_RIGHT = 1;
    public static final int GESTURE_LEFT_TO_RIGHT_PORTRAIT = 5;
    public static final int GESTURE_RIGHT_TO_LEFT = 2;
    public static final int GESTURE_RIGHT_TO_LEFT_PORTRAIT = 6;
    public static final int GESTURE_UP_TO_DOWN = 3;
    /**
     * HALF_OF is a divisor: for example, a width of 1080 divided by it gives 540.
     */
    public static final int HALF_OF = 2;
    public static final boolean HELP_GUIDE_DEFAULT_CHECKED = true;
    public static final int HIDE_AND_CANCEL_FOCUS = 18;
    public static final int HIDE_IMAGE_SIZE = 35;
    public static final int HIDE_SETTING_MENU = 32;
    public static final int HIDE_SETTING_MENU_END = 33;
    public static final int ID_INDICATOR_FLASH = 1;
    public static final int ID_INDICATOR_UPDATE_ALL = 0;
    public static final int INITIAL_DELAY = 100;
    public static final int INITIAL_TAG_LOCATION_NEED = 0;
    public static final int INITIAL_TAG_LOCATION_SHOWN = 1;
    /**
     * Tri-state value, where 0 means no decision yet and -1 or 1 record a known false or true.
     */
    public static final int INIT_ENABLED_FALSE = -1;
    public static final int INIT_ENABLED_NONE = 0;
    public static final int INIT_ENABLED_TRUE = 1;
    /**
     * 20971520 is 20 × 1024 × 1024, so this threshold is 20 MiB.
     */
    public static final long INTERNAL_MEMORY_SAFE_FREE_SPACE = 20971520;
    public static final String KEY_START_FROM_SCREENLOCK = "key_start_from_screenlock";
    public static final String LANDSCAPE = "landscape";
    public static final long LIVE_SNAPSHOT_CHECK_DURATION = 500;
    public static final int MAX_ZOOM_STEP = 90;
    public static final int MESSAGE_NONE = 0;
    public static final String MIME_TYPE_ALL = "*/*";
    public static final String MIME_TYPE_IMAGE = "image/";
    public static final String MIME_TYPE_VIDEO = "video/";
    public static final int MINIMUM_BATTERY_LEVEL = 5;
    public static final int MINUS_ONE = -1;
    public static final String MODE_MENU_COMMAND = "mode_menu_command";
    public static final String MODE_NORMAL = "mode_normal";
    public static final int MULTIWINDOWAF_FAIL = 2;
    public static final int MULTIWINDOWAF_NORMAL = 0;
    public static final int MULTIWINDOWAF_SUCCESS = 1;
    /**
     * NULL is the four-character text "null", not a null reference, so a field holding it is never
     * == null.
     */
    public static final String NULL = "null";
    public static final String OFF = "off";
    public static final String ON = "on";
    public static final int ONE_SHOT_PREVIEW_DONE = 15;
    public static final int OPEN_CAMERA_FAIL = 10;
    public static final int ORIENTATION_EXCEPTION_CASE_FOR_RECORDING = 4;
    /**
     * Orientation values 0 to 3 alternate landscape and portrait, so each orientation and its
     * opposite differ by 2; values 4 to 6 lie outside that rotation.
     */
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_LANDSCAPE_OPPOSITE = 2;
    public static final int ORIENTATION_MMS = 6;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_PORTRAIT_OPPOSITE = 3;
    public static final int ORIENTATION_STOP_RECORDING = 5;
    public static final String PACKAGE_ANDROID_MMS = "com.android.mms";
    public static final long PAUSE_RESUME_CHECK_DURATION = 1000;
    /**
     * 1048576 is 1024 × 1024, one MiB; VIDEO_LOW_STORAGE_THRESHOLD below has the same value.
     */
    public static final int PICTURE_SAFE_FREE_SPACE = 1048576;
    public static final int PICTURE_SIZE_MENU_COUNT = 5;
    public static final double PICTURE_SIZE_SCALE = 1.2d;
    public static final int PLUS_ONE = 1;
    public static final String PORTRAIT = "portrait";
    public static final String PREF_NAME_FRONT = "front";
    public static final String PREF_NAME_REAR = "rear";
    /**
     * PRESET_NO_FRONT_CAM (1), PRESET_NO_FLASH (2) and PRESET_NO_MODE (4) are separate bits, and
     * PRESET_SUPPORTS_NONE (7) is all three OR-ed together, while PRESET_SUPPORTS_ALL (0) has none
     * set; PRESET_PREVIEW_FRONT shares the value 2 with PRESET_NO_FLASH, so the two groups must
     * not be mixed.
     */
    public static final int PRESET_NO_FLASH = 2;
    public static final int PRESET_NO_FRONT_CAM = 1;
    public static final int PRESET_NO_MODE = 4;
    public static final int PRESET_PREVIEW_ALL = 0;
    public static final int PRESET_PREVIEW_FRONT = 2;
    public static final int PRESET_PREVIEW_REAR = 1;
    public static final int PRESET_PREVIEW_REAR_IA = 3;
    public static final int PRESET_SUPPORTS_ALL = 0;
    public static final int PRESET_SUPPORTS_NONE = 7;
    public static final int PROGRESS_POPUP_DELAY = 200;
    public static final int QUICK_BUTTON_ALL = 100;
    public static final int QUICK_BUTTON_EXCEPT_CLEAN_VIEW = 101;
    /**
     * Camera ids follow a simple pairing: REAR_CAMERA is 0 and FRONT_CAMERA is 1, and
     * REAR_CAMERA_STR and PREF_NAME_REAR hold the same text, as do the two front names.
     */
    public static final int REAR_CAMERA = 0;
    public static final String REAR_CAMERA_STR = "rear";
    public static final int REGISTER_FOCUS = 17;
    public static final int REGISTER_FOCUS_ARG = 1;
    public static final int RELEASE_FOCUS_DURATION = 3000;
    public static final int RELEASE_TOUCH_FOCUS_DURATION = 1000;
    public static final int RELEASE_TOUCH_FOCUS_FAIL_DURATION = 3000;
    public static final int REQUEST_CODE_CROP = 1;
    public static final String REVIEW_ACTION = "com.android.camera.action.REVIEW";
    /**
     * Uri.parse runs once, when the class is first initialized; being an object rather than a
     * compile-time constant, this value is read at run time instead of being copied into callers.
     */
    public static final Uri SDM_CONTENT_URI = Uri.parse("content://com.innopath.activecare.dev.oem/camerainfo");
    /**
     * SAVE_PREF_ALL is 3, SAVE_PREF_REAR (1) OR SAVE_PREF_FRONT (2), so it covers both cameras in
     * one value.
     */
    public static final int SAVE_PREF_ALL = 3;
    public static final int SAVE_PREF_FRONT = 2;
    public static final int SAVE_PREF_REAR = 1;
    public static final int SAVE_QUEUE_SIZE_CAMERA = 99;
    public static final int SAVING_DIALOG_TYPE_NONE = 0;
    public static final int SAVING_DIALOG_WAIT_BACKKEY = 1;
    public static final int SAVING_DIALOG_WAIT_GALLERY = 2;
    public static final int SAVING_DIALOG_WAIT_NONE = 0;
    public static final int SCREEN_DELAY = 120000;
    public static final int SETTING_OFF = 0;
    public static final int SETTING_ON = 1;
    public static final int SETUP_PREVIEW = 1;
    public static final int SHOW_IMAGE_SIZE = 34;
    public static final int SHOW_SETTING_MENU = 30;
    public static final int SHOW_SETTING_MENU_END = 31;
    public static final int SHUTTER_BTN_SHUTTER_LARGE = 1;
    public static final int SHUTTER_TOP_LONGPRESS = 36;
    public static final int SOUND_AF = 1;
    public static final int SOUND_SHUTTER = 2;
    public static final int SOUND_SHUTTER_ONSETTING = 4;
    public static final int SOUND_TIMER = 3;
    public static final int START_LOCATION_SERVICE = 54;
    public static final int START_PREVIEW_DONE = 9;
    /**
     * State codes run from -2 to 8 with no repeats, so a single equality test picks out each one;
     * the two negative values sit apart from the numbered states 0 to 8.
     */
    public static final int STATE_FOCUSING = 2;
    public static final int STATE_IDLE = 1;
    public static final int STATE_OPEN_DONE = 0;
    public static final int STATE_PREVIEW_TEXTURE_AVALIABLE = -1;
    public static final int STATE_PREVIEW_TEXTURE_NOT_AVALIABLE = -2;
    public static final int STATE_SNAPSHOT_IN_PROGRESS = 3;
    public static final int STATE_SWITCHING_CAMERA = 4;
    public static final int STATE_VIDEO_PAUSE = 7;
    public static final int STATE_VIDEO_RECORDING = 6;
    public static final int STATE_VIDEO_RECORDING_WAIT = 5;
    public static final int STATE_VIDEO_STOP_WAIT = 8;
    public static final int STOP_RECORDING = 14;
    /**
     * The AVAILABLE and FULL values are 0x1, 0x10, 0x100 and 0x1000, each a different bit, so
     * picture and video results can be OR-ed into one int and tested separately; for example 1 |
     * 4096 = 4097 holds both. STORAGE_NOT_FOUND, STORAGE_SCANNING and STORAGE_UNKNOWN are -2, -1
     * and 0 and are not bits. STORAGE_CHECK_FOR_PICTURE and STORAGE_AVAILABLE_FOR_PICTURE share
     * the value 1, and STORAGE_TYPE_CURRENT shares -1 with STORAGE_SCANNING.
     */
    public static final int STORAGE_AVAILABLE_FOR_PICTURE = 1;
    public static final int STORAGE_AVAILABLE_FOR_VIDEO = 16;
    public static final int STORAGE_CHECK_FOR_ALL = 0;
    public static final int STORAGE_CHECK_FOR_PICTURE = 1;
    public static final int STORAGE_CHECK_FOR_VIDEO = 2;
    public static final int STORAGE_FULL_FOR_PICTURE = 256;
    public static final int STORAGE_FULL_FOR_VIDEO = 4096;
    public static final int STORAGE_NOT_FOUND = -2;
    public static final int STORAGE_SCANNING = -1;
    public static final int STORAGE_TYPE_CURRENT = -1;
    public static final int STORAGE_TYPE_EXTERNAL = 1;
    public static final int STORAGE_TYPE_INTERNAL = 0;
    public static final int STORAGE_UNKNOWN = 0;
    public static final int SWAP_CAM_BUTTON = 2;
    public static final int SWITCH_CAMERA = 6;
    public static final int SWITCH_CAMERA_START_ANIMATION = 7;
    public static final String TAG = "CameraApp";
    public static final int TAKE_PICTURE = 16;
    public static final int TEXTURE_AVAILABLE = 1;
    public static final int TEXTURE_FIRST_DRAW = 2;
    public static final int TEXTURE_UNAVAILABLE = 0;
    public static final int TIMER_CHANGE = 49;
    public static final long TOAST_LENGTH_LONG = 5000;
    public static final long TOAST_LENGTH_MIDDLE_SHORT = 3000;
    public static final long TOAST_LENGTH_SHORT = 2000;
    public static final long TOAST_LENGTH_VERY_LONG = 7000;
    public static final String TRUE = "true";
    public static final int TYPE_IMAGE = 0;
    public static final String TYPE_PREFERENCE_NOT_FOUND = "not found";
    public static final int TYPE_VIDEO = 1;
    public static final String UNDEFINDE_STRING = "";
    public static final int UNDEFINED_VALUE = -1;
    public static final int USE_PICTURE = 0;
    /**
     * The VALIDATE values are the powers of two 1 through 64, so any subset OR-s into one int.
     * VALIDATE_ALL is 7, which is 1 | 2 | 4: release, opened and swap-camera, with no bit at 8 or
     * above.
     */
    public static final int VALIDATE_ALL = 7;
    public static final int VALIDATE_CAEMRA_OPENED = 2;
    public static final int VALIDATE_CAPTURE_PROGRESS = 8;
    public static final int VALIDATE_CAPTURE_PROGRESS_BEFORE_CALLBACK = 16;
    public static final int VALIDATE_ON_SWAPCAMERA = 4;
    public static final int VALIDATE_RECORDING_STATE = 64;
    public static final int VALIDATE_RECORD_STATE_WAIT = 32;
    public static final int VALIDATE_RELEASE = 1;
    public static final long VIDEO_LOW_STORAGE_THRESHOLD = 1048576;
    /**
     * 524288 is 512 × 1024, half a MiB.
     */
    public static final long VIDEO_SAFE_MAX_FILE_SIZE_DAMPER = 524288;
    public static final int ZERO = 0;
    public static final int ZOOM_DURATION = 3000;
    /**
     * This is the only field that is not final, so it is one mutable counter shared by all code in
     * the process. It starts at 0 when the class loads and is read at run time, not inlined.
     */
    public static int APP_CAMERA_INSTANCE_COUNT = 0;
    /**
     * Holds the two column names "enabled" and "user_enabled" in the order a content query
     * projection takes them, so a result cursor exposes them as columns 0 and 1.
     */
    public static final String[] CAMERA_PROJECTION = { "enabled", "user_enabled" };

    /**
     * The private constructor, together with the final class, means this type is used only through
     * its static members.
     */
    private CameraConstants() {}
}
