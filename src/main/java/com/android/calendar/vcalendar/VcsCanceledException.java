package com.android.calendar.vcalendar;

/**
 * Thrown by VcsFileBuilder when the thread that builds the file is interrupted.
 */
public class VcsCanceledException extends Exception {

	public VcsCanceledException(String message) {
		super(message);
	}
}
