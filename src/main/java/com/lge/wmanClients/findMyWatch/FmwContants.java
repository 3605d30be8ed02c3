/*
 * Constants shared by the find-my-watch classes: the app id, three peer command strings, the
 * activity actions they lead to, int codes for building messages, and the broadcast and service
 * actions.
 */
package com.lge.wmanClients.findMyWatch;

public class FmwContants {

    public static final String APP_ID = "com.lge.app.findmyphone";

    public static final String FMW_CMD_PLAY = "com.lge.wman.fmw.play.ring";
    public static final String FMW_CMD_STOP = "com.lge.wman.fmw.stop.ring";
    public static final String FMW_CMD_DISMISS = "com.lge.wman.fmw.dismiss.ring";

    public static final String FMW_ACTION_PLAY = "com.lge.wman.action_find_my_watch";
    public static final String FMW_ACTION_STOP = "com.lge.wman.action_find_my_watch_stop";

    /**
     * Int codes that FmwMessage.makeFmwMessage maps to the FMW_CMD strings; FmwService only ever
     * picks PLAY or STOP.
     */
    public static final int PLAY = 1;
    public static final int STOP = 2;
    public static final int DISMISS = 3;

    /** these actions for using in Watch Receiver */
    public static final String ACTION_S_PLAY = "com.lge.wman.s.fmw.play";
    public static final String ACTION_S_STOP = "com.lge.wman.s.fmw.stop";
    /**
     * FmwReceiver handles R_PLAY and R_STOP and turns each into the matching S action on a start
     * intent for FmwService; R_DISMISS is sent by FmwListenerService.
     */
    public static final String ACTION_R_PLAY = "com.lge.wman.r.fmw.play";
    public static final String ACTION_R_STOP = "com.lge.wman.r.fmw.stop";
    public static final String ACTION_R_DISMISS = "com.lge.wman.r.fmw.dismiss";
}
