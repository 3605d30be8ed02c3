package com.lge.cloudhub.http.client.header;

/**
 * Status code of a reply. UNDEFINED (-1) stands for a reply whose status could not be read.
 */
public class HTTPStatus {
	public static final HTTPStatus UNDEFINED = new HTTPStatus(-1);

	private final int code;

	private HTTPStatus(int code) {
		this.code = code;
	}

	public static HTTPStatus valueOf(int code) {
		return (code < 0) ? UNDEFINED : new HTTPStatus(code);
	}

	public int getCode() {
		return code;
	}

	/**
	 * True for the 2xx codes.
	 */
	public boolean isSuccessful() {
		return code >= 200 && code < 300;
	}
}
