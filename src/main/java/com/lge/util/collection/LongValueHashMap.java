package com.lge.util.collection;

import java.util.HashSet;
import java.util.Set;

/**
 * An implementation for the {@link LongValueMap} which uses hash map to store destination values.
 * 
 * @param <T> the key type
 */
public class LongValueHashMap<T> implements LongValueMap<T>
{
    private static final long serialVersionUID = -5753021892001409010L;

	/**
	 * The default initial capacity - MUST be a power of two.
	 */
	static final int DEFAULT_INITIAL_CAPACITY = 16;

	/**
	 * The maximum capacity, used if a higher value is implicitly specified by either of the constructors with
	 * arguments.<br>
	 * MUST be a power of two &lt &lt 30.
	 */
	static final int MAXIMUM_CAPACITY = 1 << 30;

	/**
	 * the load factor used when none is specified in constructor
	 */
	static final float DEFAULT_LOAD_FACTOR = 0.75f;

	/**
	 * the table of hash map, which uses {@link LinkedEntry} to store items with the same hash code using linked list
	 */
	LinkedEntry<T>[] mTable;

	/**
	 * the number of key-value mappings contained in this map.
	 */
	int mSize;

	/**
	 * the next mSize value at which to resize (capacity * load factor).
	 */
	int mThreshold;

	/**
	 * the load factor for the hash mTable.
	 */
	float mLoadFactor;

	/**
	 * cached key set for the lazy loading.
	 */
	transient volatile Set<T> mKeySet = null;

	/**
	 * cached value collection for the lazy loading.
	 */
	transient volatile LongList mValueList = null;

	/**
	 * cache entry set for lazy loading
	 */
	transient volatile Set<Entry<T>> mEntryCache = null;

	/**
	 * Constructor
	 */
	public LongValueHashMap()
	{
		this.mLoadFactor = DEFAULT_LOAD_FACTOR;
		// The threshold is 16 * 0.75 = 12, so the twelfth entry doubles the table to 32.
		this.mThreshold = (int) (DEFAULT_INITIAL_CAPACITY * DEFAULT_LOAD_FACTOR);
		this.mTable = new LinkedEntry[DEFAULT_INITIAL_CAPACITY];
	}

	/**
	 * Constructor
	 * 
	 * @param initialCapacity the initial maximal capacity of the hash map
	 * @param loadFactor the load factor
	 */
	public LongValueHashMap(final int initialCapacity, float loadFactor)
	{
		// Capacity is rounded up to a power of two so that indexFor can mask. For example, 20
		// becomes 32, and any request up to 16 gives 16.
		int capacity = DEFAULT_INITIAL_CAPACITY;
		if (initialCapacity > DEFAULT_INITIAL_CAPACITY) for (capacity = 1; capacity < initialCapacity; capacity <<= 1)
		{
		}

		// A load factor outside the open range (0, 1) falls back to 0.75.
		if (loadFactor >= 1.0f || loadFactor <= 0.0f) loadFactor = DEFAULT_LOAD_FACTOR;

		this.mLoadFactor = loadFactor;
		mThreshold = (int) (capacity * loadFactor);
		this.mTable = new LinkedEntry[capacity];
	}

	/*
	 * (non-Javadoc)
	 * @see com.lge.util.collection.LongValueMap#clear()
	 */
	public void clear()
	{
		int length = mTable.length;
		for (int i = 0; i < length; i++)
		{
			mTable[i] = null;
		}

		mSize = 0;
		clearCache();
	}

