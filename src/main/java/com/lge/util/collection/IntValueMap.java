package com.lge.util.collection;

import java.io.Serializable;
import java.util.RandomAccess;
import java.util.Set;

/**
 * You can use this class as utility container for Integer value and T object. 
 * 
 * @param <T> key type
 */
public interface IntValueMap<T> extends RandomAccess, Cloneable, Serializable {

    /**
     * Remove all elements in this container.
     */
    void clear();

    /**
     * Return the duplicated this container object as clone.
     * 
     * @return IntValueMap object
     */
    Object clone();

    /**
     * Return true, if the IntValueMap object contains the key.
     * 
     * @param key T object
     * @return true if the map contains key. otherwise, false.
     */
    boolean containsKey(T key);

    /**
     * Returns true only if this map associates one or more T key with the value.
     * 
     * @param value integer value.
     * @return true if the Map contains this value. otherwise, false
     */
    boolean containsValue(int value);

    /**
     * Return the set of entries that consist of T type keys and integer value.
     * 
     * @return the set of entries that consist of T type keys and integer value.
     */
    Set<Entry<T>> entrySet();

    /**
     * Return integer value that has the mapped key.
     * 
     * @param key T object
     * @param value value returned when the key is not mapped
     * @return the mapped value, or the given value if the key is not mapped
     */
    int get(T key, int value);

    /**
     * Return true if the set is empty.
     * 
     * @return true if the set does not contain any values. otherwise, false.
     */
    boolean isEmpty();

    /**
     * Return all keys that is consist of T set.
     * 
     * @return the T set.
     */
    Set<T> keySet();

    /**
     * Method to put new data onto map.
     * 
     * @param key T object
     * @param value int type
     * @return true if a new key was added, false if the value of an existing key was replaced.
     */
    boolean put(T key, int value);

    /**
     * Add or modify the data on map with given map.
     * 
     * @param map the map data that will be added or modified.
     */
    void putAll(IntValueMap<? extends T> map);

    /**
     * Remove an element in the instance of this class with T key value.
     * 
     * @param key T object that is defined as key value.
     * @return Whether the process is successful.
     */
    boolean remove(T key);

    /**
     * Return number of the elements of IntValueMap implementation.
     * 
     * @return size of this map
     */
    int size();

    /**
     * Return a List that is consist of integer value.
     * 
     * @return a List that is consist of integer value.
     */
    IntList values();

    /**
     * This is a structure that have integer value name as mValue and T mKey.
     */
    class Entry<T> implements Cloneable, Serializable {
        private static final long serialVersionUID = -466502769030954948L;
        /**
         * Entries stored by IntValueHashMap.put never hold a null key, because put calls
         * key.hashCode() first.
         */
        protected T mKey;
        protected int mValue;

        /**
         * Declared inside an interface, this class is implicitly public and static. Only code in
         * this package or subclasses can create instances, which IntValueHashMap.LinkedEntry does
         * through its prototype.
         */
        protected Entry() {
        }

        public boolean equals(Object obj) {
            if (obj instanceof Entry) {
                Entry e = (Entry) obj;
                // Entries are equal only when both key and value match. The other entry's key must
                // not be null.
                if (e.mKey.equals(mKey) && e.mValue == mValue) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Return mValue of this entry
         * 
         * @return int value
         */
        public int getValue() {
            return mValue;
        }

        /**
         * Return mKey of this entry
         * 
         * @return <T> mKey
         */
        public T getKey() {
            return mKey;
        }

        /**
         * For a key whose hashCode is 6 and a value of 3 this gives 6 ^ 3 = 5. It stays consistent
         * with equals because both use key and value.
         */
        public int hashCode() {
            return mKey.hashCode() ^ mValue;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(mKey).append('=').append(mValue);
            return sb.toString();
        }

        public Object clone() {
            Entry clone = null;
            try {
                // super.clone does not throw because Entry is Cloneable. The key object is shared
                // with the original, not copied.
                clone = (Entry) super.clone();
                clone.mKey = mKey;
                clone.mValue = mValue;
            } catch (CloneNotSupportedException e) {
                clone = null;
            }
            return clone;
        }
    }

}
