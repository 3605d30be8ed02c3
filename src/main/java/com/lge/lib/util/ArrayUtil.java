/*
 * Turns an object into bytes with Java serialization and back again. Both directions log any
 * failure and return null, so a null result means either null input or an error.
 */
package com.lge.lib.util;

import com.lge.lib.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of stored objects, which readers such as WLGAccountIF read back with
 * ObjectInputStream.
 */
public class ArrayUtil
{
	public static boolean empty(Object[] array)
	{
		return array == null || array.length == 0;
	}

	public static byte[] toByteArray(Object object)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			// Closing flushes the stream's buffered block data, without which toByteArray could
			// return incomplete bytes.
			out.close();
			return bytes.toByteArray();
		}
		catch (Exception e)
		{
			// A non-Serializable object, for example, raises NotSerializableException here.
			Logger.E(e);
			return null;
		}
	}

	public static Object toObject(byte[] bytes)
	{
		if (bytes == null)
		{
			return null;
		}

		try
		{
			// The bytes must begin with a serialization stream header, or the constructor throws
			// and null is returned.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			Object object = in.readObject();
			in.close();
			return object;
		}
		catch (Exception e)
		{
			Logger.E(e);
			return null;
		}
	}
}
