/*
 * Holds one booking's eight text fields exactly as the constructor received them, encrypted, and
 * turns them into plain text in place when decrypte is given a CGVAES built from the matching key.
 * The getters return whatever the fields hold at that moment, cipher text before decrypte and
 * plain text after.
 */
package com.braroza.movieapp.domain;

import com.braroza.movieapp.util.CGVAES;
import com.braroza.movieapp.util.Decryption;

import java.io.Serializable;

/**
 * A booking that the movie app reports, its fields encrypted until decrypte is called.
 */
public class TicketInfo implements Decryption, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each field holds Base64 cipher text until decrypte runs and plain text afterwards; null
	 * stays null, as CGVAES.decrypt returns null for null.
	 */
	private String bookingNo;
	private String custBookingNo;
	private String movieName;
	private String theaterName;
	private String screenName;
	private String playDate;
	private String playTime;
	private String seatInfo;

	/**
	 * Stores the values as given; nothing is decrypted here.
	 */
	public TicketInfo(String bookingNo, String custBookingNo, String movieName, String theaterName, String screenName,
			String playDate, String playTime, String seatInfo) {
		this.bookingNo = bookingNo;
		this.custBookingNo = custBookingNo;
		this.movieName = movieName;
		this.theaterName = theaterName;
		this.screenName = screenName;
		this.playDate = playDate;
		this.playTime = playTime;
		this.seatInfo = seatInfo;
	}

	public String getBookingNo() {
		return bookingNo;
	}

	public String getCustBookingNo() {
		return custBookingNo;
	}

	public String getMovieName() {
		return movieName;
	}

	public String getTheaterName() {
		return theaterName;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getPlayDate() {
		return playDate;
	}

	public String getPlayTime() {
		return playTime;
	}

	public String getSeatInfo() {
		return seatInfo;
	}

	/**
	 * Overwrites each field with its decryption, so it must run once: a second call would try to
	 * decrypt plain text. A field that is not valid cipher text for the key makes CGVAES throw
	 * IllegalArgumentException, and the fields before it have by then already been replaced.
	 */
	@Override
	public void decrypte(CGVAES aes) {
		bookingNo = aes.decrypt(bookingNo);
		custBookingNo = aes.decrypt(custBookingNo);
		movieName = aes.decrypt(movieName);
		theaterName = aes.decrypt(theaterName);
		screenName = aes.decrypt(screenName);
		playDate = aes.decrypt(playDate);
		playTime = aes.decrypt(playTime);
		seatInfo = aes.decrypt(seatInfo);
	}
}
