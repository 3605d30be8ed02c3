/*
 * Two constants for HTTP versions, with no fields or behavior.
 */
package com.lge.cloudhub.http.client.header;

public enum HTTPVersion {	
	V10,
	V11
}
