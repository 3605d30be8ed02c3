/*
 * Exposes each utility singleton as an interface constant, so callers write Utils.COMMON,
 * Utils.IMAGE, Utils.DIALOG or Utils.PREFERENCE.
 */
package com.lge.wmanClients.notification.utils;

public interface Utils {
    CommonUtils COMMON = CommonUtils.getInstance();
    ImageUtils IMAGE = ImageUtils.getInstance();
    DialogUtils DIALOG = DialogUtils.getInstance();
    PreferenceUtils PREFERENCE = PreferenceUtils.getInstance();
}
