package com.lge.cloudhub.agent.rest.handler;

import com.lge.cloudhub.http.client.header.HTTPMethod;
import com.lge.lib.log.Logger;

import java.util.ArrayList;

/**
 * Describes one HTTP message of a REST API: status code, method, header list and body. HttpBody
 * and HttpHeader are inner classes, so creating one needs an enclosing HttpMessage instance.
 */
class HttpMessage {
    /**
     *Body Formats
     */
	public static final int FORMAT_INVALID = -1;
	/**
	 * These are the body format codes held by HttpBody. setBodyFormat(int) stores any int without
	 * checking it against this list.
	 */
	public static final int FORMAT_DEFAULT = 0;
	public static final int FORMAT_CSV = 1;
	public static final int FORMAT_JSON = 2;
	public static final int FORMAT_XML = 3;
	public static final int FORMAT_STRING = 4;
	public static final int FORMAT_INPUT_STREAM = 5;
	public static final int FORMAT_NO_BODY = 6;

	/**
     *Variable to hold the HTTP Response Code
     */
    private String mHttpStatusCode = null;

	/**
     *HTTP Method Member
     */
    private HTTPMethod httpMethod=null;

	/*
	 * HTTPBody Var
	 */

    private  HttpBody httpBody =null;

	/*
	 * HeaderList - HttpHeaders list is maintained in the HTTP Message
	 */
    
    private  ArrayList<HttpHeader> httpHeaderList = null;

    public HttpMessage () {
		// Starts as an empty string, so getHttpStatusCode returns non-null until null is set
		// explicitly. The HTTP method stays null until one is set.
		mHttpStatusCode = new String("");
		httpBody =new HttpBody();
		httpHeaderList = new ArrayList<HttpHeader>();
	}

    public boolean setHttpStatusCode(String statusCode) {
		mHttpStatusCode = statusCode;
		return true;
	}
	
	/**
	 * True only when the first character is 1, 3, 4 or 5. A code starting with 2 gives false, and
	 * a null code throws NullPointerException.
	 */
	public static boolean isValidCode(String statusCode) {
		return (statusCode.startsWith("1") || statusCode.startsWith("3")
				|| statusCode.startsWith("4") || statusCode.startsWith("5"));
	}

	public String getHttpStatusCode() {
		return mHttpStatusCode;
	}
	
	/**
	 * This function sets the HTTP method
	 * @param method :  HTTP Method value.
	 * @return true if the method name is accepted, otherwise false.
	 * @see HTTPMethod
	 */
	public boolean setHttpMethod(String method) {
		// Matching ignores case and puts the literal on the left, so a null method falls through
		// to return false. An unrecognised name also leaves the current method untouched.
		if ("get".equalsIgnoreCase(method)) {
			  httpMethod=  HTTPMethod.GET;
		} else if ("post".equalsIgnoreCase(method)) {
			 httpMethod=  HTTPMethod.POST;
		} else if ("head".equalsIgnoreCase(method)) {
			 httpMethod=  HTTPMethod.HEAD;
		} else if ("put".equalsIgnoreCase(method)) {
			 httpMethod=  HTTPMethod.PUT;
			} else if("trace".equalsIgnoreCase(method))
	        {
			 httpMethod=  HTTPMethod.TRACE;
			} else if("options".equalsIgnoreCase(method))
	        {
				 httpMethod=  HTTPMethod.OPTIONS;
	        }
			else if("delete".equalsIgnoreCase(method)) {
				httpMethod = HTTPMethod.DELETE;
			}
			else if("PATCH".equalsIgnoreCase(method)) {
				// accepted, but the current HTTP method is left unchanged
			}else
			{
				 return false;
			}
		 return true;
	}

