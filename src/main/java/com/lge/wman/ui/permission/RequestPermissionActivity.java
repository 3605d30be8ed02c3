/*
 * Keeps the user on an explanation screen until every permission in the app's core list is
 * granted, then finishes with RESULT_OK for the caller. The core list is chosen once in onCreate
 * and shared by onResume, the button listener and the permission-result callback. On each resume,
 * stored "denied, don't ask again" marks are cleared for permissions the user has since granted in
 * Settings. The screen then either finishes or redraws itself. The button either asks the system
 * for the missing permissions or, when any permission is marked permanently denied, opens the
 * app's details page in Settings, and returning from there runs onResume again.
 */
package com.lge.wman.ui.permission;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.p2p.RuntimePermissionUtil;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Utils;
import com.lge.wman.main.R;

import java.util.ArrayList;
import java.util.Set;

public class RequestPermissionActivity extends Activity {

    /**
     * Taken from the launching intent, and only its nullness is used: when it is null, the
     * activity does not finish itself even after every permission is granted.
     */
    private Intent mPreviousIntent;
    /**
     * Chosen once by getCorePermissions and used by every grant check in this class.
     */
    private String[] mCorePermissions;

    private TextView mPermissionInfoText01;
    private TextView mPermissionInfoText02;
    private LinearLayout mNextBtn;
    private TextView mNextBtnText;

    /**
     * The system's permission dialog cannot reappear for a permission the user denied permanently,
     * so that case sends the user to Settings, and onResume checks again when they come back.
     */
    private View.OnClickListener mNextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int denyFixedSize = Properties.getUserDenyFixedPermissionSize(
                    RequestPermissionActivity.this, mCorePermissions
            );
            // Example: with one core permission marked permanently denied, denyFixedSize is 1 and
            // Settings opens, even if other permissions could still be requested directly.
            if (denyFixedSize > 0) {
                /* if user deny permissions fixed, we show the app details settings */
                Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                startActivity(intent);
            } else {
                // Only permissions that still need asking are requested, so an empty result sends
                // no request; request code 0 is the code onRequestPermissionsResult accepts.
                String[] permissions = RuntimePermissionUtil.filterOutRequestPermissions(
                        RequestPermissionActivity.this, mCorePermissions
                );
                if (permissions.length > 0) {
                    requestPermissions(permissions, 0);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // set custom actionbar layout
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.app_title_custom_layout, null),
                    new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.START | Gravity.CENTER_VERTICAL));
            actionBar.show();
        }

        // permissions required by this app
        mCorePermissions = getCorePermissions(getApplicationContext());

        // Precondition: the launching intent carries extras; the "previous_activity_intent" entry
        // itself may be absent.
        mPreviousIntent = (Intent)getIntent().getExtras().get("previous_activity_intent");

        setContentView(R.layout.need_runtime_permission_layout);

        mPermissionInfoText01 = (TextView) findViewById(R.id.permission_info_text_01);
        mPermissionInfoText02 = (TextView) findViewById(R.id.permission_info_text_02);
        mNextBtn = (LinearLayout) findViewById(R.id.permisssion_btn);
        mNextBtn.setOnClickListener(mNextOnClickListener);
        mNextBtnText = (TextView) findViewById(R.id.permisssion_btn_text);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // This count bounds the reset loop below and is taken again after the loop, because the
        // loop can clear marks.
        int denyFixedSize = Properties.getUserDenyFixedPermissionSize(this, mCorePermissions);

        // if statement for changing permissions in Settings case
        ArrayList<String> denyFixedPermission = Properties.getUserDenyFixedPermissions(this, mCorePermissions);
        if (denyFixedSize > 0) {
            // Example: camera and contacts are marked, and the user enabled camera in Settings;
            // the camera mark is cleared, and the recount gives 1.
            for (int i = 0; i < denyFixedSize; i++) {
                if (checkSelfPermission(denyFixedPermission.get(i)) == PackageManager.PERMISSION_GRANTED) {
                    Properties.resetUserDenyFixedPermission(this, denyFixedPermission.get(i));
                }
            }
        }
        denyFixedSize = Properties.getUserDenyFixedPermissionSize(this, mCorePermissions);

        // A full grant ends the screen; otherwise the text depends on whether any permanent denial
        // remains.
        if (RuntimePermissionUtil.hasAllSelfPermissions(this, mCorePermissions))  {
            if (null != mPreviousIntent) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else {
            setupView(denyFixedSize);
        }
    }

    /**
     * Selected by Utils.IsWatchManager, and the same list is used for the whole life of the
     * activity.
     */
    private String[] getCorePermissions(Context context) {
        return Utils.IsWatchManager(context)
                ? RuntimePermissionUtil.WMAN_PERMISSIONS_LIST
                : RuntimePermissionUtil.QPAIR_PERMISSIONS_LIST;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            // If the request is refused but no permission is marked permanently denied, the view
            // stays as it is, so the user can press the button and be asked again.
            if (RuntimePermissionUtil.verifyRequestGranted(grantResults)) {
                if (null != mPreviousIntent) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            } else {
                if (RuntimePermissionUtil.hasUserFixedDeny(this, mCorePermissions)) {
                    setupView(Properties.getUserDenyFixedPermissionSize(this, mCorePermissions));
                }
            }
        }
    }

    /**
     * A denySize of 0 shows the first-run text and "allow" button; any other value shows the
     * denied groups and the Settings button.
     */
    private void setupView(int denySize) {
        // The app's label resource supplies the name inserted into every message below.
        String appName = getString(getApplicationContext().getApplicationInfo().labelRes);

        if (denySize == 0) {
            // case for initial case
            mPermissionInfoText01.setText(String.format(getString(R.string.runtime_permissions_info_text_allow), appName));
            mPermissionInfoText02.setVisibility(View.GONE);
            mNextBtnText.setText(R.string.runtime_permissions_next_button_allow);
        } else {
            // case for when user deny permissions fixed
            StringBuilder textDeniedPermisssions = new StringBuilder();

            // Each permission group still not granted becomes one "- label" line. Two groups give
            // two lines, which go in as the first format argument, with the app name as the
            // second.
            Set<String> denyPermGroups = RuntimePermissionUtil.getNoGrantedPermissionGroups(this, mCorePermissions);
            for (String denyPermissionLabel : denyPermGroups) {
                textDeniedPermisssions.append("- " + denyPermissionLabel + "\n");
            }

            mPermissionInfoText01.setText(String.format(getString(R.string.runtime_permissions_info_text_settings_01), textDeniedPermisssions.toString(), appName));
            mPermissionInfoText02.setText(String.format(getString(R.string.runtime_permissions_info_text_settings_02), appName));
            mPermissionInfoText02.setVisibility(View.VISIBLE);
            mNextBtnText.setText(R.string.runtime_permissions_next_button_settings);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Tells the caller the permissions were not obtained.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
