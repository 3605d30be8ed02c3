/*
 * Holds the parsed description of one REST API: its name, numeric ID, the name of a server entry
 * checked against the loader's CloudInfo, a URI template built from a DOM node, an SSL flag, one
 * request message, and lists of success and failure response messages. Setters report success as a
 * boolean and log rather than throw, so a parser can stop at the first false. Success responses
 * are looked up by body format, and failure responses by HTTP status code with an XX wildcard.
 */
package com.lge.cloudhub.agent.rest.handler;

import com.lge.cloudhub.agent.rest.RestHandlerResults;
import com.lge.lib.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;

class ApiInfo {
	
	private  String mApiName			 = null; 
	private  int    mApiID               = 0; 	
	private String  mServerInfoName      = null;
	private URI     mApiURIObject        = null;
	private boolean mSSL                 = false;
	/**
	 * Supplies the CloudInfo used for server-name checks and is passed to every URI built here.
	 */
	private ApiLoader mApiloader         = null; 
	private HttpMessage mHttpRequestMessage        = null;
	private ArrayList<HttpMessage> mHttpSuccessResponseMessageList   = null;
	/**
	 * Stays null until the first failure response is added.
	 */
	private ArrayList<HttpMessage> mHttpFailureResponseMessageList   = null;
	
	public ApiInfo(ApiLoader apiloader)
	{
		mApiloader =  apiloader; 
		mHttpRequestMessage = new HttpMessage();
		mHttpSuccessResponseMessageList = new ArrayList<HttpMessage>();
	}
	
	
	public boolean setActionName(String actionName)
	{
	    this.mApiName = actionName;
	    return true;
	}
	
	
	public String getActionName()
	{
		return mApiName;
	}
	
	
	public boolean setApiID(int id)
	{
	    this.mApiID = id;
	    return true;
	}
	
	
	/**
	 * Integer.valueOf throws on null or non-numeric text; the exception is caught, the old ID is
	 * kept and false is returned.
	 */
	public boolean setApiID(String id)
	{
		try
		{		
			this.mApiID = Integer.valueOf(id);
		    return true;
		}
		catch (Exception e)
		{
			Logger.E("<APIINFO>setApiID()  Failed of the api = "+this.mApiName+"whose apiID is = "+id );
		}
		
		return false;					    
	}
	
	
	public int getApiID()
	{
		return mApiID;
	}
	
		
	public String getServerInfoName()
	{
		return mServerInfoName;
	}
	
	
	/**
	 * Needs the loader's CloudInfo to exist and already hold the server entries, so this can run
	 * only after the loader has extracted the serverInfo elements. An unknown name leaves the
	 * field unchanged and returns false.
	 */
	public boolean setServerInfoName(String name)
	{
		// Have to check if servername exists in cloudinfo and assign only if it exists
		ApiLoader.CloudInfo.ServerInfo existingServerInfo = (mApiloader.getCloudInfo()).getServerInfo(name);
		
		if(existingServerInfo != null)
		{
			this.mServerInfoName = name;
					
			return true;
		}
		
		return false;
	}
	
	
	public boolean setApiURI(Node uriNode)
	{	
		if(uriNode != null)
		{
			
			// Slots 2 and 5 of the parsed attributes feed the URI constructor. If addParameterList
			// then fails, the new URI object stays assigned even though false is returned.
			String [] attributes = new String[12];

			if(ApiHandler.parseNodeAttributes(uriNode,attributes) != RestHandlerResults.REST_ERR_SUCCESS) 
			{
			    Logger.E("<APIINFO>setApiURI()  Failed parseRootURIAttributes returned false");
			    return false;
			}
			
			try
			{
				mApiURIObject = new URI (attributes[2],attributes[5],mApiloader);
				
				if (!mApiURIObject.addParameterList(uriNode))
				{
					Logger.E("<APIINFO>setApiURI()  Failed addParameterList returned false");					
					return false;
				}
				
				return true;
				
			}
			catch(Exception e)
			{
				Logger.E("<APIINFO>setApiURI()  Failed Invalid Format");
			}

		}
		
		return false;  		
	}
	
	
	public boolean isURIParamList()
	{
		if ((mApiURIObject != null) && (mApiURIObject.getParamList().size() !=0))
			return true;
		
		return false;
	}
	
	
	/**
	 * Fills the URI template from the given parameter map; returns null when no URI was set or the
	 * map is null.
	 */
	public String getApiURI(HashMap<String, Object> inParams)
	{
		if ((mApiURIObject != null) && (inParams != null))
		{		
			return mApiURIObject.getURI(inParams);
		}
		
		return null;
	}
	
	
	/**
	 * Boolean.valueOf does not throw: null, or any text other than a case-insensitive "true", sets
	 * the flag to false.
	 */
	public boolean setSSL(String ssl)
	{
		try
		{		
			this.mSSL = Boolean.valueOf(ssl);
			    
			return true;
		}
		catch (Exception e)
		{
			Logger.E("<APIINFO>setApiID()  Failed ");
		}

		return false;
	}
	
	
	public boolean getSSL()
	{
	    return mSSL;	    
	}
	
	
	public HttpMessage getHttpRequestMessage()
	{
		return mHttpRequestMessage;
	}
	
	
	public HttpMessage getHttpSuccessResponseMessage(int format)
	{
		for (HttpMessage message:mHttpSuccessResponseMessageList)
		{
			if (message.getBodyFormat() == format)
				return message;
		}
		
		return null;
	}	
	
		
	/**
	 * Returns the first success response; get(0) throws IndexOutOfBoundsException when none has
	 * been added.
	 */
	public HttpMessage getHttpSuccessResponseMessage()
	{
		return mHttpSuccessResponseMessageList.get(0);
	}
	
	
	public ArrayList<HttpMessage> getHttpSuccessResponseList()
	{
		return mHttpSuccessResponseMessageList;
	}
	
	
	public HttpMessage addtHttpSuccessResponse()
	{
		
		if(mHttpSuccessResponseMessageList == null)
		{
			mHttpSuccessResponseMessageList = new ArrayList<HttpMessage>();
		}
			
		HttpMessage mHttpResponseMessage = new HttpMessage();			
			
		mHttpSuccessResponseMessageList.add(mHttpResponseMessage);
			
		return mHttpResponseMessage;
	}
	
		
	/**
	 * Appends a new failure response only when HttpMessage.isValidCode accepts the code, and
	 * otherwise returns null. Adding the same code twice gives two entries.
	 */
	public HttpMessage addtHttpFailureResponse(String statusCode)
	{

		HttpMessage mHttpResponseMessage = null;
		
		if (HttpMessage.isValidCode(statusCode))
		{		
			if(mHttpFailureResponseMessageList == null)
			{
				mHttpFailureResponseMessageList = new ArrayList<HttpMessage>();
			}
		
			mHttpResponseMessage = new HttpMessage();
			mHttpResponseMessage.setHttpStatusCode(statusCode);
			mHttpFailureResponseMessageList.add(mHttpResponseMessage);
		}
		
		return mHttpResponseMessage;  // Returns only New Failure Response. Cannot return by checking entire list of failure codes
	}
	
	
	/**
	 * Returns the first entry, in insertion order, whose code equals statusCode ignoring case, or
	 * contains XX and shares its first character. For example, with 4XX added before 404, a lookup
	 * of "404" returns the 4XX entry.
	 */
	public HttpMessage getHttpFailureResponseMessage(String statusCode)
	{	
		if (mHttpFailureResponseMessageList != null)
		{
			for (HttpMessage message:mHttpFailureResponseMessageList)
			{
				String httpCode =  message.getHttpStatusCode();
				
				if (httpCode.equalsIgnoreCase(statusCode ) || ((httpCode.contains("XX")) && (statusCode.charAt(0) == httpCode.charAt(0))))
				{
					return message;
				} 
			}
		}
		
		return null;
		
	}
}
