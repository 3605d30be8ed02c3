package com.lge.cloudhub.agent.rest.handler;

import com.lge.lib.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Describes one REST API parameter: its name, its PARAMTYPE_ type and the flags read from the API
 * schema. Type names are resolved against the type list given at construction.
 */
class Argument {

	/**
	 * These are the codes stored in mArgType. PARAMTYPE_INVALID marks a type that was never set or
	 * was not recognised.
	 */
	public static final int PARAMTYPE_INVALID = -1;
	public static final int PARAMTYPE_INT = 0;
	public static final int PARAMTYPE_LONG = 1;
	public static final int PARAMTYPE_BOOLEAN = 2;
	public static final int PARAMTYPE_STRING = 3;
	public static final int PARAMTYPE_FLOAT = 4;
	public static final int PARAMTYPE_CLASSVALUE = 5;
	public static final int PARAMTYPE_INPUT_STREAM = 6;
	/**
	 * parameter name for REST API arguments
	 */
	private String mArgName = null;

	/**
	 * parameter type for REST API arguments
	 */
	private int mArgType = PARAMTYPE_INVALID;

	/**
	 * parameter type for REST API arguments
	 */
	private String mArgTypeString = null;

	/**
	 * To indicate whether this argument is mandatory.
	 */
	private boolean mIsMandatory = false;

	/**
	 * Default value of the argument.
	 */
	private String mDefaultValue = null;

	/**
	 * User defined type
	 */
	private Type mUserDefinedType = null;

	/**
	 * Identifier that indicates whether this variable is an array
	 */
	private boolean mIsArray = false;

	/**
	 * Identifier that indicates whether the parameter should be ignored for every request method 
	 */
	private boolean ignoreParam = false;

	/**
	 * List of user defined types the argument type may refer to
	 */
	private ArrayList<Type> mTypeList = null;

	/*
	 * Indicates that the parameter is an attribute
	 */
	private boolean mIsAttributePresent = false;

	/*
	 * Repeating indicator- This implies that multiple values are sent for the
	 * same key as separate HTTP Body Params
	 */
	private boolean mIsRepeating = false;

	/*
	 * Whether the value is an array of JSON elements
	*/
	private boolean mIsJSONArray = false;

	public Argument(ArrayList<Type> typeList) {
		mTypeList = typeList;
	}

	/**
	 * Maps a type name to a PARAMTYPE_ code, ignoring case; "Integer" and "bool" are accepted as
	 * aliases. Built-in names are checked before the user-defined type list, so a user type named
	 * like a built-in one (for example "string") is never reported as PARAMTYPE_CLASSVALUE. A null
	 * name gives PARAMTYPE_INVALID.
	 */
	public int getParamType(String paramString) {
		int paramType = PARAMTYPE_INVALID;
		if (paramString != null) {
			if (paramString.equalsIgnoreCase("int")
					|| paramString.equalsIgnoreCase("Integer"))
				return PARAMTYPE_INT;
			if (paramString.equalsIgnoreCase("string"))
				return PARAMTYPE_STRING;
			if (paramString.equalsIgnoreCase("long"))
				return PARAMTYPE_LONG;
			if (paramString.equalsIgnoreCase("boolean")
					|| paramString.equalsIgnoreCase("bool"))
				return PARAMTYPE_BOOLEAN;
			if (paramString.equalsIgnoreCase("float"))
				return PARAMTYPE_FLOAT;
			if (paramString.equalsIgnoreCase("inputstream"))
				return PARAMTYPE_INPUT_STREAM;
			if (mTypeList != null) {
				for (Iterator iterator = mTypeList.iterator(); iterator
						.hasNext();) {
					Type type = (Type) iterator.next();
					if (type.getTypeName().equalsIgnoreCase(paramString)) {
						paramType = PARAMTYPE_CLASSVALUE;
						// Only the first resolved user type is kept; a later lookup does not
						// replace a type already set.
						if (mUserDefinedType == null)
							mUserDefinedType = type;
						break;
					}
				}

			}
		}
		return paramType;
	}

	/**
	 * This function returns the name of an Argument in HTTP Message.
	 * 
	 * @return The name of an argument.
	 */
	public String getArgumentName() {
		return mArgName;
	}

	/**
	 * This function sets the name of an Argument in HTTP Message. Name of URI
	 * Parameter cannot be sent as NULL
	 * 
	 * @param argName
	 *            : Name of a parameter of an argument.
	 * @return Always true.
	 * @see HttpMessage Class
	 */
	public boolean setArgumentName(String argName) {
		mArgName = argName;
		return true;
	}

