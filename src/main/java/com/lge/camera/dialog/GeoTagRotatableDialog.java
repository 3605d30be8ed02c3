/*
 * Asks the user about location tagging with Settings and Cancel buttons. Settings only closes the
 * dialog. Cancel records a value through SharedPreferenceUtil and turns the key_tag_location
 * setting off before closing.
 */
package com.lge.camera.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.app.remoteshutter.R;
import com.lge.camera.util.CamLog;
import com.lge.camera.util.SharedPreferenceUtil;

public class GeoTagRotatableDialog extends RotateDialog {
    public GeoTagRotatableDialog(CamDialogInterface function) {
        super(function);
    }

    public void create() {
        View v = this.mGet.inflateView(R.layout.rotate_dialog);
        setView(v, false, false);
        TextView title = (TextView) v.findViewById(R.id.title_text);
        TextView message = (TextView) v.findViewById(16908308);
        Button ok = (Button) v.findViewById(R.id.ok_button);
        Button cancel = (Button) v.findViewById(R.id.cancel_button);
        title.setText(R.string.sp_gps_settings_title_NORMAL);
        message.setText(R.string.sp_gps_setting_msg_NORMAL);
        ok.setText(R.string.settings);
        cancel.setText(R.string.cancel);
        super.create(v, false, false);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CamLog.d("CameraApp", "ok button click....");
                GeoTagRotatableDialog.this.onDismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CamLog.d("CameraApp", "cancel button click....");
                // Stores 1 as the initial tag-location value, then sets key_tag_location to off
                // with the save flag true. Both happen before the dialog closes.
                SharedPreferenceUtil.saveInitialTagLocation(GeoTagRotatableDialog.this.mGet.getAppContext(), 1);
                GeoTagRotatableDialog.this.mGet.setSetting("key_tag_location", "off", true);
                GeoTagRotatableDialog.this.onDismiss();
            }
        });
    }
}
