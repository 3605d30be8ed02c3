/*
 * Null-tolerant list helpers: size reports -1 for null, so empty is true for null and zero-length
 * lists, and get returns null for an out-of-range index.
 */
package com.lge.lib.util;

import com.lge.lib.log.Logger;

import java.util.List;

public class ListUtil
{
	public static boolean empty(List<?> list)
	{
		return size(list) < 1;
	}
	
	public static int size(List<?> list)
	{
		return (list != null) ? list.size() : -1;
	}
	
	public static Object get(List<?> list, int index)
	{
		return ((list != null) && (index > -1) && (index < list.size())) ? list.get(index) : null;
	}
	
	public static void debug(List<?> list)
	{
		if(list != null)
		{
			for(Object obj : list)
			{
				Logger.D(String.valueOf(obj));
			}
		}
	}
}
