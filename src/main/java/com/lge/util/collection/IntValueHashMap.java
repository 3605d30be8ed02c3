/*
 * Maps non-null object keys to int values in a table of LinkedEntry chains. A bucket is chosen by
 * spreading the key's hashCode through hash and masking it with the power-of-two table length in
 * indexFor. put, get and remove all follow that path, and put and remove call adjustTableSize,
 * which doubles the table once mSize reaches mThreshold. The key set, value list and entry set are
 * built lazily from the chains and cached. Adding or removing a key drops all three, while
 * overwriting a value keeps the key set.
 */
package com.lge.util.collection;

import java.util.HashSet;
import java.util.Set;

/**
 * You can use this class as utility container for Integer value and T object.
 * Each hash key holds 'LinkedEntry' class that will make a linked list.
 * It's changing depend on mSize, when the mSize reached the load balance factor.
 * 
 */
public class IntValueHashMap<T> implements IntValueMap<T> {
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
    private static final long serialVersionUID = -5753021892001409010L;
    /**
     * Count of keys; put raises it only for a new key, and remove lowers it.
     */
    int mSize;
    /**
     * Its length is a power of two and at least 16, which indexFor relies on when it masks with
     * length - 1.
     */
    LinkedEntry<T>[] mTable;
    float mLoadFactor;
    /**
     * Capacity times load factor; it becomes Integer.MAX_VALUE once the table is at
     * MAXIMUM_CAPACITY.
     */
    int mThreshold;
    /**
     * Lazily built key set. Besides keySet, containsKey consults it whenever it exists. It is
     * transient, so it is not serialized.
     */
    transient volatile Set<T> mKeySet = null;
    transient volatile IntList mValueList = null;
    /**
     * Cache of the live LinkedEntry objects; it is reset whenever a key or a value changes.
     */
    transient volatile Set<Entry<T>> mEntryCache = null;
    /**
     * Constructor with default capacity.
     */
    public IntValueHashMap() {
        // Gives the same state the two-argument constructor gives for 16 and 0.75: 16 slots and a
        // threshold of 12.
        mLoadFactor = DEFAULT_LOAD_FACTOR;
        mThreshold = (int) (DEFAULT_INITIAL_CAPACITY * DEFAULT_LOAD_FACTOR);
        mTable = new LinkedEntry[DEFAULT_INITIAL_CAPACITY];
    }
    /**
     * Constructor with initial capacity.
     * 
     * @param initialCapacity the initial capacity of this map.
     * @param loadFactor the load factor, between 0 and 1 exclusively; otherwise the default is used.
     */
    public IntValueHashMap(int initialCapacity, float loadFactor) {
        // Rounds larger requests up to a power of two, as indexFor needs; 20 becomes 32 slots with
        // a threshold of 24, and anything of 16 or less gives 16.
        int capacity = 1;
        if (initialCapacity > DEFAULT_INITIAL_CAPACITY) {
            while (capacity < initialCapacity) {
                capacity <<= 1;
            }
        } else {
            capacity = DEFAULT_INITIAL_CAPACITY;
        }
        if (loadFactor >= 1 || loadFactor <= 0) {
            loadFactor = DEFAULT_LOAD_FACTOR;
        }
        mLoadFactor = loadFactor;
        mThreshold = (int) (capacity * loadFactor);
        mTable = new LinkedEntry[capacity];
    }
    /**
     * {@inheritDoc}
     */
    public void clear() {
        for (int i = 0, l = mTable.length; i < l; i++) {
            mTable[i] = null;
        }
        mSize = 0;
        clearCache();
    }
    /**
     * {@inheritDoc}
     */
    public boolean containsKey(T key) {
        // Without the cached key set, this scans every bucket instead of hashing to one. A null
        // argument finds nothing, because put cannot store a null key.
        if (mKeySet == null) {
            for (LinkedEntry<T> e : mTable) {
                while (e != null) {
                    if (e.mKey.equals(key)) {
                        return true;
                    }
                    e = e.mNext;
                }
            }
            return false;
        } else {
            return mKeySet.contains(key);
        }
    }
    /**
     * {@inheritDoc}
     */
    public boolean containsValue(int value) {
        // Values are not indexed, so this walks every chain, and its cost grows with both size and
        // capacity.
        for (LinkedEntry<T> e : mTable) {
            while (e != null) {
                if (e.mValue == value) {
                    return true;
                }
                e = e.mNext;
            }
        }
        return false;
    }
    /**
     * {@inheritDoc}
     */
    public int get(T key, int defValue) {
        // A null key throws NullPointerException here. A missing key returns defValue, so a stored
        // value equal to defValue looks the same as an absent key.
        int hash = hash(key.hashCode());
        int index = indexFor(hash, mTable.length);
        LinkedEntry<T> e = mTable[index];
        int result = defValue;
        while (e != null) {
            if (e.mKey.equals(key)) {
                result = e.mValue;
                break;
            }
            e = e.mNext;
        }
        return result;
    }
    /**
     * {@inheritDoc}
     */
    public boolean isEmpty() {
        return mSize == 0;
    }
    /**
     * {@inheritDoc}
     */
    public Set<T> keySet() {
        // Returns the cached HashSet itself. A later key change clears the cache, and the next
        // call builds a new set; sets returned earlier do not follow the map.
        if (mKeySet == null) {
            mKeySet = new HashSet<T>();
            for (LinkedEntry<T> bucket : mTable) {
                while (bucket != null) {
                    mKeySet.add(bucket.mKey);
                    bucket = bucket.mNext;
                }
            }
        }
        return mKeySet;
    }
    /**
     * {@inheritDoc}
     */
    public IntList values() {
        if (mValueList == null) {
            // Values come in bucket order, and duplicates stay in, since several keys may share
            // one value.
            mValueList = new IntArrayList(mSize);
            for (LinkedEntry<T> bucket : mTable) {
                while (bucket != null) {
                    mValueList.add(bucket.mValue);
                    bucket = bucket.mNext;
                }
            }
        }
        return mValueList;
    }
    /**
     * {@inheritDoc}
     */
    public boolean put(T key, int value) {
        int hash = hash(key.hashCode());
        int index = indexFor(hash, mTable.length);
        LinkedEntry<T> head = mTable[index];
        LinkedEntry<T> e = head;
        boolean ret = false;
        while (e != null) {
            // An existing key keeps its entry and only takes the new value, and the call returns
            // false. The key set stays valid, but the value list and entry set are dropped,
            // because entry hash codes depend on mValue.
            if (e.mKey.equals(key)) {
                clearValueCache();
                e.mValue = value;
                return ret;
            }
            e = e.mNext;
        }
        ret = true;
        // Cloning the prototype gives a LinkedEntry with no successor, which becomes the new chain
        // head. The index was computed before adjustTableSize, which runs after linking, so it is
        // still valid.
        e = (LinkedEntry<T>) LinkedEntry.sPrototype.clone();
        e.mKey = key;
        e.mValue = value;
        e.mNext = mTable[index];
        mTable[index] = e;
        mSize++;
        adjustTableSize();
        clearCache();
        return ret;
    }
    private void clearCache() {
        mKeySet = null;
        mValueList = null;
        mEntryCache = null;
    }
    /**
     * Keeps mKeySet, because overwriting a value leaves the set of keys unchanged.
     */
    private void clearValueCache() {
        mValueList = null;
        mEntryCache = null;
    }
    /**
     * {@inheritDoc}
     */
    public void putAll(IntValueMap<? extends T> map) {
        // Another IntValueHashMap is walked through its table directly; any other implementation
        // goes through its entrySet. Each pair goes through put, so existing keys are overwritten
        // and new ones may trigger resizes.
        if (map instanceof IntValueHashMap) {
            putAll(((IntValueHashMap<T>) map).mTable);
        } else {
            for (Entry<? extends T> e : map.entrySet()) {
                this.put(e.mKey, e.mValue);
            }
        }
    }
    private void putAll(LinkedEntry<? extends T>[] entries) {
        for (LinkedEntry<? extends T> bucket : entries) {
            while (bucket != null) {
                this.put(bucket.mKey, bucket.mValue);
                bucket = bucket.mNext;
            }
        }
    }
    /**
     * {@inheritDoc}
     */
    public boolean remove(T key) {
        int hash = hash(key.hashCode());
        int index = indexFor(hash, mTable.length);
        LinkedEntry<T> e = mTable[index];
        LinkedEntry<T> prev = null;
        boolean ret = false;
        while (e != null) {
            if (e.mKey.equals(key)) {
                clearCache();
                if (prev == null) {
                    // Unlinking a chain head rewrites the table slot; an inner entry is bypassed
                    // through prev.
                    mTable[index] = e.mNext;
                } else {
                    prev.mNext = e.mNext;
                }
                mSize--;
                // The table never shrinks; this only doubles it when mSize still meets mThreshold.
                adjustTableSize();
                ret = true;
                break;
            }
            prev = e;
            e = e.mNext;
        }
        return ret;
    }
    /**
     * {@inheritDoc}
     */
    public int size() {
        return mSize;
    }
    /**
     * {@inheritDoc}
     */
    public Object clone() {
        IntValueHashMap<T> clone = null;
        try {
            // Object.clone copies the cache references too, so clearCache on the copy stops it
            // from sharing caches with this map.
            clone = (IntValueHashMap<T>) super.clone();
            clone.mSize = mSize;
            clone.mThreshold = mThreshold;
            clone.mLoadFactor = mLoadFactor;
            clone.clearCache();
            int l = mTable.length;
            clone.mTable = new LinkedEntry[l];
            for (int i = 0; i < l; i++) {
                if (mTable[i] == null) {
                    clone.mTable[i] = null;
                } else {
                    // Deep-copies the chain: LinkedEntry.clone clones every successor, while
                    // Entry.clone keeps the same key objects. As a result the keys are shared
                    // between the maps and the entries are not.
                    clone.mTable[i] = (LinkedEntry<T>) mTable[i].clone();
                }
            }
        } catch (CloneNotSupportedException e) {
            clone = null;
        }
        return clone;
    }
    public Entry<T>[] getEntries() {
        // Returns the live table, not a copy.
        return mTable;
    }
    /**
     * {@inheritDoc}
     */
    public Set<Entry<T>> entrySet() {
        // Holds the map's own LinkedEntry objects rather than copies. Their equals and hashCode
        // take in the rest of their chain, so membership depends on chain position as well as on
        // key and value.
        if (mEntryCache == null) {
            Set<Entry<T>> entries = new HashSet<Entry<T>>();
            for (LinkedEntry<T> bucket : mTable) {
                while (bucket != null) {
                    entries.add(bucket);
                    bucket = bucket.mNext;
                }
            }
            mEntryCache = entries;
        }
        return mEntryCache;
    }
    private void adjustTableSize() {
        // With 16 slots, the put that makes mSize 12 doubles the table to 32 slots and sets the
        // threshold to 24.
        if (mSize >= mThreshold) {
            resize(mTable.length << 1);
        }
    }
    private void resize(int length) {
        // At 2^30 slots the table stops growing, and the threshold becomes Integer.MAX_VALUE.
        if (mTable.length == MAXIMUM_CAPACITY) {
            mThreshold = Integer.MAX_VALUE;
        } else {
            LinkedEntry<T>[] old = mTable;
            // Installed before putEntry runs, because putEntry reads mTable.length.
            mTable = new LinkedEntry[length];
            for (LinkedEntry<T> entry : old) {
                if (entry != null) {
                    putEntry(entry);
                }
            }
            mThreshold = (int) (length * mLoadFactor);
        }
    }
    /*
     * Rehashes the whole chain into the current table, tail first, so that the next link
     * is followed before it is overwritten.
     */
    private void putEntry(LinkedEntry<T> old) {
        // Handling the tail first and pushing each entry onto its new bucket head keeps entries
        // that share a new bucket in their old relative order. The recursion depth equals the
        // chain length.
        if (old.mNext != null) {
            putEntry(old.mNext);
        }
        // Entries store no hash, so it is recomputed from the key for the new length: a key that
        // hashes to 17 moves from bucket 1 of 16 to bucket 17 of 32.
        int hash = hash(old.mKey.hashCode());
        int index = indexFor(hash, mTable.length);
        old.mNext = mTable[index];
        mTable[index] = old;
    }
    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        // Each bucket head folds in its whole chain, and XOR ignores order, so the hash depends on
        // the mappings alone, not on the capacity or the bucket layout.
        int hash = 0;
        for (Entry<T> e : mTable) {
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
        // Another IntValueHashMap is compared by lookups, so capacity and chain order do not
        // matter. Any other IntValueMap is compared through entry sets, and any other object only
        // by identity.
        if (obj instanceof IntValueHashMap) {
            return hasSameMappings((IntValueHashMap<T>) obj);
        } else if (obj instanceof IntValueMap) {
            return entrySet().equals(((IntValueMap<T>) obj).entrySet());
        }
        return super.equals(obj);
    }
    /**
     * Tells whether a given hash map holds the same mappings, whatever its capacity or bucket order.
     */
    private boolean hasSameMappings(IntValueHashMap<T> map) {
        // With equal sizes, finding each of this map's mappings in the other is enough, since the
        // other map cannot then hold an extra key.
        if (map.mSize != mSize) {
            return false;
        }
        for (LinkedEntry<T> e : mTable) {
            // For a value of Integer.MAX_VALUE the default overflows to Integer.MIN_VALUE, which
            // still differs, so the check works for every int.
            for (; e != null; e = e.mNext) {
                // A default other than the value makes a missing key a mismatch.
                if (map.get(e.mKey, e.mValue + 1) != e.mValue) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * {@inheritDoc}
     */
    public String toString() {
        // Pairs print as key=value in bucket order, for example [a=1, b=2].
        if (mSize == 0) {
            return "[]";
        } else {
            boolean prefix = false;
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            for (LinkedEntry<T> bucket : mTable) {
                if (bucket != null) {
                    while (bucket != null) {
                        if (prefix) {
                            sb.append(", ");
                        } else {
                            prefix = true;
                        }
                        sb.append(bucket.mKey).append('=').append(bucket.mValue);
                        bucket = bucket.mNext;
                    }
                }
            }
            sb.append(']');
            return sb.toString();
        }
    }
    /**
     * Hash position decider.
     * 
     * @param h hash code
     * @return integer hash index
     */
    protected static int hash(int h) {
        // Folds high bits into the low ones, because indexFor keeps only the low bits. hash(16) is
        // 17, so a key whose hashCode is 16 goes to bucket 1 of 16 instead of bucket 0.
        h ^= (h >>> 20) ^ (h >>> 12);
        return h ^ (h >>> 7) ^ (h >>> 4);
    }
    /**
     * Index for return method.
     * 
     * @param h hash code
     * @param length hash table length
     * @return integer hash index
     */
    protected static int indexFor(int h, int length) {
        // Masking matches a non-negative modulo only because the length is a power of two; a
        // negative hash such as -1 gives 15 for 16 slots.
        return h & (length - 1);
    }
    /**
     * Entry that links to the next entry of the same bucket.
     */
    static class LinkedEntry<T> extends Entry<T> {
        private static final long serialVersionUID = -7172371246006339478L;
        /**
         * Prototype that new entries are cloned from.
         */
        protected static LinkedEntry sPrototype = new LinkedEntry();

        /**
         * Next entry in the same bucket; null at the end of the chain.
         */
        protected LinkedEntry<T> mNext;

        protected LinkedEntry() {
            super();
        }

        public Object clone() {
            // Entry.clone copies the key and value, and Object.clone copied mNext as a reference.
            // That reference is then swapped for a recursive clone of the rest of the chain.
            LinkedEntry<T> clone = (LinkedEntry<T>) super.clone();
            if (clone.mNext != null) {
                clone.mNext = (LinkedEntry<T>) clone.mNext.clone();
            } else {
                clone.mNext = null;
            }
            return clone;
        }

        public boolean equals(Object obj) {
            if (obj instanceof LinkedEntry) {
                LinkedEntry e = (LinkedEntry) obj;
                // Keys are compared null-safely and values exactly; after that, the rest of both
                // chains must match entry by entry.
                if (mValue != e.mValue || (mKey == null ? e.mKey != null : !mKey.equals(e.mKey))) {
                    return false;
                }
                // If this chain ends but the other does not, control falls through to false.
                if (mNext == null) {
                    if (e.mNext == null) {
                        return true;
                    }
                } else {
                    return mNext.equals(e.mNext);
                }
            }
            return false;
        }

        public int hashCode() {
            // Starts from key hash XOR value and folds in every later entry's hash in the chain,
            // so the result depends on the tail too.
            int ret = super.hashCode();
            if (mNext != null) {
                ret ^= mNext.hashCode();
            }
            return ret;
        }
    }
}
