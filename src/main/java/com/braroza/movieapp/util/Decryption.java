/*
 * Lets Authorization decrypt any payload type with a shared CGVAES.
 */
package com.braroza.movieapp.util;

public interface Decryption {

	public void decrypte(CGVAES aes);

}
