package com.lge.cloudhub.agent.rest.handler;

/**
 * Holds the body node name and the slot indices of the attribute buffer read for each header or
 * body node of the REST schema. The REST_XML_NODE_ATTRIBUTE_ indices run from 0 to 11.
 * REST_NUMBER_OF_ATTRIBUTES (12) must be raised whenever an index is added, or the new slot falls
 * outside the buffer.
 */
public class RestHandlerConstants {

	/**
	 * This HTTP API Name is used to specify that this is the HTTP Message Body Node
	 */
	public static final String REST_HTTP_BODY = "body";

	/**
	 * This is used to create a buffer of header attributes & assign values
	 */
	public static final int REST_NUMBER_OF_ATTRIBUTES = 12;

	/**
	 * Array Size for Rest Schema attribute for REST URI
	 */
	public static final int REST_READ_ARRAY_SIZE = 20;

	/**
	 * Name of the HTTP Header/Body 
	 */
	public static final int REST_XML_NODE_ATTRIBUTE_NAME = 0;

	/**
	 * Type of the HTTP Header/Body
	 */
	public static final int REST_XML_NODE_ATTRIBUTE_TYPE = 1;

	/**
	 * Format of the HTTP Header/Body
	 */
	public static final int REST_XML_NODE_ATTRIBUTE_FORMAT = 2;

	/**
	 * Optional/Mandatory Field Verification for the Arguments
	 */
	public static final int REST_XML_NODE_ATTRIBUTE_MANDATORY_FIELD = 3;

	/**
	 * Default Value for the Arguments/QueryParams
	 */
	public static final int REST_XML_NODE_ATTRIBUTE_DEFAULT_VALUE = 4;

	/**
	 * Path of the HTTP Header/Body
	 */
	public static final int REST_XML_NODE_ATTRIBUTE_PATH = 5;

	/**
	 * Whether the parameter is ignored
	 */
	public static final int REST_XML_NODE_ATTRIBUTE_IGNORE = 6;

	/**
	 * Whether the parameter is marked as an attribute :: string value containing true or false
	 */
	public static final int REST_XML_NODE_ATTRIBUTE_IS_ATTRIBUTE_PRESENT = 7;

	/**
	 * Whether the parameter is repeating :: string value containing true/false
	 * 
	 */
	public static final int REST_XML_NODE_ATTRIBUTE_IS_REPEATING = 8;

	/**
	 * Whether the value is a json array :: string value containing true/false
	 */
	public static final int REST_XML_NODE_ATTRIBUTE_IS_JSON_ARRAY = 9;

	/**
	 * This is used to check if a variable in the XML is an attribute or element
	 */
	public static final int REST_XML_NODE_ATTRIBUTE_IS_AN_ATTRIBUTE = 10;

	/**
	 * Specifies the application API fail response code
	 */
	public static final int REST_XML_NODE_ATTRIBUTE_FAILURE_RESPONSE = 11;

}