	/**
	 * This function returns the type of an Argument in HTTP Message.
	 * 
	 * @return The type of an argument, one of the PARAMTYPE_ constants
	 *         (PARAMTYPE_INVALID if not set).
	 */

	public int getArgumentType() {
		return mArgType;
	}

	/**
	 * This function sets the type of an Argument in HTTP Message. A "[]"
	 * suffix marks the argument as an array.
	 * 
	 * @param type
	 *            : Set the type of a parameter (e.g. Integer, String etc)
	 * @return true if the type is recognised, otherwise false. Type of a
	 *         parameter can be one of the following : 1. PARAMTYPE_INT
	 *         (Integer Type) 2. PARAMTYPE_LONG (Long Type) 3.
	 *         PARAMTYPE_BOOLEAN (Boolean Type) 4. PARAMTYPE_STRING (String
	 *         Type) 5. PARAMTYPE_FLOAT (Float Type) 6. PARAMTYPE_INPUT_STREAM
	 *         (Input Stream Type) 7. PARAMTYPE_CLASSVALUE (UserDefined Type)
	 */

	public boolean setArgumentType(String type) {
		if (type != null) {
			// The raw string, with any "[]" still in place, is kept for the lookup in
			// getUserDefinedType.
			mArgTypeString = type;
			if (type.contains("[]")) {
				// The array flag is set even when the remaining type name later proves invalid.
				mIsArray = true;
				// replace removes every "[]", so "int[][]" is treated as the single-level array
				// type "int".
				type = type.replace("[]", "");
			}
			int paramType = getParamType(type);
			if (paramType != PARAMTYPE_INVALID) {
				mArgType = paramType;
				return true;
			}
		}
		return false;
	}

	/**
	 * Any value not listed in the cases becomes PARAMTYPE_INVALID. The method returns true in
	 * every case.
	 */
	public boolean setArgumentType(int argType) {
		switch (argType) {
		case PARAMTYPE_INT:
			mArgType = PARAMTYPE_INT;
			break;
		case PARAMTYPE_LONG:
			mArgType = PARAMTYPE_LONG;
			break;
		case PARAMTYPE_BOOLEAN:
			mArgType = PARAMTYPE_BOOLEAN;
			break;
		case PARAMTYPE_STRING:
			mArgType = PARAMTYPE_STRING;
			break;
		case PARAMTYPE_FLOAT:
			mArgType = PARAMTYPE_FLOAT;
			break;
		case PARAMTYPE_CLASSVALUE:
			mArgType = PARAMTYPE_CLASSVALUE;
			break;
		case PARAMTYPE_INPUT_STREAM:
			mArgType = PARAMTYPE_INPUT_STREAM;
			break;
		default:
			mArgType = PARAMTYPE_INVALID;
			break;
		}
		return true;
	}

	/**
	 * This function sets the mandatory field for an Argument in HTTP Message.
	 * 
	 * @param isMandatory
	 *            : Mandatory Field for a parameter (It can be true or false). This
	 *            tells whether the parameter is compulsory to be present in
	 *            HTTP URI
	 * @return Always true.
	 */
	public boolean setIsMandatory(boolean isMandatory) {
		mIsMandatory = isMandatory;
		return true;
	}

	public boolean setIsMandatory(String string) {
		boolean result = false;
		try {
			// Boolean.valueOf gives true only for "true" in any case. Null or any other text gives
			// false, so mandatory is cleared rather than left as it was.
			mIsMandatory = Boolean.valueOf(string);
			result = true;
		} catch (Exception e) {
			result = false;
			Logger.E("<ARGUMENT> setIsMandatoryInvalid parameter = " + string
					+ " is passed as value");

		}
		return result;
	}

	/**
	 * This function returns the mandatory field for an Argument in HTTP
	 * Message.
	 * 
	 * @return Value of argument's mandatory field (It can be true or false).
	 *         This tells whether the parameter is compulsory to be present in
	 *         HTTP URI
	 */
	public boolean isMandatory() {
		return mIsMandatory;
	}

	/**
	 * This function sets the default value of an Argument in HTTP Message.
	 * A null value leaves the current default unchanged.
	 * 
	 * @param defaultValue
	 *            : Default value of a parameter.
	 * @return Always true.
	 */
	public boolean setDefaultValue(String defaultValue) {
		if (defaultValue != null) {
			mDefaultValue = defaultValue;
		}
		return true;
	}

