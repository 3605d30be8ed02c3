package com.lge.util.collection;

import java.io.Serializable;
import java.util.RandomAccess;

/**
 * List of primitive ints, so elements are never boxed. Valid indices run from 0 to size() - 1.
 */
public interface IntList extends RandomAccess, Cloneable, Serializable {

    public void add(int object);

    /**
     * location may equal size(), which appends.
     */
    public void add(int location, int object);

    /**
     * Adds the objects in the specified collection to this Array.
     */
    public boolean addAll(IntList collection);

    /**
     * Adds the objects in the specified collection to this Array.
     */
    public boolean addAll(int[] collection);
    
    /**
     * Adds the objects in the specified collection to this Array at the
     * specified location.
     */
    public boolean addAll(int location, IntList collection);
    
    /**
     * Adds the objects in the specified collection to this Array at the
     * specified location.
     */
    public boolean addAll(int location, int[] collection);

    /**
     * Removes all elements from this Array, leaving it empty.
     */
    public void clear();

    /**
     * Returns a new Array with the same elements and size as this Array.
     */
    public Object clone();

    /**
     * Returns if this Array contains the specified object.
     */
    public boolean contains(int object);

    /**
     * Searches this Array for all objects in the specified IntList.
     */
    public boolean containsAll(IntList collection);
    
    /**
     * Searches this Array for all objects in the specified array.
     */
    public boolean containsAll(int[] collection);

    /**
     * Increases the capacity of this <tt>Array</tt> instance, if
     * necessary, to ensure that it can hold at least the number of elements
     * specified by the minimum capacity argument.
     * 
     * @param   minCapacity   the desired minimum capacity.
     */
    public void ensureCapacity(int minCapacity);

    /**
     * location must be below size().
     */
    public int get(int location);

    public int indexOf(int object);

    public boolean isEmpty();

    public int lastIndexOf(int object);
    
    /**
     * Removes the objects in the specified range from the start to the
     * specified end index.
     */
    public void removeRange(int start, int end);

    /**
     * Removes by index and returns the removed value.
     */
    public int removeAt(int location);

    /**
     * Removes by value. In IntArrayList only the first match is removed, and the result is its
     * former index, or -1 when the value is absent.
     */
    public int removeValue(int object);

    /**
     * Replaces the element at the specified location in this Array with
     * the specified object.
     */
    public int replace(int location, int object);

    public int size();

    /**
     * Returns a subcollection of the objects in the specified range.
     */
    public IntList subList(int start, int end);

    /**
     * Returns an array containing all the objects in this Array.
     */
    public int[] toArray();

    /**
     * Trims the capacity of this <tt>Array</tt> instance to be the 
     * list's current size. An application can use this 
     * operation to minimize the storage of an <tt>Array</tt> instance.
     */
    public void trimToSize();

}
