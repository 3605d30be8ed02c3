/*
 * Defines named integer status codes as public constants: zero for success, with other distinct
 * values for errors, an acknowledgement and a locked screen.
 */
package com.lge.camera.constants;

public class RemoteShutterConstants {
   public static final int ACK_CANT_MAKE_FILE = 101;
   public static final int ERROR_ALREADY_RUNNING = 3;
   public static final int ERROR_CAMERA_NOT_AVAILABLE = 4;
   public static final int ERROR_CANNOT_LAUNCH_CAMERA_LOWBATTERY = 10;
   public static final int ERROR_CANNOT_LAUNCH_CAMERA_NORMAL = 1;
   public static final int ERROR_FINISH_CAMERA_LOWBATTERY = 11;
   public static final int ERROR_WATCH_MEMORY_FULL = 2;
   public static final int SCREEN_LOCKED = 50;
   public static final int SUCCESS = 0;
}