	/**
	 * This function sets the HTTP method
	 * @param method :  HTTP Method value.
	 * @return Always true.
	 * @see HTTPMethod
	 */
	public boolean setHttpMethod(HTTPMethod method) {
		httpMethod=method;
		return true;
	}
	/**
	 * This function returns the HTTP method
	 * @return :  HTTP Method value.
	 */
	public HTTPMethod getHttpMethod() {
		return httpMethod;
	}
	/**
	 * This function allows users to add new header to HTTP Message.
	 * @param headerName : Name of HTTP Header.
	 * @param headerType : Type of HTTP Header. 
	 * @param headerFormat : Format of HTTP Header(e.g default/csv).
	 * @return The added HTTP Header object, or null if the format is invalid.
	 * @see HttpHeader Class
	 */
	public HttpHeader addHeader(String headerName, String headerType, String headerFormat) {
		 // The header is added only if its format is null or valid. With an invalid format, null
		 // is returned and the list is unchanged.
		 HttpHeader header = new HttpHeader();
	     header.setHeaderName(headerName);
	     header.setHeaderType(headerType);
	     if(headerFormat != null) {
	         if(header.setFormat(headerFormat) == false)
	              header = null;
	          else
	              httpHeaderList.add(header);
	     } else {
	    	  httpHeaderList.add(header);
	     }
	    
	     return header;
	}
	/**
	 * This function allows users to add new header to HTTP Message.
	 * @param header Object of HTTP Header.
	 * @see HttpHeader Class
	 */
	public void addHeader(HttpHeader header) {
		 httpHeaderList.add(header);
	}
	 /**
	    * This function allows users to remove an existing header in HTTP Message
	    * @param headerName : Name of header to be removed.
	    * @return 1. true when the particular existing header is removed successfully.
	     *        2. "false" when the particular header is not found.
	     * @see HttpHeader Class
	     */
	 
	public boolean removeHeader(String headerName) {
		String strHeaderName = null;
		int headerListSize = httpHeaderList.size() ; 
		// The size is read once before the loop, which holds only because the loop returns right
		// after removing. Only the first header whose name matches, ignoring case, is removed.
		// headerName must not be null.
		for(int iterator = 0 ; iterator < headerListSize; iterator++)  {
			strHeaderName = httpHeaderList.get(iterator).getHeaderName();
			if(headerName.equalsIgnoreCase(strHeaderName)) {
				httpHeaderList.remove(iterator);
				return true;
			}
		}
		return false;
	}
	
	/**
	* This function allows users to remove all existing headers in HTTP Message
	* @return 1. true when all headers list is cleared successfully.
	 *        2. "false" when failed to clear all headers.
	 * @see HttpHeader Class
	 */
   
	public boolean removeAllHeaders() {
		// Removing the list from itself empties it. The result is true if any header was present
		// and false if the list was already empty.
		return httpHeaderList.removeAll(httpHeaderList);
	}
	 /**
	 * This functions returns all headers present in HTTP Message.
	 * @return array of http headers .
	 */
	public ArrayList<HttpHeader> getHeaderlist()	{
		// The live list is returned, not a copy, so changes made by the caller alter this message.
		return httpHeaderList;
	}
	
	/**
	    * This function allows users to remove an existing parameter in HTTP
	    * Message
	    * 
	    * @param aHeaderName
	    *            : Name of the header holding the parameter.
	    * @param aParamName
	    *            : Name of parameter/argument to be removed.
	    * @return true if the parameter was found and removed, otherwise false.
	    * @see HttpHeader Class
	    */
	   public  boolean removeHeaderParam(String aHeaderName, String aParamName) {
	       String strHeaderName = null ;
	       int headerListSize = httpHeaderList.size() ;
	       // Every header with a matching name is searched in order, so a parameter held by a
	       // later header of the same name is still found. Only the first matching parameter is
	       // removed, and the method then returns.
	       for(int iterator = 0 ; iterator < headerListSize; iterator++)       {
	           com.lge.cloudhub.agent.rest.handler.HttpMessage.HttpHeader header = httpHeaderList.get(iterator);
	           strHeaderName = header.getHeaderName();
	           if(strHeaderName.equalsIgnoreCase(aHeaderName))  {
	               ArrayList<Argument> hListArgument = header.getArgumentList();
	               int argListSize = hListArgument.size() ;
	               for(int paramiterator = 0 ; paramiterator < argListSize; paramiterator++)    {
	                   Argument argument = hListArgument.get(paramiterator);
	                   if(argument.getArgumentName().equalsIgnoreCase(aParamName)) {
	                       header.removeArgument(aParamName);
	                       return true;
	                   }
	               }
	           }
	       }
	       return false;
	   }
	   
