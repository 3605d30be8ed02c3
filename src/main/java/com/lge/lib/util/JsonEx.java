/*
 * Parses a JSON object text into a map from its top-level names to their values, then answers
 * typed lookups from that map. parse copies each key of the org.json object into avps, so nested
 * objects and arrays stay as JSONObject and JSONArray values. The getters cast the stored object
 * back without any conversion.
 */
package com.lge.lib.util;

import com.lge.lib.log.Logger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonEx
{
	/**
	 * Shared by every parse call and getter. Repeated parses merge into it, and a later key
	 * replaces the earlier value.
	 */
	private Map<String, Object> avps = null;
	
	public JsonEx()
	{
		avps = new HashMap<String, Object>();
	}

	public JsonEx(String json)
	{
		avps = new HashMap<String, Object>();
		
		// The parse result is dropped here, so a failed parse is only logged and leaves the object
		// empty.
		parse(json);
	}
	
	public boolean parse(String json)
	{
		boolean result = true;
		
		try
		{
			// Malformed text throws here, before the loop runs, so a failed parse leaves the map
			// as it was.
			JSONObject obj = new JSONObject(json);
			Iterator<String> keys = obj.keys();
			
			while (keys.hasNext())
			{
				String key = keys.next();
				Object val = obj.get(key);
				
				avps.put(key, val);
			}
		}
		catch(Exception ex)
		{
			result = false;
			Logger.E(ex);
		}
		
		return result;
	}
	
	public boolean parse(InputStream stream)
	{
		return parse(FileUtil.read(stream));
	}
	
	public boolean contains(String name)
	{
		boolean result = false;
		
		result = avps.containsKey(name);
		
		return result;
	}
	
	public String getString(String name)
	{
		String value = null;
		
		Object object = avps.get(name);
		value = object != null ? (String)object : null;

		return value;
	}
	
	public boolean getBoolean(String name, boolean def)
	{
		boolean value = def;
		
		Object object = avps.get(name);
		// The default is used only when the key is absent. A present value must already be a
		// Boolean, and the same holds for the Integer and Long getters below.
		value = object != null ? (Boolean)object : def;

		return value;
	}
	
	public int getInteger(String name, int def)
	{
		int value = def;
		
		Object object = avps.get(name);
		value = object != null ? (Integer)object : def;

		return value;
	}
	
	public long getLong(String name, long def)
	{
		long value = def;
		
		Object object = avps.get(name);
		value = object != null ? (Long)object : def;

		return value;
	}
	
	public JSONArray getJSONArray(String name)
	{
		JSONArray value = null;
		
		Object object = avps.get(name);
		value = object != null ? (JSONArray)object : null;

		return value;
	}
	
	public JSONObject getJSONObject (String name)
	{
		JSONObject value = null;
		
		Object object = avps.get(name);
		value = object != null ? (JSONObject)object : null;

		return value;
	}
	
	
}
