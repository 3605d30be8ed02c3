/*
 * Reads named values from one JSON object text for the web bridge; a missing key and a JSON null
 * both give null or the caller's default. The constructor throws on text that is not a JSON
 * object, and getters throw on a value of the wrong type.
 */
package com.lge.onyx;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnyxMeta {

	//private data
	private JSONObject jobject = null;

	//constructor
	public OnyxMeta(String meta) throws Exception {

		jobject = new JSONObject(meta);

	}

	//public method
	public String getString(String name) throws Exception {

		return ( !jobject.has(name) || jobject.isNull(name) ? null : jobject.getString(name) );

	}

	public int getInt(String name, int defaultValue) throws Exception {

		return ( !jobject.has(name) || jobject.isNull(name) ? defaultValue : jobject.getInt(name) );

	}

	public boolean getBoolean(String name, boolean defaultValue) throws Exception {

		return ( !jobject.has(name) || jobject.isNull(name) ? defaultValue : jobject.getBoolean(name) );

	}

	public String[] getStringArray(String name) throws Exception {

		JSONArray jarray = null;
		String[] array = null;

		if( jobject.has(name) && !jobject.isNull(name) ){
			jarray = jobject.getJSONArray(name);
		}
		array = jarray != null ? new String[jarray.length()] : null;

		if(array != null) {
			for(int i=0; i< jarray.length(); i++){
				// Each element is cast, so a number element throws ClassCastException.
				array[i] = (String)jarray.get(i);
			}
		}

		return array;

	}

	public JSONArray getJSONArray(String name) throws Exception {

		String string = getString(name);

		// The value is read as text and parsed again, so it must hold a JSON array.
		return(string != null ? new JSONArray(string) : null);

	}

	@Override
	public String toString() {

		return jobject.toString();

	}

}