	   /**
	    * This function allows users to remove all parameters of all headers in
	    * HTTP Message
	    * 
	    * @return Always false
	    * @see HttpHeader Class
	    */
	   public  boolean removeAll() {
	       // Clears the arguments of every header but keeps the headers themselves.
	       int headerListSize = httpHeaderList.size() ;
	       for(int iterator = 0 ; iterator < headerListSize; iterator++)
	       {
	           com.lge.cloudhub.agent.rest.handler.HttpMessage.HttpHeader header = httpHeaderList.get(iterator);
	          header.removeAll();
	       }
	       return false;
	   }
	
	/**
	 * set Body Format
	 * @param format : Format of HTTP Message Body.
	 */
	public void setBodyFormat(int format) {
		httpBody.setBodyFormat(format);
	}

	public boolean setBodyFormat(String format){
		boolean result =false;
		try{
			// Integer.valueOf throws NumberFormatException for null or non-numeric text. That case
			// is reported as false and the current format is kept.
			httpBody.setBodyFormat(Integer.valueOf(format));
			result = true;
		}catch(Exception ex){
			result =false;
			Logger.E("<HTTPMESSAGE> setBodyFormat() EXCEPTION - String passed = "+format);
		}
		return result;
	}
	
	public int getBodyFormat()
	{
		return httpBody.getBodyFormat();
	}

	public boolean addBodyParam(String name, String argType, String isMandatory, String defaultValue, boolean isArray,
			Type userDefinedType, String ignore, ArrayList<Type> typeList, String isAttributePresent,
			String isRepeating, String isJSONArray) {
		return httpBody.addParam(name, argType, isMandatory, defaultValue, isArray, userDefinedType, ignore, typeList,
				isAttributePresent, isRepeating, isJSONArray);
	}

	public boolean addBodyParamList(ArrayList<Argument> argList) {
		return httpBody.addParamList(argList);
	}

	public boolean removeBodyParam(String name) {
		return httpBody.removeParam(name);
	}

	public boolean removeAllBodyParams() {
		return httpBody.removeAll();
	}

	public ArrayList<Argument> getBodyParamList() {
		return httpBody.getParamList();
	}

	public HttpBody getHttpBody() {
		return httpBody;
	}
	
	/****************************************************************************************
	 *         HttpBody Class 
	 ****************************************************************************************/
	/**
	 *  < Description: It details the HTTP body elements & Get & Set Method> 
	 *  
	 */  

	public class HttpBody
	{
		/* This variable represents the body format of the HTTP Message that needs to be sent */ 
		private int bodyFormat = 0;
		
		/* Size of the HTTP Message body */	 
		private Long bodySize = 0l;
		 
		/* This array is used to store all the HTTP Message Body parameters */
		private ArrayList<Argument>  argumentList = null;
		
		/**
		 * Starts with FORMAT_DEFAULT (0) and an empty parameter list.
		 */
		public HttpBody()
		{
			bodyFormat  =0;
			bodySize = 0l;
			argumentList = new ArrayList<Argument>();
		}
		public void setBodyFormat(int bFormat)
		{
			bodyFormat  = bFormat;
		}
		
		public int getBodyFormat()
		{
			return bodyFormat;
		}
		