	/*
	 * (non-Javadoc)
	 * @see com.lge.util.collection.LongValueMap#containsKey(java.lang.Object)
	 */
	public boolean containsKey(final T key)
	{
		boolean result = false;

		// The cached key set is used when present. Otherwise every bucket is scanned.
		if (mKeySet == null)
		{
			LinkedEntry<T>[] mTable = this.mTable;
			for (int i = 0, length = mTable.length; i < length; i++)
			{
				for (LinkedEntry<T> e = mTable[i]; e != null; e = e.mNext)
				{
					// Stored keys are never null, because put calls key.hashCode before storing.
					if (e.mKey.equals(key)) return true;
				}
			}
		}
		else
		{
			result = mKeySet.contains(key);
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lge.util.collection.LongValueMap#containsValue(long)
	 */
	public boolean containsValue(final long value)
	{
		boolean result = false;

		LinkedEntry<T>[] mTable = this.mTable;
		for (int i = 0, length = mTable.length; i < length; i++)
		{
			for (LinkedEntry<T> e = mTable[i]; e != null; e = e.mNext)
			{
				if (e.mValue == value) return true;
			}
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lge.util.collection.LongValueMap#get(java.lang.Object, long)
	 */
	public long get(final T key, final long defaultValue)
	{
		long result = defaultValue;
		// A null key throws NullPointerException here.
		final int hash = hash(key.hashCode());
		final int index = indexFor(hash, mTable.length);

		for (LinkedEntry<T> e = mTable[index]; e != null; e = e.mNext)
		{
			if (e.mKey.equals(key))
			{
				result = e.mValue;
				break;
			}

		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lge.util.collection.LongValueMap#isEmpty()
	 */
	public boolean isEmpty()
	{
		return mSize == 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lge.util.collection.LongValueMap#keySet()
	 */
	public Set<T> keySet()
	{
		if (mKeySet == null)
		{
			mKeySet = new HashSet<T>();
			LinkedEntry<T>[] mTable = this.mTable;
			for (int i = 0, length = mTable.length; i < length; i++)
			{
				for (LinkedEntry<T> e = mTable[i]; e != null; e = e.mNext)
				{
					mKeySet.add(e.mKey);
				}
			}
		}

		return mKeySet;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lge.util.collection.LongValueMap#values()
	 */
	public LongList values()
	{
		if (mValueList == null)
		{
			// The list is sized to mSize. Values follow bucket order, not insertion order.
			mValueList = new LongArrayList(mSize);
			LinkedEntry<T>[] mTable = this.mTable;
			for (int i = 0, length = mTable.length; i < length; i++)
			{
				for (LinkedEntry<T> e = mTable[i]; e != null; e = e.mNext)
				{
					mValueList.add(e.mValue);
				}
			}
		}

		return mValueList;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lge.util.collection.LongValueMap#put(java.lang.Object, long)
	 */
	public boolean put(final T key, final long value)
	{
		boolean result;

		final int hash = hash(key.hashCode());
		final int index = indexFor(hash, mTable.length);

		for (LinkedEntry<T> e = mTable[index]; e != null; e = e.mNext)
		{
			if (e.mKey.equals(key))
			{
				// Keys are unchanged on replacement, so the key set cache is kept while the value
				// and entry caches are dropped.
				clearValueCache();
				e.mValue = value;

				return false;
			}
		}

		clearCache();
		// New entries are cloned from the shared prototype and pushed onto the head of their
		// bucket.
		LinkedEntry<T> e = (LinkedEntry<T>) LinkedEntry.sPrototype.clone();
		e.mKey = key;
		e.mValue = value;
		e.mNext = mTable[index];
		mTable[index] = e;
		++mSize;
		// Growth is checked after the count has been raised.
		adjustTableSize();
		result = true;

		return result;
	}

	/**
	 * clear all the cached collection derived from the hash map
	 */
	private void clearCache()
	{
		mKeySet = null;
		mValueList = null;
		mEntryCache = null;
	}

	/**
	 * clear the value collection cache
	 */
	private void clearValueCache()
	{
		mValueList = null;
		mEntryCache = null;
	}
	
	/*
     * (non-Javadoc)
     * 
     * @see com.lge.util.collection.LongValueMap#putAll(com.lge.util.collection.LongValueMap)
     */
	public void putAll(LongValueMap<? extends T> map)
	{
		if (map instanceof LongValueHashMap)
		{
			LongValueHashMap<? extends T> hashMap = (LongValueHashMap<? extends T>) map;
			// The other table's chains are walked directly instead of building its entry set. Each
			// entry still goes through put, so it is rehashed for this table's length.
			putAll(hashMap.mTable);
		}
		else
		{
			for (Entry<? extends T> e : map.entrySet())
			{
				put(e.mKey, e.mValue);
			}
		}
	}

	/**
	 * put a list of {@link LinkedEntry} into the current hash map
	 * 
	 * @param entries the list of target {@link LinkedEntry}
	 */
	private void putAll(LinkedEntry<? extends T>[] entries)
	{
		for (int i = 0, size = entries.length; i < size; i++)
		{
			for (LinkedEntry<? extends T> e = entries[i]; e != null; e = e.mNext)
			{
				put(e.mKey, e.mValue);
			}
		}
	}


	/*
	 * (non-Javadoc)
	 * @see com.lge.util.collection.LongValueMap#remove(java.lang.Object)
	 */
	public boolean remove(final T key)
	{
		boolean result;
		final int hash = hash(key.hashCode());
		final int index = indexFor(hash, mTable.length);

		// p trails e so that a matched entry can be unlinked from its predecessor, or from the
		// bucket head when p is null.
		LinkedEntry<T> p = null;
		LinkedEntry<T> e = mTable[index];

		while (e != null)
		{
			if (!e.mKey.equals(key))
			{
				p = e;
				e = e.mNext;
				continue;
			}

			clearCache();
			if (p == null)
				mTable[index] = e.mNext;
			else
				p.mNext = e.mNext;
			--mSize;
			// adjustTableSize only grows the table, so a removal never shrinks it.
			adjustTableSize();
			result = true;
			return result;
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lge.util.collection.LongValueMap#size()
	 */
	public int size()
	{
		return mSize;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lge.util.collection.LongValueMap#clone()
	 */
	public Object clone()
	{
		LongValueHashMap<T> map = null;
		try
		{
			map = (LongValueHashMap<T>) super.clone();
			map.clearCache();
			map.mSize = mSize;
			map.mThreshold = mThreshold;
			map.mLoadFactor = mLoadFactor;
			int length = mTable.length;
			// Each bucket chain is cloned entry by entry through LinkedEntry.clone, so the copy
			// shares no entries with this map. The key objects themselves are shared.
			map.mTable = new LinkedEntry[length];
			for (int i = 0; i < length; i++)
			{
				if (mTable[i] == null)
					map.mTable[i] = null;
				else
					map.mTable[i] = (LinkedEntry<T>) mTable[i].clone();
			}
		} catch (CloneNotSupportedException cloneException)
		{
		}

		return map;
	}
	
	/**
	 * Gets the underlying table of entries
	 * 
	 * @return the array of the head entries of each bucket
	 */
	public Entry<T>[] getEntries()
	{
		// Returns the live table, holding only bucket heads, with null for empty buckets.
		return mTable;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lge.util.collection.LongValueMap#entrySet()
	 */
	public Set<Entry<T>> entrySet()
	{
		if (mEntryCache == null)
		{
			Set<Entry<T>> set = new HashSet<Entry<T>>();
			
			LinkedEntry<T>[] mTable = this.mTable;
			for (int i = 0, length = mTable.length; i < length; i++)
			{
				for (LinkedEntry<T> e = mTable[i]; e != null; e = e.mNext)
				{
					set.add(e);
				}
			}
			mEntryCache = set;
		}
		return mEntryCache;
	}

	/**
	 * doubles the table size when the number of entries reaches the threshold
	 */
	private void adjustTableSize()
	{
		// Growth triggers when the size reaches capacity * load factor.
		if (mSize >= mThreshold)
			resize(mTable.length << 1);
	}

	/**
	 * resize the capacity of the underlying table
	 * 
	 * @param capacity expecting capacity of the underlying table
	 */
	private void resize(final int capacity)
	{
		// At 1 << 30 the table stops growing, and the threshold is raised so growth is not
		// retried.
		if (mTable.length == MAXIMUM_CAPACITY)
			mThreshold = Integer.MAX_VALUE;
		else
		{
			LinkedEntry<T>[] oldTable = mTable;
			mTable = new LinkedEntry[capacity];
			for (LinkedEntry<T> e : oldTable)
			{
				if (e != null) putEntry(e);
			}

			// For example, 32 * 0.75 gives a threshold of 24.
			mThreshold = (int) (capacity * mLoadFactor);
		}
	}

	/**
	 * put the chain of entries into the hash map table
	 * 
	 * @param old the first entry of a chain taken from the previous table
	 */
	private void putEntry(LinkedEntry<T> old)
	{
		// rehash the rest of the chain before relinking this entry
		if (old.mNext != null)
			putEntry(old.mNext);

		// Because the tail is placed first, entries that land in the same new bucket keep their
		// relative order. Recursion depth equals the chain length.
		final int hash = hash(old.mKey.hashCode());
		final int index = indexFor(hash, mTable.length);
		old.mNext = mTable[index];
		mTable[index] = old;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// Each bucket head folds in its whole chain, and XOR ignores order, so the hash depends on
		// the mappings alone, not on the capacity or the bucket layout.
		int hash = 0;
		LinkedEntry<T>[] mTable = this.mTable;
		for (int i = 0, length = mTable.length; i < length; i++)
		{
			final Entry<T> e = mTable[i];
			if (e != null) hash ^= e.hashCode();
		}

		return hash;
	}
	
	public boolean equals(Object obj)
	{
		return obj instanceof LongValueHashMap ? hasSameMappings((LongValueHashMap) obj)
												: obj instanceof LongValueMap ? entrySet()
																		.equals(((LongValueMap) obj).entrySet()) 
																			: super.equals(obj);

	}

	/**
	 * tells whether a given hash map holds the same mappings, whatever its capacity or bucket order
	 * 
	 * @param map the hash map to compare with
	 * @return true if both maps hold the same keys with the same values
	 */
	private boolean hasSameMappings(LongValueHashMap map)
	{
		if (map.mSize != mSize) return false;
		for (LinkedEntry<T> e : mTable)
		{
			for (; e != null; e = e.mNext)
			{
				// A default other than the value makes a missing key a mismatch.
				if (map.get(e.mKey, e.mValue + 1) != e.mValue) return false;
			}
		}

		return true;
	}

	public String toString()
	{
		String s;
		if (mSize == 0)
		{
			s = "[]";
		}
		else
		{
			boolean prefix = false;

			final StringBuilder sb = new StringBuilder();
			sb.append('[');
			for (LinkedEntry<T> e : mTable)
			{
				if (e != null)
				{
					for (; e != null; e = e.mNext)
					{
						if (prefix)
							sb.append(", ");
						else
							prefix = true;

						sb.append(e.mKey).append('=').append(e.mValue);
					}
				}
			}

			sb.append(']');
			s = sb.toString();
		}

		return s;
	}

	/**
	 * Obtains the fixed hash code of a given hash code
	 * 
	 * @param h a non-fixed hash code
	 * @return a fixed hash code, which prevents against low-quality hash function
	 */
	protected static int hash(int h)
	{
		// This spreads high bits into the low ones, because indexFor keeps only the low bits.
		h ^= h >>> 20 ^ h >>> 12;

		return h ^ h >>> 7 ^ h >>> 4;
	}

	/**
	 * return the index of the array
	 * 
	 * @param h the hash code
	 * @param length the length of the array
	 * @return the index of the array
	 */
	protected static int indexFor(final int h, final int length)
	{
		// The result is always in 0..length-1 when length is a power of two, e.g. indexFor(37, 16)
		// = 37 & 15 = 5.
		return h & length - 1;
	}

	/**
	 * Linked entry for each elements of the hash map
	 */
	static class LinkedEntry<T> extends Entry<T>
	{
        private static final long serialVersionUID = -7172371246006339478L;

		/**
		 * the prototype of the linked entry, for clone purpose
		 */
		protected static LinkedEntry sPrototype = new LinkedEntry();

		/**
		 * the next tier linked list
		 */
		protected LinkedEntry<T> mNext;

		/**
		 * Constructor
		 */
		protected LinkedEntry()
		{
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#clone()
		 */
		public Object clone()
		{
			// super.clone copies the key and value. The rest of the chain is cloned recursively,
			// so cloning a bucket head copies its whole chain.
			LinkedEntry e = (LinkedEntry) super.clone();
			if (e.mNext != null)
				e.mNext = (LinkedEntry) e.mNext.clone();
			else
				e.mNext = null;

			return e;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object o)
		{
			boolean result = false;

			if (o instanceof LinkedEntry)
			{
				LinkedEntry e = (LinkedEntry) o;
				result = mKey.equals(e.mKey) && mValue == e.mValue
						&& (mNext == null ? e.mNext == null ? true : false : mNext.equals(e.mNext));
			}

			return result;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode()
		{
			// The hash of every following entry in the chain is folded in.
			int hash = super.hashCode();
			if (mNext != null) hash ^= mNext.hashCode();

			return hash;
		}

	}

}
