package com.lge.util.collection;

import java.io.Serializable;
import java.util.RandomAccess;

/**
 * An interface which declares essential operations should be implemented by long-value-only {@link java.util.List}
 */
public interface LongList extends RandomAccess, Cloneable, Serializable
{
	/**
	 * Ensures the capacity of the underlying array
	 * 
	 * @param minCapacity
	 *            the desired minimal capacity
	 */
	public abstract void ensureCapacity(int minCapacity);

	/**
	 * Minimizes the capacity of the underlying array to its closest fitness
	 */
	public abstract void trimToSize();

	/**
	 * Appends the specified element to the end of this list.
	 * 
	 * @param o
	 *            element to be appended to this list
	 */
	public abstract void add(long o);

	/**
	 * Inserts the specified element at the specified position in this list.
	 * 
	 * @param index
	 *            index position where the element to be inserted
	 * @param element
	 *            element to be inserted
	 * @throws IndexOutOfBoundsException
	 *             if the specified index is out of range
	 */
	public abstract void add(final int index, long element);

	/**
	 * Set the element at a certain position to a new value
	 * 
	 * @param index
	 *            index position where the element to be replaced
	 * @param element
	 *            new value of the element at the position identified by the specified index
	 * @return the old value of the replaced element
	 * @throws IndexOutOfBoundsException
	 *             if the specified index is out of range
	 */
	public abstract long replace(final int index, long element);

	/**
	 * Appends all of the elements in the specified {@code LongList} to the end of this {@code LongList}
	 * 
	 * @param longList
	 *            another {@code LongList} whose elements to be appended to this one.
	 * @return {@code true} if any element was added, {@code false} otherwise
	 */
	public abstract boolean addAll(LongList longList);

	/**
	 * Appends all of the elements in the specified {@code LongList} to this {@code LongList} at the specified position
	 * 
	 * @param index
	 *            index position where the elements to be inserted
	 * @param longList
	 *            another {@code LongList} whose elements to be inserted into this one at the specified position
	 * @return {@code true} if any element was inserted into this {@code LongList}, {@code false} otherwise
	 * @throws IndexOutOfBoundsException
	 *             if the specified index is out of range
	 */
	public abstract boolean addAll(int index, LongList longList);

	/**
	 * Appends all of the elements in the specified {@code long} array to the end of this {@code LongList}
	 * 
	 * @param intArray
	 *            a {@code long} array whose elements to be appended to this {@code LongList}
	 * @return {@code true} if any element was appended to this {@code LongList}, {@code false} otherwise
	 */
	public abstract boolean addAll(long[] intArray);

	/**
	 * Appends all of the elements in the specified {@code long} array to this {@code LongList} at the specified
	 * position
	 * 
	 * @param index
	 *            index position where the elements to be inserted
	 * @param longArray
	 *            a {@code long} array whose elements to be inserted into this {@code LongList} at the specified
	 *            position
	 * @return {@code true} if any element was inserted into this {@code LongList}, {@code false} otherwise
	 * @throws IndexOutOfBoundsException
	 *             if the specified index is out of range
	 */
	public abstract boolean addAll(int index, long[] longArray);

	/**
	 * Removes all of the elements from this list
	 */
	public abstract void clear();

	/**
	 * Check if a certain element is contained in the list
	 * 
	 * @param elem
	 *            element whose presence to be confirmed
	 * @return {@code true} if the element is found, {@code false} otherwise
	 */
	public abstract boolean contains(long elem);

	/**
	 * Check if all elements in the specified {@code LongList} are all contained in the current list
	 * 
	 * @param longList
	 *            another {@code LongList} whose elements to be confirmed for presence.
	 * @return {@code true} if all elements are successfully confirmed, {@code false} otherwise
	 */
	public abstract boolean containsAll(LongList longList);

	/**
	 * Check if all elements in the specified {@code long} array are all contained in the current list
	 * 
	 * @param longArray
	 *            a {@code long} array whose elements to be confirmed for presence.
	 * @return {@code true} if all elements are successfully confirmed, {@code false} otherwise
	 */
	public abstract boolean containsAll(long[] longArray);

	/**
	 * Returns an element of the current list at a certain position
	 * 
	 * @param index
	 *            index position of the target element
	 * @return the element at the specified index of the current list
	 * @throws IndexOutOfBoundsException
	 *             if the specified index is out of range (index < 0 || index >= size())
	 */
	public abstract long get(final int index);

	/**
	 * Searches for the first occurrence of the given value.
	 * 
	 * @param elem
	 *            a value.
	 * @return the index of the first occurrence of the argument in this list; returns {@code -1} if the
	 *         value is not found.
	 */
	public abstract int indexOf(long elem);

	/**
	 * Check if the list is empty.
	 * 
	 * @return {@code true} if the list contains no elements, {@code false} otherwise
	 */
	public abstract boolean isEmpty();

	/**
	 * Returns the index of the last occurrence of the specified value in this list.
	 * 
	 * @param elem
	 *            the desired component.
	 * @return the index of the last occurrence of the specified value in this list; returns -1 if the value is not
	 *         found.
	 */
	public abstract int lastIndexOf(long elem);

	/**
	 * Deletes the elements with the specified range <tt>[fromIndex, toIndex)</tt> (will be <tt>fromIndex ~ (toIndex -
	 * 1</tt>)
	 * from the current list.
	 * 
	 * @param fromIndex
	 *            the index of first element of the specified range
	 * @param toIndex
	 *            the index after the last element of the specified range
	 */
	public abstract void removeRange(final int fromIndex, final int toIndex);

	/**
	 * Removes the element at the specified position in this list. <br>
	 * Shifts any subsequent elements to the left (subtracts one from their indices).
	 * 
	 * @param index
	 *            the index of the element to be removed.
	 * @return the element that was removed from the list.
	 * @throws IndexOutOfBoundsException
	 *             if the specified index is out of range
	 */
	public abstract long removeAt(final int index);

	/**
	 * Removes the first occurrence of the given value from this list.
	 * 
	 * @param value
	 *            a primitive element value.
	 * @return the index of the removed element; returns {@code -1} if the value is not found.
	 */
	public abstract int removeValue(long value);

	/**
	 * Obtains the current size of the current list.
	 * 
	 * @return size of the current list
	 */
	public abstract int size();

	/**
	 * Returns a copy of the portion of this {@code LongList} between the specified {@code start}, inclusive, and
	 * {@code end}, exclusive.
	 * 
	 * @param start
	 *            the beginning index of the target range in the current list, inclusive.
	 * @param end
	 *            the ending index of the target range in the current list, exclusive
	 * @return a new {@code LongList} holding the elements of the specified range within this {@code LongList}.
	 * @exception IndexOutOfBoundsException
	 *                if the start or end indexes are out of range
	 * @exception IllegalArgumentException
	 *                if the <b>start</b> index is greater than the <b>end</b> index
	 */
	public abstract LongList subList(final int start, final int end);

	/**
	 * Returns an array containing all of the elements in this {@code LongList} in proper sequence (from first to last
	 * element) and they are all {@code long} type values.
	 * 
	 * @return an array containing all of the elements in this {@code LongList} in proper sequence
	 */
	public abstract long[] toArray();

	/**
	 * Obtains a cloned copy of the current {@code LongList}
	 * 
	 * @return a cloned copy of the current {@code LongList}
	 */
	public abstract Object clone();
}