		/**
		 * This function adds new parameter to HTTP Message body.
		 * @param paramName :  Name of a parameter of an argument.
		 * @param paramType : Type of a parameter of an argument.
		 * @param isMandatory : Mandatory Field for a parameter . This tells whether the parameter is compulsory to be present in HTTP URI
		 * @param defaultValue : Default value of a parameter.
		 * @param isArray : value of IsArray variable
		 * @param userdefinedtype : user defined type
		 * @param ignore : ignore the particular parameter for every api
		 * @param isAttributePresent : isAttributePresent variable
		 * @param isRepeating : isRepeating variable
		 * @param isJsonArray : isJsonArray variable
		 * @return true if the parameter was added, otherwise false.
		 * @see HttpHeader Class
		 */
		public boolean addParam(String paramName, String paramType, String isMandatory,String defaultValue, boolean isArray, Type userdefinedtype, String ignore,ArrayList<Type> typeList, String isAttributePresent, String isRepeating,String isJsonArray)
		{
		    // The parameter is built fully and added only at the end, so any false return leaves
		    // argumentList unchanged.
		    Argument param = new Argument(typeList);
		 	
		    param.setArgumentName(paramName);
	
		    if(isAttributePresent!=null)
		    {
		    	try{
			    	boolean attrVal = (Boolean.valueOf(isAttributePresent)).booleanValue();
			    	param.setIsAttributePresent(attrVal);
			    }catch(Exception ex)
			    {
			    	Logger.E("<URI> addParam failed");
			    	return false;
			    }
		    }
		    if(isRepeating!=null)
		    {
		    	try{
			    	boolean repeating = (Boolean.valueOf(isRepeating)).booleanValue();
			    	param.setIsRepeating(repeating);
			    }catch(Exception ex)
			    {
			    	Logger.E("<URI> addParam failed");
			    	return false;
			    }
		    }
		    
		 	// Type resolution must come before setUserDefinedType below. Resolving may cache a
		 	// user type from typeList, and the explicit value then replaces it. Passing null
		 	// clears that cache, and getUserDefinedType repeats the lookup later.
		 	if(param.setArgumentType(paramType)==false)
		    {
		 		Logger.E("<HTTPMESSAGE> addParam failed");
		 		return false;
		    }
		 	
		 	param.setIsMandatory(isMandatory);
		 	param.setDefaultValue(defaultValue);
			// The boolean passed here overrides the array flag set from a "[]" suffix in
			// paramType. For example, "int[]" with isArray false gives a non-array int.
			param.setIsArray(isArray);
			param.setUserDefinedType(userdefinedtype);
			param.setIgnoreParam(ignore);
			param.setIsJSONArray(isJsonArray);
					
			argumentList.add(param);
			
			return true;
		}
		
		/**
		 * This function replaces the body argument list with the given list
		 * @param alArgumentList - List of Argument objects
		 * @return  Always true
		 */
		public boolean addParamList(ArrayList<Argument> alArgumentList)
		{
			// Stores the caller's list itself, so later changes to it show up here. A null list
			// makes later calls on this body throw NullPointerException.
			argumentList=alArgumentList;
			return true;
		}	
	
		
		/**
		 * This function allows users to remove an existing parameter in HTTP Message
		 * @param paramName : Name of a parameter to be removed.
		 * @return true if the parameter was found and removed, otherwise false.
		 * @see HttpHeader Class
		 */
		public boolean removeParam(String paramName)
		{
		    String retName = null;
		    int i = 0, argListsize = argumentList.size() ;
		    // Removes only the first parameter whose name matches, ignoring case. Returning right
		    // after the remove keeps the cached size valid.
		    for(; i < argListsize; i++){
		    	 retName = argumentList.get(i).getArgumentName();
		        if(retName.equalsIgnoreCase(paramName)){
		        	argumentList.remove(i) ;
		            return true ;
		        }
		    } 
		   
		    return false;
		}
		
