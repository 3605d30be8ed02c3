/*
 * Writes debug dumps of Intents, Maps and Cursors through Logger, and logs a warning instead when
 * the object is null. The projection variant logs a header line of column names and then one line
 * per row, with each cell followed by " | ".
 */
package com.lge.lib.util;

import android.content.Intent;
import android.database.Cursor;

import com.lge.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DebugUtil 
{
	public static void debug(Intent intent)
	{
		if (intent != null)
		{
			Logger.D(StringUtil.toString(intent));
		}
		else
		{
			Logger.W("Empty intent");
		}
	}
	
	@SuppressWarnings("unchecked")
	public static void debug(Map map)
	{
		if (map != null)
		{
			for (Object key : map.keySet())
			{
				Logger.D(key.toString() + "=" + map.get(key));
			}
		}
		else
		{
			Logger.W("Empty map");
		}
	}
	
	public static void debug(Cursor cursor)
	{
		if (cursor != null)
		{
			Logger.D("# of rows: " + cursor.getCount());
			Logger.D("# of columns: " + cursor.getColumnCount());
		}
		else
		{
			Logger.W("Invalid cursor");
		}
	}
	
	/**
	 * Unlike debug(Cursor), this needs a non-null cursor. With a null projection, every column is
	 * printed.
	 */
	public static void debug(Cursor cursor, String projection[])
	{
		StringBuffer line = new StringBuffer();
		List<String> columns = new ArrayList<String>();
		
		if (projection != null)
		{
			for (String col : projection)
			{
				columns.add(col);
			}
		}
		else
		{
			for (int i = 0; i < cursor.getColumnCount(); ++i)
			{
				String col = cursor.getColumnName(i);
				
				columns.add(col);
			}
		}
		
		for (String col : columns)
		{
			line.append(col + " | ");
		}

		line.append("\n");

		Logger.D(line.toString());

		line.setLength(0);

		// Values print in the cursor's column order, not projection order. The loop leaves the
		// cursor after its last row, so a caller reusing it must reposition it.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			for (int i = 0; i < cursor.getColumnCount(); ++i)
			{
				String col = cursor.getColumnName(i);
				
				if (columns.contains(col))
				{
					String data = cursor.getString(i);

					line.append(data + " | ");
				}
				
			}

			line.append("\n");

			Logger.D(line.toString());

			// Clearing the buffer makes each row a separate log line.
			line.setLength(0);
		}
	}
}
