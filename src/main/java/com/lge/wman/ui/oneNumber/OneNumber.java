/*
 * Checks whether the current network operator matches a target name and whether a given package is
 * installed at or above a minimum version code. It also wires a button that either opens that
 * package through a view URI or shows a dialog asking the user to update or download it. Each
 * version check queries the PackageManager again, and -1 marks the package as absent.
 */
package com.lge.wman.ui.oneNumber;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import com.lge.p2p.utils.Logging;
import com.lge.wman.main.R;
import com.lge.wman.ui.utils.DialogActivity;

import de.greenrobot.event.EventBus;

public class OneNumber {
  public static final String ONE_NUMBER_PACKAGE_NAME = "lgt.call";
  private static final String ONE_NUMBER_INTENT = "callhelper://lgtcall?cmd=onenumberjoin";
  private static final String ONE_NUMBER_TARGET_OPERATOR = "LG U+";
  /**
   * A missing package yields -1, so the minimum-version check is also false when the package is
   * absent.
   */
  private static final int ONE_NUMBER_MIN_VERSION_CODE = 42400;

  private Context mContext = null;

  public OneNumber(Context context) {
    mContext = context;
  }

  public void setOnClickListener(Button button) {
    button.setOnClickListener(mOneNumberBtnClickListener);
  }

  private String getTargetOperator() {
    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    String carrierName = tm.getNetworkOperatorName();
    Logging.d("operator= " + carrierName);
    return carrierName;
  }

  public boolean isOneNumberTarget() {
    // Compared case-insensitively against the operator name reported by TelephonyManager.
    return getTargetOperator().equalsIgnoreCase(ONE_NUMBER_TARGET_OPERATOR);
  }

  private int getOneNumberVersion() {
    PackageManager pm = mContext.getPackageManager();
    PackageInfo oneNumberInfo;
    try {
      oneNumberInfo = pm.getPackageInfo(ONE_NUMBER_PACKAGE_NAME, PackageManager.GET_META_DATA);
      Logging.d(ONE_NUMBER_PACKAGE_NAME + " is installed");
      Logging.d("versionCode=" + oneNumberInfo.versionCode);
      Logging.d("versionName=" + oneNumberInfo.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      Logging.d(ONE_NUMBER_PACKAGE_NAME + " is NOT installed");
      // isOneNumberInstalled relies on this -1 to mean not installed.
      return -1;
    }
    return oneNumberInfo.versionCode;
  }

  public boolean isOneNumberInstalled() {
    return getOneNumberVersion() != -1;
  }

  public boolean isOneNumberVersionAvailable() {
    return getOneNumberVersion() >= ONE_NUMBER_MIN_VERSION_CODE;
  }

  private final View.OnClickListener mOneNumberBtnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int message;

      // Installed with a new enough version launches the view intent and returns. An old version
      // selects the update message and a missing package the download message, both shown in the
      // same dialog.
      if (isOneNumberInstalled()) {
        if (isOneNumberVersionAvailable()) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(ONE_NUMBER_INTENT));
          mContext.startActivity(intent);
          return;
        } else {
          message = R.string.one_number_settings_popup_update;
        }
      } else {
        message = R.string.one_number_settings_popup_download;
      }
      DialogActivity.showDialog(EventBus.getDefault(), mContext, mContext.getString(R.string.note_SHORT), message, -1, "dialog_cause_move_one_number_store", R.string.ok_SHORT, R.string.no_SHORT, 3);
    }
  };
  
  public void askOneNumberServiceAvailable() {
    Intent intent = new Intent("com.lge.wman.CHECK_ONENUMBER_SERVICE");
    // Only sends the broadcast; nothing here waits for a reply.
    mContext.sendBroadcast(intent);
  }

}
