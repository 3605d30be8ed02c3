/*
 * Lists the copy states; each carries the text that broadcastStatus sends in its CopyServiceStatus
 * extra.
 */
package com.lge.copyevents;

public enum CopyServiceStatus {
	NOT_STARTED("NOT_STARTED"), IN_PROGRESS("IN_PROGRESS"), STOPPED("STOPPED"), DONE("DONE");

	private String text;

	private CopyServiceStatus(String text) {
		this.text = text;
	}

	String getText() {
		return text;
	}

}
