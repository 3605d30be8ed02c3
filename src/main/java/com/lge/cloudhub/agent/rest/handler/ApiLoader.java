/*
 * Reads an XML API description into memory and serves lookups on it. loadXml parses the stream and
 * stores the root element's name, id and ver attributes in a new CloudInfo. It then extracts the
 * serverInfo entries, then the type definitions, and only then builds one ApiHandler per api
 * element, passing this loader in so the server and type data are already present. Afterwards,
 * handlers are found by ID or name and types by name. CloudInfo and its ServerInfo are inner
 * classes, which lets a ServerInfo build its root URI against the enclosing loader.
 */
package com.lge.cloudhub.agent.rest.handler;

import com.lge.cloudhub.agent.rest.RestHandlerResults;
import com.lge.lib.log.Logger;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ApiLoader {
	/**
	 * Replaced by each loadXml call, while mTypesList and mApiHandlerList are never cleared, so
	 * loading twice appends the second file's types and handlers after the first's.
	 */
	public CloudInfo mCloudInfo 			= null;
	public ArrayList<Type> mTypesList  	= new ArrayList<Type>();
	
	private ArrayList<ApiHandler> mApiHandlerList 	= new ArrayList<ApiHandler>();

	
	/**
	 * Linear search returning the first handler with this ID; when IDs repeat, the later handlers
	 * are never found.
	 */
	public ApiHandler getApiHandler(int apiID)
	{
		for( ApiHandler  aHandler:mApiHandlerList)
		{
			if (aHandler.getApiID() ==  apiID)
				return aHandler;
		}
		
		return null;
	}
	
	
	/**
	 * Case-sensitive match on the API name; the first match wins.
	 */
	public ApiHandler getApiHandler(String apiName)
	{
		for( ApiHandler  aHandler:mApiHandlerList)
		{
			if (aHandler.getApiName().equals(apiName))
				return aHandler;
		}
		
		return null;
	}
	
	
	public CloudInfo getCloudInfo() { return mCloudInfo; }
	public ApiLoader() {	}
	
	
	public boolean loadXml(InputStream XMLStream)
	{
		try 
		{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			
			// Keep external entities out of the parsed document where the parser supports it
			try
			{
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (ParserConfigurationException pce)
			{
				// A parser that rejects either feature is still used; the failure is only logged.
				Logger.E("<<APILOADER>>", "external entity features not supported");
			}
			
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(XMLStream);
			
			// Merges adjacent text nodes so the getTextContent and getNodeValue calls below read
			// whole values.
			doc.getDocumentElement().normalize();
						
			mCloudInfo = new CloudInfo();
			
			Element rootElem = doc.getDocumentElement();
			if(rootElem == null){
			    Logger.E("Cloud Info parsing failed");
			    return false;
			}
			
			mCloudInfo.setCloudName(rootElem.getAttribute("name"));
			mCloudInfo.setCloudID(rootElem.getAttribute("id"));
			mCloudInfo.setCloudVersion(rootElem.getAttribute("ver"));
			
							

			// Server entries must be in place before any ApiHandler is built below, because
			// ApiInfo.setServerInfoName accepts only names already held in this CloudInfo.
			if (!extractServerInfo(doc))
			{
    			Logger.E("extractServerInfo() - failed");	    		  
    			return false;		    			
			}
			
			// Extract the Types part of the XML	
			if (!extractTypesInfo(doc))
			{
    			Logger.E("extractServerInfo() - failed");	    		  
    			return false;		    			
			}
					
			// Extract the Api Handlers part of the XML		    	
			NodeList listOfApis = doc.getElementsByTagName("api");

			if (listOfApis == null)
			{
			    Logger.E("APIHandler-loadXML failed- <api>");	    		  
			    return false;
			}	    	

			int totalAPIs = listOfApis.getLength();
			
			for (int no=0; no<totalAPIs; no++)
			{	    		
				Node apiNode = listOfApis.item(no);
				
				// Each handler receives this loader, whose CloudInfo and type list are already
				// filled at this point.
				if(apiNode != null && apiNode.getNodeName().equalsIgnoreCase("api") && apiNode.getNodeType() == Node.ELEMENT_NODE) 
				    mApiHandlerList.add(new ApiHandler(apiNode,this));
			} 			
			
		}
		catch (SAXParseException err) 
		{
			// SAXParseException is caught before its superclass SAXException so the line and
			// system ID can be logged. A false return from any catch can leave mCloudInfo and both
			// lists partly filled with whatever was parsed before the failure.
			Logger.E("<<APILOADER>>" + "** Parsing error" + ", line " + err.getLineNumber() + ", uri "+ err.getSystemId());		       
			Logger.E("<<APILOADER>>", err.getMessage ());           
			
			return false;
		} 
		catch (SAXException e) 
		{
			Exception  x = e;
		       if (e.getException() != null)
		           x = e.getException();
		       x.printStackTrace();
		       Logger.E("<<APILOADER>>", "** Parsing error");			       
		       
		       
		       return false;
		       } 
		catch(Throwable t) 
		{
			// Any other failure, including I/O errors and runtime exceptions thrown while
			// extracting servers, types or handlers, also ends in false.
			Logger.E("<<APILOADER>>", "** Parsing error");			  	 
			t.printStackTrace ();
			
			return false;
		}

		return true;
	}

  
	/**
	 * Each serverInfo element anywhere in the document becomes one entry. An element that has
	 * attributes but no name attribute, or that has no host child, stops the whole extraction with
	 * false. An element with no attributes at all is added with a null name, which getServerInfo
	 * never matches.
	 */
	private boolean extractServerInfo(Document doc)
	{
		NodeList listOfServerInfo = doc.getElementsByTagName("serverInfo");
		
		if (listOfServerInfo == null)
		{
		    Logger.E("Server Info parsing failed");
		    return false;
		}

		int totalServerInfos = listOfServerInfo.getLength();
		
		for (int serverNo=0; serverNo<totalServerInfos; serverNo++)
		{	    		
			Node ServerNode = listOfServerInfo.item(serverNo);
			
			if(ServerNode != null && ServerNode.getNodeType() == Node.ELEMENT_NODE)
			{
				String name = null;
				String host = null;
				String port = null;
				String ssl_Port = null;

				Node root_uriNode = null;
				
				NamedNodeMap serverInfoNamedNode = ServerNode.getAttributes();
				
				if(serverInfoNamedNode != null && serverInfoNamedNode.getLength() != 0)
				{
			
		    		Node nameServerInfoNode = serverInfoNamedNode.getNamedItem("name");
		    		if(nameServerInfoNode == null)
		    		{
		    		    Logger.E("Server Info parsing failed - ServerInfo Name is Missing");
		    		    return false;
		    		}
		    		name = nameServerInfoNode.getTextContent();
				}
		    		
				NodeList listOfServerChildNodes = ServerNode.getChildNodes();
		
				if (listOfServerChildNodes == null)
				{
				    Logger.E("Server Info parsing failed");
				    return false;
				}

				
				// Children are matched ignoring case; when a child name repeats, the last one
				// wins, and unknown children are skipped, so port and ssl_port may stay null.
				int lengthOfServerInfoList = listOfServerChildNodes.getLength();
				for (int index = 0; index < lengthOfServerInfoList ; index++) 
				{
					Node childNode = listOfServerChildNodes.item(index);
					
					 if (childNode != null && childNode.getNodeType() == Node.ELEMENT_NODE)
					 {
						if ( childNode.getNodeName().equalsIgnoreCase("host"))
							host = childNode.getTextContent();
						 
						else if ( childNode.getNodeName().equalsIgnoreCase("port"))				    		  
						    	port = childNode.getTextContent();
						
						else if ( childNode.getNodeName().equalsIgnoreCase("ssl_port"))				    		  
						    	ssl_Port = childNode.getTextContent();
						
						else if ( childNode.getNodeName().equalsIgnoreCase("root_uri"))
						{
							 root_uriNode = childNode;
						}
					 }
				}
					 
				if(host == null)
				{
				    Logger.E("Server Info parsing failed - ServerInfo Host is Missing");
					return false;
				} 
			    
				
			    // addServerInfo always returns true, even when the root_uri node fails to parse,
			    // so the entry is kept without a root URI.
			    if (!mCloudInfo.addServerInfo(name, host, port, ssl_Port, root_uriNode))
			    {
			    	Logger.E("Server Info parsing failed - addServerInfo returned false");
			    	return false;
			    }	    			    		
			}
		}
		
		return true;    	
	}
	
	/**
	 * Only the first types element is read, and only its direct children named type. Each such
	 * type is appended to mTypesList before its fields are read, so it stays listed even if a
	 * later field check fails.
	 */
	private boolean extractTypesInfo(Document doc)
	{
		Type typeObject = null;

		NodeList  MainTypes = doc.getElementsByTagName("types");
		
		// With no types element, extraction succeeds and the type list stays empty.
		if ((MainTypes != null) && (MainTypes.getLength() > 0))
		{		    	    		    		
			Node typesMainNode = MainTypes.item(0); // assuming that there can be only one node for type 

			NodeList listOfTypeNodes = typesMainNode.getChildNodes();
			int totalTypeNodes = listOfTypeNodes.getLength();
			
			for (int typeNo=0; typeNo<totalTypeNodes; typeNo++)
			{	
				Node TypeNode = listOfTypeNodes.item(typeNo);
								
				if(TypeNode != null && TypeNode.getNodeName().equalsIgnoreCase("type") && TypeNode.getNodeType() == Node.ELEMENT_NODE) 
				{
					typeObject = null;

					NamedNodeMap typeNamedNode = TypeNode.getAttributes();
					
					if(typeNamedNode != null && typeNamedNode.getLength() != 0)
					{
			    		Node typeNameNode = typeNamedNode.getNamedItem("name");
			    		Node attributePresentNode  = typeNamedNode.getNamedItem("attributePresent");	
			    		
			    		if(typeNameNode == null)
			    		{
			    		    Logger.E("Type Info parsing failed , no Name attribute");
			    		    return false;
			    		}

			    		
			    		// getNodeValue on an attribute node returns the attribute's text.
			    		String name =  typeNameNode.getNodeValue();
			    		
			    		if ((name == null) || (name.isEmpty()) )
			    		{
			    			Logger.E("Type Info parsing failed , no Name or empty ");
			    		    return false;			    			
			    		}
		    		
			    		typeObject = addTypeInfo(name);
		    		
		    		
			    		if (attributePresentNode != null)
			    		{
			    			try
			    			{
			    				// Boolean.valueOf does not throw, so any value other than a
			    				// case-insensitive true sets the flag to false.
			    				typeObject.setIsAttributePresent(Boolean.valueOf(attributePresentNode.getTextContent()));
			    			}
			    			catch(Exception e)
			    			{
			    				Logger.E("Type Info parsing failed , attributePresent is having Invalid value");
			    				return false;			    				
			    			}			    					    			
			    		}			    			
			    	}
			    		
		    		//Scanning for field for each type 
		    		NodeList listOfTypeChildNodes = TypeNode.getChildNodes();

		    		
		    		if (listOfTypeChildNodes == null)
		    		{
		    		    Logger.E("Type Info NO field elements for Type = "+typeObject.getTypeName());
		    		    return true;
		    		}
		    		
		    		int lengthOfTypeList = listOfTypeChildNodes.getLength();
		    		for (int index = 0; index < lengthOfTypeList; index++) 
		    		{
		    			Node FieldNode = listOfTypeChildNodes.item(index);
		    			 
		    			
		    			 
		    			// Every element child counts as a field whatever its tag name; text and
		    			// comment nodes between them are skipped.
		    			if (FieldNode != null && FieldNode.getNodeType() == Node.ELEMENT_NODE)
		    			{	    		   			
			    			// Attribute slots read below: 0 name, 1 type, 2 format, 3 mandatory, 4
			    			// default value, 7 attributePresent, 8 repeating, 9 JSON array, 10
			    			// attribute. Only name and type must be non-empty.
			    			String [] bodyParamAttr = new String[12];
			    				
			    			if(ApiHandler.parseNodeAttributes(FieldNode, bodyParamAttr) != RestHandlerResults.REST_ERR_SUCCESS)
			    			{
			    			    Logger.E("<APIHANDLER>parseBodyNode()  Failed parseNodeAttributes for param of HttpBody returned REST_ERR_FAILURE");
			    			    return false;
			    			}
			    				
			    			
			    			String fieldName = bodyParamAttr[0];
			    			String fieldType =  bodyParamAttr[1];
			    			String fieldFormat = bodyParamAttr[2];
			    			String isAttributePresent = bodyParamAttr[7];
			    			String isRepeating = bodyParamAttr[8];
			    			String fieldDefaultValue = bodyParamAttr[4];
			    			String isMandatory =  bodyParamAttr[3];
			    			String isJSONArray =  bodyParamAttr[9];
			    			String isAttribute=  bodyParamAttr[10];
			    					    			    		    			
			    			
			    			// Note that Field Format / Default value / Is Body /   Is Mandatory /Repeating /  JSON Array field is Optional 
			    			if ((fieldName == null) || (fieldName.isEmpty())|| (fieldType == null)|| (fieldType.isEmpty()))
			    			{
			    			    Logger.E("<APILOADER> loadXML failed - extractTypesInfo() failed  for type = "+typeObject.getTypeName()+ " Field doesn't have name and type");
			    			    return false;
			    			}
			    			
			    			if (!typeObject.addField(fieldName, fieldType, fieldFormat,isAttributePresent,
			    					                 isRepeating,fieldDefaultValue,isMandatory,isJSONArray,isAttribute))			    			
			    			{
			    			    Logger.E("<APILOADER> loadXML failed - addField returned falsefor the field = "+ fieldName+ " of type = " +fieldType);
			    			    return false;				    				
			    			}			    		    							    						
		    			}
		    		}
				}		
			}
		}
		  	
		return true;    	
	}
	
	
	/**
	 * Case-insensitive, and the first match wins: of two types named "Item" and "item", the one
	 * added first is returned.
	 */
	public Type getTypebyName(String type)
	{
		for (Type aType:mTypesList)
		{
			if (aType.getTypeName().equalsIgnoreCase(type))
				return aType;
		}
		
		return null;
	}
	
	
	/**
	 * Appends without checking for an existing name, so a repeated name is shadowed by the earlier
	 * type in getTypebyName.
	 */
	public Type addTypeInfo(String name)
	{
		Type newType = new Type(this);
		newType.setTypeName(name);	    		
		mTypesList.add( newType);
		
		return newType;
		
	}
	
	
	public ArrayList<Type> getTypeInfoList()
    {
        return mTypesList;
    }

    
    
	/**
	 * Holds the root attributes and the server entries; as an inner class, each instance belongs
	 * to one ApiLoader.
	 */
	public class CloudInfo {
		private  String  cloudName = null;
		private  String  cloudID = null;
		private  String  cloudVersion = null;
		        
		private ArrayList<ServerInfo> serverInfoList = new ArrayList<ServerInfo>();

		public CloudInfo() {
		    
		}
		
		public void setCloudName(String cloudName)
		{
		    this.cloudName = cloudName;
		}
		
		
		public String getCloudName()
		{
		    return cloudName;
		}

		public void setCloudID(String id)
		{
		    this.cloudID = id ;
		}
		
		public String getCloudID()
		{
		    return cloudID;
		}
		
		
		public void setCloudVersion(String version)
		{
		    this.cloudVersion = version;
		}
		
		public String getCloudVersion()
		{
		    return cloudVersion;
		}
		
		
		/**
		 * Appends a new entry and always returns true. Duplicate names are kept, and the outcome
		 * of setRootURI is not checked.
		 */
		public boolean addServerInfo(String name, String host, String portNo, String sslPortNo, Node rootURINode)
		{		
		    ServerInfo serverInfo = new ServerInfo();
		    
		    serverInfo.setServerInfoName(name);
		    serverInfo.setHost(host);
		    serverInfo.setPortNo(portNo);
		    serverInfo.setSSLPortNo(sslPortNo);
		    serverInfo.setRootURI(rootURINode);
		    		    
		    serverInfoList.add (serverInfo);

		    
		    return true;
		}
		

		/**
		 * Exact, case-sensitive match on the name; the first match wins, and a null name returns
		 * null.
		 */
		public ServerInfo getServerInfo(String name)
		{
		    // Check Name 
		    if (name != null)
		    {
			    for (ServerInfo serverInfo:serverInfoList)
				{
					if (name.equals(serverInfo.getServerInfoName()))
							return  serverInfo;
				}
		    
		    
		    }
		    
		    return null;
		    
			
		}
		
		public ArrayList<ServerInfo> getServerInfoList()
		{
		    return serverInfoList;
		}
		
		/**
		 * Inner class of CloudInfo, which is itself inner to ApiLoader, so ApiLoader.this reaches
		 * the loader the entry was created under.
		 */
		public class ServerInfo
		{
		    private String mName = null;
		    private String mHost = null;
		    private String mPortNo = null;
		    private String mSSLPortNo = null;
		    private String mRootURI = null;
		    private URI    mRootURIobj = null;
		    
		    public String getServerInfoName() {  return mName; }
		    public void setServerInfoName( String name) { this.mName = name;   }
		    
		    public String getHost() {  return mHost; }
		    public void setHost(String host) { this.mHost = host;   }
		    
		    public String getPortNo() {  return mPortNo; }
		    public void setPortNo(String portNo) { this.mPortNo = portNo;   }
		    
		    public String getSSLPortNo() {  return mSSLPortNo; }
		    public void setSSLPortNo(String portNo) { this.mSSLPortNo = portNo;   }
		    

		    public String getRootURI() {  return mRootURI; }
		    
		    /**
		     * True once a root_uri element with attributes has been turned into a URI object; a
		     * plain-text root URI gives false.
		     */
		    public boolean isRootURIParamList()
		    {
		    		if (mRootURIobj != null)
		    			return true;
		    	
		    		return false;
		    }
		    
		    /**
		     * A root_uri element without attributes is stored as plain text in mRootURI. One with
		     * attributes is parsed into mRootURIobj from attribute slots 2 and 5 plus its
		     * parameter list, leaving mRootURI null. Returns false for a null node or any parse
		     * failure, logging the cause.
		     */
		    public boolean setRootURI( Node uriNode)
		    { 
		    		boolean ret = false;
		    	
		    		if(uriNode != null)
		    		{
		    		    NamedNodeMap namedNode =  uriNode.getAttributes();
		    		
		    		    if ((namedNode == null) || (namedNode.getLength() == 0)) 
		    		    {
		    		    	mRootURI = uriNode.getTextContent();
		    		    	ret = true;		    			
		    		    }
		    		    else
		    		    {
		    		    	
			    			String [] attributes = new String[12];
			
			    			if(ApiHandler.parseNodeAttributes(uriNode,attributes) != RestHandlerResults.REST_ERR_SUCCESS) 
			    			{
			    			     Logger.E("<APILOADER>setRootURI()  Failed parseRootURIAttributes returned false");			    			 
			    			}
			    			else
			    			{		    			
				    			try
				    			{
				    				mRootURIobj = new URI (attributes[2],attributes[5],ApiLoader.this);
				    				
				    				// If the parameter list fails, mRootURIobj keeps the new
				    				// object, so isRootURIParamList still reports true although
				    				// this method returns false.
				    				if (!mRootURIobj.addParameterList(uriNode))
				    				{
				    					Logger.E("<APILOADER>setRootURI()  Failed addParameterList returned false");
				    				}
				    				else
				    				{
				    					ret = true;
				    				}
				    				
				    			}
				    			catch(Exception e)
				    			{
				    				Logger.E("<APILOADER>setRootURI()  Failed Invalid format");
				    			}		    				
			    			}		    		    	
		    		    }		    				    	
		    		}
		    		
		    		return ret;
		    		
		    }		    		   
		    
		    
		}
		
	}
	
}
