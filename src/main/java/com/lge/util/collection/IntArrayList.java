package com.lge.util.collection;

import com.lge.util.Util;

import java.util.Arrays;

/**
 * Growable list of primitive ints backed by an int array. The array's length is the capacity and
 * is at least mSize; only the first mSize slots are elements. Once the array has been reallocated,
 * removals may shrink it again, but never below the initial capacity.
 */
public class IntArrayList implements IntList {

    public IntArrayList(int initialCapacity) {

        if (initialCapacity < 0) {
            throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
        }
        mInitialCapacity = initialCapacity;
        mElementData = new int[initialCapacity];
        
    }
    /**
     * Copies the other list's elements, so the capacity equals its size. The initial capacity
     * stays 0, so clear() leaves a zero-length array.
     */
    public IntArrayList(IntList list) {
        
        mElementData = list.toArray();
        mSize = mElementData.length;

    }
    /**
     * Adopts the given array as the backing store without copying it. Writes through either
     * reference are seen by both until a resize replaces the array. size must not exceed
     * elementData.length, and the initial capacity stays 0.
     */
    public IntArrayList(int[] elementData, int size) {
        
        mElementData = elementData;
        mSize = size;
        
    }
    public IntArrayList() {
        this(DEFAULT_INITIAL_CAPACITY);
    }
    /**
     * Increases the capacity of this <tt>IntArrayList</tt> instance, if
     * necessary, to ensure that it can hold at least the number of elements
     * specified by the minimum capacity argument.
     * 
     * @param minCapacity
     *            the desired minimum capacity.
     */
    @Override
    public void ensureCapacity(int minCapacity) {
        int oldCapacity = mElementData.length;
        if (minCapacity > oldCapacity) {
            // Grows by half plus one, e.g. 10 → 16 and 16 → 25. If that is still short, as when
            // addAll brings many elements, the requested capacity is used directly.
            int newCapacity = (oldCapacity * 3) / 2 + 1;
            if (newCapacity < minCapacity)
                newCapacity = minCapacity;
            
            resize(newCapacity);
        }
    }

    @Override
    public void trimToSize() {
        int oldCapacity = mElementData.length;
        if (mSize < oldCapacity) {
            resize(mSize);
        }
    }

    /**
     * Shrinks the backing array after removals, but only if it has been reallocated at least once.
     * A list that never outgrew its first array keeps it. Shrinking triggers when the capacity
     * exceeds four times the size; e.g. capacity 100 with 20 elements becomes 20 * 3 / 2 + 1 = 31.
     * The result is never below the initial capacity.
     */
    private void saveCapacity() {

        if (!mResized) {
            return;
        }

        if (mElementData.length > 4 * mSize) {
            int newCapacity = (mSize * 3) / 2 + 1;
            if (newCapacity < mInitialCapacity) {
                newCapacity = mInitialCapacity;
            }
            resize(newCapacity);
        }
    }

    /**
     * Reallocates to exactly the given capacity and copies the first mSize elements, so the
     * capacity must be at least mSize. It does nothing when the length already matches, so
     * mResized is set only by a real reallocation.
     */
    private void resize(int capacity) {
        if (mElementData.length != capacity) {
            mResized = true;
            int[] newElementData = new int[capacity];
            if (mSize > 0) {
                System.arraycopy(mElementData, 0, newElementData, 0, mSize);
            }
            mElementData = newElementData;
        }
    }

    @Override
    public void add(int object) {
        // Capacity is ensured before the write, so the post-increment index is always within the
        // array.
        ensureCapacity(mSize + 1);
        mElementData[mSize++] = object;
    }

    @Override
    public void add(int index, int object) {
        if (index > mSize || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + mSize);
        }

        // Grow before shifting, then move the tail one slot right with an overlapping copy. An
        // index equal to the size appends and moves nothing.
        ensureCapacity(mSize + 1);

        System.arraycopy(mElementData, index, mElementData, index + 1, mSize - index);
        
