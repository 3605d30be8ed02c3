package com.lge.cloudhub.http.client.header;

/**
 * Request methods; the name is the one sent on the request line.
 */
public enum HTTPMethod {
	GET,
	POST,
	HEAD,
	PUT,
	TRACE,
	OPTIONS,
	DELETE;

	/**
	 * Only POST and PUT send a body.
	 */
	public boolean hasRequestBody() {
		return this == POST || this == PUT;
	}
}