		/**
		 * This function allows users to remove all parameters in HTTP Message
		 * @return true if the list changed.
		 * @see HttpHeader Class
		 */
		public boolean removeAll()        
		{
			return argumentList.removeAll(argumentList);
		}
		
		/**
		 * This function allows users to get the List of parameters in HTTP Message
		 * @return List of body parameters.
		 * @see HttpHeader Class
		 */
		public ArrayList<Argument> getParamList()
		{
		    return argumentList;
		}
		
	}
	
	
	
	/****************************************************************************************
	 *         HttpHeader Class 
	 ****************************************************************************************/

	/**
	 *  <HttpHeader Description: It details the HTTP HEADER elements & Get & Set Method> 
	 *  
	 */  

	public class HttpHeader {
		
			/*This stores the name of the HTTP Header */  
			private String headerName = null;
			
			/*This stores the format of the HTTP Header Body. Can take only one of the following values - default/string/csv/json/xml  */  
			
			private String headerFormat = null;
			
			/*This Stores the type of the Header (e.g string/int ) */
			private String headerType = null;
			
			/*This Stores the list of HTTP Header Parameters */
			ArrayList<Argument> argumentList = null ;
		
			public HttpHeader() {
				argumentList = new ArrayList<Argument>();
			}

			/**
			 * This function returns Name of an HTTP Header
			 * @return Name of Header
			 * @see HttpHeader Class
			 */
			public String getHeaderName() {
				return headerName;
			}
			
			/**
			 * This function sets the Name of the HTTP Header
			 * @param headerName :  Name of a HTTP Header
			 * @see HttpHeader Class
			 */
			public void setHeaderName(String headerName) {
				this.headerName = headerName;
			}
			
			
			/**
			 * This function returns format of an HTTP Header
			 * @return Format of HTTP Header.
			 * @see HttpHeader Class
			 */
		 
			public String getFormat() {
				return headerFormat;
			}
			
			/**
			 * This function sets the format of an HTTP Header
			 * @param headerFormat: Format of HTTP Header
			 * @return Whether HTTP Header has been set with correct or wrong format
			 * @see HttpHeader Class
			 */
			public boolean setFormat(String headerFormat) {
				boolean isHeaderFormatValid;
				isHeaderFormatValid = isValidFormat(headerFormat);
					if(isHeaderFormatValid)
					this.headerFormat= headerFormat;
					return isHeaderFormatValid;
			}
			/**
			 * This function checks format of an HTTP Header
			 * @param headerFormat:Format of HTTP Header
			 * @return Whether the HTTP Header has been set with correct or wrong format
			 * @see HttpHeader
			 */
			private boolean isValidFormat(String headerFormat) {
				boolean Isvalid = false ;
				// The allowed formats are default, csv, string, json and xml, ignoring case, and
				// the value is stored as given. A null format throws NullPointerException;
				// addHeader avoids this by skipping the call for null.
				if(headerFormat.equalsIgnoreCase("default"))    {     Isvalid = true ;    }
				else if(headerFormat.equalsIgnoreCase("csv"))   {     Isvalid = true ;    }
				else if(headerFormat.equalsIgnoreCase("string"))    {     Isvalid = true ;    }
				else if(headerFormat.equalsIgnoreCase("json"))  {     Isvalid = true ;    }
				else if(headerFormat.equalsIgnoreCase("xml"))   {     Isvalid = true ;    }
				return Isvalid;
			}
			/**
			 * This function returns type of an HTTP Header
			 * @return Type of HTTP Header.
			 * @see HttpHeader Class
			 */
			public Object getHeaderType() {
				return headerType;
			}
			
			/**
			 * This function sets the type of an HTTP Header
			 * @param headerType : Type of HTTP Header.
			 * @see HttpHeader Class
			 */
			public void setHeaderType(String headerType) {
				this.headerType = headerType;
			}
	
