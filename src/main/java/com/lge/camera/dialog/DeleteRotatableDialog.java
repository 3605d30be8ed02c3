/*
 * Confirmation dialog for deleting a photo, with yes/no buttons that report the choice to the host
 * through mGet and then close. It inflates the shared rotate_dialog layout, fills in the title,
 * message and button labels, and hands the view to RotateDialog.create.
 */
package com.lge.camera.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.app.remoteshutter.R;
import com.lge.camera.util.CamLog;

public class DeleteRotatableDialog extends RotateDialog {
    public DeleteRotatableDialog(CamDialogInterface function) {
        super(function);
    }

    /**
     * The view is registered with setView before super.create. The click listeners are attached
     * afterwards to the same button instances found in the inflated view.
     */
    public void create() {
        View v = this.mGet.inflateView(R.layout.rotate_dialog);
        setView(v, false, false);
        TextView title = (TextView) v.findViewById(R.id.title_text);
        TextView message = (TextView) v.findViewById(16908308);
        Button ok = (Button) v.findViewById(R.id.ok_button);
        Button cancel = (Button) v.findViewById(R.id.cancel_button);
        title.setText(R.string.dlg_title_delete);
        message.setText(R.string.sp_photo_will_be_deleted_NORMAL);
        ok.setText(R.string.yes);
        cancel.setText(R.string.no);
        super.create(v, true, false);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CamLog.d("CameraApp", "ok button click....");
                DeleteRotatableDialog.this.mGet.doOkClickInDeleteConfirmDialog();
                DeleteRotatableDialog.this.onDismiss(true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CamLog.d("CameraApp", "cancel button click....");
                DeleteRotatableDialog.this.mGet.doCancelClickInDeleteConfirmDialog();
                DeleteRotatableDialog.this.onDismiss(false);
            }
        });
    }

    /**
     * Treats a touch on the cover behind the dialog as a cancel: the host is told first, then the
     * dialog closes.
     */
    protected void doBackCoverTouch() {
        this.mGet.doCancelClickInDeleteConfirmDialog();
        onDismiss();
    }

    public void onDismiss() {
        super.onDismiss();
        this.mGet.doCancelClickInDeleteConfirmDialog();
        CamLog.d("CameraApp", "onDismiss");
    }

    public void onDismiss(boolean ok) {
        onDismiss();
    }
}
