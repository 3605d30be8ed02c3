/*
 * Shows a top-left toast for a set number of seconds and stacks its text: a show while it is still
 * up appends a new line instead of replacing the text.
 */
package com.lge.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastEx {

	//private data
	private Toast toast = null;
	private int durationSeconds = 0;
	private boolean showing = false;
	private String lastText = "";

	//constructor
	@SuppressLint("ShowToast")
	public ToastEx(Context context, int durationSeconds) {

		toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.START | Gravity.TOP, 0, 0);

		this.durationSeconds = (durationSeconds <= 0 ? 1 : durationSeconds);
		this.showing = false;

	}

	//show method
	@SuppressWarnings("deprecation")
	public void show(String format, Object ... args) {

		String text = (showing ? lastText + "\n" : "");

		lastText = text + StringUtil.format(format, args);
		toast.setText(lastText);

		if (showing == false) {

			// Re-showing the toast on each one-second tick keeps it up past its own short length;
			// e.g. 3 seconds gives a 3000 ms timer, and onFinish hides it so the next show starts
			// fresh text.
			new CountDownTimer(durationSeconds * 1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {

					showing = true;

					toast.show();

				}

				@Override
				public void onFinish() {

					showing = false;

					toast.cancel();
				}

			}.start();

		}

		showing = true;

		toast.show();

	}

}
