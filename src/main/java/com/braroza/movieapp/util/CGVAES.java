package com.braroza.movieapp.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC with PKCS5 padding under the movie app's auth key (its first 16 bytes, which are
 * also the IV); the movie app's fields travel as Base64 of the cipher text.
 */
public class CGVAES {

	private final byte[] key;

	public CGVAES(String authKey) {
		key = Arrays.copyOf(authKey.getBytes(StandardCharsets.UTF_8), 16);
	}

	public String encrypt(String text) {
		return text == null ? null : Base64.encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public String decrypt(String text) {
		return text == null ? null : new String(run(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}

	private byte[] run(int mode, byte[] input) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
			return cipher.doFinal(input);
		}
		catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("not the movie app's data for this key", e);
		}
	}
}
