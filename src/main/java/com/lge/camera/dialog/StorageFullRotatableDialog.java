package com.lge.camera.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.app.remoteshutter.R;

/**
 * Tells that a picture cannot be saved, with the message that fits the storage state.
 */
public class StorageFullRotatableDialog extends RotateDialog {
    private final int mMessageId;

    public StorageFullRotatableDialog(CamDialogInterface function, int messageId) {
        super(function);
        mMessageId = messageId;
    }

    public void create() {
        View v = this.mGet.inflateView(R.layout.rotate_dialog);
        setView(v, true, false);
        ((TextView) v.findViewById(android.R.id.text1)).setText(mMessageId);
        Button ok = (Button) v.findViewById(R.id.ok_button);
        ok.setText(R.string.sp_ok_NORMAL);
        setOneButtonLayout(v, true);
        super.create(v, true, false);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StorageFullRotatableDialog.this.onDismiss();
            }
        });
    }

    protected void doBackCoverTouch() {
        onDismiss();
    }
}
