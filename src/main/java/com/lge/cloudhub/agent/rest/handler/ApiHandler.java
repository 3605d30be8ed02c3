/*
 * Turns one XML API definition into HTTP requests, and turns the server's replies back into named
 * values. The constructor runs loadXMLData, which fills an ApiInfo with the URI, method, SSL flag
 * and the parameter lists of the request and of each response. generateURL and prepareRequest read
 * that ApiInfo, together with the ApiLoader's servers and types, to build the URL, headers and
 * body. parseResponse picks a response definition by content type and status, then hands each
 * header and body value to a listener or a result map. Most steps return 101 when done, 102 on
 * failure, 103 on session cancellation and 106 when a mandatory argument has neither a value nor a
 * default.
 */
package com.lge.cloudhub.agent.rest.handler;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.lge.cloudhub.agent.rest.ClassValue;
import com.lge.cloudhub.agent.rest.IRestHandlerListener;
import com.lge.cloudhub.agent.rest.handler.ApiLoader.CloudInfo;
import com.lge.cloudhub.agent.rest.handler.ApiLoader.CloudInfo.ServerInfo;
import com.lge.cloudhub.agent.rest.handler.HttpMessage.HttpHeader;
import com.lge.cloudhub.agent.rest.handler.Type.Field;
import com.lge.cloudhub.http.client.header.HTTPEntry;
import com.lge.cloudhub.http.client.header.HTTPMethod;
import com.lge.cloudhub.http.client.iface.IHTTPRequest;
import com.lge.cloudhub.http.client.iface.IHTTPResponse;
import com.lge.lib.log.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.fileupload.MultipartStream;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * After construction the request and response methods only read the two fields below and never
 * change them, so every call builds its output in local builders and maps.
 */
class ApiHandler {

	/**
	 * Replaced by loadXMLData before any attribute is checked. After a failed load it is therefore
	 * non-null but only partly filled, and the getters below still guard against null.
	 */
	protected ApiInfo m_ApiInfo = null;
	/**
	 * Supplies the cloud server list used by generateURL and loadXMLData, and the user-defined
	 * type list used when parsing parameters. It must be set before loadXMLData runs.
	 */
	private ApiLoader m_apiLoader = null;

	/**
	 * Stores the loader before loading because loadXMLData reads the server list size and the type
	 * list from it. Any load result other than 101 becomes a plain Exception, so callers never
	 * receive a handler whose definition failed to load.
	 */
	public ApiHandler (Node apiNode, ApiLoader loader) throws Exception {
		m_apiLoader = loader;
		if(loadXMLData(apiNode) != 101) {

			Logger.E("[APIHANDLER]APIHandler constructor - LoadXMLData failed");
			throw new Exception();
		}
	}

	/**
	 * Returns the value of the definition's name attribute, which loadXMLData treats as optional.
	 * A null result can mean either that there is no ApiInfo or that the API has no name.
	 */
	public String getApiName() {
		String actionName = null;
		if (m_ApiInfo != null) {
			actionName =  m_ApiInfo.getActionName();
		}else {
			Logger.D("[APIHANDLER]getApiName -> m_ApiInfo = null");
		}
		return actionName;
	}
	/**
	 * Falls back to 102 when there is no ApiInfo; otherwise returns the id that loadXMLData read
	 * from the mandatory id attribute.
	 */
	public int getApiID() {

		int apiID = 102;
		if (m_ApiInfo != null) {
			apiID =  m_ApiInfo.getApiID();
		}else {
			Logger.D("[APIHANDLER]getApiID - m_ApiInfo = null");
		}
		return apiID;
	}

	/**
	 * Returns null when there is no ApiInfo or no request message; otherwise returns the method
	 * set from the httpmethod element during loading.
	 */
	public HTTPMethod getHttpMethod() {

		HTTPMethod httpMethod = null;
		if (m_ApiInfo != null && m_ApiInfo.getHttpRequestMessage() != null) {
			httpMethod =  m_ApiInfo.getHttpRequestMessage().getHttpMethod();
		}else {
			Logger.D("[APIHANDLER]getApiURL - m_ApiInfo = null or m_ApiInfo.getHttpMessage() = null");
		}
		return httpMethod;
	}
	public String generateURL(HashMap<String,Object> inparams) {

		if (m_ApiInfo != null) {
			StringBuilder url = new StringBuilder();
			CloudInfo cloudInfo = m_apiLoader.getCloudInfo();
			if (cloudInfo != null) {
				ServerInfo serverInfo = null;
				String serverName = m_ApiInfo.getServerInfoName();
				if (serverName != null) {
					// A server name that the cloud info does not know gives a null serverInfo and
					// so a null URL. When no name is set, the first list entry is used;
					// loadXMLData permits a missing name only when the list holds at most one
					// server.
					serverInfo = cloudInfo.getServerInfo(serverName);
				}
				else {
					//if server name is not defined then use 1st server info element
					serverInfo = cloudInfo.getServerInfoList().get(0);
				}
				if (serverInfo!= null) {
					url.append(serverInfo.getHost());
					if (m_ApiInfo.getSSL()) {
						// The host is appended first and the scheme is inserted at index 0
						// afterwards, so the scheme still ends up in front of the host.
						url.insert(0, "https://");
						//use ssl port number directly
						String portNo = serverInfo.getSSLPortNo();
						// An empty or absent port adds nothing and leaves the scheme's default
						// port. When SSL is on, the plain port is not used as a fallback.
						if(!(portNo == null || portNo.isEmpty())){
							url.append(":").append(portNo);
						}
					}
					else {
						url.insert(0, "http://");
						String portNo = serverInfo.getPortNo();
						if(!(portNo == null || portNo.isEmpty())){							
							url.append(":").append(portNo);
						}
					}

					//add root URI of Server
					String rootURI = serverInfo.getRootURI();
					// Normalises the root URI so it starts with one slash and loses one trailing
					// slash. "v1/" becomes "/v1", while "v1//" loses only its last slash and gives
					// "/v1/".
					if (!(rootURI == null || rootURI.isEmpty())){
						if(!rootURI.startsWith("/")) {
							//root URI doesn't start forward slash, so add forward slash
							url.append("/");
						}
						if(rootURI.endsWith("/")) {
							//remove this forward slash as we are going to append the api URI as it is.
							rootURI = rootURI.substring(0,rootURI.length() -1 );
						}
						url.append(rootURI);
					}
					//add URI of the API
					String apiURI = m_ApiInfo.getApiURI(inparams);
					// An API URI starting with "?" is appended directly, so a query string
					// attaches to the root URI. Any other URI without a leading slash gets one:
					// root "/v1" plus "items" gives "/v1/items".
					if (!(apiURI == null||apiURI.isEmpty())){
						if( ! ((apiURI.startsWith("/")) || (apiURI.startsWith("?")))){
							//api URI doesn't start with neither forward slash nor question mark, so add forward slash as this
							//maybe templete based URI.
							url.append("/");
						}
						url.append(apiURI);
					}
					return url.toString();
				}
			}
		}
		Logger.E("[APIHANDLER]generateURL()  Failed");
		return null;
	}

	/**
	 * Fills the request with the method, then one header per defined header, then the body. For
	 * headers and body alike, a formatter is picked by the configured format. The first formatter
	 * that does not return 101 stops the whole preparation and its code is returned; the method
	 * and any earlier headers are already set on the request at that point. Cancellation is
	 * checked after the headers and again after the body, giving 103. Any exception, such as a
	 * value of the wrong class, becomes 102.
	 */
	public int prepareRequest(HashMap<String,Object> in_params,IHTTPRequest request,RestSession currentSession) {

		int prepareResult = 102;
		try{

			// All three inputs must be non-null. An empty parameter map is allowed, and defaults
			// and optional arguments then decide the output.
			if (in_params != null && request != null && m_ApiInfo != null) {
				prepareResult  = 102;

				// The method is set first, before any header work, and is not undone if a later
				// step fails.
				request.setMethod(m_ApiInfo.getHttpRequestMessage().getHttpMethod());

				ArrayList<HttpHeader> HttpHeaderList =  m_ApiInfo.getHttpRequestMessage().getHeaderlist();
				for(HttpHeader header : HttpHeaderList) {

					// Each header gets a fresh builder, so one header's text never leaks into the
					// next.
					StringBuilder headerValue = new StringBuilder();
					ArrayList<Argument> argumentList = header.getArgumentList();
					String httpHeaderFormat = header.getFormat();

					//process Header and Body of HTTP Request message
					if (httpHeaderFormat != null && !httpHeaderFormat.equalsIgnoreCase("default")) {
						// CSV headers read like "Type a=1,b=2": the header type and a space, then
						// name=value pairs joined by commas, without encoding.
						if (header.getFormat().equalsIgnoreCase("CSV")) {
							//append the header name
							if (header.getHeaderType() != null) {
								headerValue.append(header.getHeaderType()).append(" ");
							}
							prepareResult = prepareCSVFormat(in_params,argumentList,headerValue);
						}else if (header.getFormat().equalsIgnoreCase("String")) {
							// String headers take only the first argument's value after the
							// optional type. For example, type "Bearer" and value "abc" give
							// "Bearer abc".
							String type = (String)header.getHeaderType();

							if(type != null) {
								//append the header name
								headerValue.append(header.getHeaderType()+" ");
							}
							prepareResult = prepareStringFormat(in_params,argumentList,headerValue);
						}
						else if (header.getFormat().equalsIgnoreCase("JSON")) {
							// JSON and XML headers carry a whole serialized document as the header
							// value and get no type prefix.
							prepareResult = prepareJSONRequestBody(in_params,argumentList,headerValue);
						}
						else if (header.getFormat().equalsIgnoreCase("XML")) {
							prepareResult = prepareXMLRequestBody(in_params,argumentList,headerValue);
						}
					}
					else {
						//default format
						if (header.getHeaderType() != null) {
							headerValue.append(header.getHeaderType()).append(" ");
						}
						// A null or "default" format gives the optional type prefix followed by
						// form-encoded pairs such as "a=1&b=x+y".
						prepareResult = prepareDefaultFormat(in_params,argumentList,headerValue);
					}
					// A failing header returns before addHeader, so a partly built value is never
					// added.
					if (prepareResult != 101 ) {
						Logger.E("[APIHANDLER]prepareRequest()  Failed Header value formation Failed");
						return prepareResult ;
					}
					request.addHeader(header.getHeaderName(),headerValue.toString());
				}

				// Checked between headers and body, so the body is not built for a session that
				// was cancelled while the headers were prepared.
				if (currentSession != null && currentSession.isCancel()) {
					Logger.E("[APIHANDLER]prepareRequest()  Returning as the session is cancelled");
					return 103;
				}
				
				// now process HTTP Body
				StringBuilder bodyValue = new StringBuilder();
				// The stored body format is an int from getBodyFormatInt; turning it back into
				// text lets the same case-insensitive names pick the formatter. An unknown code
				// becomes "Invalid", which matches no branch and leaves prepareResult at 102.
				String httpBodyFormat = getBodyFormatString(m_ApiInfo.getHttpRequestMessage().getBodyFormat());
				ArrayList<Argument> argumentList = m_ApiInfo.getHttpRequestMessage().getBodyParamList() ;
				prepareResult  = 102;
				
				if (httpBodyFormat != null && !httpBodyFormat.isEmpty() && !httpBodyFormat.equalsIgnoreCase("default")) {
					if (httpBodyFormat.equalsIgnoreCase("CSV")) {
						prepareResult = prepareCSVFormat(in_params,argumentList,bodyValue);
					}else if (httpBodyFormat.equalsIgnoreCase("string")) {
						prepareResult = prepareStringFormat(in_params,argumentList,bodyValue);
					}
					else if (httpBodyFormat.equalsIgnoreCase("JSON")) {
						prepareResult = prepareJSONRequestBody(in_params,argumentList,bodyValue);
					}
					else if (httpBodyFormat.equalsIgnoreCase("XML")) {
						prepareResult = prepareXMLRequestBody(in_params,argumentList,bodyValue);
					} 
					else if (httpBodyFormat.equalsIgnoreCase("InputStream")) {
						// Stream bodies ignore the argument list and read the reserved keys
						// "inputstream" and "size". The size is cast to Long, so any other class
						// throws and the catch below returns 102. A null stream gives 102.
						InputStream stream = (InputStream) in_params.get("inputstream");
						Long size=  (Long)in_params.get("size");
						if (stream != null) {
							prepareResult =  101;
							request.setContent(stream,size);
						}
						else{
							prepareResult =  102;
						}
					}
				}else {
					//assume default format
					prepareResult = prepareDefaultFormat(in_params,argumentList,bodyValue);
				}
				
				
				if (currentSession != null && currentSession.isCancel()) {
					Logger.E("[APIHANDLER]prepareRequest()  Returning as the session is cancelled");
					return 103;
				}
		
				if (prepareResult  != 101 ) {
					Logger.E("[APIHANDLER]prepareRequest()  Failed Http Body value formation Failed");
					return prepareResult;
				}
				
				// setContent is called only for non-empty text output. An empty body leaves the
				// request without string content, and a stream set above is not replaced.
				if (bodyValue.length() != 0) {
					request.setContent(bodyValue.toString());
				}
				prepareResult = 101;				
				}
			else {

				Logger.E("[APIHANDLER]prepareRequest()  Failed in_params == null || request == null || m_ApiInfo == null");
			}

		}

		catch(Exception e){

			// Exceptions are reported as 102, not rethrown. Examples are a ClassCastException from
			// a CSV value that is not a String, or a NullPointerException from an absent request
			// message.
			Logger.E("[APIHANDLER]prepareRequest()  EXCEPTION "+e.getLocalizedMessage());
			prepareResult = 102;
		}
		return prepareResult;
	}

	/**
	 * Returns the value of the last argument in the list, taken from in_params or from the
	 * argument's default, cast to InputStream. Each argument overwrites the previous value, so an
	 * optional last argument with neither value nor default makes the result null. A missing
	 * mandatory argument returns null at once. A value that is not an InputStream makes the cast
	 * throw, and that is not caught here.
	 */
	private InputStream prepareInputStreamRequestBody(HashMap<String, Object> in_params, ArrayList<Argument> argumentList)
	{
	 	if (argumentList != null && in_params != null) {
	 		Object value = null;
	 		//only the last input stream argument is picked
	 		for (Argument arg: argumentList) {

	 			String  argName = arg.getArgumentName();
	 			if(in_params.containsKey(argName)) {
	 				value = in_params.get(argName);
	 			}
	 			else {

	 				value = arg.getDefaultValue();
	 				if  (value == null) {
	 					
	 					//if default value is not mentioned
	 					if(arg.isMandatory()) {
	 						Logger.E("[APIHANDLER]prepareXMLRequestBody() mandatory arg "+arg.getArgumentName()+" missing " );
	 						return null;
	 					}		
	 				}
	 			}
	 		}
	 		return (InputStream)value;
	 			 		
	 	}
	 	else {

	 		Logger.E("[APIHANDLER]prepareXMLRequestBody()  Failed argumentList == null or in_params == null or result == null");

	 	}
	 	return null;
	}

	/**
	 * Writes an XML prolog and then one element per argument in list order, with no enclosing root
	 * element. For example, a=1 and b="x" give <?xml ...?><a>1</a><b>x</b>. A value comes from
	 * in_params when the key exists, even if it maps to null, which scalar types write as the text
	 * null; otherwise it comes from the default. An optional argument with neither is skipped and
	 * a mandatory one returns 106. Text goes straight into xmlBody, so after a failure the
	 * caller's builder already holds the earlier elements.
	 */
	private int prepareXMLRequestBody(HashMap<String, Object> in_params, ArrayList<Argument> argumentList, StringBuilder xmlBody) {

		int resultCode = 102;
		if (argumentList != null && in_params != null && xmlBody != null) {

			//default value
			resultCode = 102;

			//starting root element
			xmlBody.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");

			for (Argument arg: argumentList) {

				int argType  = arg.getArgumentType();
				Object value;
				String  argName = arg.getArgumentName();

	            if(in_params.containsKey(argName)) {
	                
	                value = in_params.get(argName);
	            }
	            else {
	                
	                value = arg.getDefaultValue();
	                if  (value == null) {
	                    
	                    //if default value is not mentioned
	                    if(arg.isMandatory()) {
	                        Logger.E("[APIHANDLER]prepareXMLRequestBody() mandatory arg "+arg.getArgumentName()+" missing " );
	                        return 106;
	                    }
	                    else {
	                    	continue;
	                    }
	                }
	            }
	            // Types 0 to 4 all become text elements through toString. Only user-defined types
	            // (5) expand into nested elements with attributes.
	            switch (argType) {

				case 0: {

					resultCode = appendXMLNode(argName, value, xmlBody);
				}break;
				case 1: {
					resultCode = appendXMLNode(argName, value, xmlBody);
				}break;
				case 2: {
					resultCode = appendXMLNode(argName, value, xmlBody);
				}break;
				case 3: {
					resultCode = appendXMLNode(argName, value, xmlBody);
				}break;
				case 4: {
					resultCode = appendXMLNode(argName, value, xmlBody);
				}break;
				case 5: {
					resultCode = appendClassValueXMLNode(argName, value, arg.getUserDefinedType(), xmlBody);
				}break;
				}
	            
	            // The first element that fails ends the body with its code.
	            if (resultCode != 101) {
					return resultCode;
				}
			}
			// An empty argument list still returns 101, with only the prolog written.
			resultCode = 101;
			
		}
		else {

			Logger.E("[APIHANDLER]prepareXMLRequestBody()  Failed argumentList == null or in_params == null or result == null");

		}
		return resultCode;
	}

