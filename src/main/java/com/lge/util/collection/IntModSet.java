/*
 * Keeps a set of distinct int values in a table of singly linked Entry chains, choosing a bucket
 * as the value with its sign bit cleared, modulo the table length. add, remove and contains all
 * pick a bucket this way. add and remove call clearCache and adjustTableSize after each change, so
 * the cached toArray result and the table size follow mSize. The table starts at a power of two no
 * smaller than 16 and only ever doubles, relinking the existing Entry objects into the larger
 * table. Bulk operations walk another IntModSet's chains directly and reach any other IntSet
 * through its toArray.
 */
package com.lge.util.collection;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A set of int values. Values are spread over buckets by their modulus of the table length,
 * and each bucket is a linked chain of Entry objects.
 * The table grows depending on mSize, when mSize reaches the load factor threshold.
 */
public class IntModSet implements IntSet {
    /**
     * Default initial capacity.
     */
    static final int DEFAULT_INITIAL_CAPACITY = 16;
    /**
     * Load factor.
     */
    static final float DEFAULT_LOAD_FACTOR = 0.75f;
    /**
     * Max capacity.
     */
    static final int MAXIMUM_CAPACITY = 2 << 29;
    private static final long serialVersionUID = 1454585864884325371L;
    /**
     * Number of distinct values held; add and remove keep it equal to the count of entries across
     * all chains, and adjustTableSize compares it with mThreshold.
     */
    int mSize;
    /**
     * The constructor keeps this strictly between 0 and 1, and every resize uses it again to
     * recompute mThreshold.
     */
    float mLoadFactor;
    /**
     * Size at which the table doubles; it is capacity times load factor, so 16 × 0.75 gives 12.
     * Once the table reaches MAXIMUM_CAPACITY it becomes Integer.MAX_VALUE and growth stops.
     */
    int mThreshold;
    /**
     * Its length is a power of two and at least 16, because the constructor rounds up and resize
     * only doubles. Each slot holds the head of a chain or null.
     */
    Entry[] mTable;
    /**
     * Holds the last toArray result; null means the array must be rebuilt, and every change to the
     * set resets it through clearCache. Being transient, it is not serialized.
     */
    transient volatile int[] mValueCache = null;
    /**
     * Constructor
     * 
     * @param initialCapacity the initial capacity of this class.
     * @param loadFactor the load factor of this class. This value must be between 0 
     * and 1 exclusively. If you put the invalid value, this will set the default load factor.
     */
    public IntModSet(int initialCapacity, float loadFactor) {
        // Rounds a larger request up to the next power of two. For 100 the loop goes 1, 2, 4 … 64,
        // 128, which gives a threshold of 96 at the default load factor. Requests of 16 or less
        // get 16 slots.
        int capacity = 1;
        if (initialCapacity > DEFAULT_INITIAL_CAPACITY) {
            while (capacity < initialCapacity) {
                capacity <<= 1;
            }
        } else {
            capacity = DEFAULT_INITIAL_CAPACITY;
        }
        // A load factor of 0 or below, or of 1 or above, falls back to 0.75 instead of throwing.
        if (loadFactor >= 1 || loadFactor <= 0) {
            loadFactor = DEFAULT_LOAD_FACTOR;
        }
        mLoadFactor = loadFactor;
        mThreshold = (int) (capacity * loadFactor);
        mTable = new Entry[capacity];
    }
    /**
     * Constructor
     * 
     * @param initialCapacity the initial capacity of this class.
     */
    public IntModSet(int initialCapacity) {
        this(initialCapacity, DEFAULT_LOAD_FACTOR);
    }
    /**
     * Constructor with default capacity 16.
     */
    public IntModSet() {
        this(DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR);
    }
    /**
     * {@inheritDoc}
     */
    public boolean add(int key) {
        // Masking off the sign bit keeps the remainder non-negative for negative keys: -5 becomes
        // 2147483643, which lands in bucket 11 of a 16-slot table. The index is taken before any
        // resize, and the entry is linked before adjustTableSize runs, so the index is still valid
        // when used.
        final int mod = (key & 0x7FFFFFFF) % mTable.length;
        boolean result;
        if (!contains(key)) {
            // Cloning the prototype yields a fresh Entry whose mNext is null, because Entry.clone
            // only copies a non-null successor. Its mNext is then pointed at the old chain head.
            Entry e = (Entry) Entry.sPrototype.clone();
            e.mValue = key;
            e.mNext = mTable[mod];
            mTable[mod] = e;
            mSize ++;
            clearCache();
            // Runs only after the entry is linked and counted, so a resize relinks the new entry
            // along with the rest.
            adjustTableSize();
            result = true;
        } else {
            result = false;
        }
        return result;
    }
    /**
     * {@inheritDoc}
     */
    public boolean addAll(IntSet set) {
        boolean result = false;
        // Another IntModSet is read straight from its chains, which avoids building the array that
        // toArray would create. A null set adds nothing and the result stays false. The result is
        // true when at least one value was new.
        if (set instanceof IntModSet) {
            for (Entry bucket : ((IntModSet) set).mTable) {
                while (bucket != null) {
                    result |= add(bucket.mValue);
                    bucket = bucket.mNext;
                }
            }
        } else if (set != null) {
            for (int key : set.toArray()) {
                result |= add(key);
            }
        }
        return result;
    }
    /**
     * {@inheritDoc}
     */
    public boolean addAll(int[] array) {
        boolean result = false;
        if (array != null) {
            for (int key : array) {
                result |= add(key);
            }
        }
        return result;
    }
    /**
     * {@inheritDoc}
     */
    public void clear() {
        clearCache();
        Arrays.fill(mTable, null);
        mSize = 0;
    }
    /**
     * {@inheritDoc}
     */
    public boolean contains(int key) {
        final int mod = (key & 0x7FFFFFFF) % mTable.length;
        Entry bucket = mTable[mod];
        boolean result = false;
        while (bucket != null) {
            if (bucket.mValue == key) {
                result = true;
                break;
            }
            bucket = bucket.mNext;
        }
        return result;
    }
    /**
     * {@inheritDoc}
     */
    public boolean containsAll(IntSet set) {
        // A null set counts as empty, so it is contained and the result is true. The first missing
        // value returns false at once.
        if (set instanceof IntModSet) {
            for (Entry bucket : ((IntModSet) set).mTable) {
                while (bucket != null) {
                    if (!this.contains(bucket.mValue)) {
                        return false;
                    }
                    bucket = bucket.mNext;
                }
            }
        } else if (set != null) {
            for (int element : set.toArray()) {
                if (!this.contains(element)) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * {@inheritDoc}
     */
    public boolean containsAll(int[] array) {
        // A null array is treated as empty and yields true.
        if (array != null) {
            for (int element : array) {
                if (!this.contains(element)) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * {@inheritDoc}
     */
    public boolean isEmpty() {
        return mSize <= 0;
    }
    /**
     * {@inheritDoc}
     */
    public boolean remove(int key) {
        final int mod = (key & 0x7FFFFFFF) % mTable.length;
        Entry bucket = mTable[mod];
        Entry prev = null;
        boolean result = false;
        while (bucket != null) {
            if (bucket.mValue == key) {
                if (prev == null) {
                    // Unlinking a chain head means rewriting the table slot; an inner entry is
                    // bypassed through its predecessor instead.
                    mTable[mod] = bucket.mNext;
                } else {
                    prev.mNext = bucket.mNext;
                }
                mSize --;
                // The table never shrinks; this call only doubles it when mSize still meets
                // mThreshold.
                adjustTableSize();
                clearCache();
                result = true;
                break;
            }
            prev = bucket;
            bucket = bucket.mNext;
        }
        return result;
    }
    /**
     * {@inheritDoc}
     */
    public boolean removeAll(IntSet set) {
        boolean result = false;
        if (set instanceof IntModSet) {
            for (Entry bucket : ((IntModSet) set).mTable) {
                while (bucket != null) {
                    result |= remove(bucket.mValue);
                    bucket = bucket.mNext;
                }
            }
        } else if (set != null) {
            for (int key : set.toArray()) {
                result |= remove(key);
            }
        }
        return result;
    }
    /**
     * {@inheritDoc}
     */
    public boolean removeAll(int[] array) {
        boolean result = false;
        if (array != null) {
            for (int key : array) {
                result |= remove(key);
            }
        }
        return result;
    }
    /**
     * {@inheritDoc}
     */
    public int size() {
        return mSize;
    }
    /**
     * Clear the cache in this class.
     */
    protected void clearCache() {
        mValueCache = null;
    }
    /**
     * {@inheritDoc}
     */
    public int[] toArray() {
        // Builds the array once and returns that same array on later calls until a change clears
        // the cache. Values come in bucket order, newest first within a chain. In a 16-slot table,
        // 1 and 17 share bucket 1, so adding 17 last gives [17, 1].
        if (mValueCache == null) {
            int ary[] = new int[mSize];
            int idx = 0;
            for (Entry bucket : mTable) {
                while (bucket != null) {
                    ary[idx ++] = bucket.mValue;
                    bucket = bucket.mNext;
                }
            }
            mValueCache = ary;
        }
        return mValueCache;
    }
    /**
     * Return the entries in this class.
     * 
     * @return Entry array
     */
    public Entry[] getEntries() {
        // Returns the live table, not a copy: its chains show later adds and removes, and a resize
        // replaces the array altogether.
        return mTable;
    }
    /**
     * {@inheritDoc}
     */
    public Object clone() {
        IntModSet clone = null;
        try {
            // Object.clone copies the primitive fields and the references. The table is then
            // rebuilt, so the copy shares no Entry with this set.
            clone = (IntModSet) super.clone();
            clone.mSize = mSize;
            clone.mThreshold = mThreshold;
            clone.mLoadFactor = mLoadFactor;
            int l = mTable.length;
            clone.mTable = new Entry[l];
            for (int i = 0; i < l; i ++) {
                if (mTable[i] != null) {
                    // Cloning a chain head deep-copies the whole chain, because Entry.clone clones
                    // each non-null successor in turn.
                    clone.mTable[i] = (Entry) mTable[i].clone();
                } else {
                    clone.mTable[i] = null;
                }
            }
        } catch (CloneNotSupportedException e) {
            clone = null;
        }
        return clone;
    }
    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        // Each head's hashCode is the XOR of every value in its chain. The result is therefore the
        // XOR of all values, whatever the capacity or order; for example {1, 2, 3} hashes to 0.
        int hash = 0;
        for (Entry e : mTable) {
            if (e != null) {
                hash ^= e.hashCode();
            }
        }
        return hash;
    }
    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj) {
        if (obj instanceof IntSet) {
            // Sizes are compared first, so finding every value of the other set here proves that
            // both sets hold the same values. An object that is not an IntSet falls back to
            // Object.equals.
            if (((IntSet) obj).size() == mSize) {
                if (obj instanceof IntModSet) {
                    for (Entry bucket : ((IntModSet) obj).mTable) {
                        while (bucket != null) {
                            if (!this.contains(bucket.mValue)) {
                                return false;
                            }
                            bucket = bucket.mNext;
                        }
                    }
                    return true;
                } else {
                    for (int element : ((IntSet) obj).toArray()) {
                        if (!this.contains(element)) {
                            return false;
                        }
                    }
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return super.equals(obj);
        }
    }
    /**
     * {@inheritDoc}
     */
    public String toString() {
        // Values print in bucket order, newest first inside a chain, for example [1, 2].
        if (mSize == 0) {
            return "[]";
        } else {
            boolean prefix = false;
            StringBuffer sb = new StringBuffer();
            sb.append('[');
            for (Entry bucket : mTable) {
                if (bucket != null) {
                    while (bucket != null) {
                        if (prefix) {
                            sb.append(", ");
                        } else {
                            prefix = true;
                        }
                        sb.append(bucket.mValue);
                        bucket = bucket.mNext;
                    }
                }
            }
            sb.append(']');
            return sb.toString();
        }
    }
    private void adjustTableSize() {
        // With 16 slots the threshold is 12. The add that brings mSize to 12 doubles the table to
        // 32 slots and raises the threshold to 24.
        if (mSize >= mThreshold) {
            resize(mTable.length << 1);
        }
    }
    private void resize(int length) {
        // Growth stops at 2^30 slots: instead of doubling, the threshold is lifted to
        // Integer.MAX_VALUE, so adjustTableSize never fires again.
        if (mTable.length == MAXIMUM_CAPACITY) {
            mThreshold = Integer.MAX_VALUE;
        } else {
            Entry old[] = mTable;
            // The new table is installed before putEntry runs, because putEntry reads
            // mTable.length to pick each bucket.
            mTable = new Entry[length];
            for (Entry entry : old) {
                if (entry != null) {
                    putEntry(entry);
                }
            }
            mThreshold = (int) (length * mLoadFactor);
        }
    }
    /*
     * Rehashes the whole chain into the current table, head first, saving the next link
     * before it is overwritten.
     */
    private void putEntry(Entry old) {
        // Entries are relinked, never copied.
        while (old != null) {
            Entry next = old.mNext;
            // The bucket comes from the new length: value 20 sits in bucket 4 of 16 slots and
            // moves to bucket 20 of 32. Entries from one old chain that land in the same new
            // bucket end up in reverse order.
            final int mod = (old.mValue & 0x7FFFFFFF) % mTable.length;
            old.mNext = mTable[mod];
            mTable[mod] = old;
            old = next;
        }
    }
    /**
     * This is a structure that have integer value name as mValue and next Entry.
     */
    protected static class Entry implements Cloneable, Serializable {
        private static final long serialVersionUID = -5510063798697336083L;
        /**
         * Prototype that new entries are cloned from.
         */
        static Entry sPrototype = new Entry();
        /**
         * The stored value; no two entries in the set hold the same one.
         */
        protected int mValue;
        /**
         * Next entry in the same bucket; null ends the chain.
         */
        protected Entry mNext;
        /**
         * {@inheritDoc}
         */
        public final boolean equals(Object obj) {
            // Equality covers the whole chain from this entry onward: values must match pair by
            // pair in the same order, and both chains must end together.
            if (obj instanceof Entry) {
                Entry e = (Entry) obj;
                if (e.mValue == mValue) {
                    if (mNext == null) {
                        return e.mNext == null;
                    }
                    return mNext.equals(e.mNext);
                }
            }
            return false;
        }
        /**
         * Return mValue of this entry
         * @return int value
         */
        public int getValue() {
            return mValue;
        }
        /**
         * {@inheritDoc}
         */
        public final int hashCode() {
            // XOR of this value with every later value in the chain; a chain 3 → 5 gives 6.
            int ret = mValue;
            if (mNext != null) {
                ret ^= mNext.hashCode();
            }
            return ret;
        }
        /**
         * {@inheritDoc}
         */
        public final String toString() {
            return Integer.toString(mValue);
        }
        /**
         * {@inheritDoc}
         */
        public Object clone() {
            Entry clone = null;
            try {
                // Object.clone copies mNext as a reference, and it is then replaced by a clone of
                // the successor. That clone recurses to the end of the chain, so the recursion
                // depth grows with chain length.
                clone = (Entry) super.clone();
                clone.mValue = mValue;
                if (clone.mNext != null) {
                    clone.mNext = (Entry) clone.mNext.clone();
                } else {
                    clone.mNext = null;
                }
            } catch (CloneNotSupportedException e) {
                clone = null;
            }
            return clone;
        }
    }
}
