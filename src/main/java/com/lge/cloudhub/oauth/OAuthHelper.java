/*
 * Builds OAuth 1.0-style request signatures and a separate HMAC-SHA1 API token, both from a
 * consumer key and secret. generateSignature collects the protocol parameters and the caller's
 * parameters, passes them to the net.oauth signer, and returns the signature together with the
 * timestamp and nonce it covered. The API-token path joins the key, a timestamp and an HMAC of
 * those two, then Base64-encodes and URL-encodes the result. Token, token secret, verifier,
 * version and signature method are mutable instance fields read on every signing call, so set them
 * before signing.
 */
package com.lge.cloudhub.oauth;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import org.apache.commons.codec.binary.Base64;
import net.oauth.signature.OAuthSignatureMethod;

public class OAuthHelper
{
	/**
	 * Everything the caller must send with the request: the signature plus the exact timestamp and
	 * nonce that were signed.
	 */
	public static class OAuthSignatureParams
	{
		public String signature = null;
		public String timestamp = null;
		public String nonce = null;
	}
	
	public enum Version 
	{
		V1_0,
		V2_0;

		/**
		 * Indexed by ordinal, so its order must match the constants; V1_0 prints as "1.0".
		 */
		private static final String[] values = {
			"1.0",
			"2.0"
		};

		@Override
		public String toString()
		{
			return values[ordinal()];
		}
	}
	
	public enum SignatureMethod {
		PLAINTEXT,
		HMAC_SHA1,
		RSA_SHA1;

		/**
		 * Parallel to the constants by ordinal; HMAC_SHA1 prints as "HMAC-SHA1", the form placed
		 * in oauth_signature_method.
		 */
		private static final String[] values = {
			"PLAINTEXT",
			"HMAC-SHA1",
			"RSA-SHA1"
		};

		@Override
		public String toString()
		{
			return values[ordinal()];
		}
	}
	
	public enum HttpMethod
	{
		GET,
		POST,
		PUT,
		DELETE,
		HEAD,
		OPTIONS,
		PATCH;

		/**
		 * Parallel to the constants by ordinal, so adding a constant needs a matching entry here.
		 */
		private static final String[] values = {
			"GET",
			"POST",
			"PUT",
			"DELETE",
			"HEAD",
			"OPTIONS",
			"PATCH",
		};

		@Override
		public String toString()
		{
			return values[ordinal()];
		}
	}
	
	private Version oauthVersion = Version.V1_0;
	private SignatureMethod signMethod = SignatureMethod.HMAC_SHA1;
	private String consumerKey = null;
	private String consumerSecret = null;
	private String token = null;
	private String tokenSecret = null;
	private String verifier = null;
	
    public OAuthHelper(String consumerKey, String consumerSecret)
    {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
    }
    
