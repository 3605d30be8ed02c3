/*
 * Declares the contract for maps from primitive int keys to object values, with keys given as an
 * IntSet and mappings as Entry objects. Entry pairs one int key with one value, and its equality
 * and hash both use the pair. Its fields are protected so that subclasses in this package can fill
 * and relink entries directly.
 */
package com.lge.util.collection;

import java.io.Serializable;
import java.util.Collection;
import java.util.RandomAccess;
import java.util.Set;

public interface IntKeyMap<T> extends RandomAccess, Cloneable, Serializable {

    public void clear();

    public boolean containsKey(int key);

    public boolean containsValue(T object);

    public Set<Entry<T>> entrySet();

    public T get(int key);

    public boolean isEmpty();

    public IntSet keySet();

    public T put(int key, T object);

    public void putAll(IntKeyMap<? extends T> map);

    public T remove(int key);

    public int size();

    public Collection<T> values();
    
    public Object clone();

    public static class Entry<T> implements Cloneable, Serializable {

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj instanceof Entry) {
                Entry<T> e = (Entry<T>) obj;

                // Keys compare by identity of the int, and values by equals.
                if (e.mKey == mKey && e.mValue.equals(mValue)) {
                    result = true;
                }
            }
            return result;
        }

        /**
         * Returns the object value of this entry.
         * 
         * @return the object value.
         */
        public T getValue() {
            return mValue;
        }

        /**
         * Returns the int key of this entry.
         * 
         * @return the int key.
         */
        public int getKey() {
            return mKey;
        }

        @Override
        public int hashCode() {
            // For example, key 5 with a value whose hash is 3 gives 5 ^ 3 = 6.
            return mKey ^ mValue.hashCode();
        }

        /**
         * Returns a String representation of the entry.
         * 
         * @return a String representation of the entry.
         */
        @Override
        public final String toString() {
            return mKey + "=" + mValue;
        }

        @Override
        public Object clone() {
            Entry<T> entry;
            try {
                // Object.clone copies both fields shallowly, so the clone shares the same value
                // object.
                entry = (Entry<T>) super.clone();
                entry.mKey = mKey;
                entry.mValue = mValue;

                return entry;
            } catch (CloneNotSupportedException e) {
                // Entry implements Cloneable, so Object.clone does not throw here.
                return null;
            }
        }

        protected int mKey;

        protected T mValue;
        
        private static final long serialVersionUID = -466502769030954948L;
    }

}
