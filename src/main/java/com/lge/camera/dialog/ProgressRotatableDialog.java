/*
 * Button-less dialog showing one message from a string resource. DialogManager uses it for ids 4
 * and 6 and keeps the back key from closing it.
 */
package com.lge.camera.dialog;

import android.view.View;
import android.widget.TextView;

import com.lge.app.remoteshutter.R;

public class ProgressRotatableDialog extends RotateDialog {
    public ProgressRotatableDialog(CamDialogInterface function) {
        super(function);
    }

    /**
     * rId must be a string resource id. It is set on message_text before the view is passed to the
     * base create.
     */
    public void create(int rId) {
        View v = this.mGet.inflateView(R.layout.progress_rotate_dialog);
        ((TextView) v.findViewById(R.id.message_text)).setText(rId);
        super.create(v, false, true);
    }

    public void onDismiss() {
        super.onDismiss();
    }
}
