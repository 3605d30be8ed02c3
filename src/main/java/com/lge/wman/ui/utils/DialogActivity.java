/*
 * Shows one AlertDialog inside an otherwise empty activity and reports the user's choice as an
 * EventBus event that carries the dialog's cause string. Callers use a static showDialog method,
 * which registers a one-shot subscriber on the given bus. It then starts this activity through
 * makeDialog, with the dialog type, title, message and button resource ids and the cause packed as
 * extras. In the new activity, showPopup reads the type and builds the matching dialog, whose
 * buttons post Select* events on the default bus and finish the activity. The subscriber hears the
 * event only if the bus passed in is that default bus, and it then acts on the cause, for example
 * by starting the reset flow or opening a settings screen.
 */
package com.lge.wman.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Logging;
import com.lge.wman.builtInNotificationProperty.NotificationPreference;
import com.lge.wman.main.R;

import de.greenrobot.event.EventBus;

public class DialogActivity extends Activity implements DialogInterface.OnDismissListener {
    /**
     * Cause strings go out as the "com.lge.wman.dialog_cause" extra and come back in each event's
     * cause field, where the subscribers compare them.
     */
    public static final String DIALOG_CAUSE_RESET = "dialog_cause_reset";
    public static final String DIALOG_CAUSE_OFF_CLOUDLINK = "dialog_cause_off_cloudlink";
    public static final String DIALOG_CAUSE_MOVE_NOTIFICATION_ACCESS = "dialog_cause_move_noti_access";
    public static final String DIALOG_CAUSE_MOVE_ONE_NUMBER_STORE = "dialog_cause_move_one_number_store";
    public static final String DIALOG_CAUSE_DISCONNECT = "dialog_cause_disconnect";
    public static final String DIALOG_CAUSE_VERSION = "dialog_cause_version";
    public static final String DIALOG_CAUSE_GUIDE = "dialog_cause_guide";
    public static final String DIALOG_CAUSE_RINGING = "dialog_cause_ringing";

    /**
     * Values of the "com.lge.wman.which_dialog" extra; showPopup maps each one to a builder and
     * shows nothing for any other value.
     */
    public static final int DIALOG_OK = 1;
    public static final int DIALOG_YES_NO = 2;
    public static final int DIALOG_TWO_BUTTON = 3;
    public static final int DIALOG_RINGING = 5;

    /**
     * Checkbox of the ringing dialog built most recently; its buttons read it when clicked.
     */
    public CheckBox mDontShowAgain = null;

