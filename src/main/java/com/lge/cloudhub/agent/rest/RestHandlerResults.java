/*
 * Integer result codes for the REST handler code. The 1xx group reports general outcomes such as
 * success, cancellation and bad arguments, and the 3xx group reports HTTP transport and response
 * failures.
 */
package com.lge.cloudhub.agent.rest;

public class RestHandlerResults
{
	public final static int REST_ERR_SUCCESS 					= 101;
	public final static int REST_ERR_FAILURE 					= 102;
	public final static int REST_ERR_CANCELLED 					= 103;
	public final static int REST_ERR_INVALID_API 				= 104;
	public final static int REST_ERR_INVALID_PARAMS				= 105;
	public final static int REST_ERR_MANDATORY_ARG_MISSING		= 106;
	
	
	/**
	 * Transport codes start at 301, so they stay distinct from the general codes 101 to 106 and a
	 * single int can carry either kind.
	 */
	public final static int REST_ERR_HTTP_TIMEOUT_CONNECTION	= 301;
	public final static int REST_ERR_HTTP_TIMEOUT_SOCKET		= 302;
	public final static int REST_ERR_HTTP_CONNECTION_FAILURE	= 303;
	public final static int REST_ERR_HTTP_CONNECTION_CLOSED		= 304;
	public final static int REST_ERR_HTTP_NO_RESPONSE 			= 305;
	public final static int REST_ERR_HTTP_INVALID_PROTOCOL		= 306;
	public final static int REST_ERR_HTTP_UNKNOWN_FAILURE       = 307;
	public final static int REST_ERR_HTTP_CLIENT_ERROR			= 308;
	public final static int REST_ERR_HTTP_SERVER_ERROR 			= 309;
	public final static int REST_ERR_HTTP_REPONSE_ERROR			= 310;	
}
