/*
 * Shows a terms popup with a do-not-show-again checkbox. OK optionally stores the opt-out in
 * shared preferences and then asks the host to show dialog 3, while Cancel only closes. It uses
 * the shared rotate_dialog layout with both buttons.
 */
package com.lge.camera.dialog;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.app.remoteshutter.R;
import com.lge.camera.util.CamLog;

public class EulaPopupRotatableDialog extends RotateDialog {
    public EulaPopupRotatableDialog(CamDialogInterface function) {
        super(function);
    }

    public void create() {
        View v = this.mGet.inflateView(R.layout.rotate_dialog);
        setView(v, false, false);
        TextView title = (TextView) v.findViewById(R.id.title_text);
        TextView message = (TextView) v.findViewById(16908308);
        Button ok = (Button) v.findViewById(R.id.ok_button);
        Button cancel = (Button) v.findViewById(R.id.cancel_button);
        title.setText(R.string.sp_eula_popup_dialog_title_NORMAL);
        message.setText(R.string.sp_eula_popup_dialog_msg_NORMAL);
        ok.setText(R.string.sp_ok_NORMAL);
        cancel.setText(R.string.cancel);
        // Adds the checkbox to the layout. Its state is read back through the inherited
        // mDoNotShowAgain field when OK is pressed.
        setCheckBox(v, true);
        super.create(v);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CamLog.d("CameraApp", "ok button click....");
                // The preference is written only when the box was ticked. apply writes to disk
                // asynchronously, but the in-memory value is updated at once.
                if (EulaPopupRotatableDialog.this.mDoNotShowAgain) {
                    SharedPreferences pref = EulaPopupRotatableDialog.this.mGet.getActivity().getSharedPreferences("EULA_POPUP", 0);
                    SharedPreferences.Editor ed = pref.edit();
                    ed.putBoolean("EULA_DO_NOT_SHOW", true);
                    ed.apply();
                }
                EulaPopupRotatableDialog.this.onDismiss();
                // Id 3 is the id DialogManager's onCreateRotateableDialog maps to
                // GeoTagRotatableDialog. This dialog is dismissed before that request is made.
                EulaPopupRotatableDialog.this.mGet.showDialog(3);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CamLog.d("CameraApp", "cancel button click....");
                EulaPopupRotatableDialog.this.onDismiss();
            }
        });
    }
}