	/**
	 * This function returns default value of an Argument in HTTP Message.
	 * 
	 * @return Default value of a parameter.
	 */
	public String getDefaultValue() {
		return mDefaultValue;
	}

	/**
	 * This function returns the value of array identifier of an Argument in
	 * HTTP Message.
	 * 
	 * @return Value of mIsArray variable
	 */
	public boolean isArray() {
		return mIsArray;
	}

	/**
	 * This function sets the array field for an Argument in HTTP Message.
	 * 
	 * @param IsArray
	 *            : value of mIsArray variable
	 */
	public void setIsArray(boolean IsArray) {
		mIsArray = IsArray;
	}

	/**
	 * This function sets the array field for an Argument in HTTP Message.
	 * 
	 * @param isArray
	 *            : Array Field for a parameter (It can be true or false).
	 *            This tells whether the parameter is an array in HTTP URI
	 */
	public void setIsArray(String isArray) {
		try {
			// Any string other than "true" (any case), including null, clears the array flag, even
			// if setArgumentType had set it from a "[]" suffix.
			mIsArray = Boolean.valueOf(isArray);
		} catch (Exception ex) {

			Logger.E("<ARGUMENT> setIsArray() - EXCEPTION String passed is = "
					+ isArray);
		}
	}

	/**
	 * This function returns userdefined type of an Argument.
	 * 
	 * @return type
	 */
	public Type getUserDefinedType() {
		// Return it only if it is initialized or try to initalize it.
		if (mUserDefinedType == null && mTypeList != null) {
			for (Iterator iterator = mTypeList.iterator(); iterator.hasNext();) {
				Type type = (Type) iterator.next();
				// Matching uses the full type string passed to setArgumentType and ignores case.
				// If nothing matches, null is returned and the search is repeated on the next
				// call.
				if (type.getTypeName().equalsIgnoreCase(mArgTypeString)) {
					mUserDefinedType = type;
					break;
				}
			}
		}
		return mUserDefinedType;
	}

	/**
	 * This function sets userdefined type of an Argument.
	 * 
	 * @param type
	 *            : user defined type
	 */
	public void setUserDefinedType(Type type) {
		mUserDefinedType = type;
	}

	/**
	 * This function sets the ignore parameter field for an Argument in HTTP
	 * Message.
	 * 
	 * @param ignore
	 *            : Ignore parameter field for an Argument
	 */
	public void setIgnoreParam(boolean ignore) {
		ignoreParam = ignore;
	}

	/**
	 * This function sets the ignore parameter field for an Argument in HTTP
	 * Message.
	 * 
	 * @param ignore
	 *            : Ignore parameter field for an Argument
	 */
	public void setIgnoreParam(String ignore) {
		// Same parsing as setIsArray(String): only "true" in any case sets the flag.
		ignoreParam = Boolean.valueOf(ignore);
	}

	/**
	 * This function returns ignore parameter field for an Argument in HTTP
	 * Message
	 * 
	 * @return Value of ignore parameter field
	 */
	public boolean isIgnoredParam() {
		return ignoreParam;
	}

	/**
	 * This function sets the isattributePresent obj for repeating node
	 * 
	 * @param isAttrPresent
	 *            : value of mIsAttributePresent variable
	 */
	public void setIsAttributePresent(boolean isAttrPresent) {
		mIsAttributePresent = isAttrPresent;
	}

	/**
	 * This function gets value of isattributePresent var
	 * 
	 * @return Value of mIsAttributePresent variable
	 */
	public boolean getIsAttributePresent() {
		return mIsAttributePresent;
	}

	public void setIsRepeating(boolean isRepeating) {
		mIsRepeating = isRepeating;
	}

	public boolean getIsRepeating() {
		return mIsRepeating;
	}

	/**
	 * This function sets isJSONArray
	 * 
	 * @param isJsonArray
	 *            : value of mIsJSONArray variable
	 */

	public void setIsJSONArray(String isJsonArray) {
		try {
			mIsJSONArray = Boolean.valueOf(isJsonArray);
		} catch (Exception ex) {

		}
	}

	/**
	 * This function gets value of isJsonArray
	 * 
	 * @return Value of mIsJSONArray variable
	 */
	public boolean getIsJSONArray() {
		return mIsJSONArray;
	}
}
