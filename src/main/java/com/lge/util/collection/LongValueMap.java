package com.lge.util.collection;

import java.io.Serializable;
import java.util.RandomAccess;
import java.util.Set;

/**
 * An abstract value container which is specified with generic key-long value pair <br><br>
 * The basic operations and functionalities are similar to {@link java.util.Map}, but those kinds of value should be 
 * long type. <br>
 * The {@code get()} method takes a default value returned when no mapping is found.
 */
public interface LongValueMap<T> extends RandomAccess, Cloneable, Serializable
{
	/**
	 * Removes all entries in the current map
	 */
	public abstract void clear();

	/**
	 * Check if a specified generic key is contained in the current map
	 * 
	 * @param key
	 *            target generic key to be checked
	 * @return {@code true} if the specified generic key is contained in the {@code LongValueMap}, {@code false}
	 *         otherwise
	 */
	public abstract boolean containsKey(T key);

	/**
	 * Check if a specified {@code long} value is contained in the current map
	 * 
	 * @param value
	 *            target {@code long} value to be checked
	 * @return {@code true} if the specified {@code long} value is contained in the {@code LongValueMap},
	 *         {@code false} otherwise
	 */
	public abstract boolean containsValue(long value);

	/**
	 * Gets the key-value mapping for the specified generic key
	 * 
	 * @param key
	 *            generic key thats value we intend to retrieve
	 * @param defaultValue
	 *            default value used when no mappings for a certain key is found
	 * @return the value corresponding to the key argument, or {@code defaultValue} if key not found
	 */
	public abstract long get(T key, long defaultValue);

	/**
	 * Check if the map is empty
	 * 
	 * @return {@code true} is the map contains no entries, {@code false} otherwise
	 */
	public abstract boolean isEmpty();

	/**
	 * Obtains a set of the generic keys contained in the current map
	 * 
	 * @return a set of the generic keys contained in the current map
	 */
	public abstract Set<T> keySet();

	/**
	 * Maps the given {@code long} value to the given generic key.
	 * <p>
	 * If the mapping for the key exists, the old {@code long} value is replaced.
	 * 
	 * @param key
	 *            generic key whose value to be replaced or put in
	 * @param value
	 *            new value we want to put in
	 * @return {@code true} if a new mapping is created, {@code false} if the old value is replaced
	 */
	public abstract boolean put(T key, long value);

	/**
	 * Put all the mapping of another {@code LongValueMap} into the current map object
	 * 
	 * @param map
	 *            another {@code LongValueMap} whose mapping to be entered into the current one
	 */
	public abstract void putAll(LongValueMap<? extends T> map);
	
	/**
	 * Removes the mapping of the given generic key from the map.
	 * 
	 * @param key key thats mapping we intend to remove
	 * 
	 * @return {@code true} if the mapping of the given key successfully removed
	 */
	public abstract boolean remove(T key);

	/**
	 * Obtains the size of the current map
	 * 
	 * @return size of the current {@code LongValueMap}
	 */
	public abstract int size();

	/**
	 * Returns a {@code LongList} view of the {@code long} values contained in the current instance. <br>
	 * 
	 * @return a {@code LongList} view of the {@code long} values contained in the current instance.
	 */
	public abstract LongList values();

	/**
	 * Obtains a cloned copy of the current instance
	 * 
	 * @return a cloned copy of the current instance
	 */
	public abstract Object clone();

	/**
	 * Returns the set of the entries contained in the current map
	 * 
	 * @return the set of the entries contained in the current map
	 */
	public abstract Set<Entry<T>> entrySet();

	/**
	 * Takes references to two objects (key and value) contained in the {@code LongValueMap}.
	 * 
	 */
	public class Entry<T> implements Cloneable, Serializable
	{
        private static final long serialVersionUID = -466502769030954948L;

		/**
		 * the key
		 */
		protected T mKey;

		/**
		 * the value
		 */
		protected long mValue;

		/**
		 * Constructor
		 */
		protected Entry()
		{
		}

		/**
		 * Check if the current entry and another entries hold the same key-value map
		 * 
		 * @param o
		 *            another entry which to be compared with the current one
		 */
		public boolean equals(Object o)
		{
			boolean result = false;
			if (o instanceof Entry)
			{
				Entry e = (Entry) o;
				// The other entry's key is the receiver, so a null key there throws
				// NullPointerException. Values are compared as exact long values.
				result = e.mKey.equals(mKey) && e.mValue == mValue;
			}

			return result;
		}

		/**
		 * gets the value of the entry
		 * 
		 * @return the value of the entry
		 */
		public long getValue()
		{
			return mValue;
		}

		/**
		 * gets the key of the entry
		 * 
		 * @return the key of the entry
		 */
		public T getKey()
		{
			return mKey;
		}

		/**
		 * Obtains a hash code of the entry
		 * 
		 * @return a hash code of the entry combining the key's hash code and the value
		 */
		public int hashCode()
		{
			// The cast keeps only the low 32 bits of the value. For example, 0x100000005L
			// contributes 5, the same as 5L, so such entries can collide.
			return mKey.hashCode() ^ (int) mValue;
		}

		/**
		 * Obtains a string representation of the entry
		 * 
		 * @return a string representation of the entry as {@code key=value}
		 */
		public String toString()
		{
			// A null key prints as "null" through string concatenation.
			return mKey + "=" + mValue;
		}

		/**
		 * Obtains a cloned copy of the given entry
		 * 
		 * @return a cloned copy of the given entry
		 */
		public Object clone()
		{
			Entry e;
			try
			{
				e = (Entry) super.clone();
				// The key is shared with the original, not copied. The long value is copied by
				// assignment.
				e.mKey = mKey;
				e.mValue = mValue;
			} catch (CloneNotSupportedException cloneException)
			{
				// Entry implements Cloneable, so super.clone is expected to succeed. If it fails
				// anyway, null is returned rather than an exception.
				e = null;
			}

			return e;
		}
	}
}
