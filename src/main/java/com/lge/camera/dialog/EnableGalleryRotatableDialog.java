package com.lge.camera.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.app.remoteshutter.R;
import com.lge.camera.util.CamLog;

/**
 * Shown when no gallery can open a picture: it offers the application settings, where a
 * disabled gallery is turned back on.
 */
public class EnableGalleryRotatableDialog extends RotateDialog {
    public EnableGalleryRotatableDialog(CamDialogInterface function) {
        super(function);
    }

    public void create() {
        View v = this.mGet.inflateView(R.layout.rotate_dialog);
        setView(v, true, false);
        ((TextView) v.findViewById(android.R.id.text1)).setText(R.string.sp_enable_gallery_NORMAL);
        Button ok = (Button) v.findViewById(R.id.ok_button);
        Button cancel = (Button) v.findViewById(R.id.cancel_button);
        ok.setText(R.string.settings);
        cancel.setText(R.string.cancel);
        super.create(v, true, false);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    EnableGalleryRotatableDialog.this.mGet.getActivity().startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    CamLog.e("CameraApp", "no application settings", e);
                }
                EnableGalleryRotatableDialog.this.onDismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EnableGalleryRotatableDialog.this.onDismiss();
            }
        });
    }

    protected void doBackCoverTouch() {
        onDismiss();
    }
}
