package com.lge.util.collection;

import java.io.Serializable;

/**
 * This interface provide access util methods for int value.
 * 
 */
public interface IntSet extends Cloneable, Serializable{
    /**
     * Add a value into this container.
     * 
     * @param value the integer type value
     * @return true if the value is added on this collection. otherwise, false.
     */
    boolean add(int value);
    /**
     * Add a set of value that is stored in IntSet object.
     * 
     * @param set the IntSet object that will be added to this collection.
     * @return true if the value is added on this collection. otherwise, false.
     */
    boolean addAll(IntSet set);
    /**
     * Add a set of value that is stored in int array object.
     * 
     * @param array int array
     * @return true if the value is added on this collection. otherwise, false.
     */
    boolean addAll(int[] array);
    /**
     * Remove all elements in this container.
     */
    void clear();
    /**
     * Return the duplicated this container object as clone.
     * 
     * @return IntSet object
     */
    Object clone();
    /**
     * Return true, if the IntSet object contains the value.
     * 
     * @param value integer value
     * @return true if the set contains value. otherwise, false.
     */
    boolean contains(int value);
    /**
     * Return true only if the values of array is contained like subsets in the underlying set 
     * 
     * @param set IntSet object that contains the value.
     * @return true if the set contains values. otherwise, false.
     */
    boolean containsAll(IntSet set);
    /**
     * Return true only if the values of given array is contained like subsets in the underlying set 
     * 
     * @param array int array that contains the values.
     * @return true if the set contains values. otherwise, false.
     */
    boolean containsAll(int[] array);
    /**
     * Return true if the set is empty.
     * 
     * @return true if the set does not contain any values. otherwise, false. 
     */
    boolean isEmpty();
    /**
     * Remove a value in the instance of this class.
     * 
     * @param value element to be removed.
     * @return true if the value was removed. otherwise, false.
     */
    boolean remove(int value);
    /**
     * Remove set of values in the instance of this class.
     * 
     * @param set IntSet object that contains removing elements.
     * @return true if the value was removed. otherwise, false.
     */
    boolean removeAll(IntSet set);
    /**
     * Remove some values in the instance of this class.
     * 
     * @param array removing the elements belongs to the array.
     * @return true if the value was removed. otherwise, false.
     */
    boolean removeAll(int[] array);
    /**
     * Return number of the elements of IntSet implementation.
     * 
     * @return size of this set
     */
    int size();
    /**
     * Return an int array that consists of the values of this set.
     * 
     * @return int array
     */
    int[] toArray();
}