	/**
	 * Returns null when the signer throws an IO, OAuth or URI syntax exception; the stack trace is
	 * printed and no other error reaches the caller.
	 */
	public OAuthSignatureParams generateSignature(HttpMethod httpmethod, String url, String callbackUrl, HashMap<String, String> uriparams, String timeStamp)
	{
		OAuthSignatureParams result = new OAuthSignatureParams();
		result.timestamp = timeStamp;
		result.nonce = getNonce();
		
		// A list rather than a map, so caller parameters can repeat protocol keys; callback,
		// verifier and token are included only when non-null.
		List<Map.Entry> params = new ArrayList<Map.Entry>();
		params.add(new OAuth.Parameter(OAuth.OAUTH_CONSUMER_KEY, consumerKey));
		params.add(new OAuth.Parameter(OAuth.OAUTH_NONCE, result.nonce));
		params.add(new OAuth.Parameter(OAuth.OAUTH_SIGNATURE_METHOD, signMethod.toString()));
		params.add(new OAuth.Parameter(OAuth.OAUTH_TIMESTAMP, result.timestamp));
		params.add(new OAuth.Parameter(OAuth.OAUTH_VERSION, oauthVersion.toString()));
		if(uriparams != null)
		{
			for(String key : uriparams.keySet()) {
				params.add(new OAuth.Parameter(key, uriparams.get(key)));
			}
		}
		if(callbackUrl != null)
		{
			params.add(new OAuth.Parameter(OAuth.OAUTH_CALLBACK, callbackUrl));
		}
		if(verifier != null)
		{
			params.add(new OAuth.Parameter(OAuth.OAUTH_VERIFIER, verifier));
		}
		if(token != null) {
			params.add(new OAuth.Parameter(OAuth.OAUTH_TOKEN, token));
		}
		
		OAuthConsumer consumer = new OAuthConsumer(callbackUrl, consumerKey, consumerSecret, null);				
		OAuthMessage message = new OAuthMessage(httpmethod.toString(), url, params);
		OAuthAccessor accessor = new OAuthAccessor(consumer);
		try
		{
			// newSigner selects the algorithm from the oauth_signature_method value already in the
			// message, so signMethod decides between HMAC, RSA and plaintext.
			OAuthSignatureMethod method = OAuthSignatureMethod.newSigner(message, accessor);
			// The token secret is supplied to the signer directly because the accessor built above
			// carries only the consumer.
			method.setTokenSecret(tokenSecret);
			method.sign(message);
			result.signature = message.getSignature();
			
			return result;
			
		} catch(IOException e) {
			e.printStackTrace();
		} catch(OAuthException e) {
			e.printStackTrace();
		} catch(URISyntaxException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public OAuthSignatureParams generateSignature(HttpMethod httpmethod, String url, String callbackUrl, HashMap<String, String> uriparams)
	{
		return generateSignature(httpmethod, url, callbackUrl, uriparams, getTimeStamp());
	}
	
	/**
	 * Example: key "k" and timestamp "100" give base "k;100", which is signed, and then
	 * "k;100;<signature>" is Base64-encoded and URL-encoded. Returns null if the signature is
	 * null, and an empty string if UTF-8 is unsupported.
	 */
	public String generateApiToken(String timeStamp)
	{
		String api_token = "";
		StringBuffer sBase_buffer = new StringBuffer();
		sBase_buffer.append(consumerKey).append(";").append(timeStamp);
		String baseStr = sBase_buffer.toString();
		String signature = getApiTokenSignature(baseStr);
		if(signature == null) return null;
		
		StringBuffer sApi_token_buffer = new StringBuffer();
		sApi_token_buffer.append(consumerKey).append(";").append(timeStamp).append(";").append(signature);
		api_token = sApi_token_buffer.toString();
		
		try
		{
			byte[] api_token_src = api_token.getBytes("UTF-8");
			// URL-encoding turns Base64's '+', '/' and '=' into percent escapes so the token
			// survives being placed in a URL.
			api_token = URLEncoder.encode(new String(Base64.encodeBase64(api_token_src)), "UTF-8");
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			api_token = "";
		}
		
		return api_token;
	}
	
	public String generateApiToken()
	{
		return generateApiToken(getTimeStamp());
	}
	
	/**
	 * Keyed by the consumer secret alone, with no token secret; returns the Base64 MAC, or an
	 * empty string if encoding or MAC setup throws.
	 */
	private String getApiTokenSignature(String baseStr)
	{
		String sigString = "";
		try
		{ 
			byte[] key = consumerSecret.getBytes("UTF-8");   
			SecretKey secretkey = new SecretKeySpec(key, "HmacSHA1");   
			Mac mac = Mac.getInstance("HmacSHA1");   
			mac.init(secretkey);   
			byte[] text = baseStr.getBytes("UTF-8");   

			sigString = new String(Base64.encodeBase64(mac.doFinal(text)));   
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch(GeneralSecurityException e) {
			e.printStackTrace();
		}

		return sigString;
	}
	
	public void login()
	{
		
	}
	
	public void setOAuthVersion(Version oauthVersion)
	{
		this.oauthVersion = oauthVersion;
	}
	
	public Version getOauthVersion()
	{
		return this.oauthVersion;
	}
	
	public void setSignatureMethod(SignatureMethod method)
	{
		this.signMethod = method;
	}
	
	public SignatureMethod getSignatureMethod()
	{
		return this.signMethod;
	}
	
	public void setOAuthToken(String token)
	{
		this.token = token;
	}
	
	public String getOAuthToken()
	{
		return this.token;
	}
	
	public void setOAuthTokenSecret(String tokenSecret)
	{
		this.tokenSecret = tokenSecret;
	}
	
	public String getOAuthTokenSecret()
	{
		return this.tokenSecret;
	}
	
	/**
	 * Whole seconds since the epoch, truncated: 1700000000999 ms gives "1700000000".
	 */
	private String getTimeStamp()
	{
		return "" + System.currentTimeMillis()/1000;
	}
	
	private String getNonce()
	{
		// The nonce is the decimal form of System.nanoTime, a monotonic counter rather than a
		// random value.
		return "" + System.nanoTime();
	}
	
	public void setOAuthVerifier(String verifier)
	{
		this.verifier = verifier;
	}
	
	public String getOAuthVerifier()
	{
		return this.verifier;
	}
	
	public String getOAuthConsumer()
	{
		return this.consumerKey;
	}
	
	public String getOAuthConsumerSecret()
	{
		return this.consumerSecret;
	}
	
	/**
	 * Uses the OAuth library's percent encoding, the form used when building signature base
	 * strings.
	 */
	public String percentEncode(String str)
	{
		return OAuth.percentEncode(str);
	}
}
