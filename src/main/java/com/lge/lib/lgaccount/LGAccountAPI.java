/*
 * Wraps a REST handler, configured from an XML asset, and an OAuth 1.0 helper to run the server's
 * three-legged token flow and a few signed resource calls, turning each response into a result
 * object. The usual order is to construct, then call initialize (or setConsumerKey plus the host
 * setters), then requestToken, then accessToken with a verifier, and after that getProfile,
 * getServices, getEmpSession or revokeToken. The OAuth helper is shared state between calls:
 * requestToken clears it and stores the temporary token pair, accessToken replaces that pair with
 * the access pair, and every later signature uses whatever pair it holds. Each call reads a status
 * field where 1 means success; any other status copies the error fields through getError.
 */
package com.lge.lib.lgaccount;

import android.content.Context;

import com.lge.cloudhub.agent.rest.ClassValue;
import com.lge.cloudhub.agent.rest.RestException;
import com.lge.cloudhub.agent.rest.RestHandler;
import com.lge.cloudhub.oauth.OAuthHelper;
import com.lge.cloudhub.oauth.OAuthHelper.OAuthSignatureParams;
import com.lge.cloudhub.oauth.TimeStampHelper;
import com.lge.lib.lgaccount.LGAccountResult.AccessToken;
import com.lge.lib.lgaccount.LGAccountResult.Datetime;
import com.lge.lib.lgaccount.LGAccountResult.EmpSession;
import com.lge.lib.lgaccount.LGAccountResult.IResult;
import com.lge.lib.lgaccount.LGAccountResult.Profile;
import com.lge.lib.lgaccount.LGAccountResult.Profile.SubID;
import com.lge.lib.lgaccount.LGAccountResult.RequestToken;
import com.lge.lib.lgaccount.LGAccountResult.RevokeToken;
import com.lge.lib.lgaccount.LGAccountResult.Service;
import com.lge.lib.lgaccount.LGAccountResult.Services;
import com.lge.lib.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class LGAccountAPI {

	public static final int ACCESS_POINT_OP = 0;
	public static final int ACCESS_POINT_QA = 1;
	public static final int ACCESS_POINT_ST = 2;

	/**
	 * Null until initialize or setConsumerKey runs, and every signing method plus setAccessToken
	 * and getAccessToken dereference it, so one of those two must come first. It also carries the
	 * token, secret and verifier from one call to the next.
	 */
	private OAuthHelper oauthHelper = null;
	private RestHandler restHandler = null;
	/**
	 * Cached host names. A null value makes getApiServer or getApiEndPoint fall back to the host
	 * URI the REST handler holds under the matching key.
	 */
	private String apiServer = null;
	private String apiEndPoint = null;
	/**
	 * Sent only by revokeToken. It stays null until setAppKey receives a non-null value.
	 */
	private String appKey = null;
	/**
	 * Supplies the timestamp for every signature. Its domain is changed by setApiEndPoint and by a
	 * successful requestToken.
	 */
	private TimeStampHelper timeStampHelper = null;

	/**
	 * Keys under which the REST handler stores the two host URIs. The request-token signature is
	 * built against the server host; the other signatures use the end point host.
	 */
	private static final String RESTHANDLER_API_SERVER = "ApiServer";
	private static final String RESTHANDLER_API_END_POINT = "ApiEndPoint";
	/**
	 * Sent as oauth_callback and also passed into the request-token signature, so the value sent
	 * is the value that was signed.
	 */
	private static final String OAUTH_CALLBACK_URL = "callback://lgaccount_oauth_callback";


	/**
	 * Constructor
	 * @param context SDK Context
	 * @throws Exception Invalid XML
	 */
	public LGAccountAPI(Context context) throws Exception {
		restHandler = new RestHandler();
		// If parsing fails, the handler is dropped and the constructor throws, so no instance
		// exists without a loaded handler.
		boolean ret = restHandler.loadXml(context.getAssets().open("rest/lgaccount.xml"));
		if (!ret) {
			restHandler = null;
			throw new Exception("Invalid XML");
		}
		// Created with a fixed initial domain, which initialize or setApiEndPoint later replaces
		// with the configured host.
		timeStampHelper = new TimeStampHelper("https://emp-oauth.example");
	}

	public void initialize(String consumerKey, String consumerKeySecret, String apiEntryPoint) throws Exception {
		Logger.D("Initialize with consumerKey");
		oauthHelper = new OAuthHelper(consumerKey, consumerKeySecret);
		// Both host keys receive the same entry point here. setApiEndPoint can later move only the
		// end point host.
		setApiServer(apiEntryPoint);
		setApiEndPoint(apiEntryPoint);
	}

	/**
	 * SDK destructor
	 */
	public void terminate() {
		Logger.D("Terminate called");
		// Clearing the cached hosts makes the getters fall back to the REST handler's stored host
		// URIs on their next use. The OAuth helper, its token and the app key are left as they
		// are.
		if (apiEndPoint != null) {
			apiEndPoint = null;
		}
	 	if (apiServer != null) {
	 		apiServer = null;
	 	}
	 	restHandler.clearAll();
	}

	/**
	 * cancel current transaction
	 */
	public void cancel() {
		Logger.D("cancel");
		// Makes the same clearAll call that terminate ends with, but leaves the cached hosts and
		// the OAuth state unchanged.
		restHandler.clearAll();
	}

	/**
	 * Internal helper method to parse errors
	 * 
	 * @param result
	 * @param referenceCv
	 * @return
	 */
	private IResult getError(IResult result, ClassValue referenceCv) {
		// Fills the passed result in place and returns the same object, which is why callers cast
		// it back to their own type. If either argument is null it returns null instead.
		if ((result != null) && (referenceCv != null )) {
			result.status = referenceCv.getIntegerValue("status");
			result.message = referenceCv.getStringValue("message");
			result.messageDetailed = referenceCv.getStringValue("message_detailed");
			result.lgcErrorCode = referenceCv.getStringValue("lgc_error_code");
			result.lgOAuthErrorCode = referenceCv.getStringValue("lgoauth_error_code");

			// error_messages holds a list of name/value pairs under message, and each pair becomes
			// a map entry. A duplicate name keeps the last value: pairs email→"a" then email→"b"
			// leave email→"b".
			ClassValue _referenceCv =  (ClassValue)referenceCv.getFieldValue("error_messages");
			if (_referenceCv != null) {
				// Prepare the map for error names and messages
				result.errorMessages = new HashMap<String, String>();

				@SuppressWarnings("unchecked")
				ArrayList<ClassValue> errorMessagesCv = (ArrayList<ClassValue>)_referenceCv.getFieldValue("message");
				for (ClassValue messageCv: errorMessagesCv) {
					String name = messageCv.getStringValue("name");
					String value = messageCv.getStringValue("value");
					result.errorMessages.put(name, value);
				}
			}
			result.debug();
		} else {
			result = null;
		}
		return result;
	}

    /**
     * API to retrieve static OAuth callback URL
     * @return OAuth Callback URL used internally by SDK
     */
    public static String getOauthCallbackUrl() {
    	return OAUTH_CALLBACK_URL;
    }

	/**
	 * API to set OAuth token and token secret
	 * 
	 * @param token OAuth token
	 * @param secret OAuth Token Secret
	 */
	public void setAccessToken(String token, String secret) {
		Logger.D("setAccessToken");
		// Lets a stored token pair be reused without running the requestToken and accessToken
		// exchange. The resource calls sign with whatever pair the helper holds.
		oauthHelper.setOAuthToken(token);
		oauthHelper.setOAuthTokenSecret(secret);
	}

	/**
	 * API to get access token from SDK
	 * @return Access Token
	 */
	public String getAccessToken() {
		Logger.D("getAccessToken");
		// Returns only the token, never its secret. The value is null until a token has been set.
		return ((oauthHelper.getOAuthToken() != null) ? oauthHelper.getOAuthToken() : null);
	}

	/**
	 * API to set API Endpoint
	 * @param hostName Endpoint host name
	 */
	public void setApiEndPoint(String hostName) {
		// A null host is ignored, so the previous end point stays. Otherwise the cache, the REST
		// handler's end point entry and the timestamp helper's domain are all moved together.
		if (hostName != null) {
			apiEndPoint = hostName;
			restHandler.setApiHostURI(RESTHANDLER_API_END_POINT, hostName);
			timeStampHelper.setDomain(hostName);
		}
	}

	/**
	 * Get the current Endpoint
	 * 
	 * @return Endpoint host name
	 */
	private String getApiEndPoint() {
		// Fills the cache lazily from the REST handler, for example after terminate or when only
		// the XML defines the host. Later calls reuse the cached value.
		if (apiEndPoint == null) {
			apiEndPoint = restHandler.getApiHostURI(RESTHANDLER_API_END_POINT);
		}
		return apiEndPoint;
	}

	/**
	 * Sets the server name
	 * 
	 * @param hostName Server name
	 */
	private void setApiServer(String hostName) {
		Logger.D("hostName = " + hostName);
		if (hostName != null) {
			apiServer = hostName;
			restHandler.setApiHostURI(RESTHANDLER_API_SERVER, hostName);
		}
	}

	/**
	 * Get the current Server name
	 * 
	 * @return Server name
	 */
	private String getApiServer() {
		if (apiServer == null) {
			apiServer = restHandler.getApiHostURI(RESTHANDLER_API_SERVER);
		}
		return apiServer;
	}
	
	/**
	 * API to set Consumer Key
	 * @param consumerKey Consumer Key
	 * @param consumerSecret Consumer Key Secret
	 * @throws Exception Invalid ConsumerKey
	 */
	public void setConsumerKey(String consumerKey, String consumerSecret) throws Exception {
		if (consumerKey != null && consumerSecret != null) {
			// A new helper replaces the old one, so a token and secret set earlier are not carried
			// over; call setAccessToken again if they are still needed. If either argument is
			// null, nothing changes and the method throws.
			oauthHelper = new OAuthHelper(consumerKey, consumerSecret);
		} else {
			throw new Exception("Invalid ConsumerKey or ConsumerSecret");
		}
	}

	/**
	 * API to set App Key
	 * @param appKey APP key
	 */
	public void setAppKey(String appKey) {
		if (appKey != null) {
			// Stores a copy of the string. A null argument is ignored and the earlier key is kept.
			this.appKey = new String(appKey);
			Logger.D("AppKey set");
		}
	}

	/**
	 * Internal helper method for RequestToken API
	 * @param inParams [IN/OUT] parameter
	 */
	private void loadOAuthRequestTokenHeaderParams(HashMap<String,Object> inParams) {
		Logger.D("loadOAuthRequestTokenHeaderParams");
		// Token, secret and verifier are cleared so the new request-token signature is not built
		// from a previous session's pair.
		oauthHelper.setOAuthToken(null);
		oauthHelper.setOAuthTokenSecret(null);
		oauthHelper.setOAuthVerifier(null);
		oauthHelper.setOAuthVersion(OAuthHelper.Version.V1_0);
		HashMap<String, String> param = new HashMap<String, String>();
		// The signed parameters are a string copy of the entries present at this moment, with null
		// values skipped; for example, service_scope 0 becomes "0". Entries the caller adds
		// afterwards, such as Content-Type, stay out of the signature.
		for(String key : inParams.keySet()) {
			if(inParams.get(key) != null) {
				param.put(key, String.valueOf(inParams.get(key)));
			}
		}
		try {
			// The signature covers this exact URL, built from the server host, while the other
			// three signing helpers use the end point host.
			String request_url = "https://" + getApiServer() + "/oauth1/request_token";
			OAuthSignatureParams osp = oauthHelper.generateSignature(OAuthHelper.HttpMethod.POST
					, request_url
					, getOauthCallbackUrl()
					, param
					, timeStampHelper.getTimeStamp());
			// The values used for signing are copied into inParams so the REST handler sends them.
			// The signature method and version are written as fixed strings.
			inParams.put("oauth_callback", getOauthCallbackUrl());
			inParams.put("oauth_consumer_key", oauthHelper.getOAuthConsumer());
			inParams.put("oauth_nonce", osp.nonce);
			inParams.put("oauth_signature", osp.signature);
			inParams.put("oauth_signature_method", "HMAC-SHA1");
			inParams.put("oauth_timestamp", osp.timestamp);
			inParams.put("oauth_version", "1.0");
		} catch(Exception e) {
			Logger.E(e);
			// Any signing failure is rethrown unchecked, so the public caller stops before its
			// request is executed.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Internal helper method for AccessToken API
	 * @param inParams [IN/OUT] parameter
	 */
	private void loadOAuthAccessTokenHeaderParams(HashMap<String,Object> inParams) {
		Logger.V("loadOAuthAccessTokenHeaderParams");
		// The verifier passed to accessToken is stored in the helper and read back below as the
		// oauth_verifier that is sent. The helper still holds the request token from requestToken,
		// and this signature uses it.
		oauthHelper.setOAuthVerifier((String)inParams.get("oauth_verifier"));
		try {
			// Signed with no callback and no extra parameters, so only the OAuth fields enter the
			// signature.
			String request_url = "https://" + getApiEndPoint() + "/oauth1/access_token";
			OAuthSignatureParams osp = oauthHelper.generateSignature(OAuthHelper.HttpMethod.POST
					, request_url
					, null
					, null
					, timeStampHelper.getTimeStamp());
			inParams.put("oauth_consumer_key", oauthHelper.getOAuthConsumer());
			inParams.put("oauth_nonce", osp.nonce);
			inParams.put("oauth_signature", osp.signature);
			inParams.put("oauth_signature_method", "HMAC-SHA1");
			inParams.put("oauth_timestamp", osp.timestamp);
			inParams.put("oauth_token", oauthHelper.getOAuthToken());
			inParams.put("oauth_verifier", oauthHelper.getOAuthVerifier());
			inParams.put("oauth_version", "1.0");
		} catch(Exception e) {
			Logger.E(e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Internal helper method for Revoke Token API
	 * @param inParams [IN/OUT] parameter
	 */

	private void loadOAuthRevokeTokenHeaderParams(HashMap<String,Object> inParams) {
		Logger.D("loadOauthRevokeTokenHeaderParams");
		// Clears a verifier left over from accessToken so none is held in the helper while the
		// revoke request is signed.
		oauthHelper.setOAuthVerifier(null);
		try {
			String request_url = "https://" + getApiEndPoint() + "/oauth1/revoke_token";
			OAuthSignatureParams osp = oauthHelper.generateSignature(OAuthHelper.HttpMethod.POST
					, request_url
					, null
					, null
					, timeStampHelper.getTimeStamp());
			inParams.put("oauth_consumer_key", oauthHelper.getOAuthConsumer());
			inParams.put("oauth_nonce", osp.nonce);
			inParams.put("oauth_signature", osp.signature);
			inParams.put("oauth_signature_method", "HMAC-SHA1");
			inParams.put("oauth_timestamp", osp.timestamp);
			inParams.put("oauth_token", oauthHelper.getOAuthToken());
			inParams.put("oauth_version", "1.0");
		} catch(Exception e) {
			Logger.E(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Internal helper method for RequestResourceAPI
	 * @param inParams [IN/OUT] parameter
	 * @param apiURI API URI
	 * @param m HTTP method
	 */

	private void loadOAuthRequestResourceHeaderParams(HashMap<String,Object> inParams, String apiURI, OAuthHelper.HttpMethod m) {
		Logger.D("loadOAuthRequestResourceHeaderParams");
		// Unlike the access-token and revoke helpers, this one signs the caller's parameters, such
		// as service_id, so they must already be in inParams when it is called.
		HashMap<String, String> param = new HashMap<String, String>();
		for(String key : inParams.keySet()) {
			if(inParams.get(key) != null) {
				param.put(key, String.valueOf(inParams.get(key)));
			}
		}
		oauthHelper.setOAuthVersion(OAuthHelper.Version.V1_0);
		oauthHelper.setSignatureMethod(OAuthHelper.SignatureMethod.HMAC_SHA1);
		// Version, HMAC-SHA1 method and a null verifier are set again on every resource call,
		// whatever earlier calls left in the helper.
		oauthHelper.setOAuthVerifier(null);

		try {
			String request_url = "https://" + getApiEndPoint() + apiURI;
			OAuthSignatureParams osp = oauthHelper.generateSignature(m
					, request_url
					, null
					, param
					, timeStampHelper.getTimeStamp());
			inParams.put("oauth_consumer_key", oauthHelper.getOAuthConsumer());
			inParams.put("oauth_nonce", osp.nonce);
			inParams.put("oauth_signature", osp.signature);
			inParams.put("oauth_signature_method", "HMAC-SHA1");
			inParams.put("oauth_timestamp", osp.timestamp);
			inParams.put("oauth_token", oauthHelper.getOAuthToken());
			inParams.put("oauth_version", "1.0");
		} catch(Exception e) {
			Logger.E(e);
			throw new RuntimeException(e);
		}
	}
	
	/***********************************
	 *      REST API Executions          *
	 ***********************************/

    /**
	 * Request oAuth Token. This API should be called first to get URL.
	 * 
     * @param countryCode e.g. us, ca, cn, fr
     * @param stage e.g. "op", "qa", "st"
     * @param serviceScope e.g. 0 or 1
     * @return {@link RequestToken}
     * @throws Exception
     */
    public RequestToken requestToken (String countryCode, String stage, int serviceScope) throws Exception {
		Logger.D("requestToken");
		HashMap<String,Object> outParams = new HashMap<String,Object>();
		HashMap<String,Object> inParams = new HashMap<String,Object>();
		RequestToken tv = new RequestToken();
		
		if (countryCode != null) {
			inParams.put("country_code", countryCode);
		}
		if (stage != null) {
			inParams.put("stage", stage);
		}
		// A negative scope leaves the parameter out, while 0 and above is sent and signed. A null
		// country or stage is also left out, so requestToken("us", "op", 0) signs three
		// parameters.
		if (serviceScope >=0) {
			inParams.put("service_scope", serviceScope);
		}
		
		loadOAuthRequestTokenHeaderParams(inParams);
		// Added after signing, so this header is sent but is not part of the signed parameter set.
		inParams.put("Content-Type", "application/x-www-form-urlencoded");
		
		// Execute API
		restHandler.executeRestApi(LGAccountFunc.request_token.getId(), inParams, outParams, false);
		
		// Extract response
		ClassValue responseCv = (ClassValue)outParams.get("response");
		// A missing response object becomes RestException code 305 rather than a result carrying a
		// status.
		if (responseCv == null) {
			throw RestException.newException(305);
		}
		int status = (int)responseCv.getIntegerValue("status");

		// Only status 1 counts as success. Any other value fills the error fields and leaves the
		// token fields null.
		if (status != 1) {
			tv = (RequestToken)getError(tv, responseCv);
		} else {
			tv.oauth_token = responseCv.getStringValue("oauth_token");
			tv.oauth_token_secret = responseCv.getStringValue("oauth_token_secret");
			tv.authorize_url = responseCv.getStringValue("authorize_url");
			tv.oauth_callback_confirmed = responseCv.getBooleanValue("oauth_callback_confirmed");
			tv.status = status;
			
			//sync oauth header to oauth_token and oauth_token_secret
			oauthHelper.setOAuthToken(tv.oauth_token);
			// Stored so that accessToken signs with this temporary pair.
			oauthHelper.setOAuthTokenSecret(tv.oauth_token_secret);

			//Obtain Timestamp from Authorize URL
			if (tv.authorize_url != null) {
				// The returned authorize URL becomes the timestamp helper's domain for later
				// signatures.
				timeStampHelper.setDomain(tv.authorize_url);
			}
		}
		
		return tv;
    }

	/**
     * Exchange oAuth access token
     * 
     * @param oauthVerifier {@code oauth_verifier}
     * @return {@link AccessToken}
     * @throws Exception
     */
	public AccessToken accessToken (String oauthVerifier) throws Exception {
		Logger.D("accessToken");
		// A null verifier fails with code 106 before any signing or request happens.
		if(oauthVerifier == null) {
			throw RestException.newException(106);
		}
		
		HashMap<String,Object> outParams = new HashMap<String,Object>();
		HashMap<String,Object> inParams = new HashMap<String,Object>();
		AccessToken tv = new AccessToken();

		inParams.put("oauth_verifier", oauthVerifier);
		loadOAuthAccessTokenHeaderParams(inParams);
		inParams.put("Content-Type", "application/x-www-form-urlencoded");
		
		// Execute API
		restHandler.executeRestApi(LGAccountFunc.access_token.getId(), inParams, outParams, false);
		
		// Extract response
		ClassValue responseCv = (ClassValue)outParams.get("response");
		if (responseCv == null) {
			throw RestException.newException(305);
		}
		int status = (int)responseCv.getIntegerValue("status");

		if (status != 1) {
			tv = (AccessToken)getError(tv, responseCv);
		} else {
			tv.status = status;
			tv.oauth_token = responseCv.getStringValue("oauth_token");
			tv.oauth_token_secret = responseCv.getStringValue("oauth_token_secret");
			
			//sync oauth header to oauth_token and oauth_token_secret
			oauthHelper.setOAuthToken(tv.oauth_token);
			// The access pair replaces the request pair in the helper, so later resource and
			// revoke calls are signed with it.
			oauthHelper.setOAuthTokenSecret(tv.oauth_token_secret);
		}
		
		return tv;
	}

    /**
     * Revoke oAuth key
	 * 
     * @return {@link RevokeToken}
     * @throws Exception
     */
    public RevokeToken revokeToken() throws Exception {
		Logger.D("revokeToken");
		HashMap<String,Object> outParams = new HashMap<String,Object>();
		HashMap<String,Object> inParams = new HashMap<String,Object>();
		RevokeToken tv = new RevokeToken();
		
		loadOAuthRevokeTokenHeaderParams(inParams);
		// Added after signing, so the app key is sent but not signed. It is null if setAppKey
		// never received a value.
		inParams.put("lgcloud-x-app-key", this.appKey);

		// Execute API
		restHandler.executeRestApi(LGAccountFunc.revoke_token.getId(), inParams, outParams, false);
		
		// Extract response
		ClassValue responseCv = (ClassValue)outParams.get("response");
		if (responseCv == null) {
			throw RestException.newException(305);
		}
		
		int status = (int)responseCv.getIntegerValue("status");
		if (status != 1) {
			tv = (RevokeToken)getError(tv, responseCv);
		} else {
			tv.status = status;
			}
		return tv;
	}


	/**
	 * Request the server date and time
	 * @return {@link Datetime}
	 * @throws Exception
	 */
	public Datetime datetime() throws Exception {
		Logger.D("datetime");
		// Unlike the other requests, this one adds no OAuth fields and never touches the OAuth
		// helper; inParams stays empty.
		HashMap<String,Object> outParams = new HashMap<String,Object>();
		HashMap<String,Object> inParams = new HashMap<String,Object>();
		Datetime tv = new Datetime();

		// Execute API
		restHandler.executeRestApi(LGAccountFunc.datetime.getId(), inParams, outParams, false);
		
		// Extract response
		ClassValue responseCv = (ClassValue)outParams.get("response");
		if (responseCv == null) {
			throw RestException.newException(305);
		}
		
		int status = (int)responseCv.getIntegerValue("status");
		if (status != 1) {
			tv = (Datetime)getError(tv, responseCv);
		} else {
			tv.status = status;
			
			@SuppressWarnings("unchecked")
			ArrayList<ClassValue> itemCvList = (ArrayList<ClassValue>) responseCv.getFieldValue("item");
			// An absent item list on a successful status throws code 310.
			if (itemCvList == null) {
				throw RestException.newException(310);
			}
			// Items are name/value pairs. Only "date" and "timestamp" are read, other names are
			// ignored, and a repeated name keeps the last value. For example, name "timestamp"
			// with value "1500" sets timestamp to 1500L, while a non-numeric value makes
			// Long.valueOf throw NumberFormatException.
			for(ClassValue itemCv: itemCvList) {
				String name = itemCv.getStringValue("name");
				String value = itemCv.getStringValue("value");
				if(name.equals("date")) {
					tv.date = value;
				} else if(name.equals("timestamp")) {
					tv.timestamp = Long.valueOf(value);
				}
			}
			tv.debug();
		}
		return tv;
	}
	
    /**
     * Outputs User Profile information.
     * @return {@link Profile}
     * @throws Exception
     */
    public Profile getProfile() throws Exception {
		Logger.D("getProfile");
		HashMap<String,Object> inParams = new HashMap<String,Object>();
		HashMap<String,Object> outParams = new HashMap<String,Object>();
		Profile v = new Profile();
		
		// inParams is empty at this point, so the GET signature covers no extra parameters. The
		// content type and the two device headers are added afterwards and are not signed.
		loadOAuthRequestResourceHeaderParams(inParams, "/users/profile", OAuthHelper.HttpMethod.GET);
		inParams.put("Content-Type", "application/x-www-form-urlencoded");
		inParams.put("X-Device-Type", "M01");
		inParams.put("X-Device-Platform", "ADR");

		// Execute API
		restHandler.executeRestApi(LGAccountFunc.profile.getId(), inParams, outParams, false);
		
		// Extract response
		ClassValue responseCv = (ClassValue)outParams.get("response");
		if (responseCv == null) {
			throw RestException.newException(305);
		}
		
		int status = (int)responseCv.getIntegerValue("status");
		if (status != 1) {
			v = (Profile)getError(v, responseCv);
		} else {
			v.status = status;
			ClassValue userProfileCv = (ClassValue) responseCv.getFieldValue("account");
			// On a successful status the account object is required; if it is absent, code 310 is
			// thrown.
			if (userProfileCv == null) {
				throw RestException.newException(310);
			}
			
			v.userID = (String)userProfileCv.getFieldValue("userID");
			v.userIDType = (String)userProfileCv.getFieldValue("userIDType");
			v.userNo = (String)userProfileCv.getFieldValue("userNo");
			v.displayUserID = (String)userProfileCv.getFieldValue("displayUserID");
			v.country = (String)userProfileCv.getFieldValue("country");
			v.lgAccount = (String)userProfileCv.getFieldValue("lgAccount");
			v.authUser = (String)userProfileCv.getFieldValue("authUser");
			v.blacklist = (String)userProfileCv.getFieldValue("blacklist");
			v.isSubscribe = (String)userProfileCv.getFieldValue("isSubscribe");
			v.isReceiveSms = (String)userProfileCv.getFieldValue("isReceiveSms");
			v.countryName = (String)userProfileCv.getFieldValue("countryName");
			v.firstName = (String)userProfileCv.getFieldValue("firstName");
			v.lastName = (String)userProfileCv.getFieldValue("lastName");
			v.gender = (String)userProfileCv.getFieldValue("gender");
			v.dateOfBirth = (String)userProfileCv.getFieldValue("dateOfBirth");
			v.subEmailAddr = (String)userProfileCv.getFieldValue("subEmailAddr");
			v.age = (String)userProfileCv.getFieldValue("age");
			v.addr = (String)userProfileCv.getFieldValue("addr");
			v.roadAddr = (String)userProfileCv.getFieldValue("roadAddr");
			v.city = (String)userProfileCv.getFieldValue("city");
			v.usState = (String)userProfileCv.getFieldValue("usState");
			v.postal = (String)userProfileCv.getFieldValue("postal");
			v.mblPhnNo = (String)userProfileCv.getFieldValue("mblPhnNo");
			v.changePw = (String)userProfileCv.getFieldValue("changePw");
			v.toEmailId = (String)userProfileCv.getFieldValue("toEmailId");
			v.periodPw = (String)userProfileCv.getFieldValue("periodPw");			

			// subIds stays null when userIDList is absent. When it is present, subIds starts empty
			// and is filled with entries from lgeIDList first, then thirdPartyIDList; either list
			// may be missing.
			ClassValue userIDListCv = (ClassValue) userProfileCv.getFieldValue("userIDList");
			if (userIDListCv != null) {
				@SuppressWarnings("unchecked")
				ArrayList<ClassValue> lgeIDListsCv = (ArrayList<ClassValue>) userIDListCv.getFieldValue("lgeIDList");
				@SuppressWarnings("unchecked")
				ArrayList<ClassValue> thirdIDListsCv = (ArrayList<ClassValue>) userIDListCv.getFieldValue("thirdPartyIDList");

				v.subIds = new ArrayList<LGAccountResult.Profile.SubID>();
				if (lgeIDListsCv!=null) {
					for( ClassValue i: lgeIDListsCv) {
						SubID mid = new SubID();
						mid.id = (String)i.getFieldValue("userID");
						mid.type = (String)i.getFieldValue("lgeIDType");
						v.subIds.add(mid);
					}
				}
				if (thirdIDListsCv!=null) {
					// For third-party entries, id comes from thirdParty and type from
					// thirdPartyID, the reverse pairing of the lgeIDList loop's field names.
					for(ClassValue i: thirdIDListsCv) {
						SubID mid = new SubID();
						mid.id = (String)i.getFieldValue("thirdParty");
						mid.type = (String)i.getFieldValue("thirdPartyID");
						v.subIds.add(mid);
					}
				}				
			}
		}
		return v;
    }


	/**
     * Outputs the services of the user
     * 
	 * @return {@link Services}
	 * @throws Exception
	 */
    public Services getServices() throws Exception {
		Logger.D("getServices");
		HashMap<String,Object> inParams = new HashMap<String,Object>();
		HashMap<String,Object> outParams = new HashMap<String,Object>();
		Services v = new Services();

		loadOAuthRequestResourceHeaderParams(inParams, "/users/services", OAuthHelper.HttpMethod.GET);
		inParams.put("Content-Type", "application/x-www-form-urlencoded");
		inParams.put("X-Device-Type", "M01");
		inParams.put("X-Device-Platform", "ADR");

		// Execute API
		restHandler.executeRestApi(LGAccountFunc.services.getId(), inParams, outParams, false);
		
		// Extract response
		ClassValue responseCv = (ClassValue)outParams.get("response");
		if (responseCv == null) {
			throw RestException.newException(305);
		}

		int status = (int)responseCv.getIntegerValue("status");
		if (status != 1) {
			v = (Services)getError(v, responseCv);
		} else {
			v.status = status;
			// We will parse JSON manually only for serviceList part
			ClassValue userServiceCv = (ClassValue) responseCv.getFieldValue("account");
			if (userServiceCv == null) {
				throw RestException.newException(310);
			}
			// serviceList stays null unless account has a non-null serviceList member. Each entry
			// copies four string fields, in the order of the response.
			if (userServiceCv.containsMember("serviceList")) {
				@SuppressWarnings("unchecked")
				ArrayList<ClassValue> serviceListCv = (ArrayList<ClassValue>) userServiceCv.getFieldValue("serviceList");
				if (serviceListCv != null) {
					v.serviceList = new ArrayList<LGAccountResult.Service>();
					for(ClassValue i: serviceListCv) {
						Service s = new Service();
						s.isService = (String)i.getFieldValue("isService");
						s.svcCode = (String)i.getFieldValue("svcCode");
						s.svcName = (String)i.getFieldValue("svcName");
						s.joinDate = (String)i.getFieldValue("joinDate");
						v.serviceList.add(s);
					}
				}
			}
		}
		return v;
	}
	

	/**
     * Obtain a token to login to EMP
	 * 
	 * @param serviceId {@code EMP service id}
	 * @return {@link EmpSession}
	 * @throws Exception
	 */
    public EmpSession getEmpSession(int serviceId) throws Exception {
		Logger.D("getEmpSession");
		HashMap<String,Object> inParams = new HashMap<String,Object>();
		HashMap<String,Object> outParams = new HashMap<String,Object>();
		EmpSession v = new EmpSession();
		
		// Put in before signing, so the id is both signed and sent; for example, 7 is signed as
		// "7".
		inParams.put("service_id", serviceId);

		loadOAuthRequestResourceHeaderParams(inParams, "/users/emp_session", OAuthHelper.HttpMethod.GET);
		inParams.put("Content-Type", "application/x-www-form-urlencoded");
		inParams.put("X-Device-Type", "M01");
		inParams.put("X-Device-Platform", "ADR");

		// Execute API
		restHandler.executeRestApi(LGAccountFunc.empSession.getId(), inParams, outParams, false);
		
		// Extract response
		ClassValue responseCv = (ClassValue)outParams.get("response");
		if (responseCv == null) {
			throw RestException.newException(305);
		}

		int status = (int)responseCv.getIntegerValue("status");
		if (status != 1) {
			v = (EmpSession)getError(v, responseCv);
		} else {
			v.status = status;
			// On success the result holds only the status and this emp_session string.
			v.empSession = (String)responseCv.getFieldValue("emp_session");
		}
		return v;
	}
	
}
