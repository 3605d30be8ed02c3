package com.lge.cloudhub.http.client.header;

/**
 * Request methods; toString() gives the name sent on the request line.
 */
public enum HTTPMethod {
	GET,
	POST,
	HEAD,
	PUT,
	TRACE,
	OPTIONS,
	DELETE;

	@Override
	public String toString() {
		return name();
	}

	/**
	 * Only POST and PUT send a body.
	 */
	public boolean hasRequestBody() {
		return this == POST || this == PUT;
	}
}