    /**
     * The dialog this activity currently owns; showPopup replaces it.
     */
    private AlertDialog mDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The placeholder layout only hosts the dialog drawn over it.
        setContentView(R.layout.noti_dialog_dummy_activity);
        this.showPopup(getIntent());
    }

    /**
     * Only a dialog that is on screen is dismissed and forgotten; a reference to a hidden one
     * stays until showPopup overwrites it.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public void showPopup(Intent intent) {
        // A missing extra gives 0, which falls to the default case and returns before any dialog
        // is built or shown.
        int popupType = intent.getIntExtra("com.lge.wman.which_dialog", 0);

        AlertDialog dialog;
        switch (popupType) {
            case DIALOG_OK:
                dialog = getOkDialog(intent);
                break;
            case DIALOG_YES_NO:
                dialog = getYesNoDialog(intent);
                break;
            case DIALOG_RINGING:
                dialog = getRingDialog(intent);
                break;
            case DIALOG_TWO_BUTTON:
                dialog = getTwoButtonDialog(intent);
                break;
            default:
                return;
        }

        // Any dialog already on screen is closed before the new one takes its place.
        dismissDialog();
        // Any dismissal finishes the activity, so the placeholder screen does not stay behind once
        // the dialog is gone.
        dialog.setOnDismissListener(this);
        // Back on a cancelable dialog counts as its second button, so that the subscriber hears
        // that the dialog ended.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface cancelled) {
                ((AlertDialog) cancelled).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
        });
        mDialog = dialog;
        mDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    /**
     * It is not cancelable, so only OK closes it, posting SelectOk with the cause from the extras;
     * without a title extra the generic note title is used.
     */
    AlertDialog getOkDialog(Intent intent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String cause = intent.getStringExtra("com.lge.wman.dialog_cause");
        String msg = getOKDialogMessage(intent, cause);
        String title = intent.getStringExtra("com.lge.wman.dialog_title");
        if (title == null) {
            title = getString(R.string.note_SHORT);
        }

        builder.setCancelable(false).setTitle(title).setMessage(msg).setPositiveButton(R.string.ok_SHORT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new SelectOk(cause));
                finish();
            }
        });
        return builder.create();
    }

    /**
     * Example: for the version cause, the message's format argument is this package's versionName,
     * or the unknown string if the package lookup fails; every other cause, null included, gets
     * the app name. Callers must supply the message id extra.
     */
    private String getOKDialogMessage(Intent intent, final String cause) {
        String msg = null;
        if (cause != null && cause.equals(DialogActivity.DIALOG_CAUSE_VERSION)) {
            String version;
            try {
                version = getApplicationContext().getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                version = getString(R.string.wman_unknown_SHORT);
            }
            msg = getString(intent.getIntExtra("com.lge.wman.dialog_message", -1), version);

        } else {
            msg = getString(intent.getIntExtra("com.lge.wman.dialog_message", -1), getString(R.string.wman_app_name));
        }
        return msg;
    }

    /**
     * This subscriber only listens for SelectRinging, and the first such event unregisters it,
     * whatever its cause or button. The callback runs only for the ringing cause with the OK
     * button, and it receives "checked" or "unchecked".
     */
    public static void showDialog(final ICallbackDialog callback, final EventBus eventBus, final Context context, String title, int message_id, int sec_message_id, final String cause, final int fisrt_button_str_id, final int second_button_str_id, int dialogType) {
        eventBus.register(new Object() {
            public void onEvent(SelectRinging event) {
                if (DIALOG_CAUSE_RINGING.equals(event.cause)) {
                    if ("OK".equals(event.button_type)) {
                        callback.onClickOk(event.result);
                    }
                }
                eventBus.unregister(this);
            }
        });

        makeDialog(context, title, message_id, sec_message_id, cause, fisrt_button_str_id, second_button_str_id, dialogType);
    }

    /**
     * Registers a one-shot subscriber. The first SelectFirst, SelectSecond or SelectOk unregisters
     * it, even when that event's cause matches no branch. The notification-access and store branches
     * compare the cause passed here, not the event's cause.
     */
    public static void showDialog(final EventBus eventBus, final Context context, String title, int message_id, int sec_message_id, final String cause, final int fisrt_button_str_id, final int second_button_str_id, int dialogType) {
        eventBus.register(new Object() {
            public void onEvent(SelectFirst event) {
                if (DIALOG_CAUSE_RESET.equals(event.cause)) {
                    startReset(context, eventBus);
                } else if (DIALOG_CAUSE_DISCONNECT.equals(event.cause)) {
                    NotificationPreference.getInstance().disableCloudLinkOnUserDisconnected(context);
                    moveToDisconnected(context, eventBus);
                } else if (DIALOG_CAUSE_MOVE_NOTIFICATION_ACCESS.equals(cause)) {
                    // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an
                    // activity.
                    context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else if (DIALOG_CAUSE_OFF_CLOUDLINK.equals(event.cause)) {
                    // The preference is switched off first, then the broadcast and the UI event
                    // tell other parts of the app.
                    NotificationPreference.getInstance().setOffCloudLink(context);
                    context.sendBroadcast(new Intent("BR_ACTION_DisabledCloudLinkByUserDisconnect"));
                    EventBus.getDefault().post(new UIEvent.UserOffCloudLink());
                } else if (DIALOG_CAUSE_MOVE_ONE_NUMBER_STORE.equals(cause)) {
                    // move to the store for downloading app
                    try {
                        // if playstore has been installed
                        context.startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("market://details?id=" + "lgt.call")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException e) {
                        // if playstore hasn't been installed
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri
                                .parse("https://play.google.com/store/apps/details?id=" + "lgt.call")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } else if (DIALOG_CAUSE_GUIDE.equals(event.cause)) {
                    // The peer's model name is read only for the log line; the address that is
                    // opened does not depend on it.
                    final String strWatchName = Properties.fromPeer(context).getString("device_model_name", "W120L");
                    final String strManualUri = "http://manuals.example/download/user_guide.pdf";
                    Logging.d("DIALOG_CAUSE_GUIDE strWatchName : " + strWatchName + " manual uri : " + strManualUri);
                    Uri uri = Uri.parse(strManualUri);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                }
                eventBus.unregister(this);
            }

            // This subscriber has no handler for SelectYes, SelectNo, SelectExit or SelectRinging,
            // so those events leave it registered.
            public void onEvent(SelectSecond event) {
                eventBus.unregister(this);
            }

            public void onEvent(SelectOk event) {
                eventBus.unregister(this);
            }
        });

        makeDialog(context, title, message_id, sec_message_id, cause, fisrt_button_str_id, second_button_str_id, dialogType);
    }

    /**
     * Packs every argument into the extras read by showPopup and the builders;
     * FLAG_ACTIVITY_NEW_TASK lets any context, not only an activity, start the dialog.
     */
    private static void makeDialog(final Context context, String title, int message_id, int sec_message_id, final String cuase, final int fisrt_button_str_id, final int second_button_str_id, int dialogType) {
        context.startActivity(new Intent(context, DialogActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("com.lge.wman.which_dialog", dialogType)
                        .putExtra("com.lge.wman.dialog_title", title)
                        .putExtra("com.lge.wman.dialog_message", message_id)
                        .putExtra("com.lge.wman.dialog_sec_message", sec_message_id)
                        .putExtra("com.lge.wman.dialog_cause", cuase)
                        .putExtra("com.lge.wman.dialog_first_button", fisrt_button_str_id)
                        .putExtra("com.lge.wman.dialog_second_button", second_button_str_id)
        );
    }

    /**
     * Posts QPairOffByUser on the default bus rather than on the bus passed in.
     */
    private static void moveToDisconnected(Context context, EventBus eventBus) {
        Logging.d("moveToDisconnected");
        EventBus.getDefault().post(new PeerServiceEvent.QPairOffByUser());
    }

    /**
     * Posts QPairOffByUser(true) on the default bus, then opens the setup screen with
     * "call_settings" set.
     */
    private static void startReset(final Context context, EventBus eventBus) {
        Logging.d("startReset");
        EventBus.getDefault().post(new PeerServiceEvent.QPairOffByUser(true));
        Intent intent = new Intent("com.lge.wman.action_start_setup");
        intent.putExtra("call_settings", true);
        // CLEAR_TOP with SINGLE_TOP makes an existing setup activity in the task come to the
        // front, closing the activities above it, and receive this intent instead of starting a
        // second instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * It is not cancelable; Yes posts SelectYes and No posts SelectNo, each with the cause, and
     * either one finishes the activity.
     */
    AlertDialog getYesNoDialog(Intent intent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String msg = getString(intent.getIntExtra("com.lge.wman.dialog_message", -1), getString(R.string.wman_app_name));
        builder.setMessage(msg);
        final String cause = intent.getStringExtra("com.lge.wman.dialog_cause");
        builder.setTitle(R.string.note_SHORT).setCancelable(false).setPositiveButton(R.string.yes_SHORT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new SelectYes(cause));
                finish();
            }
        }).setNegativeButton(R.string.no_SHORT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new SelectNo(cause));
                finish();
            }
        });
        return builder.create();
    }

    /**
     * It is not cancelable; OK posts SelectOk and Exit posts SelectExit with the cause, and either
     * one finishes the activity.
     */
    AlertDialog getOkExitDialog(Intent intent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String msg = getString(intent.getIntExtra("com.lge.wman.dialog_message", -1), getString(R.string.wman_app_name));
        builder.setMessage(msg);
        final String cause = intent.getStringExtra("com.lge.wman.dialog_cause");
        builder.setTitle(R.string.note_SHORT).setCancelable(false).setPositiveButton(R.string.ok_SHORT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new SelectOk(cause));
                finish();
            }
        }).setNegativeButton(R.string.exit_SHORT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new SelectExit(cause));
                finish();
            }
        });
        return builder.create();
    }

    AlertDialog getTwoButtonDialog(Intent intent) {
        String title = intent.getStringExtra("com.lge.wman.dialog_title");
        if (title == null) {
            title = getString(R.string.note_SHORT);
        }
        // Both button labels come from resource id extras, so makeDialog's first and second button
        // ids must be real string resources.
        String positiveButtonName = getString(intent.getIntExtra("com.lge.wman.dialog_first_button", -1));
        final String negativeButtonName = getString(intent.getIntExtra("com.lge.wman.dialog_second_button", -1));
        String msg;
        final String extra_cause = intent.getStringExtra("com.lge.wman.dialog_cause");

        // Example: the reset message takes no format argument, the disconnect message takes the
        // peer's name (or the unknown string), and every other message takes the app name.
        if (DIALOG_CAUSE_RESET.equals(extra_cause)) {
            msg = getString(intent.getIntExtra("com.lge.wman.dialog_message", -1));
        } else if (DIALOG_CAUSE_DISCONNECT.equals(extra_cause)) {
            msg = getString(intent.getIntExtra("com.lge.wman.dialog_message", -1), Properties.getPeerName(this, getString(R.string.wman_unknown_SHORT)));
        } else {
            msg = getString(intent.getIntExtra("com.lge.wman.dialog_message", -1), getString(R.string.wman_app_name));
        }

        LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
        View view = inflater.inflate(R.layout.dialog_second_description_text_view, null);
        // A value of -1 means there is no second message; the view is then hidden, and the
        // visibility test below keeps it off the dialog.
        int secondMsgID = intent.getIntExtra("com.lge.wman.dialog_sec_message", -1);
        if (secondMsgID != -1) {
            TextView secDescView = (TextView) view.findViewById(R.id.dialog_sec_text_view);
            // The second message is always formatted with the peer's name, falling back to the
            // unknown string.
            String sec_msg = getString(secondMsgID, Properties.getPeerName(this, getString(R.string.wman_unknown_SHORT)));
            secDescView.setText(sec_msg);
        } else {
            view.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (view.getVisibility() == View.VISIBLE) {
            builder.setView(view);
        }
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        // Only a dialog whose second button reads as the cancel string can be dismissed without a
        // button, and that dismissal posts the second button's event.
        if (negativeButtonName != null && negativeButtonName.equals(getString(R.string.cancel))) {
            builder.setCancelable(true);
        }
        // First button posts SelectFirst, second posts SelectSecond, both with the cause; these
        // are the events the showDialog subscriber waits for.
        builder.setPositiveButton(positiveButtonName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new SelectFirst(extra_cause));
                finish();
            }
        }).setNegativeButton(negativeButtonName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new SelectSecond(extra_cause));
                finish();
            }
        });
        return builder.create();
    }

    /**
     * Unlike the other dialogs, this one stays cancelable. Closing it with back posts the Cancel
     * button's SelectRinging.
     */
    AlertDialog getRingDialog(Intent intent) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The cause is passed back in both buttons' events; the callback form of showDialog acts
        // only when it equals the ringing cause.
        final String ring_cause = intent.getStringExtra("com.lge.wman.dialog_cause");
        LayoutInflater layoutInflater = LayoutInflater.from(DialogActivity.this);
        final View view = layoutInflater.inflate(R.layout.fmw_checkbox_alertdialog, null);
        mDontShowAgain = (CheckBox) view.findViewById(R.id.fmw_dontshowagain);

        // The box starts checked, so pressing a button without touching it reports "checked".
        mDontShowAgain.setChecked(true);
        mDontShowAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });

        builder.setView(view);
        builder.setTitle(R.string.note_SHORT);
        // Takes no format argument, unlike the other dialogs' messages.
        builder.setMessage(getString(intent.getIntExtra("com.lge.wman.dialog_message", -1)));


        builder.setPositiveButton(R.string.ok_SHORT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The checkbox state becomes the string the ICallbackDialog receives on OK.
                String result = mDontShowAgain.isChecked() ? "checked" : "unchecked";
                EventBus.getDefault().post(new SelectRinging(ring_cause, result, "OK"));
                finish();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String result = mDontShowAgain.isChecked() ? "checked" : "unchecked";
                EventBus.getDefault().post(new SelectRinging(ring_cause, result, "Cancel"));
                finish();
            }
        });

        return builder.create();
    }


    /**
     * Posted by the OK buttons of the OK and OK/Exit dialogs; the two-button subscriber
     * unregisters on it.
     */
    public static class SelectOk {
        public final String cause;

        public SelectOk(String cause) {
            this.cause = cause;
        }
    }

    /**
     * Posted by the Yes button of the yes/no dialog.
     */
    public static class SelectYes {
        public final String cause;

        public SelectYes(String cause) {
            this.cause = cause;
        }
    }

    /**
     * Posted by the No button of the yes/no dialog.
     */
    public static class SelectNo {
        public final String cause;

        public SelectNo(String cause) {
            this.cause = cause;
        }
    }

    /**
     * Posted by the Exit button of the OK/Exit dialog.
     */
    public static class SelectExit {
        public final String cause;

        public SelectExit(String cause) {
            this.cause = cause;
        }
    }

    /**
     * Posted by the first button of the two-button dialog; the showDialog subscriber acts on its
     * cause.
     */
    public static class SelectFirst {
        public final String cause;

        public SelectFirst(String cause) {
            this.cause = cause;
        }
    }

    /**
     * Posted by the second button of the two-button dialog, and also by back when that dialog is
     * cancelable.
     */
    public static class SelectSecond {
        public final String cause;

        public SelectSecond(String cause) {
            this.cause = cause;
        }
    }

    /**
     * Posted by both buttons of the ringing dialog; result is "checked" or "unchecked".
     */
    public static class SelectRinging {
        public final String cause;
        public final String result;
        public final String button_type; // OK or Cancel

        public SelectRinging(String cause, String result, String button_type) {
            this.cause = cause;
            this.result = result;
            this.button_type = button_type;
        }
    }

}