	/**
	 * Replaces the five XML special characters with entities; String.valueOf turns null into the
	 * text "null". Example: a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
	 */
	private static String escapeXMLText(Object value) {
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&apos;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Writes <name>value</name> using the value's toString() with XML special characters
	 * escaped, and always returns 101.
	 */
	private int appendXMLNode(String argName, Object value, StringBuilder xmlBody) {
		int resultCode;
		// The element name is written unescaped, so argument and field names must already be valid
		// XML names.
		xmlBody.append("<").append(argName).append(">");
		xmlBody.append(escapeXMLText(value));
		xmlBody.append("</").append(argName).append(">");
		resultCode = 101;
		return resultCode;
	}

	/**
	 * Writes <name attr="v">children</name> for a ClassValue, using the type's field list and
	 * recursing into nested user-defined fields. Example: for argument item, a type with attribute
	 * field id and element field name, and value {id=7, name=pen}, the output is <item
	 * id="7"><name>pen</name></item>. A value that is not a ClassValue returns 102 after only
	 * "<name" was appended. A missing mandatory field returns 106 partway through.
	 */
	private int appendClassValueXMLNode(
			String argName, Object argValue, Type userDefinedType, StringBuilder xmlBody) {
		int resultCode;
		resultCode = 102;
		//add start tag
		xmlBody.append("<").append(argName);

		if(argValue instanceof ClassValue) {

			ClassValue classValue = (ClassValue)argValue;
			//add attribute (which has entries in fields array with attribute = true
			if (userDefinedType.getIsAttributePresent()) {
				// Attributes must be written before the '>' that closes the start tag, which is
				// why they come before the child loop.
				if (appendXMLNodeAttributes(classValue,userDefinedType,xmlBody) != 101) {
					Logger.E("[APIHANDLER]appendClassValueXMLNode() - attribbute adding failed ");
					return 102;
				}
			}
			resultCode = 101;

			//add child elements
			ArrayList<Field> fieldList = userDefinedType.getFieldList();
			xmlBody.append(">");

			for (Field field : fieldList) {

				// Attribute fields were already written in the start tag, so they are skipped when
				// writing child elements.
				if (!field.getIsAnAttribute()) {

					String fieldName = field.getFieldName();
					int fieldType = field.getFieldType();

					Object value = null;

					// A missing member falls back to the field's default. An optional field with
					// neither is left out entirely rather than written as an empty element.
					if(classValue.containsMember(fieldName)) {

						value = classValue.getFieldValue(fieldName);
					}
					else {

						value = field.getDefaultValue();
						if  (value == null) {

							//if default value is not mentioned
							if(field.isMandatory()) {
								Logger.E("[APIHANDLER]appendClassValueXMLNode() mandatory field ="+fieldName+" missing") ;
								return 106;
							}
							else {
								continue;
							}
						}	
					}

					switch (fieldType) {

					case 0: {

						resultCode = appendXMLNode(fieldName, value, xmlBody);
					}break;
					case 1: {
						resultCode = appendXMLNode(fieldName, value, xmlBody);
					}break;
					case 2: {
						resultCode = appendXMLNode(fieldName, value, xmlBody);
					}break;
					case 3: {
						resultCode = appendXMLNode(fieldName, value, xmlBody);
					}break;
					case 4: {
						resultCode = appendXMLNode(fieldName, value, xmlBody);
					}break;
					// A nested user-defined field recurses with the field's own type, producing
					// nested elements of any depth.
					case 5: {
						//recursive call
						resultCode = appendClassValueXMLNode(fieldName, value ,field.getUserDefinedType(),xmlBody );
					}break;
					}
					if (resultCode != 101) {

						return resultCode;
					}
				}
			}
			//add end tag
			xmlBody.append("</").append(argName).append(">");
			return 101;
		}
		return resultCode;
	}

	/**
	 * Appends name="value" pairs for attribute fields, with escaped values. It stops at the first
	 * field that is not an attribute, so an attribute field counts only when it comes before every
	 * element field in the type's field list. A missing mandatory attribute returns 106; an
	 * optional one without a default is omitted.
	 */
	private int appendXMLNodeAttributes(ClassValue classValue,
			Type userDefinedType,StringBuilder xmlBody) {

		int resultCode = 101;
		ArrayList<Field> fieldList = userDefinedType.getFieldList();
		for (Field field : fieldList) {

			if (!field.getIsAnAttribute()) {
				break;	
			}
			Object fieldValue = null;
			String fieldName = field.getFieldName();
			if(classValue.containsMember(fieldName)) {

				fieldValue= classValue.getFieldValue(fieldName);
			}
			else {

				fieldValue = field.getDefaultValue();
				if  (fieldValue == null) {

					//if default value is not mentioned
					if(field.isMandatory()) {
						Logger.E("[APIHANDLER]appendXMLNodeAttributes() mandatory attribute [field] ="+fieldName+" missing") ;
						return 106;
					}
					else {
						continue;
					}
				}	
			}
			//append attribute name = value
			xmlBody.append(" ").append(fieldName).append("=").append("\"").append(escapeXMLText(fieldValue)).append("\"");	
		}
		return resultCode;
	}

	/**
	 * Builds a JSON object from the argument list. Scalars become quoted strings, typed arrays
	 * become JSON arrays, and user-defined types become nested objects or arrays. Example: count=3
	 * (int) and tags=["x","y"] (string array) give {"count":"3","tags":["x","y"]}. A missing
	 * mandatory argument returns 106; an optional one without a default is left out.
	 */
	private int prepareJSONRequestBody(HashMap<String, Object> in_params, ArrayList<Argument> argumentList, StringBuilder result)
	{
		int resultCode = 102;

		if (argumentList != null && in_params != null && result != null) {

			resultCode = 102;
			// Members are collected in their own builder because each append helper inserts a
			// comma whenever its builder is non-empty. Writing straight into result would see the
			// opening brace, or a header prefix, and emit a leading comma.
			StringBuilder jsonBody  = new StringBuilder();
			//starting json body
			result.append("{");
			for (Argument arg: argumentList) {

				int argType  = arg.getArgumentType();
				String  argName = arg.getArgumentName();

				Object value = null;
				if(in_params.containsKey(argName)) {
					value = in_params.get(argName);
				}
				else {
					value = arg.getDefaultValue();
					if  (value == null) {

						//if default value is not mentioned
						if(arg.isMandatory()) {
							Logger.E("[APIHANDLER]prepareJSONRequestBody() mandatory arg "+arg.getArgumentName()+" missing " );
							return 106;
						}
						else {
							continue;
						}
					}
				}

				// Scalars of every primitive type go through appendJSONNameValuePair and so are
				// quoted; only the array helpers differ by element type.
				switch (argType) {

				case 0 : {
					if (arg.isArray()) {
						resultCode = appendJSONIntArrayNameValuePair(argName,value,false,jsonBody);
					}
					else {
						resultCode = appendJSONNameValuePair(argName,value,false,jsonBody);
					}
				}break;

				case 1 : {
					if (arg.isArray()) {
						resultCode = appendJSONLongArrayNameValuePair(argName,value,false,jsonBody);
					}
					else {
						resultCode = appendJSONNameValuePair(argName,value,false,jsonBody);
					}
				}break;
				case 2 : {
					if (arg.isArray()) {
						resultCode = appendJSONBooleanArrayNameValuePair(argName,value,false,jsonBody);
					}
					else {
						resultCode = appendJSONNameValuePair(argName,value,false,jsonBody);
					}
				}break;
				case 3 :{
					if (arg.isArray()) {
						resultCode = appendJSONStringArrayNameValuePair(argName,value,false,jsonBody);
					}
					else {
						resultCode = appendJSONNameValuePair(argName,value,false,jsonBody);
					}
				}
				break;
				case 4 : {
					if (arg.isArray()) {
						resultCode = appendJSONFloatArrayNameValuePair(argName,value,false,jsonBody);
					}
					else {
						resultCode = appendJSONNameValuePair(argName,value,false,jsonBody);
					}
				}break;

				case 5 : {

					//add comma between name value pairs
					if (jsonBody.length() != 0) {
						// User-defined values write their own comma and name here, because the
						// object and array writers below emit only the value.
						jsonBody.append(",");
					}
					jsonBody.append("\"").append(argName).append("\"").append(":");
					// An array of user-defined values is expected as an ArrayList of ClassValue. A
					// single value must be a ClassValue, or the argument fails with 102.
					if (arg.isArray()) {
						resultCode = getJSONArrayAsValue(arg.getUserDefinedType(), value, arg.getIsJSONArray(), jsonBody);
					}
					else {

						if (value instanceof ClassValue) {
							resultCode = getJSONObjectAsValue(arg.getUserDefinedType().getFieldList() , (ClassValue) value ,arg.getIsJSONArray(), jsonBody);
						}
						else {
							//invalid value
							resultCode = 102;
						}
					}
				}break;

				}
				if (resultCode != 101) {
					return resultCode;
				}
			}
			//append the builder into actual result string builder
			result.append(jsonBody);
			//close the JSON body
			result.append("}");
			// An empty argument list yields {} and 101.
			resultCode = 101;

		}
		else {
			Logger.E("[APIHANDLER]prepareXMLRequestBody()  Failed argumentList == null or in_params == null or result == null");
		}
		return resultCode ;
	}

	private static String escapeJSONText(Object value) {
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '"': escaped.append("\\\""); break;
			case '\\': escaped.append("\\\\"); break;
			case '\n': escaped.append("\\n"); break;
			case '\r': escaped.append("\\r"); break;
			case '\t': escaped.append("\\t"); break;
			default:
				if (c < 0x20) {
					escaped.append(String.format("\\u%04x", (int) c));
				} else {
					escaped.append(c);
				}
			}
		}
		return escaped.toString();
	}

	/**
	 * Writes "name":"value", or only "value" when building a JSON array, preceded by a comma if
	 * the builder already holds something. Numbers and booleans are quoted too, so int 5 gives
	 * "n":"5". It always returns 101.
	 */
	private int appendJSONNameValuePair(String argName, Object value, boolean isJSONArray,StringBuilder jsonBody) {

		int resultCode = 102;
		//add comma between name value pairs
		if (jsonBody.length() != 0) {
			jsonBody.append(",");
		}
		if (!isJSONArray) {
			//append name
			jsonBody.append("\"").append(argName).append("\"").append(":");
		}
		//append name = value
		jsonBody.append("\"").append(escapeJSONText(value)).append("\"");
		resultCode = 101;
		return resultCode;
	}

	/**
	 * Writes an integer list as "name":[1,2,3]. The cast checks only that the value is an
	 * ArrayList; elements are checked as the loop unboxes them. A wrong element class, a non-list
	 * or a null value therefore throws and gives 102, after the comma and name were already
	 * written. Null elements print as null.
	 */
	private int appendJSONIntArrayNameValuePair(String argName, Object argValue, boolean isJSONArray,StringBuilder jsonBody) {

		int resultCode = 102;
		//add comma between name value pairs
		if (jsonBody.length() != 0) {
			jsonBody.append(",");
		}
		if (!isJSONArray) {
			//append name
			jsonBody.append("\"").append(argName).append("\"").append(":");
		}
		int count = 0;
		try {

			@SuppressWarnings("unchecked")
			ArrayList<Integer> valueArray = (ArrayList<Integer>)argValue;
			jsonBody.append("[");
			for(Integer value : valueArray){

				if (count > 0 ) {
					jsonBody.append(",");
				}
				//append name = value
				jsonBody.append(value);
				count++;
			}
			jsonBody.append("]");
			resultCode = 101;
		}
		catch(Exception e ) {

			Logger.E("[APIHANDLER]appendJSONIntArrayNameValuePair() type cast Exception");
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * Same pattern as the integer writer, for Long elements. An Integer element in the list throws
	 * a ClassCastException and gives 102.
	 */
	private int appendJSONLongArrayNameValuePair(String argName, Object argValue, boolean isJSONArray,StringBuilder jsonBody) {

		int resultCode = 102;
		//add comma between name value pairs
		if (jsonBody.length() != 0) {
			jsonBody.append(",");
		}
		if (!isJSONArray) {
			//append name
			jsonBody.append("\"").append(argName).append("\"").append(":");
		}
		int count = 0;
		try {

			@SuppressWarnings("unchecked")
			ArrayList<Long> valueArray = (ArrayList<Long>)argValue;
			jsonBody.append("[");
			for(Long value : valueArray){

				if (count > 0 ) {
					jsonBody.append(",");
				}
				//append name = value
				jsonBody.append(value);
				count++;
			}
			jsonBody.append("]");
			resultCode = 101;
		}catch(Exception e ) {

			Logger.E("[APIHANDLER]appendJSONLongArrayNameValuePair() type cast Exception");
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * Same pattern for Boolean elements, written unquoted as true or false.
	 */
	private int appendJSONBooleanArrayNameValuePair(String argName, Object argValue, boolean isJSONArray,StringBuilder jsonBody) {

		int resultCode = 102;
		//add comma between name value pairs
		if (jsonBody.length() != 0) {
			jsonBody.append(",");
		}
		if (!isJSONArray) {
			//append name
			jsonBody.append("\"").append(argName).append("\"").append(":");
		}
		int count = 0;
		try {

			@SuppressWarnings("unchecked")
			ArrayList<Boolean> valueArray = (ArrayList<Boolean>)argValue;
			jsonBody.append("[");
			for(Boolean value : valueArray){

				if (count > 0 ) {
					jsonBody.append(",");
				}
				//append name = value
				jsonBody.append(value);
				count++;
			}
			jsonBody.append("]");
			resultCode = 101;
		}catch(Exception e ) {
			Logger.E("[APIHANDLER]appendJSONBooleanArrayNameValuePair() type cast Exception");
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * Same pattern for strings, except that each element is escaped and quoted. A null element is
	 * written as "null" in quotes, because escapeJSONText uses String.valueOf.
	 */
	private int appendJSONStringArrayNameValuePair(String argName, Object argValue, boolean isJSONArray,StringBuilder jsonBody) {

		int resultCode = 102;
		//add comma between name value pairs
		if (jsonBody.length() != 0) {
			jsonBody.append(",");
		}
		if (!isJSONArray) {
			//append name
			jsonBody.append("\"").append(argName).append("\"").append(":");
		}
		int count = 0;
		try {

			@SuppressWarnings("unchecked")
			ArrayList<String> valueArray = (ArrayList<String>)argValue;
			jsonBody.append("[");
			for(String value : valueArray){

				if (count > 0 ) {
					jsonBody.append(",");
				}
				//append name = value
				jsonBody.append("\"").append(escapeJSONText(value)).append("\"");
				count++;
			}
			jsonBody.append("]");
			resultCode = 101;
		}catch(Exception e ) {

			Logger.E("[APIHANDLER]appendJSONStringArrayNameValuePair() type cast Exception");
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * Same pattern for Float elements, but each number is wrapped in quotes, so [1.5, 2.0] is
	 * written as ["1.5","2.0"].
	 */
	private int appendJSONFloatArrayNameValuePair(String argName, Object argValue, boolean isJSONArray,StringBuilder jsonBody) {

		int resultCode = 102;
		//add comma between name value pairs
		if (jsonBody.length() != 0) {
			jsonBody.append(",");
		}
		if (!isJSONArray) {
			//append name
			jsonBody.append("\"").append(argName).append("\"").append(":");
		}
		int count = 0;
		try {

			@SuppressWarnings("unchecked")
			ArrayList<Float> valueArray = (ArrayList<Float>)argValue;
			jsonBody.append("[");
			for(Float value : valueArray){
				if (count > 0 ) {
					jsonBody.append(",");
				}
				//append name = value
				jsonBody.append("\"").append(value).append("\"");
				count++;
			}
			jsonBody.append("]");
			resultCode = 101;
		}catch(Exception e ) {
			Logger.E("[APIHANDLER]appendJSONFloatArrayNameValuePair() type cast Exception");
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * Writes "name": followed by an array of objects. The array is built in a separate builder and
	 * appended only on success, so a failing element leaves no partial array behind. Any failure,
	 * including 106 for a missing mandatory field, is reported as 102.
	 */
	private int appendJSONObjectArray(String argName,Object argValue,Type userDefinedType , boolean isJSONArray ,StringBuilder jsonBody){
		int resultCode = 101;

		//add comma between name value pairs
		if (jsonBody.length() != 0) {
			jsonBody.append(",");
		}
		StringBuilder innerJsonBody = new StringBuilder();
		//append name
		jsonBody.append("\"").append(argName).append("\"").append(":");
		resultCode = getJSONArrayAsValue(userDefinedType,argValue,isJSONArray, innerJsonBody);
		if(resultCode !=101 ) {
			//Skip this list of class-values as there is some data missing
			resultCode = 102;
		}else {
			jsonBody.append(innerJsonBody);
		}
		return resultCode;
	}

	/**
	 * Renders an ArrayList of ClassValue as [obj,obj]. Each element goes through
	 * getJSONObjectAsValue into its own builder, so comma placement starts fresh inside every
	 * element. The first failing element returns its code, with "[" and the earlier elements
	 * already written. A null or non-list value, or a non-ClassValue element, throws and gives
	 * 102.
	 */
	private int getJSONArrayAsValue(Type userDefinedType,
			Object argValue, boolean isJSONArray,StringBuilder jsonBody){

		int resultCode = 102;
		int count = 0;
		try {
			@SuppressWarnings("unchecked")
			ArrayList<ClassValue> valueArray = (ArrayList<ClassValue>)argValue;
			jsonBody.append("[");
			for(ClassValue value : valueArray){

				if (count > 0 ) {
					jsonBody.append(",");
				}
				StringBuilder innerJsonBody = new StringBuilder();
				//append name = value
				resultCode  = getJSONObjectAsValue(userDefinedType.getFieldList(),value, isJSONArray,innerJsonBody);
				if (resultCode != 101) {
					return resultCode;
				}
				jsonBody.append(innerJsonBody);
				count++;
			}
			jsonBody.append("]");
			resultCode = 101 ;
		}
		catch(Exception e) {  
			Logger.E("[APIHANDLER]appendJSONObjectArray() type cast Exception");
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * Writes "name": and one object built in a separate builder, which is appended only when every
	 * field succeeded; failures collapse to 102. The cast to ClassValue is outside any try, so a
	 * value of the wrong class propagates up to prepareRequest's catch.
	 */
	private int appendJSONObject(String argName,Object argValue,Type userDefinedType, boolean isJSONArray ,StringBuilder jsonBody){

		int resultCode = 101;
		//add comma between name value pairs
		if (jsonBody.length() != 0) {
			jsonBody.append(",");
		}
		StringBuilder innerJsonBody = new StringBuilder();
		ClassValue classValue = (ClassValue)argValue;
		ArrayList<Field> fieldList =userDefinedType.getFieldList();
		//append name
		jsonBody.append("\"").append(argName).append("\"").append(":");
		//append name = value
		resultCode  = getJSONObjectAsValue(fieldList,classValue,isJSONArray,innerJsonBody);
		if(resultCode !=101 ) {
			//Skip this class-value as there is some data missing
			resultCode = 102;
		}
		else {
			jsonBody.append(innerJsonBody);

		}
		return resultCode;
	}

	/**
	 * Renders one ClassValue with the given fields, as {"a":..} or, when isJSONArray is set, as a
	 * bare [..] of values without names. Each field takes the member value, then the default; a
	 * missing mandatory field returns 106 and an optional one without a default is left out.
	 * Example: fields a (int, value 1) and b (string, absent, optional) give {"a":"1"}, or ["1"]
	 * in array mode.
	 */
	private int getJSONObjectAsValue(ArrayList<Field> fieldList,ClassValue classValue, boolean isJSONArray, StringBuilder jsonBody){

		int resultCode= 102;

		// Fields go into a separate builder so the helpers' comma check sees only this object's
		// members, not the opening bracket already in jsonBody.
		StringBuilder innerJsonBody = new StringBuilder();
		if (isJSONArray){	
			jsonBody.append("[");
		}
		else {
			jsonBody.append("{");
		}
		for(Field field : fieldList) {

			String fieldName = field.getFieldName();
			int fieldType =	field.getFieldType();

			Object fieldValue = null;
			if(classValue.containsMember(fieldName)) {

				fieldValue= classValue.getFieldValue(fieldName);
			}
			else {

				fieldValue = field.getDefaultValue();
				if  (fieldValue == null) {

					//if default value is not mentioned
					if(field.isMandatory()) {
						Logger.E("[APIHANDLER]getJSONObjectAsValue() mandatory field "+field.getFieldName()+" missing ");
						return 106;
					}
					else {
						continue;
					}
				}
			}

			switch (fieldType) {
			case 0: { 

				if (field.isArray()) {
					resultCode = appendJSONIntArrayNameValuePair(fieldName,fieldValue,isJSONArray,innerJsonBody);
				}
				else {
					resultCode = appendJSONNameValuePair(fieldName,fieldValue,isJSONArray,innerJsonBody);
				}
				break;
			}
			case 1:{

				if (field.isArray()) {
					resultCode = appendJSONLongArrayNameValuePair(fieldName,fieldValue,isJSONArray,innerJsonBody);
				}
				else {
					resultCode = appendJSONNameValuePair(fieldName,fieldValue,isJSONArray,innerJsonBody);
				}
			}
			break;
			case 2:  { 

				if (field.isArray()) {
					resultCode = appendJSONBooleanArrayNameValuePair(fieldName,fieldValue,isJSONArray,innerJsonBody);
				}
				else {
					resultCode = appendJSONNameValuePair(fieldName,fieldValue,isJSONArray,innerJsonBody);
				}
			}
			break;
			case 3: { 

				if (field.isArray()) {
					resultCode = appendJSONStringArrayNameValuePair(fieldName,fieldValue, isJSONArray,innerJsonBody);
				}
				else {
					resultCode = appendJSONNameValuePair(fieldName,fieldValue,isJSONArray,innerJsonBody);
				}
			}
			break;
			case 4: { 

				if (field.isArray()) {
					resultCode = appendJSONFloatArrayNameValuePair(fieldName,fieldValue,isJSONArray,innerJsonBody);
				}
				else {
					resultCode = appendJSONNameValuePair(fieldName,fieldValue,isJSONArray,innerJsonBody);
				}
			}
			break;
			case 5: {  
				if (field.isArray()) {
					if(isJSONArray) {
						//add comma between values
						if (innerJsonBody.length() != 0) {
							innerJsonBody.append(",");
						}
						resultCode = getJSONObjectAsValue(field.getUserDefinedType().getFieldList(), classValue,field.getIsJSONArray(), innerJsonBody);
					}
					else {
						resultCode = appendJSONObjectArray(fieldName,fieldValue,field.getUserDefinedType(),field.getIsJSONArray(),innerJsonBody);
					}
				}
				else {

					if (isJSONArray) {
						if (innerJsonBody.length() != 0) {
							innerJsonBody.append(",");
						}
						resultCode = getJSONObjectAsValue(field.getUserDefinedType().getFieldList(), classValue,field.getIsJSONArray(), innerJsonBody);
					}
					else {
						// Outside array mode, a nested value is written as "field":{...} through
						// appendJSONObject, using the nested type's own isJSONArray flag.
						resultCode = appendJSONObject(fieldName,fieldValue,field.getUserDefinedType(),field.getIsJSONArray(),innerJsonBody);
					}
				}
			}
			break;
			}
			if(resultCode !=101 ) {
				//Skip this class-value as there is some data missing
				return resultCode;
			}
		}
		jsonBody.append(innerJsonBody);
		if (isJSONArray){	
			jsonBody.append("]");
		}
		else {
			jsonBody.append("}");
		}
		return 101;
	}
	/**
	 * Uses only the first argument: its value's toString, an empty string when the key maps to
	 * null, or its default when the key is absent. An absent optional argument with no default, or
	 * an empty list, appends nothing and still returns 101. A missing mandatory argument returns
	 * 106.
	 */
	private int prepareStringFormat(HashMap<String, Object> in_params, ArrayList<Argument> argumentList, StringBuilder result) {

		int resultCode = 101;
		if (argumentList != null && in_params != null && result != null) {

			//only the first argument is used for String format
			Iterator<Argument> iterator = argumentList.iterator();
			if(iterator.hasNext()) {

				Argument argument = iterator.next(); 
				String paramName = argument.getArgumentName();

				if(in_params.containsKey(paramName)) {

					Object paramValue = in_params.get(paramName);
					if(paramValue == null) {
						paramValue ="";
					}
					result.append(paramValue.toString());
				}
				else {

					if(argument.getDefaultValue() != null) {

						result.append(argument.getDefaultValue()); //add default data
					}
					else  if (argument.isMandatory()) {

						Logger.E("[APIHANDLER]prepareStringFormat()  Failed Mandatory Field "+argument.getArgumentName()+" missing");
						return 106;

					}
					else {	
						resultCode = 101;
					}	
				}

			}

		}

		else {

			Logger.E("[APIHANDLER]prepareStringFormat()  Failed argumentList == null or in_params == null or result == null");
			resultCode = 102;
		}

		return resultCode ;
	}


	/**
	 * Writes name=value pairs separated by commas, without encoding values. For example, a=1 plus
	 * an absent b with default x give a=1,b=x. Values are cast to String, so a non-String
	 * parameter throws a ClassCastException here, which prepareRequest reports as 102. Absent
	 * optional arguments without a default are skipped; absent mandatory ones return 106.
	 */
	private int prepareCSVFormat(HashMap<String, Object> in_params, ArrayList<Argument> argumentList, StringBuilder result) {

		int resultCode = 102;
		if (argumentList != null && in_params != null && result != null) {

			// Pairs are collected in their own builder because formCSVFormat adds a comma whenever
			// its builder is non-empty, and result may already hold a header type prefix.
			StringBuilder csvResult = new StringBuilder();
			String paramName = null;
			String paramValue = null;

			for (Argument argument : argumentList) {

				paramName = argument.getArgumentName();
				resultCode =  102;
				if(in_params.containsKey(paramName)) {

					paramValue = (String)in_params.get(paramName);
					if(paramValue == null) {
						paramValue ="";
					}

					resultCode = formCSVFormat(paramName,paramValue,csvResult);
					if (resultCode != 101) {
						Logger.D("[APIHANDLER]prepareCSVFormat()  Failed CSV forming of  argument "+argument.getArgumentName()+" Failed");
						return resultCode ;
					}
				}
				else {

					if(argument.getDefaultValue() != null) {

						resultCode = formCSVFormat(paramName,argument.getDefaultValue(),csvResult);
						if (resultCode != 101) {
							Logger.D("[APIHANDLER]prepareCSVFormat()  Failed CSV forming of default value of argument "+argument.getArgumentName()+" Failed");
							return resultCode ;
						}



					}
					else  if (argument.isMandatory()) {
						Logger.E("[APIHANDLER]prepareCSVFormat()  Failed Mandatory field "+argument.getArgumentName()+"missing");
						return 106;
					}
				}		
			}

			result.append(csvResult);
			resultCode = 101;
		}
		else {
			Logger.E("[APIHANDLER]prepareCSVFormat()  Failed argumentList == null || in_params == null || result == null");
		}
		return resultCode ;
	}

	/**
	 * Appends name=value, with a leading comma unless the builder is empty. It returns 102 only
	 * for a null builder.
	 */
	private int formCSVFormat(String name,String value,StringBuilder csvResult){

		int resultCode = 102;
		if( csvResult != null) {

			if (csvResult.length() != 0) {
				csvResult.append(",");
			}
			csvResult.append(name).append("=");
			csvResult.append(value);
			resultCode = 101;
		}
		else {
			Logger.D("[APIHANDLER]formCSVFormat()  Failed CSV forming of  argument "+name+" Failed");
		}
		return resultCode ;
	}

	/**
	 * Writes form-encoded pairs joined by &. Names are written as given; values go through
	 * toString and URL encoding. Example: q="a b" and n=2 give q=a+b&n=2. A key mapped to null
	 * gives an empty value and defaults fill absent keys. Absent optional arguments without a
	 * default are skipped; absent mandatory ones return 106.
	 */
	private int prepareDefaultFormat(HashMap<String, Object> in_params, ArrayList<Argument> argumentList, StringBuilder result) {

		int resultCode = 102;
		if (argumentList != null && in_params != null && result != null) {

			// A separate builder again keeps the & separator from being triggered by a header type
			// prefix already in result.
			StringBuilder csvResult = new StringBuilder();
			String paramName = null;
			Object paramValue = null;
			for (Argument argument : argumentList) {

				paramName = argument.getArgumentName();
				if(in_params.containsKey(paramName)) {

					paramValue = in_params.get(paramName);
					if(paramValue == null) {
						paramValue = "";
					}
					resultCode = formDefaultData(paramName,paramValue.toString(),csvResult);	
					if (resultCode != 101) {
						Logger.D("[APIHANDLER]prepareDefaultFormat()  Failed Default forming of  argument "+paramName+" Failed");
						return resultCode ;
					}
				}
				else {

					if(argument.getDefaultValue() != null) {

						resultCode =formDefaultData(paramName,argument.getDefaultValue(),csvResult);
						if (resultCode != 101) {
							Logger.D("[APIHANDLER]prepareDefaultFormat()  Failed Default forming of default value of argument "+argument.getArgumentName()+" Failed");
							return resultCode ;
						}
					}
					else  if (argument.isMandatory()) {
						Logger.E("[APIHANDLER]prepareDefaultFormat()  Failed Mandatory argument "+argument.getArgumentName()+" is missing");
						return 106;
					}
				}		
			}
			result.append(csvResult);
			resultCode = 101;
		}
		else {

			Logger.E("[APIHANDLER]prepareDefaultFormat()  Failed argumentList == null || in_params == null || result == null");
		}

		return resultCode ;

	}

	/**
	 * URL-encodes the value as UTF-8 and appends name=value, preceded by & when the builder is
	 * non-empty. A null name or value gives 102.
	 */
	private int formDefaultData(String name, String value, StringBuilder csvResult) {

		int resultCode = 102;
		if( csvResult != null && name != null && value != null) {

			if (csvResult.length() != 0) {
				csvResult.append("&");
			}
			try {

				csvResult.append(name).append("=").append(URLEncoder.encode(value, "UTF-8"));
				resultCode = 101;
			}
			catch (Exception e) { 
				Logger.D("[APIHANDLER]formDefaultData() Failed for parameter = "+name+" of value = "+value+"details  "+e.getLocalizedMessage());
			}
		}
		else {
			Logger.D("[APIHANDLER]formDefaultData()  Failed  Null parameter is passed forname = "+name+"value = "+value+"in to csvResult ="+csvResult);
		}
		return resultCode ;
	}

	/**
	 * Reads the API element: the attributes name, id and serverInfo, then the child elements uri,
	 * httpmethod, ssl, request and response, matched without regard to case; any other child is
	 * ignored. For an element node it returns 101 only if both uri and httpmethod were present and
	 * every child parsed. Any failure or exception gives 102.
	 */
	protected int loadXMLData(Node m_ApiNode) {

		int resultCode = 102;
		// The ApiInfo is replaced on every call, before any checks, so loading again discards
		// whatever an earlier load built.
		try{

			//create new APIInfo Object 
			m_ApiInfo = new ApiInfo( this.m_apiLoader);

			if( m_ApiNode.getNodeType() == Node.ELEMENT_NODE){

				//get the name of the API
				NamedNodeMap namedNode = m_ApiNode.getAttributes();
				// An element with no attributes at all fails at once, because id is mandatory.
				if ( (namedNode == null) || (namedNode.getLength() ==0)) {
					Logger.E("[APIHANDLER]loadXMLData()  Failed apiNode is not having the attributes name and id");
					return resultCode;
				}
				Node nameAttribute = namedNode.getNamedItem("name");
				Node idAttribute = namedNode.getNamedItem("id");

                Node serverInfoAttribute = namedNode.getNamedItem("serverInfo");
                // The loader's cloud info must exist here; a null throws and the catch returns
                // 102.
                int serverInfoListSize = m_apiLoader.getCloudInfo().getServerInfoList().size();

				// id is always required. serverInfo is required only when more than one server is
				// configured, since generateURL otherwise falls back to the first server.
				if( (idAttribute == null)||
                    ((serverInfoListSize > 1) && (serverInfoAttribute == null))) {
					Logger.E("[APIHANDLER]loadXMLData()  Failed apiNode not having mandatory attributes like name id and serverInfo[if muliple server info is present]");
					return resultCode;
				}
				if (nameAttribute != null) {
					m_ApiInfo.setActionName(nameAttribute.getNodeValue());
				}
				m_ApiInfo.setApiID(idAttribute.getNodeValue());
                if (serverInfoAttribute != null) {
                    // A serverInfo name that the ApiInfo rejects fails the load here rather than
                    // leaving the error for URL generation.
                    if (!m_ApiInfo.setServerInfoName(serverInfoAttribute.getNodeValue())) {
                        Logger.E("[APIHANDLER]loadXMLData()  Failed Invalid ServerInfo mentioned for api, "
                                + " id= " + m_ApiInfo.getApiID() + " name =" + m_ApiInfo.getActionName());
                        return resultCode;
                    }
                }

				//get the child nodes
				NodeList listOfApisChildNodes  = m_ApiNode.getChildNodes();
				if (listOfApisChildNodes  == null) {
					Logger.E("[APIHANDLER]loadXMLData()  Failed apiNode is having ZERO child nodes");
					return resultCode;
				}
				boolean httpMethodPresent = false;
				boolean uriPresent = false;

				// Child lists include text and comment nodes, so only element nodes are examined.
				for (int index = 0; index< listOfApisChildNodes .getLength(); index++) {

					Node childNode = listOfApisChildNodes.item(index);
					if(childNode != null && childNode.getNodeType() == Node.ELEMENT_NODE) {

						// parse "uri" XML node  and skip this api
						if (childNode.getNodeName().equalsIgnoreCase("uri")) {

							uriPresent = true;
							// setApiURI receives the whole uri element, not just its text.
							if (!m_ApiInfo.setApiURI(childNode)) 
							{
								Logger.E("[APIHANDLER]loadXMLData()  Failed setApiURI() of  "+m_ApiInfo.getActionName()+"  returned false");
								return 102;
							}
						}
						//parse "HTTPMethod" XML tag and if some failure then skip the API
						else if(childNode.getNodeName().equalsIgnoreCase("httpmethod")) {

							httpMethodPresent = true;
							// The method name is taken from the element's full text content.
							if(! m_ApiInfo.getHttpRequestMessage().setHttpMethod(childNode.getTextContent())) {
								Logger.E("[APIHANDLER]loadXMLData()  Failed setHttpMethod() of  "+m_ApiInfo.getActionName()+"  returned false");
								return 102;
							}
						}
						//parse "ssl" XML tag
						else if(childNode.getNodeName().equalsIgnoreCase("SSL")) {
							if (!m_ApiInfo.setSSL(childNode.getTextContent())) {

								Logger.E("[APIHANDLER]loadXMLData()  Failed setSSL() of  "+m_ApiInfo.getActionName()+"  returned false");	
								return 102;
							}
						}

						//parse "request" XML node 
						else if (childNode.getNodeName().equalsIgnoreCase("request")) {
							// Request and response children are parsed into the ApiInfo's messages
							// as they are met. A response element may appear several times, each
							// adding a success or failure message.
							resultCode = parseRequestNode(childNode);
							if (resultCode != 101) 
							{
								Logger.E("[APIHANDLER]loadXMLData()  Failed parseRequestNode of  "+m_ApiInfo.getActionName()+" returned REST_ERR_FAILURE");
								return resultCode = 102;
							}
						}

						//parse "response" XML node
						else if (childNode.getNodeName().equalsIgnoreCase("response")) {

							resultCode = parseResponseNode(childNode);
							if (resultCode != 101) {

								Logger.E("[APIHANDLER]loadXMLData()  Failed parseResponseNode() of  "+m_ApiInfo.getActionName()+" returned REST_ERR_FAILURE");
								return resultCode = 102;
							}
						} 
					}
				}
				// Both uri and httpmethod must have appeared; ssl, request and response are
				// optional.
				resultCode = (httpMethodPresent&& uriPresent)? 101 : 102 ;
			}
			else {

				// Non-element nodes, such as whitespace text, count as a successful load with an
				// empty ApiInfo.
				resultCode = 101 ;
			}
		}
		catch (Exception e) {	
			Logger.E("[APIHANDLER]loadXMLData()  Failed EXCEPTION occured while parsing the XML");
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * Adds one response message to the ApiInfo: a success message when the element has no
	 * failureStatus attribute, otherwise a failure message keyed by that status text. The
	 * element's header and body children fill that message. parseResponse reads the success list
	 * by position to match multipart parts.
	 */
	private int parseResponseNode(Node responseNode) {

		int resultCode = 102 ;
		if (responseNode == null) {
			Logger.E("[APIHANDLER]parseResponseNode()  Failed responseNode is NULL");
			return resultCode;
		}
        // The array has the twelve slots that parseNodeAttributes fills; slot 11 holds
        // failureStatus.
        String[] attributes = new String[12];
		if (parseNodeAttributes(responseNode,attributes) != 101) 
		{
			Logger.E("[APIHANDLER]parseResponseNode()  Failed parseNodeAttributes returned false");
			return resultCode;
		}
		String failureStatus = attributes[11];
		HttpMessage responseHttpMessage;
		if (failureStatus == null) {
			responseHttpMessage  = m_ApiInfo.addtHttpSuccessResponse();
		}
		else {

			responseHttpMessage = m_ApiInfo.addtHttpFailureResponse(failureStatus);
		}
		// A null message from ApiInfo leaves resultCode at 102.
		if(responseHttpMessage != null) {

			NodeList childNodesList = responseNode.getChildNodes();
			if(childNodesList == null ) {

				Logger.E("[APIHANDLER]parseResponseNode()  Failed responseNode is having ZERO child nodes");
				return 101;
			}
			// Only header and body child elements are read; other children of a response are
			// ignored.
			for (int i = 0; i< childNodesList.getLength(); i++) {

				Node headernode = childNodesList.item(i);
				if(headernode != null && headernode.getNodeType() == Node.ELEMENT_NODE) {

					//parse the header node of HTTP message
					if (headernode.getNodeName().equalsIgnoreCase("header")) {

						if(parseHeaderNode(headernode,responseHttpMessage)!= 101) {
							Logger.E("[APIHANDLER]parseRequestNode()  Failed parseHeaderNode() returned REST_ERR_FAILURE");
							return resultCode;
						}
					}
					else if (headernode.getNodeName().equalsIgnoreCase("body")) {

						if(parseBodyNode(headernode,responseHttpMessage)!= 101) {
							Logger.E("[APIHANDLER]parseRequestNode()  Failed parseBodyNode() returned REST_ERR_FAILURE");
							return resultCode;
						}
					}
				}
			}
			resultCode = 101;
		}
		return resultCode ;
	}

	/**
	 * Fills the single request message of the ApiInfo from header and body children, so several
	 * request elements all add to that same message. A missing child list is accepted and leaves
	 * the request without headers or body parameters.
	 */
	private int parseRequestNode(Node requestNode)
	{
		int resultCode = 102 ;
		if (requestNode == null) {
			Logger.E("[APIHANDLER]parseRequestNode()  Failed requestNode is NULL");
			return resultCode;
		}

		NodeList childNodesList = requestNode.getChildNodes();
		if(childNodesList == null ) {

			Logger.E("[APIHANDLER]parseRequestNode()  Failed requestNode is having ZERO child nodes");
			//this is failed case,but we can still proceed without req header and Req body.
			return 101;
		}
		HttpMessage requestHttpMessage = m_ApiInfo.getHttpRequestMessage();
		for (int i = 0; i< childNodesList.getLength(); i++) {

			Node headernode = childNodesList.item(i);
			if(headernode != null && headernode.getNodeType() == Node.ELEMENT_NODE) {

				//parse the header node of HTTP message
				if (headernode.getNodeName().equalsIgnoreCase("header")) {

					if(parseHeaderNode(headernode,requestHttpMessage)!= 101) {
						Logger.E("[APIHANDLER]parseRequestNode()  Failed parseHeaderNode() returned REST_ERR_FAILURE");
						return resultCode;
					}
				}
				else if (headernode.getNodeName().equalsIgnoreCase("body")) {

					if(parseBodyNode(headernode,requestHttpMessage)!= 101) {
						Logger.E("[APIHANDLER]parseRequestNode()  Failed parseBodyNode() returned REST_ERR_FAILURE");
						return resultCode;
					}
				}
			}
		}
		resultCode = 101;
		return resultCode ;
	}

	/**
	 * Adds one header definition from the name, type and format attributes, then one argument per
	 * param child. Each param needs a non-empty name and type; a type ending in [] marks an array,
	 * so "int[]" gives type int with isArray set. String-format headers may hold at most one
	 * param, which matches prepareStringFormat reading only the first.
	 */
	private int parseHeaderNode(Node headerNode,HttpMessage httpMessage)
	{
		//define return type
		int resultCode = 102;

		if(headerNode == null || httpMessage == null) {

			Logger.E("[APIHANDLER]parseHeaderNode()  Failed headerNode is NULL");
			return resultCode;
		}

		String[] attributes = new String[12];
		if (parseNodeAttributes(headerNode,attributes) != 101) {

			Logger.E("[APIHANDLER]parseHeaderNode()  Failed parseNodeAttributes returned REST_ERR_FAILURE");
			return 102;
		}
		String headerName = attributes[0];
		String headerType = attributes[1];
		String headerFormat = attributes[2];

		if(headerName == null || headerName.isEmpty()) {

			Logger.E("[APIHANDLER]parseHeaderNode()  Failed Header Name cannot be null or empty");
			return 102;
		}
		// A null header from the message, or addArgument refusing a param, fails the whole API
		// load.
		HttpHeader newHeader = httpMessage.addHeader(headerName, headerType, headerFormat);
		if(newHeader != null) {

			NodeList headerChildList = headerNode.getChildNodes();
			int paramCount = 0 ;
			for (int paramIndex = 0 ;paramIndex< headerChildList.getLength();paramIndex++ ) { 

				Node paramNode = headerChildList.item(paramIndex);
				if(paramNode == null || paramNode.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				if (paramNode.getNodeName().equalsIgnoreCase("param")) {

					if (headerFormat != null && headerFormat.equalsIgnoreCase("String")) {

						++paramCount;
						if (paramCount > 1) {
							//multiple param is invalid for String format
							Logger.E("[APIHANDLER]parseHeaderNode()  Failed Header format is String and is having more than one param element");
							return 102;
						}
					}

					// Each param gets a fresh array, so slots for absent attributes stay null.
					String[] paramAttr = new String[12];
					if (parseNodeAttributes(paramNode,paramAttr) != 101) 
					{
						Logger.E("[APIHANDLER]parseHeaderNode()  Failed parseNodeAttributes() returned REST_ERR_FAILURE");
						return 102;
					}
					String paramName = paramAttr[0];
					String paramType = paramAttr[1];
					String isMandatory = paramAttr[3];
					String defaultValue = paramAttr[4];
					String ignore = paramAttr[6];
					boolean isArray = false ;
					String isJSONArray = paramAttr[9];

					if(paramName == null || paramType == null || paramName.isEmpty() || paramType.isEmpty()) {

						Logger.E("[APIHANDLER] parseHeaderNode()  Failed Header's parameter name and type cannot be null or empty");
						return 102;
					}
					// replace removes every [] pair, so "int[][]" also becomes a plain int array
					// rather than a nested one.
					if ((paramType != null) && paramType.contains("[]")){
						isArray = true; 
						paramType = paramType.replace("[]", "");
					}
					if( !newHeader.addArgument(paramName,paramType,isMandatory,defaultValue,isArray,ignore, m_apiLoader.getTypeInfoList(),isJSONArray))
					{
						return 102;
					}
				}

			}
			resultCode = 101;
		}
		return resultCode;
	}


	/**
	 * Copies known attributes into fixed slots of the caller's array: 0 name, 1 type, 2 format, 3
	 * mandatoryField, 4 defaultValue, 5 path, 6 ignored, 7 attributePresent, 8 isRepeating, 9
	 * isJSONArray, 10 isAttribute, 11 failureStatus. The array must have at least twelve slots.
	 * Absent attributes leave their slot untouched, so callers pass fresh arrays to get null
	 * there. Attribute names are matched exactly, unlike the element names elsewhere in this
	 * loader.
	 */
	public static int parseNodeAttributes(Node node,String[] attributes)
	{
		int resultCode = 102;

		if (node == null || attributes == null) {
			Logger.E("[APIHANDLER]parseNodeAttributes()  Failed Node attribute or the attributes passed is NULL");
			return resultCode ;
		}
		NamedNodeMap attrNamedNode = node.getAttributes();
		// Having no attributes is valid and returns 101 with every slot untouched.
		if (attrNamedNode == null || attrNamedNode.getLength() == 0) {

			//valid case, there is no attribute
			return 101 ;
		}
		Node nameNode = attrNamedNode.getNamedItem("name");
		Node typeNode = attrNamedNode.getNamedItem("type");
		Node formatNode = attrNamedNode.getNamedItem("format");
		Node mandatoryNode = attrNamedNode.getNamedItem("mandatoryField");
		Node defaultNode = attrNamedNode.getNamedItem("defaultValue");
		Node pathAttribute = attrNamedNode.getNamedItem("path");
		Node ignoreAttribute = attrNamedNode.getNamedItem("ignored");
		Node attributePresent =  attrNamedNode.getNamedItem("attributePresent");
		Node isRepeating =  attrNamedNode.getNamedItem("isRepeating");
		Node isJSONArray =  attrNamedNode.getNamedItem("isJSONArray");
		Node isAttribute =  attrNamedNode.getNamedItem("isAttribute");
		Node failureNode = attrNamedNode.getNamedItem("failureStatus");
		if (nameNode != null) {
			attributes[0] = nameNode.getNodeValue();
		}
		if(typeNode != null)
		{
			attributes[1]= typeNode.getNodeValue();
		}
		if(formatNode != null) {

			attributes[2] = formatNode.getNodeValue();
		}
		if(mandatoryNode != null) {

			attributes[3] = mandatoryNode.getNodeValue();
		}
		if (defaultNode != null) {

			attributes[4] = defaultNode.getNodeValue();
		}
		if (pathAttribute != null) {

			attributes[5] = pathAttribute.getNodeValue();
		}
		if (ignoreAttribute != null) {
			attributes[6] = ignoreAttribute.getNodeValue();
		}
		if (attributePresent  != null) {
			attributes[7] = attributePresent.getNodeValue();
		}

		if( isRepeating != null ) {
			attributes[8] = isRepeating.getNodeValue();
		}
		if( isJSONArray != null ) {
			attributes[9] = isJSONArray.getNodeValue();
		}
		if( isAttribute!= null ) {
			attributes[10] = isAttribute.getNodeValue();
		}
		if (failureNode != null) {

			attributes[11] = failureNode.getNodeValue();
		}
		resultCode = 101 ;

		return resultCode;
	}

	/**
	 * Sets the message's body format from the format attribute and adds one body parameter per
	 * param child. An unknown format or an undefined parameter type fails with 102; an absent
	 * format attribute leaves the message's current format unchanged. A user-defined parameter
	 * type resolves to the first Type whose name matches, ignoring case.
	 */
	private int parseBodyNode(Node bodyNode,HttpMessage httpMessage)
	{

		int resultCode = 102;
		if (bodyNode == null || httpMessage == null) {

			Logger.E("[APIHANDLER]parseBodyNode()  Failed bodyNode is NULL");
			return 102;
		}

		NamedNodeMap attributes = bodyNode.getAttributes();
		if (attributes != null) {

			Node attNode = attributes.getNamedItem("format");
			if (attNode != null) {

				int format = getBodyFormatInt(attNode.getNodeValue());

				if (format == -1) {

					Logger.E("[APIHANDLER]parseBodyNode()  Failed body format is INVALIDapi : "+ m_ApiInfo.getApiID()+". Response body format is invalid. Please verify xml document");
					return 102;
				}

				httpMessage.setBodyFormat(format);
			}
		}
		NodeList headerChildList = bodyNode.getChildNodes();
		if (headerChildList == null ) {

			//valid body data
			return 101;
		}
		for (int paramIndex = 0 ;paramIndex< headerChildList.getLength();paramIndex++ ) { 

			Node paramNode = headerChildList.item(paramIndex);
			if(paramNode == null || paramNode.getNodeType() != Node.ELEMENT_NODE) {

				continue;
			}
			if (paramNode.getNodeName().equalsIgnoreCase("param")) {

				String[] bodyParamAttr = new String[12];

				if (parseNodeAttributes(paramNode,bodyParamAttr) != 101) 
				{
					Logger.E("[APIHANDLER]parseBodyNode()  Failed parseNodeAttributes for param of HttpBody returned REST_ERR_FAILURE");
					return 102;
				}
				String paramName = bodyParamAttr[0];
				String paramType = bodyParamAttr[1];
				String isMandatory = bodyParamAttr[3];
				String defaultValue = bodyParamAttr[4];
				String ignore = bodyParamAttr[6];
				String isAttributePresent = bodyParamAttr[7];
				String isRepeating = bodyParamAttr[8];
				String isJSONArray = bodyParamAttr [9];


				if(paramName == null || paramType == null || paramName.isEmpty() || paramType.isEmpty())
				{

					Logger.E("[APIHANDLER]parseBodyNode()  Failed paramName or paramType cannot be null or empty api : "+m_ApiInfo.getApiID()) ;
					return resultCode;
				}
				boolean isArray = false ;
				// As for headers, a [] suffix marks an array and is removed before the type
				// lookup.
				if ((paramType != null) && paramType.contains("[]")){

					isArray = true; 
					paramType = paramType.replace("[]", "");
				}
				Type userDefinedType = null;
				// getParamType returns -1 for unknown names and 5 for a user-defined type. It
				// returns 6 for inputstream, which passes here as a non-user type with no Type
				// attached.
				int argType = getParamType(paramType);
				if (argType == -1) {

					Logger.E("[APIHANDLER]parseBodyNode()  Failed Parameter name = "+paramName+"Undefined parameter type: "+ paramType);
					return resultCode;
				}
				else if( argType == 5) {

					ArrayList<Type> userDefTypes = m_apiLoader.getTypeInfoList();

					for (Type itype :userDefTypes) {

						if (itype.getTypeName().equalsIgnoreCase(paramType)) {

							userDefinedType = itype;
							break;
						}
					}
				}
				else {  
					userDefinedType = null;
				}
				if (!httpMessage.addBodyParam(paramName, paramType, isMandatory, defaultValue,isArray,userDefinedType,ignore ,m_apiLoader.getTypeInfoList(),isAttributePresent, isRepeating, isJSONArray))
				{
					Logger.E("<URI> addParam failed for the parameter = "+paramName+" of type = "+paramType+"isMandatory field = "+ isMandatory+ "api : "+m_ApiInfo.getApiID()) ;
					return 102;
				}

			}	
		}
		resultCode =  101;
		return resultCode;
	}

	/**
	 * Delivers the status code and phrase first, checks for cancellation, then parses the body
	 * with a definition chosen from the response. Multipart content is split into parts matched by
	 * position to the success definitions. A 2xx status uses the success definition; any other
	 * status uses the failure definition registered for that exact status text. A non-2xx status
	 * with no failure definition returns 101 after delivering only the status. The status goes
	 * into result when it is non-null, otherwise to the callback.
	 */
	public int parseResponse(IHTTPResponse response, HashMap<String,Object>result ,IRestHandlerListener callBack,RestSession currentSession) {

		int resultCode = 102;

		if (response == null) {
			Logger.E("[APIHANDLER]parseResponse()  Failed IHTTPResponse == null || HashMap == null");
			return resultCode;
		}

		HttpMessage responseMsg;

		//first take care of the "status code" from the response
		Integer statusCode = response.getStatusCode().getCode();
		// result is cleared first so that values from an earlier call are not mixed with this
		// response.
		if (result != null) {
			result.clear();
			try{
				result.put("status_code", statusCode.intValue());
				result.put("status_msg", new String(response.getStatusPhrase()));

			}
			catch(Exception e) { 
				Logger.D("[APIHANDLER]Skipping the Status code - NumberFormatException");
			}
		}
		else {
			try {
				callBack.onCallBack("status_code", statusCode.intValue());
				callBack.onCallBack("status_msg", new String(response.getStatusPhrase()));
			}catch(Exception e) {
				Logger.D("[APIHANDLER]AGENT CALLBACK - Exception occured in the Agent's callBack functiion ");
			}
		}

		// On cancellation, whatever was stored so far is cleared, so the caller does not see a
		// partial result.
		if (currentSession != null && currentSession.isCancel()) {
			if (result!= null && !result.isEmpty()) {
				result.clear();
			}

			Logger.D("[APIHANDLER]parseResponse()  Returning as the session is cancelled");
			return 103;
		}

		//check whether it is a multi part response
		String contentTypeHeader = response.getContentType();
		if( !(contentTypeHeader == null) &&contentTypeHeader.contains("multipart")) {

			// The boundary is the rest of the header after "boundary=", so "multipart/mixed;
			// boundary=XyZ" gives XyZ.
			int boundaryIndex = contentTypeHeader.indexOf("boundary=");
			String boundaryString = contentTypeHeader.substring(boundaryIndex + 9);
			byte[] boundary = boundaryString.getBytes();
			MultipartStream multipartStream;
			try {
				multipartStream = new MultipartStream(response.getContent(), boundary);
				// skipPreamble returns false when the body holds no part, so an empty multipart
				// body returns 101 with only the status delivered.
				boolean nextPart = multipartStream.skipPreamble();
				// Part i is parsed with success definition i, so the definitions must be listed in
				// the order the server sends the parts. More parts than definitions throws, and
				// this is reported as 102.
				ArrayList<HttpMessage> respMsgList = m_ApiInfo.getHttpSuccessResponseList();

				int index = 0;
				while(nextPart) {

					if (currentSession != null && currentSession.isCancel()) {
						Logger.E("[APIHANDLER]parseResponse()  Returning as the session is cancelled");
						return 103;
					}
					// readHeaders must run before readBodyData to move the stream past each part's
					// headers; the part headers themselves are not used.
					multipartStream.readHeaders();
					responseMsg = respMsgList.get(index);
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					multipartStream.readBodyData(data);
					resultCode = parseMultipartResponse(responseMsg,data,result , callBack,currentSession);
					if (resultCode != 101) {

						Logger.E("parseResponse() Failed - parseMultipartResponse");
						return resultCode;
					}
					if (currentSession != null && currentSession.isCancel()) {
						Logger.E("[APIHANDLER]parseResponse()  Returning as the session is cancelled");
						return 103;
					}
					// readBoundary returns false after the closing boundary, which ends the loop.
					nextPart = multipartStream.readBoundary();
					++index;

				}
			} 
			catch (Exception e) {

				Logger.D("[APIHANDLER]parseResponse()  EXCEPTION Multipart response read FAILURE");
				resultCode = 102;
				return resultCode;
			}

			if (currentSession != null && currentSession.isCancel()) {
				Logger.E("[APIHANDLER]parseResponse()  Returning as the session is cancelled");
				return 103;
			}
			return 101;
		}
		//check and process the success response
		else if (statusCode.toString().startsWith("2")) {

			//get the HttpMessage object corresponding to Httpresponse
			responseMsg = m_ApiInfo.getHttpSuccessResponseMessage();
		}
		else {
			// Failure definitions are looked up by the full status text, for example "404".
			Logger.D("[APIHANDLER]parseResponse() Server responded other than 2XX ");
			//check HTTP message for Failure response with defined failure status code
			responseMsg = m_ApiInfo.getHttpFailureResponseMessage(statusCode.toString());
			if (responseMsg == null) {
				//no failure response node is defined, so just return 
				Logger.D("[APIHANDLER]parseResponse() returning as Http STATUS != 2XX and Failure response node NOT defined");
				return 101;
			}
		}

		// A 2xx response with no success definition reaches the else branch and returns 101 with
		// only the status delivered.
		if(responseMsg != null) {

			resultCode = parseNormalResponse(response,responseMsg, result,callBack,currentSession);
		}
		else {
			//no response node is defined, so just return 
			Logger.D("[APIHANDLER]returning from parseResponse() as there is no body defined for response");
			resultCode = 101;
		}
		return resultCode;
	}

	/**
	 * Sends one value to the callback when there is one, and otherwise stores it in result, so
	 * result may be null only when a callback is supplied. Callback exceptions are logged and
	 * swallowed.
	 */
	private void deliverValue(String name, Object value, HashMap<String, Object> result, IRestHandlerListener callBack) {
		if (callBack != null) {
			try {
				callBack.onCallBack(name, value);
			}
			catch (Exception e) {
				Logger.D("<AGENT CALLBACK> APIHandler - Exception occured in the Agent's callBack functiion ");
			}
		}
		else {
			result.put(name, value);
		}
	}

	/**
	 * Parses one multipart part using the body format of its definition. Text formats decode the
	 * bytes with the platform default charset; JSON and XML read them through a byte stream. The
	 * string format hands the whole part to the first body parameter's name, and does nothing if
	 * none is defined. The stream format delivers a ByteArrayInputStream under the fixed key
	 * "body".
	 */
	private int parseMultipartResponse(HttpMessage responseMsg, ByteArrayOutputStream data, HashMap<String, Object> result, IRestHandlerListener callBack,RestSession currentSession) {
		
		//get the BODY of response
		InputStream bodyStream ;
		String bodyContent = null;
		
		switch (responseMsg.getBodyFormat()) {

			case -1 : {
				Logger.E("[APIHANDLER]parseResponse()  Failed FORMAT_INVALID");
				return 102;
			}
			case 0 :{
				String bodyContent1 = new String(data.toByteArray());
				if (parseDefaultResponseBody(bodyContent1,result,callBack, responseMsg.getBodyParamList(),currentSession) != 101) {
					Logger.E("[APIHANDLER]parseResponse()  Failed parseResponseBody() returned.");
					return 102;
				}
			}
			break;
			case 1: {
				bodyContent= new String(data.toByteArray());
					if (parseCSVResponseBody(bodyContent,result,callBack ,  responseMsg.getBodyParamList(),currentSession) != 101) {
						Logger.E("[APIHANDLER]parseResponse()  Failed parseCSVResponseBody() returned.");
						return 102;
					}
			}
			break;
				case 2: {
					bodyStream = new ByteArrayInputStream(data.toByteArray());
					if(parseJsonResponseBody(bodyStream,result, responseMsg.getBodyParamList(),callBack,currentSession)!= 101 ){
						Logger.E("[APIHANDLER]parseResponse()  Failed parseJsonResponseBody() returned.");
						return 102;
					}
				}

				break;
				case 3 :{
					bodyStream = new ByteArrayInputStream(data.toByteArray());
					if(parseXMLResponseBody(bodyStream, result,responseMsg.getBodyParamList(),callBack,currentSession) != 101) {
						Logger.E("[APIHANDLER]parseResponse()  Failed parseXMLResponseBody() returned.");
						return 102;
					}
				}
				break;

				case 4 : {

					if ((responseMsg.getBodyParamList() != null) && (responseMsg.getBodyParamList().size() > 0)){
						bodyContent= new String(data.toByteArray());
						Argument stringParam = responseMsg.getBodyParamList().get(0) ;
						deliverValue(stringParam.getArgumentName(), bodyContent, result, callBack);
					}
				}
				break;

				case 5 : {
					bodyStream = new ByteArrayInputStream(data.toByteArray());
					deliverValue("body", bodyStream, result, callBack);
				}
				break;
			}
			return 101;
		}
		
	

	/**
	 * Extracts values first from the response headers defined in the message, then from the body.
	 * Each received header is compared, ignoring case, with the defined headers, and only the
	 * first match is used. Headers in JSON or XML format are parsed into a ClassValue through the
	 * header's argument list; every other format keeps the raw string. Reading the body fails
	 * quietly: an exception while fetching it returns 101 with only the header values delivered.
	 */
	private int parseNormalResponse(IHTTPResponse response, HttpMessage responseMsg,HashMap<String,Object> result,IRestHandlerListener callBack,RestSession currentSession) {
		Vector<HTTPEntry<String, String>> httpHeaderVector = response.getAllHeader();
		if (httpHeaderVector != null) {

			ArrayList<HttpHeader> responseHeaderList = responseMsg.getHeaderlist();
			for (HTTPEntry<String, String> httpHeaderEntry : httpHeaderVector) {

				String headerName = httpHeaderEntry.getKey();
				for (HttpHeader responseHeader : responseHeaderList) {

					//first check whether the header exist in defined in XML
					if (headerName.equalsIgnoreCase(responseHeader.getHeaderName())) {

						Object o = null;
						// The header's format text goes through the body format mapping, so "json"
						// and "xml" are parsed, while default, csv, string and unknown formats
						// fall to the raw value.
						int headerFormat = getBodyFormatInt(responseHeader.getFormat());
						switch (headerFormat) {

						default : {
	  						o = httpHeaderEntry.getValue();
	  					}
	  					break;
	  					case 2 :{
	  						HashMap<String,Object> hashMap = new HashMap<String, Object>();
	  						int status = parseHeaderJSONFormat(responseHeader.getArgumentList(),httpHeaderEntry.getValue(),hashMap,currentSession);
	  						// If parsing fails, continue skips storing this header and goes on
	  						// comparing it with the remaining definitions.
	  						if (status  == 101 ) {

	  							o= new ClassValue(hashMap);
	  						}
	  						else {

	  							Logger.E("[APIHANDLER]parseResponse() Skipping JSON value of header = "+headerName );
	  							continue;
	  						}
	  					}
	  					break;
	  					case 3 :{
	  						HashMap<String,Object> hashMap = new HashMap<String, Object>();
	  						int status = parseHeaderXMLFormat(responseHeader.getArgumentList(),httpHeaderEntry.getValue(),hashMap,currentSession);
	  						if (status != 101 ) {
	  							Logger.E("[APIHANDLER]parseResponse() Skipping JSON value of header = "
	  									+headerName );
	  							continue;
	  						}
	  						o= new ClassValue(hashMap);
	  					}
	  					break;
					}

	  				if (callBack != null && o != null) {
	  					try {

	  						callBack.onCallBack(headerName,httpHeaderEntry.getValue());
	  					}
	  					catch (Exception e){
	  						Logger.D("[APIHANDLER]AGENT CALLBACK - Exception occured in the Agent's callBack functiion ");
	  					}
	  				}
	  				else {
	  					result.put(headerName, o);
	  				}
	  				// Stops at the first matching definition, so a header defined twice is
	  				// delivered only once.
	  				break;//break the inner loop of responseHeaderList as match found
	  			}
	  		}

	  		// Cancellation is checked after every received header, clearing anything already
	  		// stored.
	  		if (currentSession != null && currentSession.isCancel()) {
	  			if (result!= null && !result.isEmpty()) {
	  				result.clear();
	  			}
	  			Logger.E("[APIHANDLER]parseResponse()  Returning as the session is cancelled");
	  			return 103;
	  		}
	  	}
	  	}
	  	//get the BODY of response
	  	InputStream bodyStream = null ;
	  	String bodyContent = null;
	  	int bodyFormat = responseMsg.getBodyFormat();
	  	try {
	  		// Default, string and CSV bodies are read as one string. JSON, XML and stream bodies
	  		// are passed on as an InputStream, so the parsers and the receiver read it directly.
	  		if( (bodyFormat == 0)|| (bodyFormat == 4) || (bodyFormat == 1)) {

	  			bodyContent = response.getContentString();
	  		}
	  		else {
	  			bodyStream =response.getContent();
	  		}
	  	}

	  	catch (Exception e) {
	  		//a response without body contents is not treated as failure
	  		Logger.E("[APIHANDLER]parseResponse()   NO body contents"+e.toString()+" Msg =  "+e.getLocalizedMessage());
	  		return 101;
	  	}
	  	// With neither a string nor a stream available, the body is skipped and only header values
	  	// are delivered.
	  	if(bodyStream != null || bodyContent != null) {
	  	switch (bodyFormat) {

	  	case -1 : {
	  		Logger.E("[APIHANDLER]parseResponse()  Failed FORMAT_INVALID");
				  	return 102;
				  }
				  case 0 :{

					  if (parseDefaultResponseBody(bodyContent,result,callBack, responseMsg.getBodyParamList(),currentSession) != 101) {
						  Logger.E("[APIHANDLER]parseResponse()  Failed parseResponseBody() returned.");
						  return 102;
					  }
				  }
				  break;
				  case 1: {

					  if (parseCSVResponseBody(bodyContent,result,callBack ,  responseMsg.getBodyParamList(),currentSession) != 101) {
						  Logger.E("[APIHANDLER]parseResponse()  Failed parseCSVResponseBody() returned.");
						  return 102;
					  }
				  }
				  break;
				  case 2: {


					  if(parseJsonResponseBody(bodyStream,result, responseMsg.getBodyParamList(),callBack,currentSession)!= 101 ){
						  Logger.E("[APIHANDLER]parseResponse()  Failed parseJsonResponseBody() returned.");
						  return 102;
					  }
				  }

				  break;
				  case 3 :{

					  if(parseXMLResponseBody(bodyStream, result,responseMsg.getBodyParamList(),callBack,currentSession) != 101) {
						  Logger.E("[APIHANDLER]parseResponse()  Failed parseXMLResponseBody() returned.");
						  return 102;
					  }
				  }
				  break;

				  case 4 : {

					  if ((responseMsg.getBodyParamList() != null) && (responseMsg.getBodyParamList().size() > 0)){
						  Argument stringParam = responseMsg.getBodyParamList().get(0) ;
						  deliverValue(stringParam.getArgumentName(), bodyContent, result, callBack);
					  }
				  }
				  break;

				  case 5 : {
					  // Stream bodies are delivered unread under the key "body"; the receiver
					  // reads them.
					  deliverValue("body", bodyStream, result, callBack);
				  }
				  break;
	  	}
	  	}
	  	if (currentSession != null && currentSession.isCancel()) {
	  		if (result!= null && !result.isEmpty()) {
	  			result.clear();
	  		}
	  		Logger.E("[APIHANDLER]parseResponse()  Returning as the session is cancelled");
	  		return 103;
	  	}

	  	return 101;

	}

	//START of  JSON format parsing
	private int parseHeaderJSONFormat(ArrayList<Argument> argumentList,String jsonValue,
			HashMap<String,Object> hashMap,RestSession currentSession) {
		// Parses a header value as JSON against the header's argument list into hashMap, with no
		// listener, so every value stays in the map that becomes the header's ClassValue.
		int resultCode;

		InputStream iStream = new ByteArrayInputStream(jsonValue.getBytes());
		if (currentSession != null && currentSession.isCancel()) {
			Logger.E("[APIHANDLER]parseHeaderJSONFormat()  Returning as the session is cancelled");
			return 103;
		}
		resultCode = parseJSONBody(iStream, argumentList, hashMap, null,currentSession);
		return resultCode;
	}

	private int parseHeaderXMLFormat(ArrayList<Argument> argumentList,String xmlValue,
			HashMap<String,Object> hashMap,RestSession currentSession) {
		// Same as the JSON header parser, but through the DOM-based parseXMLBody.
		int resultCode;

		InputStream inputStream = new ByteArrayInputStream(xmlValue.getBytes());
		if (currentSession != null && currentSession.isCancel()) {
			Logger.E("[APIHANDLER]parseHeaderXMLFormat()  Returning as the session is cancelled");
			return 103;
		}
		resultCode = parseXMLBody(inputStream, argumentList, hashMap, null,currentSession);
		return resultCode;
	}

	/**
	 * Parses comma-separated name=value pairs, URL-decoding both parts, and converts each value by
	 * the type of the body parameter whose name matches, ignoring case. Example: count=3,ok=TRUE
	 * with count int and ok boolean gives 3 and true. Pairs without exactly one = are ignored and
	 * names with no definition are skipped. Booleans other than true or false are dropped, and a
	 * number that fails to parse ends the whole body with 102.
	 */
	private int parseCSVResponseBody(String body, HashMap<String,Object> result,IRestHandlerListener callBack,ArrayList<Argument> bodyArgList,RestSession currentSession) {

		int resultCode;
		Argument bodyParam ;

		if(body == null )  {

			Logger.D("[APIHANDLER] parseCSVResponseBody() There is NO Http Body ");
			return 101;
		}

		if (currentSession != null && currentSession.isCancel()) {
			Logger.E("[APIHANDLER]parseCSVResponseBody()  Returning as the session is cancelled");
			return 103;
		}

		try{

			// Splitting happens before decoding, so an encoded comma or equals sign (%2C, %3D)
			// inside a value survives as data.
			String param[] = body.split(",");
			for(String parameter : param) {

				String paramPair[] = parameter.split("=");
				if(paramPair.length == 2) {

					String name = URLDecoder.decode(paramPair[0],"UTF-8");
					String value = URLDecoder.decode(paramPair[1],"UTF-8");

					// try to match with body parameter defined  in xml
					if(bodyArgList == null) {

						// With no definitions at all, the first well-formed pair fails the parse;
						// an empty body still returns 101 because it yields no pair.
						return 102;
					}
					bodyParam = null;
					for (Argument argument : bodyArgList) {

						if (argument.getArgumentName().equalsIgnoreCase(name)) {

							bodyParam = argument;
							break;
						}	
					}
					if (bodyParam  == null) {  // we found a body param which is not defined in xml. so go to next param

						Logger.D("[APIHANDLER]We received param:"+paramPair[0]+" not defined in XML. Please veryify the XML");
						continue;
					}
					// Type codes without a case here, user-defined 5 or inputstream 6, are matched
					// but deliver nothing. Values are delivered under the name as received, not
					// the definition's spelling.
					switch (bodyParam.getArgumentType()) {
					case 0: {
						int intValue = Integer.parseInt(value);
						if (callBack != null) {
							try{
								callBack.onCallBack(name,intValue);
							}
							catch (Exception e){
								Logger.D("[APIHANDLER]Exception occured in the Agent's callBack functiion ");
							}
						}
						else {
							result.put(name, intValue);
						}
						break;
					}
					case 1 :{
						long longValue = Long.parseLong(value);
						if (callBack != null) {
							try{
								callBack.onCallBack(name,longValue);
							}
							catch (Exception e){
								Logger.D("[APIHANDLER]Exception occured in the Agent's callBack functiion ");
							}
						}
						else {
							result.put(name, longValue);
						}
						break;
					}

					case 2:{
						Boolean boolValue = null;
						if (value.equalsIgnoreCase("true")) {
							boolValue = true;
						}
						else if (value.equalsIgnoreCase("false")) {
							boolValue = false;  
						}

						if (callBack != null) {
							try{

								if (boolValue != null) {
									callBack.onCallBack(name,boolValue);
								}
							}
							catch (Exception e){
								Logger.D("[APIHANDLER]Exception occured in the Agent's callBack functiion ");
							}
						}
						else {
							if(boolValue != null) {
								result.put(name, boolValue);
							}
						}
						break;
					}
					case 3:{
						if (callBack != null) {

							try {
								callBack.onCallBack(name,value);}
							catch (Exception e){
								Logger.D("[APIHANDLER]Exception occured in the Agent's callBack functiion ");
							}
						}
						else {
							result.put(name, value);
						}
						break;
					}
					case 4: {

						Float floatValue = Float.parseFloat(value);
						if (callBack != null) {
							try{
								callBack.onCallBack(name,floatValue);
							}
							catch (Exception e){
								Logger.D("[APIHANDLER]Exception occured in the Agent's callBack functiion");
							}
						}
						else {
							result.put(name, floatValue);
						}
						break;
					}
					}
				}
				// Cancellation is checked after each pair, so a long body stops partway with 103.
				if (currentSession != null && currentSession.isCancel()) {
					Logger.E("[APIHANDLER]parseCSVResponseBody()  Returning as the session is cancelled");
					return 103;
				}
			}
			resultCode = 101;
		}
		catch (Exception e ) { 

			Logger.D("[APIHANDLER]"+e.toString() );
			resultCode = 102;
		}
		return resultCode;
	}
	/**
	 * Same as the CSV parser, but for pairs separated by &, the form-encoded layout that
	 * prepareDefaultFormat produces. Example: q=a+b&n=2 with q string and n int gives q="a b" and
	 * n=2, since URL decoding turns + into a space.
	 */
	private int parseDefaultResponseBody(String body, HashMap<String,Object> result,IRestHandlerListener callBack,ArrayList<Argument> bodyArgList,RestSession currentSession) {

		int resultCode;
		Argument bodyParam ;

		if(body == null )  {

			Logger.D("[APIHANDLER] parseDefaultResponseBody() There is NO Http Body ");
			return 101;
		}
		if (currentSession != null && currentSession.isCancel()) {
			Logger.E("[APIHANDLER]parseDefaultResponseBody()  Returning as the session is cancelled");
			return 103;
		}

		try{

			String param[] = body.split("&");
			for(String parameter : param) {

				String paramPair[] = parameter.split("=");
				if(paramPair.length == 2) {

					String name = URLDecoder.decode(paramPair[0],"UTF-8");
					String value = URLDecoder.decode(paramPair[1],"UTF-8");

					// try to match with body parameter defined  in xml
					if(bodyArgList == null) {

						return 102;
					}
					bodyParam = null;
					for (Argument argument : bodyArgList) {

						if (argument.getArgumentName().equalsIgnoreCase(name)) {

							bodyParam = argument;
							break;
						}	
					}
					if (bodyParam  == null) {  // we found a body param which is not defined in xml. so go to next param

						Logger.D("API HANDLER-We received param:"+paramPair[0]+" not defined in XML. Please veryify the XML");
						continue;
					}
					switch (bodyParam.getArgumentType()) {

					case 0: {

						int intValue = Integer.parseInt(value);
						if (callBack != null) {
							try{
								callBack.onCallBack(name,intValue);
							}
							catch (Exception e){ 
								Logger.D("<AGENT CALLBACK> APIHandler - Exception occured in the Agent's callBack functiion ");
							}
						}
						else {
							result.put(name, intValue);
						}
						break;
					}
					case 1 :{
						long longValue = Long.parseLong(value);
						if (callBack != null) {
							try{
								callBack.onCallBack(name,longValue);
							}
							catch (Exception e){
								Logger.D("<AGENT CALLBACK> APIHandler - Exception occured in the Agent's callBack functiion ");
							}
						}
						else {
							result.put(name, longValue);
						}
						break;
					}

					case 2:{
						Boolean boolValue = null;
						if (value.equalsIgnoreCase("true")) {
							boolValue = true;
						}
						else if (value.equalsIgnoreCase("false")) { 
							boolValue = false;  
						}

						if (callBack != null) {
							try {
								if (boolValue != null) {
									callBack.onCallBack(name,boolValue);
								}
							} catch (Exception e) {
								Logger.D("<AGENT CALLBACK> APIHandler - Exception occured in the Agent's callBack functiion ");
							}
						}
						else {
							if(boolValue != null) {
								result.put(name, boolValue);
							}
						}
						break;
					}
					case 3:{
						if (callBack != null) {
							try{
								callBack.onCallBack(name,value);
							}
							catch (Exception e){
								Logger.D("<AGENT CALLBACK> APIHandler - Exception occured in the Agent's callBack functiion ");
							}
						}
						else {
							result.put(name, value);
						}
						break;
					}
					case 4: {

						Float floatValue = Float.parseFloat(value);
						if (callBack != null) {
							try{
								callBack.onCallBack(name,floatValue);
							}
							catch (Exception e){ 
								Logger.D("<AGENT CALLBACK> APIHandler - Exception occured in the Agent's callBack functiion ");
							}
						}
						else {
							result.put(name, floatValue);
						}
						break;
					}
					}
				}
				if (currentSession != null && currentSession.isCancel()) {
					Logger.E("[APIHANDLER]parseDefaultResponseBody()  Returning as the session is cancelled");
					return 103;
				}
			}
			resultCode = 101;
		}
		catch (Exception e ) {

			Logger.D("API HANDLER-"+e.toString() );
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * Parses a JSON body; a null stream counts as no body and returns 101. A null result is
	 * replaced by a local map because the readers store each value before the listener receives
	 * it. In that case values reach the caller only through the listener.
	 */
	private int parseJsonResponseBody(InputStream inputStream, HashMap<String,Object> result,ArrayList<Argument> bodyParamList ,IRestHandlerListener listener,RestSession currentSession) {

		int resultCode;

		if(inputStream == null )  {
			Logger.D("[APIHANDLER] parseJsonResponseBody() There is NO Http Body ");
			return 101;
		}

		if(result == null) {

			result = new HashMap<String, Object>();
		}


		if (currentSession != null && currentSession.isCancel()) {
			Logger.E("[APIHANDLER]parseJsonResponseBody()  Returning as the session is cancelled");
			return 103;
		}

		resultCode = parseJSONBody(inputStream, bodyParamList, result, listener, currentSession);

		return resultCode;
	}

	/**
	 * Accepts a top-level object or array. For an object, each member name is matched to a body
	 * parameter, ignoring case, and unmatched members are skipped. For an array, element i is
	 * matched to parameter i and extra elements are skipped. Example: ["x",5] with parameters name
	 * (string) and age (int) gives name=x and age=5. A value that cannot be read is logged and
	 * skipped; only an exception or cancellation changes the result from 101.
	 */
	private int parseJSONBody(InputStream inputStream ,ArrayList<Argument> bodyParamList, HashMap<String,Object>result ,IRestHandlerListener listener,RestSession currentSession){

		int resultCode = 102;
		Argument bodyParam = null ;
		boolean isJSONObject = false;

		try{


			JsonReader reader = new JsonReader(new BufferedReader(new InputStreamReader(inputStream, "UTF-8")));
			int bodyParamIndex =0;
			// bodyParamList must not be null; size() would throw and the catch would return 102.
			int noOfBodyParams = bodyParamList.size();
			//Json body can contain single JSON object or JSON array.
			//so check the token we got and start parsing either object or array
			JsonToken jsonToken =  reader.peek();
			// Anything other than an object start is treated as an array, so a scalar or empty
			// body makes the reader throw and returns 102.
			if(jsonToken != null && reader.peek() == JsonToken.BEGIN_OBJECT) {
				//single json object
				reader.beginObject();
				isJSONObject = true;
			}
			else {
				//Object array 
				reader.beginArray();
			}
			// Lenient mode is switched on only after the opening token has been consumed.
			reader.setLenient(true);
			while (reader.hasNext()) {

				resultCode = 102;
				bodyParam = null;
				if (isJSONObject) {
					//parse JSON Object value for regular JSON
					String name = reader.nextName();
					for (Argument param : bodyParamList) {

						if (param.getArgumentName().equalsIgnoreCase(name)) {

							bodyParam  = param;
							resultCode  = parseJSONObjectUsingBodyParam(reader,bodyParam, result, listener, currentSession);
							break;
						}	
					}
					// Members with no definition are skipped whole, so the reader stays aligned on
					// the next name.
					if (bodyParam  == null) {  // we found a body param which is not defined in xml
						reader.skipValue();
					}
					// The object is closed as soon as its last member is read; anything after the
					// top-level value is never read.
					if (reader.peek() == JsonToken.END_OBJECT) {

						reader.endObject();
						break;
					}
				}
				else {
					//parse JSON Array 
					if(bodyParamIndex < noOfBodyParams) {
						bodyParam= bodyParamList.get(bodyParamIndex);
						resultCode  = parseJSONArrayUsingBodyParam(reader,bodyParam, result, listener,currentSession);
						++bodyParamIndex;
						if (reader.peek() == JsonToken.END_ARRAY) {

							reader.endArray();
							break;
						}
					}
					else {
						//more array elements than defined params, skip the rest
						reader.skipValue();
					}
				}

				if (currentSession != null && currentSession.isCancel()) {
					Logger.E("[APIHANDLER]parseJSONBody()  Returning as the session is cancelled");
					return 103;
				}
				if(resultCode == 102) {
					Logger.D("[APIHANDLER] parseJSONObjectResponseBody() failed");
					if(bodyParam != null ) {
						Logger.D("[APIHANDLER]  not able to get value for  param = "+bodyParam.getArgumentName() +" type = "+ bodyParam.getArgumentType());
					}
					continue;
				}
			}
			resultCode = 101;
		}
		catch(Exception e) {

			Logger.D("[APIHANDLER] parseJsonResponseBody() parsing JSON response failed - "+ e.toString() );
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * Reads one value for a parameter matched by array position, dispatching on type and array
	 * flag. On success with a listener, the value is passed to it from result and result is then
	 * cleared, so result serves only as scratch space while a listener is in use. On 102 the
	 * current value is skipped, so the next element lines up with the next parameter. Type codes
	 * without a case, such as 6, fall to that skip.
	 */
	private int parseJSONArrayUsingBodyParam(JsonReader reader, Argument param, HashMap<String,Object>result,IRestHandlerListener listener,RestSession currentSession){

		int resultCode = 102;
		if(reader != null && param != null && result != null) {

			int argumentType = param.getArgumentType();
			String argumentName = param.getArgumentName();
			boolean isArray = param.isArray();
			Type type = param.getUserDefinedType();
			try {

				switch (argumentType) {

				case 0: {
					if(isArray) {
						resultCode = readJSONArrayIntegerValues(reader,argumentName,result);
					}
					else {
						resultCode = readJSONIntegerValue(reader,argumentName,result);
					}
					break;
				}
				case 1: {
					if(isArray) {
						resultCode = readJSONArrayLongValues(reader,argumentName,result);
					}
					else {
						resultCode = readJSONLongValue(reader,argumentName,result);
					}
					break;
				}
				case 2: {
					if(isArray) {
						resultCode = readJSONArrayBooleanValues(reader,argumentName,result);
					}
					else {
						resultCode = readJSONBooleanValue(reader,argumentName,result);
					}
					break;
				}
				case 3: { 
					if(isArray) {
						resultCode = readJSONArrayStringValues(reader,argumentName,result);
					}
					else {
						resultCode = readJSONStringValue(reader,argumentName,result);
					}
					break;
				}
				case 4: { 
					if(isArray) {
						resultCode = readJSONArrayFloatValues(reader,argumentName,result);
					}
					else {
						resultCode = readJSONFloatValue(reader,argumentName,result);
					}
					break;
				}
				case 5: {  
					resultCode = 102;
					Object o ;
					if(isArray) {
						o = readArrayOfClassValues(reader,argumentName,type,result,listener, currentSession);
					}
					else {   
						o = readClassValue(reader,argumentName,type,result,listener, currentSession);
					}
					if (currentSession != null && currentSession.isCancel()) {
						Logger.E("[APIHANDLER]parseJSONArrayUsingBodyParam()  Returning as the session is cancelled");
						return 103;
					}
					if( o != null) {

						if (listener == null) {
							result.put(argumentName,o);
						}
						resultCode = 101;
					}
					break;
				}
				} 
				if (resultCode == 101){
					if (listener != null) {
						try {

							listener.onCallBack(argumentName,result.get(argumentName));
						}
						catch (Exception e){
							Logger.D("<AGENT CALLBACK> APIHandler - Exception occured in the Agent's callBack functiion ");
						}

						result.clear();
					}
				}
				else if(resultCode == 102) {

					//move to next JSON tag
					reader.skipValue();
				}
			} 
			catch (Exception e) {

				Logger.D("[APIHANDLER]parseJSONArrayUsingBodyParam()  - not able to get value for  argument = "+argumentName);
			}
		}
		else {
			Logger.D("[APIHANDLER] parseJSONArrayUsingBodyParam() failed - parameters passed is null");
		}

		return resultCode;
	}

	/**
	 * Same as the array-position reader, but for a member matched by name; result may be null
	 * here. Parameters marked ignored are never sent to the listener, and their values stay in
	 * result instead of being cleared.
	 */
	private int parseJSONObjectUsingBodyParam(JsonReader reader, Argument param, HashMap<String,Object>result,IRestHandlerListener listener,RestSession currentSession){

		int resultCode = 102;
		if(reader != null && param != null ) {

			int argumentType = param.getArgumentType();
			String argumentName = param.getArgumentName();
			boolean isArray = param.isArray();
			Type type = param.getUserDefinedType();
			try {

				switch (argumentType) {

				case 0: {
					if(isArray) {
						resultCode = readJSONArrayIntegerValues(reader,argumentName,result);
					}
					else {
						resultCode = readJSONIntegerValue(reader,argumentName,result);
					}
					break;
				}
				case 1: {
					if(isArray) {
						resultCode = readJSONArrayLongValues(reader,argumentName,result);
					}
					else {
						resultCode = readJSONLongValue(reader,argumentName,result);
					}
					break;
				}
				case 2: {
					if(isArray) {
						resultCode = readJSONArrayBooleanValues(reader,argumentName,result);
					}
					else {
						resultCode = readJSONBooleanValue(reader,argumentName,result);
					}
					break;
				}
				case 3: { 
					if(isArray) {
						resultCode = readJSONArrayStringValues(reader,argumentName,result);
					}
					else {
						resultCode = readJSONStringValue(reader,argumentName,result);
					}
					break;
				}
				case 4: { 
					if(isArray) {
						resultCode = readJSONArrayFloatValues(reader,argumentName,result);
					}
					else {
						resultCode = readJSONFloatValue(reader,argumentName,result);
					}
					break;
				}
				case 5: {  
					resultCode = 102;
					Object o ;
					if(isArray) {
						o = readArrayOfClassValues(reader,argumentName,type,result,listener, currentSession);
					}
					else {   
						o = readClassValue(reader,argumentName,type,result,listener, currentSession);
					}
					if (currentSession != null && currentSession.isCancel()) {
						Logger.E("[APIHANDLER]parseJSONObjectUsingBodyParam()  Returning as the session is cancelled");
						return 103;
					}
					if( o != null) {

						if (listener == null) {
							result.put(argumentName,o);
						}
						resultCode = 101;
					}

					break;
				}
				} 

				if (resultCode == 101){

					if (listener != null && !param.isIgnoredParam()) {

						try{
							listener.onCallBack(argumentName,result.get(argumentName));
						}catch (Exception e){
							Logger.D("<AGENT CALLBACK> APIHandler - Exception occured in the Agent's callBack functiion ");
						}

						result.clear();
					}

				}
				else if(resultCode == 102) {

					//move to next JSON tag
					reader.skipValue();
				}
			} 
			catch (Exception e) {

				Logger.D("[APIHANDLER]parseJSONUsingBodyParam()  - not able to get value for  argument = "+argumentName);
			}
		}
		else {
			Logger.D("[APIHANDLER] parseJSONUsingBodyParam() failed - parameters passed is null");
		}

		return resultCode;
	}

	/**
	 * Gson's nextInt also accepts a quoted integer such as "12". Fractions, or values outside the
	 * int range, throw and give 102.
	 */
	private int readJSONIntegerValue(JsonReader reader, String argumentName, HashMap<String, Object> result) {

		int resultCode = 102;
		try { 
			int value = reader.nextInt();
			result.put(argumentName, value);
			resultCode = 101;
		}
		catch (Exception fe) {

			Logger.D("[APIHANDLER] readJSONIntegerValue()  - not able to get Integer value of  argument = "+argumentName);
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * Reads a JSON array of integers, skipping each element that is not an int so one bad entry
	 * does not drop the rest: [1,"x",3] gives [1,3]. A value that is not an array fails with 102.
	 */
	private int readJSONArrayIntegerValues(JsonReader reader, String argumentName, HashMap<String, Object> result) {

		int resultCode = 102;
		int value ;
		try {
			ArrayList<Integer> intArray = new ArrayList<Integer>();
			reader.beginArray();
			while (reader.hasNext()) {
				try {
					value = reader.nextInt();
					intArray.add(Integer.valueOf(value));
				}
				catch(Exception e) {
					//discard the non int object
					Logger.D("[APIHANDLER]readJSONIntegerValue() - Skipping a non integer element in the Integer Array");
					reader.skipValue();
				}
			}
			result.put(argumentName, intArray);
			reader.endArray();
			resultCode = 101;
		}
		catch(Exception e) {

			Logger.D("[APIHANDLER]readJSONIntegerValue() - not able to get [Array]Integer value of   argument = "+argumentName);
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * Accepts a JSON boolean, or a string true or false in any case. Any other string is consumed,
	 * nothing is stored and 101 is still returned; other token kinds give 102.
	 */
	private int readJSONBooleanValue(JsonReader reader, String argumentName, HashMap<String, Object> result) {

		int resultCode = 102;
		try { 

			JsonToken token  =reader.peek();
			if (token == JsonToken.BOOLEAN) {

				result.put(argumentName, reader.nextBoolean());

			}
			else if( token == JsonToken.STRING) {
				//some servers can send boolean as "true" instead of true
				String value = reader.nextString();
				if(value.equalsIgnoreCase("true")) {
					result.put(argumentName, true);
				}else if(value.equalsIgnoreCase("false")) {
					result.put(argumentName, false);
				}
			}
			else {
				throw new Exception();	
			}
			resultCode = 101;
		}
		catch (Exception fe) {

			Logger.D("[APIHANDLER]readJSONBooleanValue()   - not able to get Boolean value of  argument = "+argumentName);
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * Only real boolean tokens are kept. nextBoolean throws for strings, so [true,"true"] gives
	 * [true].
	 */
	private int readJSONArrayBooleanValues(JsonReader reader, String argumentName, HashMap<String, Object> result) {

		int resultCode = 102;
		Boolean value ;
		try {
			ArrayList<Boolean> boolArray = new ArrayList<Boolean>();
			reader.beginArray();
			while (reader.hasNext()) {
				try {
					value = reader.nextBoolean();
					boolArray.add(Boolean.valueOf(value));
				}
				catch (Exception e) {
					//discard the non-boolean object
					Logger.D("[APIHANDLER]readJSONArrayBooleanValues() - Skipping a non boolean element in the Boolean Array");
					reader.skipValue();

				}
			}
			result.put(argumentName, boolArray);
			reader.endArray();
			resultCode = 101;
		}
		catch(Exception e) {

			Logger.D("[APIHANDLER]readJSONArrayBooleanValues() - not able to get [Array] Boolean value of argument = "+argumentName);
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * Like the integer reader but with nextLong, so quoted digits are accepted and fractions give
	 * 102.
	 */
	private int readJSONLongValue(JsonReader reader, String argumentName, HashMap<String, Object> result) {

		int resultCode = 102;
		try { 
			long value = reader.nextLong();
			result.put(argumentName, value);
			resultCode = 101;
		}
		catch (Exception fe) {

			Logger.D("[APIHANDLER]readJSONLongValue() - not able to get Long value of  argument = "+argumentName);
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * Long array reader; elements that are not longs are skipped one by one.
	 */
	private int readJSONArrayLongValues(JsonReader reader, String argumentName, HashMap<String, Object> result) {

		int resultCode = 102;
		Long value ;
		try {

			ArrayList<Long> longArray = new ArrayList<Long>();
			reader.beginArray();
			while (reader.hasNext()) {
				try {
					value = reader.nextLong();
					longArray.add(Long.valueOf(value));
				}
				catch (Exception e) {
					//discard the non-Long object
					Logger.D("[APIHANDLER]readJSONArrayLongValues() - Skipping a non Long element in the Long Array");
					reader.skipValue();

				}
			}
			result.put(argumentName, longArray);
			reader.endArray();
			resultCode = 101;
		}
		catch(Exception e) {

			Logger.D("[APIHANDLER]readJSONArrayLongValues() - not able to get [Array] Long value of argument = "+argumentName);
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * Float parameters are read with nextDouble and stored as a Double, not a Float.
	 */
	private int readJSONFloatValue(JsonReader reader, String argumentName, HashMap<String, Object> result) {

		int resultCode = 102;
		try { 
			double value = reader.nextDouble();
			result.put(argumentName, value);
			resultCode = 101;
		}
		catch (Exception fe) {

			Logger.D("[APIHANDLER]readJSONFloatValue() - not able to get Float value of  argument = "+argumentName);
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * Stores the elements as Double in an ArrayList<Double>, skipping non-numeric ones.
	 */
	private int readJSONArrayFloatValues(JsonReader reader, String argumentName, HashMap<String, Object> result) {

		int resultCode = 102;
		Double value ;
		try {

			ArrayList<Double> longArray = new ArrayList<Double>();
			reader.beginArray();
			while (reader.hasNext()) {
				try {
					value = reader.nextDouble();
					longArray.add(Double.valueOf(value));
				}
				catch (Exception e) {
					//discard the non-numeric object
					Logger.D("[APIHANDLER]readJSONArrayFloatValues() - Skipping a non Float element in the Long Array");
					reader.skipValue();

				}
			}
			result.put(argumentName, longArray);
			reader.endArray();
			resultCode = 101;
		}
		catch(Exception e) {

			Logger.D("[APIHANDLER]readJSONArrayFloatValues() - not able to get [Array] Float value of argument = "+argumentName);
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * A JSON null stores null under the name. Other tokens go through nextString, which returns a
	 * number as its text (42 becomes "42") and throws for objects, arrays and booleans.
	 */
	private int readJSONStringValue(JsonReader reader, String argumentName, HashMap<String, Object> result) {

		int resultCode = 102;
		try {

			JsonToken token  =reader.peek();
			if (token == JsonToken.NULL) {
				result.put(argumentName, null);
				reader.nextNull();
			}
			else {
				result.put(argumentName, reader.nextString());
			}

			resultCode = 101;
		}
		catch (Exception fe) {
			Logger.D("[APIHANDLER]readJSONStringValue() - not able to get String value of  argument = "+argumentName);
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * Keeps nulls as null entries and numbers as text; objects, arrays and booleans are skipped.
	 */
	private int readJSONArrayStringValues(JsonReader reader, String argumentName, HashMap<String, Object> result) {

		int resultCode = 102;
		String value;
		try {
			ArrayList<String> stringArray = new ArrayList<String>();
			reader.beginArray();
			while (reader.hasNext()) {
				try{
					JsonToken token  =reader.peek();
					if (token == JsonToken.NULL) {
						stringArray.add(null);
						reader.nextNull();
					}
					else {
						value = reader.nextString();
						stringArray.add(value);
					}
				}
				catch (Exception e) {
					//discard the non-string object
					Logger.D("[APIHANDLER] readJSONArrayStringValues() - Skipping a non String element in the String Array");
					reader.skipValue();

				}
			}
			result.put(argumentName, stringArray);
			reader.endArray();
			resultCode = 101;
		}
		catch(Exception e) {

			Logger.D("[APIHANDLER]readJSONArrayStringValues() - not able to get [Array] String value of  argument = "+argumentName);
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * Reads a user-defined value from the next token: an array is mapped to the type's fields by
	 * position, an object by name. Any other token, such as null or a string, returns null without
	 * being consumed, so callers must skip it.
	 */
	private ClassValue readClassValue(JsonReader reader , String argumentName ,Type type, HashMap<String, Object> result ,IRestHandlerListener listener,RestSession currentSession) {

		ClassValue classValue = null;
		if (reader != null && argumentName != null && type != null) {

			try {
				JsonToken jsonToken =  reader.peek();
				if(jsonToken != null) {
					if(reader.peek() == JsonToken.BEGIN_ARRAY) {
						classValue = readJSONArrayClassValue(reader, argumentName,type,result,listener,currentSession);
					}
					else if(reader.peek() == JsonToken.BEGIN_OBJECT) {
						classValue = readJSONObjectClassValue(reader, argumentName,type,result,listener,currentSession);
					}
				}
			}
			catch (Exception e) {
				Logger.D("[APIHANDLER]readJSONClassValue() - not able to get ClassValue- value of  argument = "+argumentName);
			}
		}
		else {
			Logger.D("[APIHANDLER]readJSONClassValue() parameters passed are NULL for  argument = "+argumentName);
		}
		return classValue;
	}

	/**
	 * Maps array elements to the type's fields in order, so element i fills field i. Reading stops
	 * when either the array or the field list runs out; if elements remain, endArray throws and
	 * the method returns null. A field that cannot be read is skipped and left out. With a
	 * listener, each field is handed over as soon as it is read and removed from innerResult, so
	 * the returned ClassValue holds only what was not delivered.
	 */
	private ClassValue readJSONArrayClassValue(JsonReader reader, String argumentName,Type type, HashMap<String, Object> out_result ,IRestHandlerListener listener,RestSession currentSession) {

		int resultCode = 102;
		ClassValue classValue = null;

		if (reader != null && argumentName != null && type != null) {

			if (currentSession != null && currentSession.isCancel()) {
				Logger.E("[APIHANDLER]readJSONArrayClassValue()  Returning as the session is cancelled");
				return null;
			}

			String fieldName = null;
			// traverse through all possible fields of class in order
			int fieldType =  -1;

			ArrayList<Field> fieldList = type.getFieldList();
			HashMap<String,Object> innerResult = new HashMap<String, Object>();
			try {
				reader.beginArray();
				for(Field field : fieldList) {

					if (!reader.hasNext()) {
						break;
					}
					fieldName = field.getFieldName();
					fieldType =	field.getFieldType();
					switch (fieldType) {

					case 0 : {
						if(field.isArray()) {
							resultCode = readJSONArrayIntegerValues(reader,fieldName,innerResult);
						}
						else {
							resultCode = readJSONIntegerValue(reader,fieldName,innerResult);
						}
						break;
					}
					case 1: {
						if(field.isArray()) {
							resultCode = readJSONArrayLongValues(reader,fieldName,innerResult);
						}
						else {
							resultCode = readJSONLongValue(reader,fieldName,innerResult);
						}
						break;
					}
					case 2: {  
						if(field.isArray()) {
							resultCode = readJSONArrayBooleanValues(reader,fieldName,innerResult);
						}
						else {
							resultCode = readJSONBooleanValue(reader,fieldName,innerResult);
						}
						break;
					}
					case 3: {
						if(field.isArray()) {
							resultCode = readJSONArrayStringValues(reader,fieldName,innerResult);
						}
						else {
							resultCode = readJSONStringValue(reader,fieldName,innerResult);
						}
						break;
					}
					case 4: {
						if(field.isArray()) {
							resultCode = readJSONArrayFloatValues(reader,fieldName,innerResult);
						}
						else {
							resultCode = readJSONFloatValue(reader,fieldName,innerResult);
						}
						break;
					}
					case 5: {
						Object o;
						resultCode = 102;
						if(field.isArray()) {
							o = readArrayOfClassValues(reader,fieldName,field.getUserDefinedType() ,out_result,listener, currentSession);
						}
						else {
							// Single nested values are read without a listener, so they come back
							// whole; only nested arrays pass the listener on for block delivery.
							o = readClassValue(reader,fieldName,field.getUserDefinedType(),out_result,null, currentSession);
						}
						if (currentSession != null && currentSession.isCancel()) {
							Logger.E("[APIHANDLER]readJSONArrayClassValue()  Returning as the session is cancelled");
							return null;
						}
						if( o != null) {
							if (listener == null) {
								innerResult.put(fieldName,o);
							}
							resultCode = 101;
						}
						break;
					}
					}

					if(resultCode == 101 ) {

						if (listener != null) {

							//CLASS array is already passed to the listener
							if(!(field.isArray() && (fieldType == 5))) {
								try {
									listener.onCallBack(fieldName, innerResult.get(fieldName));
								}
								catch (Exception e){
									Logger.D("<AGENT CALLBACK> APIHandler - Exception occured in the Agent's callBack functiion ");
								}
								innerResult.clear();
							}
						}
					}
					else if(resultCode == 102) {

						try {
							reader.skipValue();
						}catch(Exception e) {
						}
					}
					if (currentSession != null && currentSession.isCancel()) {
						Logger.E("[APIHANDLER]readJSONArrayClassValue()  Returning as the session is cancelled");
						return null;
					}
				}
				//ending of JSON Array
				reader.endArray();
				classValue = new ClassValue(innerResult);

			}
			catch (Exception e) {
				Logger.D("[APIHANDLER]readJSONObjectClassValue() - not able to get ClassValue- value of  argument = "+argumentName +" fieldName = "+ fieldName);
			}
		}
		else {
			Logger.D("[APIHANDLER]readJSONClassValue() parameters passed are NULL for  argument = "+argumentName);
		}
		return classValue;
	}

	/**
	 * Maps object members to the type's fields by name, ignoring case, and stores each under the
	 * field's own spelling; members without a field are skipped. Example: fields id (int) and tags
	 * (string array) with {"ID":4,"tags":["a"],"x":1} give id=4 and tags=[a]. out_result must be
	 * non-null. Listener handling matches the positional reader: delivered fields are removed from
	 * the result.
	 */
	private ClassValue readJSONObjectClassValue(JsonReader reader , String argumentName ,Type type, HashMap<String, Object> out_result ,IRestHandlerListener listener,RestSession currentSession) {


		ClassValue classValue = null;
		if (reader != null && argumentName != null && type != null && out_result != null) {

			if (currentSession != null && currentSession.isCancel()) {
				Logger.E("[APIHANDLER]readJSONObjectClassValue()  Returning as the session is cancelled");
				return null;
			}

			String fieldName = null;
			// first traverse through all possible fields of class
			int fieldType =  -1;
			int resultCode = 102;

			ArrayList<Field> fieldList = type.getFieldList();
			HashMap<String,Object> innerResult = new HashMap<String, Object>();
			try {
				reader.beginObject();
				boolean elementPresent =false;
				while(reader.hasNext()) {

					// Each member name is compared with every field in turn; cancellation is also
					// checked between non-matching fields.
					String name = reader.nextName();
					for (Field field : fieldList) {

						fieldName = field.getFieldName();
						fieldType =	field.getFieldType();
						if(fieldName.equalsIgnoreCase(name)) {
							elementPresent = true;

							switch (fieldType) {


							case 0 : {
								if(field.isArray()) {
									resultCode = readJSONArrayIntegerValues(reader,fieldName,innerResult);
								}
								else {
									resultCode = readJSONIntegerValue(reader,fieldName,innerResult);
								}
								break;
							}
							case 1: {
								if(field.isArray()) {
									resultCode = readJSONArrayLongValues(reader,fieldName,innerResult);
								}
								else {
									resultCode = readJSONLongValue(reader,fieldName,innerResult);
								}
								break;
							}
							case 2: {  
								if(field.isArray()) {
									resultCode = readJSONArrayBooleanValues(reader,fieldName,innerResult);
								}
								else {
									resultCode = readJSONBooleanValue(reader,fieldName,innerResult);
								}
								break;
							}
							case 3: {
								if(field.isArray()) {
									resultCode = readJSONArrayStringValues(reader,fieldName,innerResult);
								}
								else {
									resultCode = readJSONStringValue(reader,fieldName,innerResult);
								}
								break;
							}
							case 4: {
								if(field.isArray()) {
									resultCode = readJSONArrayFloatValues(reader,fieldName,innerResult);
								}
								else {
									resultCode = readJSONFloatValue(reader,fieldName,innerResult);
								}
								break;
							}
							case 5: {
								Object o;
								resultCode = 102;
								if(field.isArray()) {
									o = readArrayOfClassValues(reader,fieldName,field.getUserDefinedType() ,out_result,listener, currentSession);
								}
								else {
									o = readClassValue(reader,fieldName,field.getUserDefinedType(),out_result,null, currentSession);
								}
								if (currentSession != null && currentSession.isCancel()) {
									Logger.E("[APIHANDLER]readJSONObjectClassValue()  Returning as the session is cancelled");
									return null;
								}
								if( o != null) {
									if (listener == null) {
										innerResult.put(fieldName,o);
									}
									resultCode = 101;
								}

								break;
							}
							}
							if(resultCode == 101 ) {


								if (listener != null) {

									//CLASS array is already passed to the listener
									if(!(field.isArray() && (fieldType == 5))) {
										try {
											listener.onCallBack(fieldName, innerResult.get(fieldName));
										}
										catch (Exception e){
											Logger.D("<AGENT CALLBACK> APIHandler - Exception occured in the Agent's callBack functiion ");
										}
										innerResult.clear();
									}
								}
							}
							else if(resultCode == 102) {

								try {
									reader.skipValue();
								}catch(Exception e) {
								}
							}
							break;//exit the loop, we found the matching field name
						}
						else if (currentSession != null && currentSession.isCancel()) {
							Logger.E("[APIHANDLER]readJSONObjectClassValue()  Returning as the session is cancelled");
							return null;
						}
					} //end of for 
					// A member that matched no field is skipped whole, so the next nextName lines
					// up.
					if (!elementPresent) {
						reader.skipValue();
					}
					elementPresent = false;//reset for next element
					if (reader.peek() == JsonToken.END_OBJECT) {
						break;
					}
				}
				reader.endObject();

				classValue = new ClassValue(innerResult);

			}
			catch (Exception e) {
				Logger.D("[APIHANDLER]readJSONObjectClassValue() - not able to get ClassValue value of  argument = "+argumentName +" fieldName = "+ fieldName);
			}
		}
		else {
			Logger.D("[APIHANDLER]readJSONObjectClassValue() parameters passed are NULL for  argument = "+argumentName);
		}
		return classValue;
	}

	/**
	 * Reads an array of user-defined values, each through readClassValue without a listener;
	 * elements that do not read as a value are skipped. With a listener, values are delivered in
	 * blocks of 20 and the list is cleared after each call, so 45 elements arrive as 20, 20 and 5.
	 * The same list object is reused, so a listener that keeps the reference sees it cleared. An
	 * exception returns whatever was collected so far.
	 */
	private ArrayList<ClassValue> readArrayOfClassValues(JsonReader reader , String argumentName , Type type, HashMap<String, Object> result,IRestHandlerListener listener,RestSession currentSession) {

		ArrayList<ClassValue> classValueArray = null;
		try {
			classValueArray = new ArrayList<ClassValue>();
			int count = 0;
			reader.beginArray();
			while (reader.hasNext()) {

				ClassValue classValue = readClassValue(reader,argumentName,type,result,null, currentSession);
				if (classValue != null) {
					classValueArray.add(classValue);
				}
				else {
					// readClassValue leaves an element that is neither an object nor an array
					// unread, so it is skipped here to keep the loop moving.
					reader.skipValue();
				}
				if (currentSession != null && currentSession.isCancel()) {
					Logger.E("[APIHANDLER]readArrayOfClassValues()  Returning as the session is cancelled");
					return null;
				}
				if(listener != null && classValue != null) {

					++count;
					//callBack function receives the array objects in blocks of 20
					if( (count == 20) || (reader.peek() == JsonToken.END_ARRAY)){
						try {
							if (listener != null) {

								listener.onCallBack(argumentName, classValueArray);
							}

						}
						catch (Exception e){
							Logger.D("<AGENT CALLBACK> APIHandler - Exception occured in the Agent's callBack functiion ");
						}

						classValueArray.clear();
						count = 0;
					}
				}
			}
			reader.endArray();
		}
		catch (Exception e) { 
			Logger.D("[APIHANDLER]readArrayOfClassValues() - not able to get Integer value of argument = "+argumentName);
		}
		return classValueArray;
	}

	/**
	 * Parses an XML body. Unlike the JSON path, a null stream is reported as 102, not treated as
	 * an empty body.
	 */
	private int parseXMLResponseBody(InputStream bodyStream,HashMap<String,Object>result ,ArrayList<Argument> bodyParamList,IRestHandlerListener listener,RestSession currentSession)
	{
		int resultCode = 102;

		if(bodyStream == null )  {

			Logger.D("[APIHANDLER] parseXMLResponseBody() There is NO Http Body ");
			return 102;
		}

		if (currentSession != null && currentSession.isCancel()) {
			Logger.E("[APIHANDLER]parseXMLResponseBody()  Returning as the session is cancelled");
			return 103;
		}

		resultCode = parseXMLBody(bodyStream, bodyParamList, result, listener, currentSession);

		return resultCode;
	}

	//keep the parser from resolving external entities of the received XML
	private static void disableExternalEntities(DocumentBuilderFactory docBuilderFactory) {
		// A parser that does not support these features is only logged; parsing then continues
		// with the factory's defaults.
		try {
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e) {
			Logger.D("[APIHANDLER] external entity features are not supported by the XML parser");
		}
	}

	/**
	 * Builds a DOM of the whole body. Then, for each body parameter, it collects every element
	 * with that exact tag name at any depth and extracts values by type. The extractors skip
	 * values that fail to convert, so the result is 101 unless parsing fails or the session is
	 * cancelled. Only parser and I/O exceptions are caught; others propagate to the caller.
	 */
	private int parseXMLBody(InputStream bodyStream, ArrayList<Argument> bodyParamList ,HashMap<String,Object> result,IRestHandlerListener listener,RestSession currentSession) {

		int resultCode = 102;
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(docBuilderFactory);
			DocumentBuilder docBuilder;
			docBuilder = docBuilderFactory.newDocumentBuilder();
			InputSource iSource = new InputSource(bodyStream);
			Document doc = docBuilder.parse(iSource);
			if(doc == null) {
				Logger.D("parseXMLResponse() - docBuilder.parse() = null");
				return 102;
			}
			doc.getDocumentElement().normalize();

			for (Argument respParam : bodyParamList) {

				NodeList paramNodeList = doc.getElementsByTagName(respParam.getArgumentName());
				if(paramNodeList == null) {
					continue;
				}
				switch (respParam.getArgumentType()) {

				case 0: {
					extractIntegerValuefromXML(respParam,paramNodeList,result,listener);
				}

				break;
				case 1: {

					extractLongValuefromXML(respParam,paramNodeList,result,listener);
				}

				break;
				case 2: {

					extractBooleanValuefromXML(respParam,paramNodeList,result,listener);
				}

				break;
				case 3: {

					extractStringValuefromXML(respParam,paramNodeList,result,listener);
				}

				break;
				case 4:  {

					extractFloatValuefromXML(respParam,paramNodeList,result,listener);

				}break;
				case 5:  {

					extractClassValuefromXML(respParam,paramNodeList,result,listener,currentSession);

				}break;
				}
				// Cancellation is checked after each parameter; class-value extraction also checks
				// it inside its own loops.
				if (currentSession != null && currentSession.isCancel()) {
					Logger.E("[APIHANDLER]parseXMLResponseBody()  Returning as the session is cancelled");
					return 103;
				}
			}
			resultCode = 101;
		}catch(SAXException e) {

			Logger.D("[APIHANDLER] parseXMLResponseBody() EXCEPTION SAXException -"+e.getLocalizedMessage());
			resultCode = 102;
		} catch (IOException e) {
			Logger.D("[APIHANDLER] parseXMLResponseBody() EXCEPTION IOException -"+e.getLocalizedMessage());
			resultCode = 102;
		} catch (ParserConfigurationException e) {
			Logger.D("[APIHANDLER] parseXMLResponseBody() EXCEPTION- ParserConfigurationException -"+e.getLocalizedMessage());
			resultCode = 102;
		}
		return resultCode;
	}

	/**
	 * For an array parameter, only the first matching element is used: its child elements become
	 * the list of values through parseXMLClassValueData. Otherwise every matching element becomes
	 * one ClassValue and is delivered. Without a listener each one overwrites the previous under
	 * the same key, so the last one remains.
	 */
	private void extractClassValuefromXML(Argument respParam, NodeList paramList, HashMap<String, Object> result,IRestHandlerListener listener,RestSession currentSession) {

		boolean isArray = respParam.isArray();
		String argName = respParam.getArgumentName();

		int paramListSize = paramList.getLength();

		for (int index = 0; index< paramListSize; index++ ) { 

			Node node = paramList.item(index);
			if (node != null) {

				if (node.getNodeType() == Node.ELEMENT_NODE) {

					if (argName.equalsIgnoreCase(node.getNodeName())) {

						if (isArray){

							parseXMLClassValueData(respParam,result,node, listener,currentSession);
							return;
						}
						HashMap<String, Object> fieldValueMap = new HashMap<String, Object>();
						if (getClassValueDataFromXML(node ,respParam.getUserDefinedType() ,fieldValueMap , currentSession)!= 101 ) {

							Logger.D("[APIHANDLER] extractClassValuefromXML() failedInvalid data passed as class value");
							continue;
						}
						if (currentSession != null && currentSession.isCancel()) {
							Logger.E("[APIHANDLER]extractClassValuefromXML()  Returning as the session is cancelled");
							return;
						}
						ClassValue classValueObj = new ClassValue(fieldValueMap);
						if(listener != null) {

							try {
								listener.onCallBack(argName,classValueObj);
							}
							catch (Exception e){
								Logger.D("<AGENT CALLBACK> APIHandler - vextractClassValuefromXML Exception occured in the Agent's callBack functiion ");
							}
						}
						else{
							result.put(argName,classValueObj);
						}
					}
				}
			}
		}
	}

	/**
	 * Delivers each non-empty matching element as an Integer; array parameters are ignored
	 * entirely. getTextContent includes surrounding whitespace, so " 7 " fails to parse and is
	 * skipped. Without a listener the last valid element wins; with a listener, a parse error is
	 * swallowed along with callback errors.
	 */
	private boolean extractIntegerValuefromXML(Argument respParam, NodeList paramList, HashMap<String, Object> result,IRestHandlerListener listener) {

		boolean isArray = respParam.isArray();
		String argName = respParam.getArgumentName();

		int paramListSize = paramList.getLength();

		for (int index = 0; index< paramListSize; index++ ) { 

			Node node = paramList.item(index);
			if(node != null) {in:if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (argName.equalsIgnoreCase(node.getNodeName())) {
					String data= node.getTextContent();
					// break in leaves only the labelled if-block, so the loop continues with the
					// next node.
					if((data == null) || data.isEmpty() ||isArray){

						break in;
					}
					int value ;
					if(listener != null) {
						try{
							listener.onCallBack(argName,Integer.valueOf(data));
						}
						catch (Exception e){
							Logger.D("<AGENT CALLBACK> APIHandler - Exception occured in the Agent's callBack functiion ");
						}
					}
					else {
						try{
							value = Integer.valueOf(data);
							result.put(argName,value);
						}catch( Exception e ){ 

							Logger.D( " APIHandler - Skipping the Integer value - NumberFormatException");

						}
					}
				}
			}
			}//if (node != null) 

		}
		return true;
	}

	/**
	 * Delivers the raw text content of each non-empty matching element, whitespace included. Array
	 * parameters are ignored, and the last element wins in result.
	 */
	private boolean extractStringValuefromXML(Argument respParam, NodeList paramList, HashMap<String, Object> result,IRestHandlerListener listener) {

		boolean isArray = respParam.isArray();
		String argName = respParam.getArgumentName();

		int paramListSize = paramList.getLength();

		for (int index = 0; index< paramListSize; index++ ) { 

			Node node = paramList.item(index);

			if(node != null) {in:if (node.getNodeType() == Node.ELEMENT_NODE) {

				if(argName.equalsIgnoreCase(node.getNodeName())) {

					String data = node.getTextContent();
					if((data == null)|| data.isEmpty() || isArray) {
						break in;
					}
					if( listener != null) {

						try{
							listener.onCallBack(argName,data);}
						catch (Exception e){
							Logger.D("<AGENT CALLBACK> APIHandler - Exception occured in the Agent's callBack functiion ");
						}
					}
					else {

						result.put(argName,data);
					}
				}
			}
			}
		}
		return true;
	}

	/**
	 * Long version of the integer extractor, with the same skipping and last-wins rules.
	 */
	private boolean extractLongValuefromXML(Argument respParam, NodeList paramList, HashMap<String, Object> result,IRestHandlerListener listener) {


		boolean isArray = respParam.isArray();
		String argName = respParam.getArgumentName();

		int paramListSize = paramList.getLength();

		for (int index = 0; index< paramListSize; index++ ) { 

			Node node = paramList.item(index);
			if(node != null) {in:if (node.getNodeType() == Node.ELEMENT_NODE) {

				if(argName.equalsIgnoreCase(node.getNodeName())) {
					String data = node.getTextContent();
					if((data == null) || data.isEmpty() ||isArray)  {
						break in;
					}
					if(listener != null) {
						try {listener.onCallBack(argName,Long.valueOf(data));}
						catch (Exception e){
							Logger.D("<AGENT CALLBACK> APIHandler - Exception occured in the Agent's callBack functiion ");
						}
					}
					else {

						long value;
						try{
							value = Long.valueOf(data);
							result.put(argName,value);
						}catch( Exception e)  { 
							Logger.D( " APIHandler - Skipping the Long value - NumberFormatException");
						}
					}
				}
			}
			}//if (node != null)
		}
		return true;
	}

	/**
	 * Accepts true or false in any case; other text is ignored without error. Array parameters are
	 * skipped.
	 */
	private boolean extractBooleanValuefromXML(Argument respParam, NodeList paramList, HashMap<String, Object> result,IRestHandlerListener listener) {

		boolean isArray = respParam.isArray();
		String argName = respParam.getArgumentName();
		int paramListSize = paramList.getLength();

		for (int index = 0; index< paramListSize; index++ ) {

			Node node = paramList.item(index);
			if(node != null) {in:if (node.getNodeType() == Node.ELEMENT_NODE) {

				if(argName.equalsIgnoreCase(node.getNodeName())) {

					String data = node.getTextContent();
					if((data == null) || data.isEmpty() ||isArray)  {
						break in;
					}
					if (listener != null) {

						try{
							if (data.equalsIgnoreCase("true")) {
								listener.onCallBack(argName,true);
							}
							else if (data.equalsIgnoreCase("false")) {
								listener.onCallBack(argName,false);
							}
						}catch (Exception e){
							Logger.D("<AGENT CALLBACK> APIHandler - Exception occured in the Agent's callBack functiion ");
						}
					}
					else {
						try {
							if (data.equalsIgnoreCase("true")) {
								result.put(argName,true);
							}
							else if (data.equalsIgnoreCase("false")) {
								result.put(argName,false);
							}
						}catch( Exception e)  { 
							Logger.D( " APIHandler - Skipping the Boolean value - NumberFormatException");
						}
					}
				}
			}
			}//if (node != null) 
		}
		return true;
	}

	/**
	 * Float version of the integer extractor. Values are stored as Float here, whereas the JSON
	 * path stores Double.
	 */
	private boolean extractFloatValuefromXML(Argument respParam, NodeList paramList, HashMap<String, Object> result,IRestHandlerListener listener)
	{

		boolean isArray = respParam.isArray();
		String argName = respParam.getArgumentName();
		int paramListSize = paramList.getLength();

		for (int index = 0; index< paramListSize; index++ ) { 

			Node node = paramList.item(index);
			if(node != null) {in:if (node.getNodeType() == Node.ELEMENT_NODE) {

				if(argName.equalsIgnoreCase(node.getNodeName())) {
					String data = node.getTextContent();
					if((data == null) || data.isEmpty()||isArray)  {
						break in;
					}
					if(listener != null) {
						try {listener.onCallBack(argName,Float.valueOf(data));}
						catch (Exception e) {
							Logger.D("<AGENT CALLBACK> APIHandler - Exception occured in the Agent's callBack functiion ");
						}
					}
					else {

						float value ;
						try {
							value = Float.valueOf(data);
							result.put(argName,value);
						}catch( Exception e)  { 

							Logger.D( " APIHandler - Skipping the Boolean value - NumberFormatException");
						}
					}
				}
			}
			}//if (node != null)
		}
		return true;
	}

	/**
	 * Turns each child element of paramNode into a ClassValue of the parameter's type, skipping
	 * children that fail. Without a listener the full list is stored under the parameter name.
	 * With one, values go out in blocks of 20, and the last block is sent at the final child node;
	 * 25 item elements arrive as 20 then 5. The list is cleared after each delivery. A missing
	 * type returns 102.
	 */
	private int parseXMLClassValueData(Argument respParam, HashMap<String, Object> result, Node paramNode,IRestHandlerListener listener, RestSession currentSession) {
		int resultCode = 102;

		if( !(respParam == null || (result == null && listener == null)|| paramNode == null) ) {

			int count = 0;
			Type type = respParam.getUserDefinedType();
			String argName = respParam.getArgumentName();
			ArrayList<ClassValue> paramValue = new ArrayList<ClassValue>() ;

			if ( type != null) {

				NodeList classNodeList = paramNode.getChildNodes();
				if (classNodeList == null) {

					Logger.D("[APIHANDLER] extractClassValueData() - param "+argName+" has no value");
					return resultCode  = 101;
				}
				int lengthChildList = classNodeList.getLength();

				for (int index = 0; index< lengthChildList; index++ ) { 

					Node classNode = classNodeList.item(index);
					if(classNode != null) {

						if (classNode.getNodeType() == Node.ELEMENT_NODE) {

							HashMap<String, Object> fieldValueMap = new HashMap<String, Object>();
							if (getClassValueDataFromXML(classNode ,type ,fieldValueMap , currentSession)!= 101 ) {

								Logger.D("[APIHANDLER] getClassValueData() failedInvalid data passed as class value");
								continue;
							}

							ClassValue classValueObj = new ClassValue(fieldValueMap);
							paramValue.add(classValueObj);
							++count;
						}
					}
					// The flush test runs for every child node, including text nodes, so the final
					// block is still sent when the last child is whitespace.
					if(listener != null && !paramValue.isEmpty()) {

						//callBack function receives the array objects in blocks of 20
						if( (count == 20) || (index+1 == lengthChildList)){

							try {
								if (listener != null) {

									listener.onCallBack(argName, paramValue);
								}

							}
							catch (Exception e){
								Logger.D("<AGENT CALLBACK> APIHandler - Exception occured in the Agent's callBack functiion ");
							}
							paramValue.clear();
							count = 0;
						}
					}
				}
				if (listener == null) {

					result.put(argName, paramValue);
				}

				resultCode = 101;
			}
		}
		return resultCode;
	}

	/**
	 * Fills fieldValueMap for one element: first from its attributes, then from child elements
	 * whose names match a field, ignoring case, stored under the field's spelling. Values that
	 * fail to convert are logged and left out, so the method returns only 101, or 103 on
	 * cancellation. Nested user-defined fields recurse, and repeating fields collect every sibling
	 * element with the same name.
	 */
	private int getClassValueDataFromXML(Node classNode, Type type, HashMap<String, Object> fieldValueMap,RestSession currentSession)
	{
		if (classNode == null || type == null || fieldValueMap == null) {

			return 101;
		}
		NamedNodeMap classAttributes =  classNode.getAttributes();
		if ((classAttributes != null)  && (classAttributes.getLength() > 0)) {

			getDataFromXMLAttribute(classAttributes,type,fieldValueMap,currentSession);
		}

		NodeList dataNodeList = classNode.getChildNodes();
		if(dataNodeList == null) {

			return 101;
		}
		int length = dataNodeList.getLength();
		if ( length <= 0) {

			return 101;
		}

		ArrayList<Field> typeFields = type.getFieldList();
		int fieldType = -1;

		for (int index=0;index<length ;index++ ) {

			int resultCode = 102;
			Node dataNode = dataNodeList.item(index);
			if (dataNode == null) {	
				continue;
			}
			if(dataNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			for (Field field : typeFields ) {
				if (dataNode.getNodeName().equalsIgnoreCase(field.getFieldName())) {
					fieldType = field.getFieldType();
					try {
						// Numbers go through valueOf, so whitespace around the text makes the
						// catch below skip the field.
						switch (fieldType) {

						case 0: {	
							int value = Integer.valueOf(dataNode.getTextContent());
							fieldValueMap.put(field.getFieldName(), value);
							resultCode = 101;
						}break;
						case 1: {	

							long value = Long.valueOf(dataNode.getTextContent());
							fieldValueMap.put(field.getFieldName(),value);
							resultCode = 101;
						}break;
						case 2: {	

							String value = dataNode.getTextContent();
							if (value.equalsIgnoreCase("true")) {
								fieldValueMap.put(field.getFieldName(),true);
								resultCode = 101;
							}
							else if (value.equalsIgnoreCase("false")) {
								fieldValueMap.put(field.getFieldName(),false);
								resultCode = 101;
							}
						}break;
						case 3: {	

							String value = dataNode.getTextContent();
							fieldValueMap.put(field.getFieldName(),value);
							resultCode = 101;
						}break;
						case 4: {	
							float value = Float.valueOf((dataNode.getTextContent()));
							fieldValueMap.put(field.getFieldName(),value);
							resultCode = 101;
						}break;
						case 5: { 
							resultCode = 102;


							if (field.isArray()) {
								// For a repeating array field, each sibling element with this name
								// holds one array, which gives a list of lists.
								if (field.getIsRepeating()){
									//each repeated tag holds one array of class values
									ArrayList<ArrayList<ClassValue>> outerClassValueArray = new ArrayList<ArrayList<ClassValue>>();
									NodeList repeatedFieldList  = getRepeatedNodeList(field.getFieldName(),dataNodeList);
									if(repeatedFieldList != null) {
										for (int repeatIndex=0;repeatIndex<repeatedFieldList.getLength();repeatIndex++ ) { 
											Node repeatedNode = repeatedFieldList.item(repeatIndex);
											ArrayList<ClassValue> classValueArray = new ArrayList<ClassValue>();
											if(getArrayNodeData(repeatedNode,field,classValueArray,currentSession) == 101) {
												if (currentSession != null && currentSession.isCancel()) {
													Logger.E("[APIHANDLER]getClassValueDataFromXML()  Returning as the session is cancelled");
													return 103;
												}
												outerClassValueArray.add(classValueArray);
												resultCode = 101;
											}
											else {
												Logger.D("[APIHANDLER] getClassValueData() failedInvalid field data passed as class value"+"field Name = "+field.getFieldName() +"field Type = "+field.getFieldType());
												resultCode = 102;
												if (currentSession != null && currentSession.isCancel()) {
													Logger.E("[APIHANDLER]getClassValueDataFromXML()  Returning as the session is cancelled");
													return 103;
												}
											}
										}
										fieldValueMap.put(field.getFieldName(),outerClassValueArray);
									}

								}
								else { ArrayList<ClassValue> classValueArray = new ArrayList<ClassValue>();
								// A non-repeating array field holds its values as child elements
								// of this one element. getArrayNodeData turns cancellation into
								// 102, so the isCancel check that follows is what yields 103.
								resultCode = getArrayNodeData(dataNode,field,classValueArray, currentSession);
								if (resultCode == 101) {	
									if (currentSession != null && currentSession.isCancel()) {
										Logger.E("[APIHANDLER]getClassValueDataFromXML()  Returning as the session is cancelled");
										return 103;
									}
									fieldValueMap.put(field.getFieldName(), classValueArray);
									resultCode = 101;	
								}
								else { 
									resultCode = 102;
									Logger.D("[APIHANDLER] getClassValueDataFromXML() failedInvalid field data passed as class value"+"field Name = "+field.getFieldName() +"field Type = "+field.getFieldType());
									if (currentSession != null && currentSession.isCancel()) {
										Logger.E("[APIHANDLER]getClassValueDataFromXML()  Returning as the session is cancelled");
										return 103;
									}
								}
								}
							}
							else {
								// A repeating non-array field collects each same-named sibling as
								// one ClassValue in a list.
								if(field.getIsRepeating()) {//This will repeated  Tag 
									ArrayList<ClassValue> classValueArray = new ArrayList<ClassValue>();
									NodeList repeatedFieldList  = getRepeatedNodeList(field.getFieldName(),dataNodeList);
									if(repeatedFieldList != null) {
										for (int repeatIndex=0;repeatIndex<repeatedFieldList.getLength();repeatIndex++ ) { 
											Node repeatedNode = repeatedFieldList.item(repeatIndex);
											HashMap<String, Object> innerFieldValueMap= new HashMap<String, Object>();
											if(getClassValueDataFromXML(repeatedNode,field.getUserDefinedType(),innerFieldValueMap,currentSession) == 101) {
												if (currentSession != null && currentSession.isCancel()) {
													Logger.E("[APIHANDLER]getClassValueDataFromXML()  Returning as the session is cancelled");
													return 103;
												}
												ClassValue classValueObj= new ClassValue(innerFieldValueMap);
												classValueArray.add(classValueObj);
												resultCode = 101;
											}
											else {
												Logger.D("[APIHANDLER] getClassValueDataFromXML() failedInvalid field data passed as class value"+"field Name = "+field.getFieldName() +"field Type = "+field.getFieldType());
												resultCode = 102;
												if (currentSession != null && currentSession.isCancel()) {
													Logger.E("[APIHANDLER]getClassValueDataFromXML()  Returning as the session is cancelled");
													return 103;
												}
											}
										}
										fieldValueMap.put(field.getFieldName(), classValueArray);
									}
								}
								else {
									// A plain nested field becomes a single ClassValue built from
									// this element.
									HashMap<String, Object> innerFieldValueMap= new HashMap<String, Object>();
									if(getClassValueDataFromXML(dataNode,field.getUserDefinedType(),innerFieldValueMap,currentSession) == 101) {
										if (currentSession != null && currentSession.isCancel()) {
											Logger.E("[APIHANDLER]getClassValueDataFromXML()  Returning as the session is cancelled");
											return 103;
										}
										ClassValue classValueObj= new ClassValue(innerFieldValueMap);
										fieldValueMap.put(field.getFieldName(), classValueObj);
										resultCode = 101;
									}else {
										resultCode = 102;
										Logger.D("[APIHANDLER] getClassValueDataFromXML() failedInvalid field data passed as class value"+"field Name = "+field.getFieldName() +"field Type = "+field.getFieldType());
										if (currentSession != null && currentSession.isCancel()) {
											Logger.E("[APIHANDLER]getClassValueDataFromXML()  Returning as the session is cancelled");
											return 103;
										}
									}
								}
							}
						}break;

						case -1:{
							resultCode = 102;
							Logger.D("[APIHANDLER] Invalid field type :-"+"Field Name = "+field.getFieldName() +"Field Type = "+fieldType);

						}
						break;
						}
						//matching field handled, stop searching
						break;

					}
					catch (Exception e) {
						// A conversion error in one field is logged and that field is skipped,
						// leaving the other fields intact.
						Logger.D("[APIHANDLER]  getClassValueDataFromXML() not able to get value of  Field Name = "+field.getFieldName() +"Field Type = "+fieldType+"reason = "+e.getLocalizedMessage());
					}
				}
			}
			if (currentSession != null && currentSession.isCancel()) {
				Logger.E("[APIHANDLER]getClassValueDataFromXML()  Returning as the session is cancelled");
				return 103;
			}
		}

		return 101;
	}

	/**
	 * Collects, in document order, the nodes in dataNodeList whose name equals fieldName, ignoring
	 * case; text nodes are named #text and so never match. A local NodeList class wraps the result
	 * so callers can iterate it like a DOM list. A null or empty name, or a null list, returns
	 * null.
	 */
	private NodeList getRepeatedNodeList(final String fieldName, final NodeList dataNodeList) {

		class RepeatedNodeList implements NodeList {

			ArrayList<Node> nodeList =null;

			public RepeatedNodeList(){
				nodeList = new ArrayList<Node>();
			}
			public Node item(int index) {

				return nodeList.get(index);
			}
			public int getLength() {

				return nodeList.size();
			}

			public void addNode(Node node) {

				nodeList.add(node);
			}		
		}
		RepeatedNodeList repeatedList = null;
		if ( !(fieldName == null || fieldName.isEmpty() || (dataNodeList == null) )) {

			repeatedList  = new RepeatedNodeList();
		}
		else {

			return null;
		}
		Node innerNode = null;
		for (int index=0;index<dataNodeList.getLength();index++ ) { 

			innerNode = dataNodeList.item(index); 
			if (innerNode.getNodeName().equalsIgnoreCase(fieldName)) {

				repeatedList.addNode(innerNode);
			}
		}	
		return repeatedList;
	}
	/**
	 * Returns the first user-defined field whose format is -1, or null when there is none.
	 */
	private Field getInnerField(Type userDefinedType) {

		ArrayList<Field> fieldList = userDefinedType.getFieldList();
		Iterator<Field> iterator = fieldList.iterator();
		Field field = null;  
		while (iterator.hasNext()) {

			field = iterator.next();
			if (field.getFieldType() == 5 && field.getFieldFormat() == -1) {
				//inner class found, use this Field to deal with "repeated tags"
				break;
			}
			field = null;
		}
		return field;
	}

	/**
	 * Fills fieldValueMap from an element's attributes: for each field, the attribute with exactly
	 * that name is converted by the field's type. A user-defined field may carry serialized data
	 * in its attribute, which replaceSpecialCharacters unescapes first. Field format 2 is then
	 * parsed as JSON and format 3 as XML. Values that fail to convert are logged and skipped.
	 */
	private void getDataFromXMLAttribute(NamedNodeMap classAttributes, Type type, HashMap<String, Object> fieldValueMap,RestSession currentSession) 
	{

		if (classAttributes == null || type == null || fieldValueMap == null) {

			return;
		}
		ArrayList<Field> fieldList = type.getFieldList();

		if (fieldList == null) {

			return;
		}

		for (Field field : fieldList) {

			String fieldName = field.getFieldName();
			int fieldType = field.getFieldType();

			// Attributes are looked up by the field's exact name, unlike child elements, which
			// match ignoring case.
			Node attrNode = classAttributes.getNamedItem(fieldName);
			if (attrNode != null ) {
				try {
					switch (fieldType) {

					case 0: {
						int value = Integer.valueOf(attrNode.getTextContent());
						fieldValueMap.put(fieldName, value);
					}break;
					case 1: {
						long value = Long.valueOf(attrNode.getTextContent());
						fieldValueMap.put(fieldName, value);
					}break;
					case 2: {

						String value = attrNode.getTextContent();
						if (value.equalsIgnoreCase("true")) {
							fieldValueMap.put(fieldName, true);

						}
						else if (value.equalsIgnoreCase("false")) {
							fieldValueMap.put(fieldName, false);

						}
						break;
					}
					case 3: {
						String value = attrNode.getTextContent();
						fieldValueMap.put(fieldName, value);
					}break;
					case 4: {
						float value = Float.valueOf(attrNode.getTextContent());
						fieldValueMap.put(fieldName, value);
					}break;

					case 5: {
						String content = replaceSpecialCharacters(attrNode.getTextContent());
						int format = field.getFieldFormat();
						switch (format) {

						case 2: {

							Object resultJson = parseInnerJSONData(content,fieldName,field.getUserDefinedType(), currentSession);
							if (currentSession != null && currentSession.isCancel()) {
								Logger.E("[APIHANDLER]getDataFromXMLAttribute()  Returning as the session is cancelled");
								return;
							}
							if (resultJson != null) {

								fieldValueMap.put(fieldName, resultJson);
							}
						}break;
						case 3 : {
							Object resultXML = parseInnerXML(content,field.getUserDefinedType(), currentSession);
							if (resultXML != null) {

								fieldValueMap.put(fieldName, resultXML);
							}
						}break;
						}
					}break;
					default : {
						break;
					}
					}
				}catch(Exception e) {
					Logger.E("[APIHANDLER] getDataFromXMLAttribute() skipping the attribute = "+fieldName+ " of type = "+fieldType );
					continue;
				}
			}
			if (currentSession != null && currentSession.isCancel()) {
				Logger.E("[APIHANDLER]getDataFromXMLAttribute()  Returning as the session is cancelled");
				return;
			}
		}
	}

	/**
	 * Parses JSON text into a list of ClassValue when it starts with an array, otherwise into one
	 * ClassValue; any failure returns null. Throwaway maps are passed as the result arguments
	 * because no listener is used.
	 */
	private Object parseInnerJSONData(String content, String fieldName, Type userDefinedType, RestSession currentSession) {
		Object result = null;

		try{
			InputStream is = new ByteArrayInputStream(content.getBytes());
			JsonReader reader = new JsonReader(new BufferedReader(new InputStreamReader(is, "UTF-8")));
			if(reader.peek() == JsonToken.BEGIN_ARRAY) {
				HashMap<String,Object> FieldValueMap = new HashMap<String,Object>();
				result  = readArrayOfClassValues(reader, fieldName, userDefinedType,FieldValueMap,null, currentSession);
			}
			else {
				HashMap<String,Object> FieldValueMap = new HashMap<String,Object>();
				result = readClassValue(reader, fieldName, userDefinedType, FieldValueMap , null, currentSession);
			}
		}
		catch(Exception e) {
		}
		return result;
	}

	/**
	 * Parses XML text into one ClassValue of the given type. For each field, the first element
	 * with that name anywhere in the document supplies the value. For a scalar field with no such
	 * element, the null node throws on access and the catch leaves the field out. Any parser
	 * failure returns null.
	 */
	private Object parseInnerXML(String contents, Type type, RestSession currentSession) {

		ClassValue classValue = null;
		try {
			HashMap<String, Object> FieldValueMap= new HashMap<String, Object>();
			InputStream inputStream = new ByteArrayInputStream(contents.getBytes());
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(docBuilderFactory);
			DocumentBuilder docBuilder;
			docBuilder = docBuilderFactory.newDocumentBuilder();
			InputSource iSource = new InputSource(inputStream);
			Document doc = docBuilder.parse(iSource);
			if(doc == null) {
				Logger.D("parseInnerXML() - docBuilder.parse() = null");
				return null;
			}
			doc.getDocumentElement().normalize();
			for(Field field: type.getFieldList()) {

				String fieldName = field.getFieldName();
				NodeList paramNodeList = doc.getElementsByTagName(fieldName);
				if(paramNodeList == null) {

					continue;
				}
				try {
					Node  dataNode = paramNodeList.item(0);
					switch (field.getFieldType()) {

					case 0: {
						int value = Integer.valueOf(dataNode.getTextContent());
						FieldValueMap.put(fieldName, value);
					}break;
					case 1: {
						long value = Long.valueOf(dataNode.getTextContent());
						FieldValueMap.put(fieldName, value);
					}break;
					case 2: {
						String value = dataNode.getTextContent();
						if (value.equalsIgnoreCase("true")) {
							FieldValueMap.put(fieldName, true);

						}
						else if (value.equalsIgnoreCase("false")) {
							FieldValueMap.put(fieldName, false);

						}
						break;
					}
					case 3: {
						String value = dataNode.getTextContent();
						FieldValueMap.put(fieldName, value);
					}break;
					case 4: {
						float value = Float.valueOf(dataNode.getTextContent());
						FieldValueMap.put(fieldName, value);
					}break;
					case 5: {
						HashMap<String, Object> innerFieldValueMap= new HashMap<String, Object>();
						if (getClassValueDataFromXML(dataNode ,field.getUserDefinedType() ,innerFieldValueMap , currentSession)== 101 ) {

							ClassValue innerClassValue = new ClassValue(innerFieldValueMap);
							FieldValueMap.put(fieldName, innerClassValue);
						}
					}break;
					}
				}catch(Exception e) {

					Logger.D("parseInnerXML() -discarding the attribute ="+fieldName);
				}
			}
			classValue = new ClassValue(FieldValueMap);
		}catch(Exception e) {

			Logger.D("parseInnerXML() -discarding the attribute =");
		}
		return classValue;
	}

	/**
	 * Unescapes the four entities, drops newlines and turns u' and ' into double quotes, so {u'a':
	 * u'b'} becomes {"a": "b"}. The patterns go through replaceAll and so are regular expressions,
	 * but none of them contains a regex special character.
	 */
	private String replaceSpecialCharacters(String content)
	{
		String textContent = content;

		// The four XML entities are decoded in a single pass each. "&amp;lt;" becomes "&lt;", not
		// "<", because "&amp;" is replaced after "&lt;".
		textContent = textContent.replaceAll("&lt;","<");
		textContent = textContent.replaceAll("&gt;",">");
		textContent = textContent.replaceAll("&amp;","&");
		textContent = textContent.replaceAll("&quot;","\"");
		textContent = textContent.replaceAll("\n","");

		textContent = textContent.replaceAll("u'", "\"");
		textContent = textContent.replaceAll("'", "\"");
		return textContent;

	}
	//Feed the ArrayList classValueArray
	private int getArrayNodeData(Node dataNode, Field field,ArrayList<ClassValue> classValueArray , RestSession currentSession) {

		// Fills classValueArray with one ClassValue per child element of dataNode, using the
		// field's type. getClassValueDataFromXML returns only 101 or 103, so the 102 path below is
		// taken on cancellation, and the caller then sees isCancel and returns 103. A node with no
		// children returns 101 and leaves the list unchanged.
		int resultCode = 102;
		if (dataNode ==null|| field == null || classValueArray == null) {

			return resultCode;

		}
		NodeList nodeList = dataNode.getChildNodes();
		if (nodeList == null) { //null means there is no array

			return 101;
		}
		int nodeListLength = nodeList.getLength();
		if (nodeListLength == 0) {

			return 101;
		}
		for(int index=0;index <nodeListLength;index++) {	

			Node dataNodeChild = nodeList.item(index);
			if (dataNodeChild == null) {

				continue;
			}
			else if (dataNodeChild.getNodeType() == Node.ELEMENT_NODE) {

				HashMap<String, Object> innerFieldValueMap= new HashMap<String, Object>();
				resultCode = getClassValueDataFromXML(dataNodeChild ,field.getUserDefinedType() ,innerFieldValueMap , currentSession);
				if(resultCode != 101 ) {

					//Skip this list of class-values as there is some data missing
					Logger.D("[APIHANDLER] getClassValueData() failedInvalid field data passed as class value");
					return 102;
				}
				if (currentSession != null && currentSession.isCancel()) {
					Logger.E("[APIHANDLER]getArrayNodeData()  Returning as the session is cancelled");
					return 103;
				}
				ClassValue classValueObj= new ClassValue(innerFieldValueMap);
				classValueArray.add(classValueObj);
			}
		}	
		resultCode = 101;
		return resultCode;
	}

	/**
	 * Reads the next JSON value generically: objects become ClassValue maps, arrays become lists
	 * of strings, and anything else goes through nextString. A token that nextString rejects, such
	 * as a boolean or null, makes it return null with the token still unread.
	 */
	@SuppressWarnings("unused")
	private Object getJSONValue(JsonReader reader) {

		Object o = null;
		try {

			JsonToken token =  reader.peek();
			if (token == JsonToken.BEGIN_OBJECT) {

				o = readJSONObject(reader);
			}
			else if (token == JsonToken.BEGIN_ARRAY) {

				o = readJSONArray(reader);
			}
			else {

				o = reader.nextString();
			}
		}catch(Exception e) {

		}
		return o; 
	}


	/**
	 * Builds a ClassValue from an object's members, each read by getJSONValue. Only IOException is
	 * caught, so other reader errors propagate.
	 */
	private Object readJSONObject(JsonReader reader ) {

		ClassValue classValue = null;
		try {

			Object value;
			HashMap<String,Object> result = new HashMap<String, Object>();
			reader.beginObject();
			while (reader.hasNext()) {

				String name = reader.nextName();
				value = getJSONValue(reader);
				result.put(name,value);
			}
			classValue = new ClassValue(result);
			reader.endObject();
		}catch(IOException e)
		{
			e.printStackTrace();
		}
		return classValue;

	}

	/**
	 * Reads every element with nextString, so nested objects or arrays make it throw. An
	 * IOException returns the list read so far.
	 */
	private Object readJSONArray(JsonReader reader ) {

		ArrayList<Object> result = null;
		try {

			result = new ArrayList<Object>();
			reader.beginArray();
			while (reader.hasNext()) {

				String value = reader.nextString();
				result.add(value);
			}
			reader.endArray();
		}catch(IOException e)
		{
			e.printStackTrace();
		}

		return result;
	}
	//END of JSON format parsing

	private int getBodyFormatInt(String format) {

		// Maps format names, ignoring case, to codes: default 0, csv 1, json 2, xml 3, string 4,
		// inputstream 5. Null or any other text gives -1. The same codes serve for both body and
		// header formats.
		if("default".equalsIgnoreCase(format)) {

			return 0;
		}
		else if("json".equalsIgnoreCase(format)) {

			return 2;
		}
		else if("xml".equalsIgnoreCase(format)) {

			return 3;
		}
		else if("string".equalsIgnoreCase(format)) {

			return 4;
		}
		else if("inputstream".equalsIgnoreCase(format)) {

			return 5;
		}
		else if("csv".equalsIgnoreCase(format)) {

			return 1;
		}
		else {
			return -1;
		}
	}
	/**
	 * Inverse of getBodyFormatInt, used by prepareRequest; -1 or any other code gives "Invalid",
	 * which matches no formatter. The capital S in "String" does not matter because the
	 * comparisons ignore case.
	 */
	private String getBodyFormatString(int format) {
		String s = null;

		switch (format){

		case 0 : {
			s = new String("default");
		}
		break;
		case 1 : {
			s = new String("csv");
		}
		break;
		case 2 : {
			s = new String("json");
		}
		break;
		case 3 : {
			s = new String("xml");
		}
		break;
		case 4 : {
			s = new String("String");
		}
		break;
		case 5 : {
			s = new String("inputstream");
		}
		break;
		default : {
			s =  new String("Invalid");
		}
		}
		return s;

	}

	/**
	 * Maps a parameter type name to its code: int or Integer 0, long 1, boolean or bool 2, string
	 * 3, float 4, inputstream 6, a name in the loader's type list 5, and -1 otherwise or for null.
	 * Built-in names are checked first, so a user type named like one of them, such as string, is
	 * never resolved as a user type.
	 */
	public int getParamType(String paramType){

		int result= -1;
		if (paramType != null) {

			if(paramType.equalsIgnoreCase("int") || paramType.equalsIgnoreCase("Integer")) {

				result = 0;
			}
			else if(paramType.equalsIgnoreCase("string")) {

				result = 3;
			}
			else if(paramType.equalsIgnoreCase("float")) {

				result = 4;
			}
			else if(paramType.equalsIgnoreCase("long")) {

				result =   1;
			}
			else if(paramType.equalsIgnoreCase("boolean") || paramType.equalsIgnoreCase("bool")) {

				result =   2;
			}

			else if (paramType.equalsIgnoreCase("inputstream")) {

				result = 6;
			}
			else {
				//search through UserDefinedType to see whether we get a match
				ArrayList<Type> typeList =  m_apiLoader.getTypeInfoList();
				if (typeList != null) {
					for (Type type : typeList) {
						//paramType is actually a class type
						if (type.getTypeName().equalsIgnoreCase(paramType)) {
							result = 5;
							break;
						}
					}
				}
			}
		}
		return result;
	}
}
