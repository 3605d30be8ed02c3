package com.lge.util.collection;

import com.lge.util.Util;

import java.util.Arrays;

/**
 * An array-backed list of primitive {@code long} values
 */
public class LongArrayList implements LongList
{
	private static final long serialVersionUID = -7647681887528742918L;

	/**
	 * The default initial capacity.
	 */
	static final int DEFAULT_INITIAL_CAPACITY = 10;

	/**
	 * The array buffer into which the elements are stored. <br>
	 * The {@code capacity} of the {@code LongArrayList} means its {@code length}.
	 */
	private long mElementData[];

	/**
	 * the {@code capacity} for initialization
	 */
	private int mInitialCapacity;

	/**
	 * The {@code size} of the {@code LongArrayList} (the number of elements it contains).
	 */
	private int mSize;
	
	/**
	 * whether the array has been resized
	 */
	private boolean mResized = false;

	/**
	 * Constructor
	 * <p>
	 * Constructs an empty list with the specified {@code initialCapacity}.
	 * 
	 * @param initialCapacity
	 *            the initial capacity of the list
	 * @throws IllegalArgumentException
	 *             if the specified initial capacity is negative
	 */
	public LongArrayList(final int initialCapacity)
	{
		// Zero is accepted here. The first add then grows the array to 1 (0 * 3 / 2 + 1).
		if (initialCapacity < 0)
			throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
		// This is the floor for saveCapacity and the target length for clear. The other
		// constructors leave it at 0.
		this.mInitialCapacity = initialCapacity;
		this.mElementData = new long[initialCapacity];
	}
	
    /**
     * Constructor
     * 
     * @param list
     *            the list of another {@code LongList} whose elements are to be placed into this
     *            {@code LongArrayList}
     * @throws NullPointerException
     *             if the specified collection is null
     */
	public LongArrayList(LongList list) 
	{
		// The array returned by toArray is used as storage, so capacity equals size and no room is
		// reserved. mInitialCapacity stays 0.
		this.mElementData = list.toArray();
		this.mSize = mElementData.length;
	}

	/**
	 * Constructor
	 * 
	 * @param longArray
	 *            the array used as the underlying storage
	 * @param size
	 *            the number of valid elements in the array
	 */
	public LongArrayList(long[] longArray, int size)
	{
		// The given array is adopted as storage without copying, so writes reach the caller's
		// array until a resize replaces it. size is not checked against the array length.
		this.mElementData = longArray;
		this.mSize = size;
	}

