/*
 * Holds the user's id, ipin and app version, filled through the setters with encrypted text and
 * turned into plain text in place by decrypte with a CGVAES for the matching key.
 */
package com.braroza.movieapp.domain;

import com.braroza.movieapp.util.CGVAES;
import com.braroza.movieapp.util.Decryption;

import java.io.Serializable;

/**
 * The movie app's signed-in user, its fields encrypted until decrypte is called.
 */
public class UserInfo implements Decryption, Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String userIpin;
	private String userAppVersion;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserIpin() {
		return userIpin;
	}

	public void setUserIpin(String userIpin) {
		this.userIpin = userIpin;
	}

	public String getUserAppVersion() {
		return userAppVersion;
	}

	public void setUserAppVersion(String userAppVersion) {
		this.userAppVersion = userAppVersion;
	}

	/**
	 * Replaces each field with its decryption, so it must run once; null fields stay null, and a
	 * field that does not decrypt under the key throws IllegalArgumentException after the earlier
	 * fields were replaced.
	 */
	@Override
	public void decrypte(CGVAES aes) {
		userId = aes.decrypt(userId);
		userIpin = aes.decrypt(userIpin);
		userAppVersion = aes.decrypt(userAppVersion);
	}
}
