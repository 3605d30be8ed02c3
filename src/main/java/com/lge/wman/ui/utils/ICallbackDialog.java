/*
 * Receives the ringing dialog's checkbox result when the user presses OK.
 */
package com.lge.wman.ui.utils;

public interface ICallbackDialog {
    void onClickOk(String result);
}