	/**
	 * Constructor
	 * <p>
	 * Constructs an empty list with the default initial capacity.
	 */
	public LongArrayList()
	{
		this(DEFAULT_INITIAL_CAPACITY);
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#ensureCapacity(int)
     */
	public void ensureCapacity(final int minCapacity)
	{
		final int oldCapacity = mElementData.length;
		if (minCapacity > oldCapacity)
		{
			// Capacity grows by half plus one, e.g. 10 -> 16 -> 25. When a bulk add needs more
			// than that, minCapacity is used as is.
			int newCapacity = ((oldCapacity * 3) / 2) + 1;
			if (newCapacity < minCapacity) newCapacity = minCapacity;

			resize(newCapacity);
		}
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#trimToSize()
     */
	public void trimToSize()
	{
		final int oldCapacity = mElementData.length;
		if (mSize < oldCapacity)
		{
			// The length becomes exactly mSize, so the next add has to grow the array again.
			resize(mSize);
		}
	}

	/**
	 * Tunes the {@code capacity} of the underlying array to avoid memory wasting
	 */
	private void saveCapacity()
	{
		// The array shrinks only after it has been resized at least once and is over four times
		// the size. This keeps alternating add and remove calls from reallocating each time.
		// Example: size 10 and length 64 give a new length of 16, unless mInitialCapacity is
		// larger.
		if (mResized && mElementData.length > mSize * 4)
		{
			int newCapacity = (mSize * 3 / 2) + 1;
			if (newCapacity < mInitialCapacity) newCapacity = mInitialCapacity;

			resize(newCapacity);
		}
	}

	/**
	 * Resizes the element array
	 * 
	 * @param capacity
	 *            capacity the desired {@code length} of the underlying array
	 */
	private void resize(final int capacity)
	{
		if (mElementData.length != capacity)
		{
			// This flag enables saveCapacity from now on.
			mResized = true;

			final long[] newElementData = new long[capacity];
			// Every caller passes a capacity of at least mSize, so the copy of the live elements
			// always fits.
			if (mSize > 0) System.arraycopy(mElementData, 0, newElementData, 0, mSize);
			mElementData = newElementData;
		}
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#add(long)
     */
	public void add(long o)
	{
		ensureCapacity(mSize + 1);
		mElementData[mSize++] = o;
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#add(int, long)
     */
	public void add(final int index, long element)
	{
		// index == mSize is accepted and appends at the end.
		if (index > mSize || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + mSize);

		ensureCapacity(mSize + 1);
		// System.arraycopy handles overlapping ranges as if through a temporary array, so shifting
		// the tail right by one within the same array keeps every value.
		System.arraycopy(mElementData, index, mElementData, index + 1, mSize - index);
		mElementData[index] = element;
		mSize++;
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#replace(int, long)
     */
	public long replace(final int index, long element)
	{
		if (index >= mSize || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + mSize);

		final long oldValue = mElementData[index];
		mElementData[index] = element;
		return oldValue;
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#addAll(com.lge.util.collection.LongList)
     */
	public boolean addAll(LongList longList)
	{
		final int appendSize = longList.size();
		// Another LongArrayList's backing array is read directly to skip the toArray copy. Only
		// its first appendSize values are used.
		long[] ls = longList instanceof LongArrayList ? ((LongArrayList) longList).mElementData : longList.toArray();
		ensureCapacity(mSize + appendSize); // Increases the capacity if necessary
		System.arraycopy(ls, 0, mElementData, mSize, appendSize);
		mSize += appendSize;
		// Returns false only when the source is empty.
		return appendSize != 0;
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#addAll(int, com.lge.util.collection.LongList)
     */
	public boolean addAll(final int index, LongList longList)
	{
		if (index > mSize || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + mSize);

		final int appendSize = longList.size();

		ensureCapacity(mSize + appendSize); // Increases the capacity if necessary

		final int numMoved = mSize - index;
		// The tail moves first to open a gap of appendSize slots, then the source is written into
		// that gap.
		if (numMoved > 0) System.arraycopy(mElementData, index, mElementData, index + appendSize, numMoved);
		System.arraycopy(longList instanceof LongArrayList ? ((LongArrayList) longList).mElementData 
															: longList.toArray(), 
														0, mElementData, index, appendSize);
		mSize += appendSize;
		
		return appendSize != 0;
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#addAll(long[])
     */
	public boolean addAll(long[] intArray)
	{
		final int appendSize = intArray.length;
		ensureCapacity(mSize + appendSize); // Increases the capacity if necessary
		System.arraycopy(intArray, 0, mElementData, mSize, appendSize);
		mSize += appendSize;
		return appendSize != 0;
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#addAll(int, long[])
     */
	public boolean addAll(final int index, long[] longArray)
	{
		if (index > mSize || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + mSize);

		final int appendSize = longArray.length;

		ensureCapacity(mSize + appendSize); // Increases the capacity if necessary

		final int numMoved = mSize - index;
		if (numMoved > 0) System.arraycopy(mElementData, index, mElementData, index + appendSize, numMoved);
		System.arraycopy(longArray, 0, mElementData, index, appendSize);
		mSize += appendSize;
		
		return appendSize != 0;
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#clear()
     */
	public void clear()
	{
		mSize = 0;
		// Elements are dropped by resetting the size. The array is replaced only if its length
		// differs from mInitialCapacity, so old values can remain past the size.
		resize(mInitialCapacity);
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#contains(long)
     */
	public boolean contains(long elem)
	{
		for (int i = 0; i < mSize; i++)
		{
			if (mElementData[i] == elem) return true;
		}
		return false;
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#containsAll(com.lge.util.collection.LongList)
     */
	public boolean containsAll(final LongList longList)
	{
		final int size = longList.size();
		for (int i = 0; i < size; i++)
		{
			if (!contains(longList.get(i))) return false;
		}
		return true;
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#containsAll(long[])
     */
	public boolean containsAll(final long[] longArray)
	{
		boolean result = false;

		int length = longArray.length;
		for (long l : longArray)
		{
			// An empty array makes this method return true.
			if (!contains(l)) return result;
		}
		return true;
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#get(int)
     */
	public long get(final int index)
	{
		if (index >= mSize || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + mSize);

		return mElementData[index];
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#indexOf(long)
     */
	public int indexOf(long elem)
	{
		for (int i = 0; i < mSize; i++)
		{
			if (mElementData[i] == elem) return i;
		}

		return -1;
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#isEmpty()
     */
	public boolean isEmpty()
	{
		return mSize == 0;
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#lastIndexOf(long)
     */
	public int lastIndexOf(long elem)
	{
		for (int i = mSize - 1; i >= 0; i--)
		{
			if (mElementData[i] == elem) return i;
		}
		return -1;
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#removeRange(int, int)
     */
	public void removeRange(final int fromIndex, final int toIndex)
	{
		// No bounds are checked, and an empty or reversed range does nothing. Slots freed past the
		// new size are not zeroed.
		final int numToRemove = toIndex - fromIndex;
		if (numToRemove > 0)
		{
			final int numMoved = mSize - toIndex;
			System.arraycopy(mElementData, toIndex, mElementData, fromIndex, numMoved);
			mSize -= numToRemove;
			saveCapacity();
		}
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#removeAt(int)
     */
	public long removeAt(final int index)
	{
		if (index >= mSize || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + mSize);

		final long oldValue = mElementData[index];

		final int numMoved = mSize - index - 1;
		if (numMoved > 0) System.arraycopy(mElementData, index + 1, mElementData, index, numMoved);
		// The last slot, freed by the shift, is zeroed.
		mElementData[--mSize] = 0;
		saveCapacity();
		return oldValue;
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#removeValue(long)
     */
	public int removeValue(long value)
	{
		final int index = indexOf(value);
		if (index != -1) removeAt(index);
		// Returns the index the value held before removal, or -1.
		return index;
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#size()
     */
	public int size()
	{
		return mSize;
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#subList(int, int)
     */
	public LongList subList(final int start, final int end)
	{
		// start must be below mSize, so even an empty range fails on an empty list.
		if (start >= mSize || start < 0) throw new IndexOutOfBoundsException("Start: " + start + ", Size: " + mSize);
		if (end > mSize || end < 0) throw new IndexOutOfBoundsException("End: " + end + ", Size: " + mSize);

		final int length = end - start;
		if (length < 0) throw new IllegalArgumentException("Start: " + start + ", End: " + end);
		// The result is a copy, not a view, and its capacity equals its length.
		LongArrayList list = new LongArrayList(length);
		
		System.arraycopy(mElementData, start, list.mElementData, 0, length);
		list.mSize = length;
		return list;
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#toArray()
     */
	public long[] toArray()
	{
		long[] arr = new long[mSize];
		System.arraycopy(mElementData, 0, arr, 0, mSize);
		return arr;
	}

	/* (non-Javadoc)
     * @see com.lge.util.collection.LongList#clone()
     */
	public Object clone()
	{
		try
		{
			final LongArrayList list = (LongArrayList) super.clone();
			// The copy gets an array of exactly mSize. mResized is carried over by the field copy
			// in super.clone.
			list.mElementData = new long[mSize];
			System.arraycopy(mElementData, 0, list.mElementData, 0, mSize);
			list.mSize = mSize;
			list.mInitialCapacity = mInitialCapacity;
			return list;
		} catch (final CloneNotSupportedException e)
		{
			// should not happen since we are `Cloneable'
			throw new InternalError();
		}
	}

	/**
	 * @return the elementData
	 */
	public long[] getElementData()
	{
		// Returns the backing array itself. Its length can exceed size(), and it is no longer used
		// after any resize.
		return mElementData;
	}

	/**
	 * Obtains hash code
	 * 
	 * @return hash code based on the underlying array
	 */
	public int hashCode()
	{
		int hash = Arrays.hashCode(Arrays.copyOf(mElementData, mSize));
		for (int i = 0; i < mSize; i++)
		{
			hash ^= mElementData[i];
		}

		return hash;
	}

	/**
	 * Check if the specified object belongs to the same class and has the same values with the current one.
	 * 
	 * @param obj
	 *            another object we wish to compare with the current one
	 * @return {@code true} if two objects contain the same values; {@code false} otherwise
	 */
	public boolean equals(final Object obj)
	{
		boolean result = false;
		if (obj instanceof LongList)
		{
			LongList longList = (LongList) obj;
			int size = longList.size();
			if (size == mSize)
			{
				if (longList instanceof LongArrayList)
				{
					// The other backing array is passed together with size, and the two array
					// lengths may differ.
					final long[] elements = ((LongArrayList) longList).mElementData;
					result = Util.equals(mElementData, elements, size);
				} else
				{
					for (int i = 0; i < size; i++)
					{
						if (mElementData[i] != longList.get(i)) return result;
					}
					result = true;
				}
			}
		} else
		{
			// Any object that is not a LongList falls back to Object identity.
			result = super.equals(obj);
		}
		return result;
	}

	/**
	 * Obtains string representation of the {@code mElementData}, which is the array of the current {@code LongArrayList}
	 * 
	 * @return string representation of the {@code mElementData}
	 */
	public String toString()
	{
		final int length = mSize;
		// Sizes 0 and 1 return without building a StringBuilder.
		if (length == 0)
			return "[]";
		else if (length == 1)
			return "[" + mElementData[0] + "]";

		final StringBuilder sb = new StringBuilder();
		sb.append('[').append(mElementData[0]);
		for (int i = 1; i < length; i++)
			sb.append(", ").append(mElementData[i]);
		sb.append(']');
		return sb.toString();

	}
}