        mElementData[index] = object;
        mSize ++;
    }

    /**
     * Replaces the element at the specified location in this IntArrayList with
     * the specified object.
     * 
     * @param index
     *            the index at which to put the specified object.
     * @param object
     *            the object to add.
     * @return the previous element at the index.
     */
    @Override
    public int replace(int index, int object) {
        if (index >= mSize || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + mSize);
        }
        
        int oldValue = mElementData[index];
        mElementData[index] = object;
        return oldValue;
    }

    /**
     * Adds the objects in the specified Collection to this IntArrayList.
     * 
     * @param col
     *            the Collection of objects.
     * @return true if this IntArrayList is modified, false otherwise.
     */
    @Override
    public boolean addAll(IntList col) {
        int size = col.size();
        // The other list's backing array is read directly to avoid a copy. Only its first size
        // slots are used, so its spare capacity is ignored.
        int[] array = col instanceof IntArrayList ? ((IntArrayList) col).mElementData : col.toArray();
        ensureCapacity(mSize + size);
        System.arraycopy(array, 0, mElementData, mSize, size);
        mSize += size;
        return size != 0;
    }

    /**
     * Adds the objects in the specified Collection to this IntArrayList at the
     * specified location.
     * 
     * @param index
     *            the index at which to insert.
     * @param col
     *            the Collection of objects.
     * @return true if this IntArrayList is modified, false otherwise.
     */
    @Override
    public boolean addAll(int index, IntList col) {
        if (index > mSize || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + mSize);
        }

        int size = col.size();
        ensureCapacity(mSize + size);
        // Open a gap of size slots by moving the tail right first, then fill the gap. Inserting at
        // the end moves nothing.
        int numMoved = mSize - index;
        if (numMoved > 0)
            System.arraycopy(mElementData, index, mElementData, index + size, numMoved);

        System.arraycopy(col instanceof IntArrayList ? ((IntArrayList) col).mElementData : col.toArray(), 0, mElementData, index, size);
        mSize += size;
        return size != 0;
    }

    /**
     * Adds the objects in the specified Collection to this IntArrayList.
     * 
     * @param collection
     *            the Collection of objects.
     * @return true if this IntArrayList is modified, false otherwise.
     */
    @Override
    public boolean addAll(int[] collection) {
        int size = collection.length;
        ensureCapacity(mSize + size);
        System.arraycopy(collection, 0, mElementData, mSize, size);
        mSize += size;
        return size != 0;
    }

    /**
     * Adds the objects in the specified Collection to this IntArrayList at the
     * specified location.
     * 
     * @param index
     *            the index at which to insert.
     * @param collection
     *            the Collection of objects.
     * @return true if this IntArrayList is modified, false otherwise.
     */
    @Override
    public boolean addAll(int index, int[] collection) {
        if (index > mSize || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + mSize);
        }

        int size = collection.length;
        ensureCapacity(mSize + size);
        int numMoved = mSize - index;
        if (numMoved > 0)
            System.arraycopy(mElementData, index, mElementData, index + size, numMoved);

        System.arraycopy(collection, 0, mElementData, index, size);
        mSize += size;
        return size != 0;
    }

    /**
     * Removes all elements from this IntArrayList, leaving it empty.
     * 
     * @see #isEmpty
     * @see #size
     */
    @Override
    public void clear() {
        // The size is zeroed before resizing so that resize copies no elements. The array returns
        // to the initial capacity, and if the length differed this counts as a reallocation, which
        // enables later shrinking.
        mSize = 0;
        resize(mInitialCapacity);
    }

    /**
     * Returns if this IntArrayList contains the specified object.
     * 
     * @param value
     *            the object to search for.
     * @return true if object is an element of this IntArrayList, false
     *         otherwise.
     */
    @Override
    public boolean contains(int value) {
        for (int i = 0; i < mSize; i++) {
            if (value == mElementData[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches this IntArrayList for all objects in the specified IntList.
     * 
     * @param col
     *            the IntList of objects.
     * @return true if all objects in the specified IntList are elements of this
     *         IntArrayList, false otherwise.
     */
    @Override
    public boolean containsAll(IntList col) {
        int size = col.size();
        for (int i = 0; i < size; i++) {
            // Each lookup is a linear scan, so the cost is the product of the two sizes.
            // Duplicates in col are each checked again.
            if (!contains(col.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Searches this IntArrayList for all objects in the specified array.
     * 
     * @param array
     *            the array of objects.
     * @return true if all objects in the array are elements of this
     *         IntArrayList, false otherwise.
     */
    @Override
    public boolean containsAll(int[] array) {
        for (int object : array) {
            if (!contains(object)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the element at the specified location in this IntArrayList.
     * 
     * @param index
     *            the index of the element to return.
     * @return the element at the specified location.
     */
    @Override
    public int get(int index) {
        if (index >= mSize || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + mSize);
        }
        return mElementData[index];
    }

    /**
     * Searches this IntArrayList for the specified object.
     * 
     * @param value
     *            the object to search for.
     * @return the index of the first occurrence of the object, or -1.
     */
    @Override
    public int indexOf(int value) {
        for (int i = 0; i < mSize; i++) {
            if (value == mElementData[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns if there are no elements in this IntArrayList.
     * 
     * @return <code>true</code> if this IntArrayList is empty;
     *         <code>false</code> otherwise.
     * @see #size
     */
    @Override
    public boolean isEmpty() {
        return mSize == 0;
    }

    /**
     * Searches this IntArrayList for the specified object and returns the index
     * of the last occurrence.
     * 
     * @param value
     *            the element to search for.
     * @return the index of the last occurrence of the object, or -1.
     */
    @Override
    public int lastIndexOf(int value) {
        for (int i = mSize - 1; i >= 0; i--) {
            if (value == mElementData[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the objects in the specified range from the start to the
     * specified end index.
     * 
     * @param start
     *            the index at which to start removing.
     * @param end
     *            the index one past the end of the range to remove.
     */
    @Override
    public void removeRange(int start, int end) {
        // Callers must keep 0 <= start <= end <= size, since the indices are not checked. An empty
        // or reversed range changes nothing. Slots past the new size keep their old values.
        int size = end - start;
        if (size > 0) {
            int numMoved = mSize - end;
            System.arraycopy(mElementData, end, mElementData, start, numMoved);
            mSize -= size;
            saveCapacity();
        }
    }

    /**
     * Removes the object at the specified location from this IntArrayList.
     * 
     * @param index
     *            the index of the object to remove.
     * @return the removed object.
     */
    @Override
    public int removeAt(int index) {
        if (index >= mSize || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + mSize);
        }

        int oldObject = mElementData[index];
        
        int numMoved = mSize - index - 1;
        if (numMoved > 0) {
            System.arraycopy(mElementData, index + 1, mElementData, index, numMoved);
        }
        mSize --;
        // Zero the slot just vacated so that no removed value remains past the size.
        mElementData[mSize] = 0;
        // Shrinking runs last because it computes the new capacity from the final mSize.
        saveCapacity();

        return oldObject;
    }

    /**
     * Removes the first occurrence in this IntArrayList of the specified object.
     * 
     * @param value
     *            the object to remove.
     * @return the index of the removed object, or -1 if it was not found.
     */
    @Override
    public int removeValue(int value) {
        int index = indexOf(value);
        if (index != -1) {
            removeAt(index);
        }
        return index;
    }
    
    /**
     * Returns the number of elements in this IntArrayList.
     * 
     * @return the number of elements in this IntArrayList.
     */
    @Override
    public int size() {
        return mSize;
    }

    /**
     * Returns a IntList of the objects in the specified range.
     * 
     * @param start
     *            the index at which to start the sublist.
     * @param end
     *            the index one past the end of the sublist.
     * @return a IntList of the objects in the specified range.
     * @exception IndexOutOfBoundsException
     *                when <code>start < 0, start >= size(), end < 0 or end > size()</code>
     * @exception IllegalArgumentException
     *                when <code>start > end</code>
     */
    @Override
    public IntList subList(int start, int end) {
        // start must be a valid element index, so a sublist starting at the size, even an empty
        // one, is rejected. A start greater than end is reported separately as
        // IllegalArgumentException. The result is an independent copy whose capacity equals its
        // length.
        if (start >= mSize || start < 0) {
            throw new IndexOutOfBoundsException("Start: " + start + ", Size: " + mSize);
        }
        if (end > mSize || end < 0) {
            throw new IndexOutOfBoundsException("End: " + end + ", Size: " + mSize);
        }
        int size = end - start;
        if (size < 0) {
            throw new IllegalArgumentException("Start: " + start + ", End: " + end);
        }

        IntArrayList subset = new IntArrayList(size);
        
        System.arraycopy(mElementData, start, subset.mElementData, 0, size);
        subset.mSize = size;
        
        return subset;
    }

    /**
     * Returns an array containing all the objects in this IntArrayList.
     * 
     * @return an array of the objects from this IntArrayList.
     */
    @Override
    public int[] toArray() {
        int[] arr = new int[mSize];
        System.arraycopy(mElementData, 0, arr, 0, mSize);
        return arr;
    }

    /**
     * Returns a new IntArrayList with the same elements and size as this
     * IntArrayList.
     * 
     * @return a copy of this IntArrayList.
     */
    @Override
    public Object clone() {
        try {
            IntArrayList clone = (IntArrayList) super.clone();
            // The clone's array is trimmed to the current size and shares nothing with this list.
            // mResized is carried over by the shallow super.clone().
            clone.mElementData = new int[mSize];
            System.arraycopy(mElementData, 0, clone.mElementData, 0, mSize);
            clone.mSize = mSize;
            clone.mInitialCapacity = mInitialCapacity;
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
    
    /**
     * Returns the live backing array, not a copy. Its length is the capacity, so only the first
     * size() slots are elements.
     */
    public int[] getElementData() {
        return mElementData;
    }

    @Override
    public int hashCode() {
        int[] elements = toArray();
        int result = Arrays.hashCode(elements);
        for (int j : elements) {
            result ^= j;  // hash codes of ints are just values
        }
        
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof IntList) {
            IntList other = (IntList) obj;
            int size = other.size();
            
            // Lists of different sizes are never equal. For another IntArrayList, both backing
            // arrays are passed with the size to Util.equals; other IntList types are compared
            // element by element through get().
            if (size == mSize) {
                if (other instanceof IntArrayList) {
                    int[] obj_elements = ((IntArrayList)other).mElementData;
                    
                    result = Util.equals(mElementData, obj_elements, size);
                } else {
                    for (int i = 0; i < size; i++) {
                        if (mElementData[i] != other.get(i)) {
                            return false;
                        }
                    }
                    result = true;
                }
            }
        }
        else {
            // Objects that are not an IntList fall back to Object.equals, which is identity.
            result = super.equals(obj);
        }
        return result;
    }

    /**
     * Returns a String representation of the IntArrayList.
     * 
     * @return a String representation of the IntArrayList.
     */
    @Override
    public String toString() {
        int length = mSize;

        if (length == 0) {
            return "[]";
        }
        if (length == 1) {
            return "[" + mElementData[0] + "]";
        }

        StringBuilder buffer = new StringBuilder();


        buffer.append('[');
        buffer.append(mElementData[0]);
        for (int i = 1; i < length; i++) {
            buffer.append(", ");
            buffer.append(mElementData[i]);
        }
        buffer.append(']');

        return buffer.toString();
    }

    // The default capacity (size) if an IntArrayList is created without one.
    final static int DEFAULT_INITIAL_CAPACITY = 10;
    
    /**
     * Lower bound for shrinking and the capacity that clear() returns to. It is 0 when the list is
     * built from another list or an array.
     */
    private int mInitialCapacity;

    /**
     * The elements in this IntArrayList.
     */
    private int mElementData[];

    /**
     * The number of elements in this IntArrayList.
     */
    private int mSize;
    
    /**
     * Set by the first real reallocation and never reset. saveCapacity shrinks only once this is
     * true.
     */
    private boolean mResized = false;

    private static final long serialVersionUID = -7647681887528742918L;
}
