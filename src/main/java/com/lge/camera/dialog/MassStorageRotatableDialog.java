/*
 * Single-button notice about a connected mass-storage state. Any dismissal, including the OK
 * button, finishes the host activity.
 */
package com.lge.camera.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.app.remoteshutter.R;
import com.lge.camera.util.CamLog;

public class MassStorageRotatableDialog extends RotateDialog {
    public MassStorageRotatableDialog(CamDialogInterface function) {
        super(function);
    }

    public void create() {
        View v = this.mGet.inflateView(R.layout.rotate_dialog);
        // If inflation returns null, the dialog is left uncreated and no listener is set.
        if (v != null) {
            setView(v, false, false);
            TextView title = (TextView) v.findViewById(R.id.title_text);
            TextView message = (TextView) v.findViewById(16908308);
            Button ok = (Button) v.findViewById(R.id.ok_button);
            title.setText(R.string.sp_connected_mass_storage_NORMAL);
            message.setText(R.string.sp_not_available_connected_mass_storage_NORMAL);
            ok.setText(R.string.sp_ok_NORMAL);
            // Switches the shared two-button layout to one button, so no cancel button is looked
            // up.
            setOneButtonLayout(v, true);
            super.create(v);
            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CamLog.d("CameraApp", "ok button click....");
                    MassStorageRotatableDialog.this.mGet.getActivity().finish();
                    MassStorageRotatableDialog.this.onDismiss();
                }
            });
        }
    }

    /**
     * Extends the base dismissal to also finish the activity, so closing this dialog by any path
     * ends the screen.
     */
    public void onDismiss() {
        super.onDismiss();
        this.mGet.getActivity().finish();
    }
}