			/**
			    * This function allows users to add new parameter/argument to HTTP
			    * Message
			    * 
			    * @param paramName
			    *            : Name of a parameter of an Header.
			    * @param paramType
			    *            : Type of a parameter of an Header.
			    * @param isMandatory
			    *            : Mandatory Field for a parameter . This tells whether
			    *            the parameter is compulsory to be present in HTTP URI
			    * @param defaultValue
			    *            : Default value of parameter
			    * @param isJsonArray
			    *            : isJsonArray variable
			    * 
			    * @return true if the argument was added, otherwise false.
			    * @see HttpHeader Class
			    */
			public boolean addArgument(String paramName, String paramType,
					String isMandatory, String defaultValue, boolean isArray,
					String ignore,ArrayList<Type> typeList, String isJsonArray) {
				// Unlike HttpBody.addParam, no user-defined type is passed here.
				// getUserDefinedType relies on the type cached while resolving paramType, or on
				// its own lookup.
				Argument argument = new Argument(typeList);
		
				argument.setArgumentName(paramName);
				if (argument.setArgumentType(paramType) == false)
					return false;
		
				argument.setIsMandatory(isMandatory);
				argument.setDefaultValue(defaultValue);
				argument.setIsArray(isArray);
				argument.setIgnoreParam(ignore);
				argument.setIsJSONArray(isJsonArray);
		
				argumentList.add(argument);
				return true;
			}
			
			/**
			 * This function replaces the header argument list with the given list
			 * @param alArgumentList - List of Argument objects
			 * @return  Always true
			 */
			public boolean addArgumentList(ArrayList<Argument> alArgumentList)
			{
				// Replaces rather than appends: the caller's list becomes this header's list.
				argumentList = alArgumentList;
				return true;
			}
			
			
			/**
			    * This function allows users to remove an existing parameter in HTTP
			    * Message
			    * 
			    * @param paramName
			    *            : Name of parameter/argument to be removed.
			    * @return true if the argument was found and removed, otherwise false.
			    * @see HttpHeader Class
			    */
			   public  boolean removeArgument(String paramName) {
			       String retName = null ;
			       int paramList_size =argumentList.size() ;
			       for(int paramindex = 0 ; paramindex < paramList_size; paramindex++) {
			           Argument param =  argumentList.get(paramindex);
			           retName = param.getArgumentName();
			           // Matching ignores case. An argument with a null name throws
			           // NullPointerException.
			           if(retName.equalsIgnoreCase(paramName))  {
			               argumentList.remove(paramindex);
			               return true;
			           }
			       }
			       return false;
			   }
			   
			   /**
			    * This function allows users to remove an existing parameter in HTTP
			    * Message
			    * 
			    * @param paramName
			    *            : Argument whose name identifies the one to be removed.
			    * @return true if the argument was found and removed, otherwise false.
			    * @see HttpHeader Class
			    */
			   public  boolean removeArgument(Argument paramName) {
			       String retName = null ;
			       int paramList_size =argumentList.size();
			       for(int paramindex = 0 ; paramindex < paramList_size; paramindex++){
			           Argument param = argumentList.get(paramindex);
			           retName = param.getArgumentName();
			           // Only the name of the given argument is compared. The first argument with
			           // the same name, ignoring case, is removed, and it need not be the same
			           // object.
			           if(retName.equalsIgnoreCase(paramName.getArgumentName())){
			        	   argumentList.remove(paramindex);
			               return true;
			           }
			       }
			       return false;
			   }
			   
			   /**
			    * This function allows users to remove all parameters in HTTP
			    * Message
			    * 
			    * @return True if remove All header argument is successful
			    * @see HttpHeader Class
			    */
			   public  boolean removeAll() {
			       return argumentList.removeAll(argumentList);
			   }
			   /**
			    * This functions returns all Argumentlist present in HTTP Message Header.
			    * @return array of arguments headers .
			    */
			   public ArrayList<Argument> getArgumentList(){
			       return argumentList;
			   }
	
	
	
	}

	

	
	

}
