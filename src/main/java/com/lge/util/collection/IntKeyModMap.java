package com.lge.util.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Hash map with int keys that chains colliding entries in buckets. The bucket index is the key
 * with its sign bit cleared, modulo the table length. The key set, value list and entry set are
 * built lazily and cached until a change drops them. Null values can be stored, but containsValue,
 * entrySet and entry hashing then throw NullPointerException.
 */
public class IntKeyModMap<T> implements IntKeyMap<T> {
    
    // Default capacity if a IntKeyModMap is created without being specified.
    protected final static int DEFAULT_INITIAL_CAPACITY = 16;

    protected final static int MAXIMUM_CAPACITY = 1 << 30;
    
    // Default load factor if a IntKeyModMap is created without being specified.
    protected final static float DEFAULT_LOAD_FACTOR = 0.75f;

    LinkedEntry<T>[] mTable;

    int mSize;

    float mLoadFactor;

    int mThreshold;

    private transient volatile IntSet mKeySet = null;
    private transient volatile ArrayList<T> mValueList = null;
    private transient volatile Set<Entry<T>> mEntryCache = null;
    
    /**
     * Constructs a new empty {@code IntKeyModMap} instance.
     */
    public IntKeyModMap() {
        this.mLoadFactor = DEFAULT_LOAD_FACTOR;
        // The threshold is 16 × 0.75 = 12, so adding the 12th mapping doubles the table.
        this.mThreshold = (int) (DEFAULT_INITIAL_CAPACITY * DEFAULT_LOAD_FACTOR);
        mTable = new LinkedEntry[DEFAULT_INITIAL_CAPACITY];
    }

    /**
     * Constructs a new {@code IntKeyModMap} instance with the specified capacity and
     * load factor.
     */
    public IntKeyModMap(int capacity, float loadFactor) {
        int initialCapacity = DEFAULT_INITIAL_CAPACITY;
        // Capacities above 16 are rounded up to the next power of two, e.g. 100 → 128. Smaller
        // requests keep 16.
        if (capacity > DEFAULT_INITIAL_CAPACITY) {
            initialCapacity = 1;
            while (initialCapacity < capacity) {
                initialCapacity <<= 1;
            }
        }
        // Load factors outside (0, 1) are replaced by 0.75 rather than rejected.
        if (loadFactor >= 1 || loadFactor <= 0) {
            loadFactor = DEFAULT_LOAD_FACTOR;
        }

        this.mLoadFactor = loadFactor;
        this.mThreshold = (int) (initialCapacity * loadFactor);
        mTable = new LinkedEntry[initialCapacity];
    }

    /**
     * Constructs a new {@code IntKeyModMap} instance with the specified capacity.
     */
    public IntKeyModMap(int capacity) {
        this(capacity, DEFAULT_LOAD_FACTOR);
    }


    /**
     * Removes all elements from this {@code IntKeyModMap}, leaving it empty.
     * */
    @Override
    public void clear() {
        int length = mTable.length;
        for (int i = 0; i < length; i++) {
            mTable[i] = null;
        }
        mSize = 0;
        clearCache();
    }

    /**
     * Searches this {@code IntKeyModMap} for the specified key.
     */
    @Override
    public boolean containsKey(int key) {
        boolean result = false;
        
        // Once keySet() has built the cached set, lookups go through it. Otherwise every bucket is
        // scanned, because the key's bucket index is not used here.
        if (mKeySet == null) {
            final LinkedEntry<T>[] entries = mTable;
            for (int i = 0, length = entries.length; i < length; i++) {
                for (LinkedEntry<T> entry = entries[i]; entry != null; entry = entry.mNext) {
                    if (entry.mKey == key) {
                        return true;
                    }
                }
            }
        }
        else {
            return mKeySet.contains(key);
        }
        return result;
    }

    /**
     * Searches this {@code IntKeyModMap} for the specified object.
     */
    @Override
    public boolean containsValue(T value) {
        boolean result = false;
        
        final LinkedEntry<T>[] entries = mTable;
        for (int i = 0, length = entries.length; i < length; i++) {
            for (LinkedEntry<T> entry = entries[i]; entry != null; entry = entry.mNext) {
                if (entry.mValue.equals(value)) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Returns the value of the mapping with the specified key.
     */
    @Override
    public T get(int key) {
        // Clearing the sign bit keeps the index non-negative; e.g. key -1 gives 0x7FFFFFFF % 16 =
        // 15. Null is returned both for a missing key and for a key mapped to null.
        int index = (key & 0x7FFFFFFF) % mTable.length;
        for (LinkedEntry<T> entry = mTable[index]; entry != null; entry = entry.mNext) {
            if (entry.mKey == key) {
                return entry.mValue;
            }
        }
        return null;
    }

    /**
     * Returns whether this {@code IntKeyModMap} is empty.
     */
    @Override
    public boolean isEmpty() {
        return mSize == 0;
    }

    /**
     * Returns a IntSet of the keys in this {@code IntKeyModMap}.
     */
    @Override
    public IntSet keySet() {
        // The set is built once and reused until putting a new key, removing a key or clearing drops it. The
        // returned set is the cache itself, so changes made to it are seen by containsKey.
        if (mKeySet == null) {
            mKeySet = new IntModSet(mTable.length);
            final LinkedEntry<T>[] entries = mTable;
            for (int i = 0, length = entries.length; i < length; i++) {
                for (LinkedEntry<T> entry = entries[i]; entry != null; entry = entry.mNext) {
                    mKeySet.add(entry.mKey);
                }
            }
        }
        return mKeySet;
    }

    /**
     * Returns a Collection of the values contained in this {@code IntKeyModMap}.
     */
    @Override
    public Collection<T> values() {
        if (mValueList == null) {
            // Follows the same caching rule as keySet, except that overwriting an existing key's
            // value also drops this list.
            mValueList = new ArrayList<T>(mSize);

            final LinkedEntry<T>[] entries = mTable;
            for (int i = 0, length = entries.length; i < length; i++) {
                for (LinkedEntry<T> entry = entries[i]; entry != null; entry = entry.mNext) {
                    mValueList.add(entry.mValue);
                }
            }
        }
        return mValueList;
    }

    /**
     * Maps the specified key to the specified value.
     */
    @Override
    public T put(int key, T value) {
        
        int index = (key & 0x7FFFFFFF) % mTable.length;
        LinkedEntry<T> firstEntry = mTable[index];
        for (LinkedEntry<T> entry = firstEntry; entry != null; entry = entry.mNext) {
            if (entry.mKey == key) {
                // Only the value changed, so the cached key set stays valid. The value list and
                // entry set are dropped.
                clearValueCache();
                T oldValue = entry.mValue;
                entry.mValue = value;
                return oldValue;
            }
        }
        // clear cached data
        clearCache();
        // New entries are cloned from the shared prototype. Its mNext must stay null, because
        // LinkedEntry.clone also clones every entry chained after it.
        LinkedEntry<T> entry = (LinkedEntry<T>) LinkedEntry.sPrototype.clone();
        entry.mKey = key;
        entry.mValue = value;

        // New entries are placed at the head of their bucket chain.
        entry.mNext = mTable[index];
        mTable[index] = entry;
        mSize++;
        
        // The check runs after the size increment, so reaching the threshold doubles the table.
        adjustTableSize();
        return null;
    }

    private void clearCache() {
        mKeySet = null;
        mValueList = null;
        mEntryCache = null;
    }

    private void clearValueCache() {
        mValueList = null;
        mEntryCache = null;
    }

    /**
     * Copies all the mappings in the specified map to this map. These mappings
     * will replace all mappings that this map had for any of the keys currently
     * in the given map.
     */
    @Override
    public void putAll(IntKeyMap<? extends T> map) {
        if (map instanceof IntKeyModMap) {
            IntKeyModMap<? extends T> intKeyModMap = (IntKeyModMap<? extends T>) map;
            // Entries of another IntKeyModMap are walked bucket by bucket. Any other map is copied
            // through its key set and get().
            putAll(intKeyModMap.mTable);
        } else {
            int[] keys = map.keySet().toArray();
            for (int key : keys) {
                put(key, map.get(key));
            }
        }
    }
    
    private void putAll(LinkedEntry<? extends T>[] entries) {
        for (int i = 0, length = entries.length; i < length; i++) {
            for (LinkedEntry<? extends T> entry = entries[i]; entry != null; entry = entry.mNext) {
                put(entry.mKey, entry.mValue);
            }
        }
    }

    /**
     * Removes a mapping with the specified key from this {@code IntKeyModMap}.
     */
    @Override
    public T remove(int key) {
        int index = (key & 0x7FFFFFFF) % mTable.length;
        LinkedEntry<T> entry = mTable[index], last = null;
        while (entry != null) {
            if (entry.mKey == key) {
                // clear cached data
                clearCache();

                if (last == null) {
                    mTable[index] = entry.mNext;
                } else {
                    last.mNext = entry.mNext;
                }
                mSize--;
                
                adjustTableSize();
                
                return entry.mValue;
            }
            last = entry;
            entry = entry.mNext;
        }
        return null;
    }

    /**
     * Returns the number of mappings contained in this {@code IntKeyModMap}.
     */
    @Override
    public int size() {
        return mSize;
    }

    /**
     * Returns a copy of this {@code IntKeyModMap} with cloned entries.
     */
    @Override
    public Object clone() {
        try {
            // Each bucket chain is deep-copied through LinkedEntry.clone, so the clone's entries
            // are independent; the values themselves are shared.
            IntKeyModMap<T> clone = (IntKeyModMap<T>) super.clone();
            clone.clearCache();
            clone.mSize = mSize;
            clone.mThreshold = mThreshold;
            clone.mLoadFactor = mLoadFactor;

            clone.mTable = new LinkedEntry[mTable.length];
            for (int i = 0, length = clone.mTable.length; i < length; i++) {
                if (mTable[i] == null) {
                    clone.mTable[i] = null;
                } else {
                    clone.mTable[i] = (LinkedEntry<T>) mTable[i].clone();
                }
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    protected LinkedEntry<T>[] getEntries() {
        return mTable;
    }

    private void adjustTableSize() {
        if (mSize >= mThreshold) {
            // Doubles the table length. At 2^30, resize stops further growth instead.
            resize(mTable.length << 1);
        }
    }

    private void resize(int capacity) {
        // At the largest table size the table cannot grow any more, so the
        // threshold is raised to stop further resize attempts.
        if (mTable.length == MAXIMUM_CAPACITY) {
            this.mThreshold = Integer.MAX_VALUE;
            return;
        }

        LinkedEntry<T>[] oldTable = mTable;
        mTable = new LinkedEntry[capacity];
        
        // Only bucket heads are passed here; putEntry follows each chain.
        for (LinkedEntry<T> entry : oldTable) {
            if (entry != null) {
                putEntry(entry);
            }
        }
        mThreshold = (int) (capacity * mLoadFactor);
    }

    // Re-inserts the given entry and every entry chained after it into mTable.
    private void putEntry(LinkedEntry<T> entry) {
        // Re-inserts the chain from its first entry to its last, saving each entry's mNext before
        // it is overwritten, so entries are relinked rather than copied.
        while (entry != null) {
            LinkedEntry<T> next = entry.mNext;
            int index = (entry.mKey & 0x7FFFFFFF) % mTable.length;
            if (index < 0) {
                index = -index;
            }
            entry.mNext = mTable[index];
            mTable[index] = entry;
            entry = next;
        }
    }
    
    @Override
    public int hashCode() {
        int result = Arrays.hashCode(mTable);
        for (LinkedEntry<T> entry : mTable) {
            if (entry != null) {
                result ^= entry.hashCode();
            }
        }
        
        return result;
    }
    

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        
        if (obj instanceof IntKeyModMap) {
            result = Arrays.equals(mTable, ((IntKeyModMap<?>)obj).mTable);
        }
        else if (obj instanceof IntKeyMap) {
            result = entrySet().equals(((IntKeyMap<?>) obj).entrySet());
        }
        else {
            result = super.equals(obj);
        }
        
        return result;
    }
    

    /**
     * Returns a String representation of the IntKeyModMap.
     * 
     * @return a String representation of the IntKeyModMap.
     */
    @Override
    public String toString() {
        if (mSize == 0) {
            return "[]";
        }

        StringBuilder buffer = new StringBuilder();

        buffer.append('[');

        // Set once the first entry is written, so that every later entry gets a leading separator.
        boolean first = false;
        for (LinkedEntry<T> entry : mTable) {
            if (entry != null) {
                while (entry != null) {
                    if (first) {
                        buffer.append(", ");
                    } else {
                        first = true;
                    }

                    buffer.append(entry.mKey);
                    buffer.append('=');
                    buffer.append(entry.mValue);
                    entry = entry.mNext;
                }
            }
        }
        buffer.append(']');

        return buffer.toString();
    }
    

    @Override
    public Set<Entry<T>> entrySet() {
        
        // The set holds the live entry objects and is cached until a put, remove or clear drops it.
        if (mEntryCache == null) {
            Set<Entry<T>> newSet = new HashSet<Entry<T>>();
            for (LinkedEntry<T> entry : mTable) {
                while (entry != null) {
                    newSet.add(entry);
                    entry = entry.mNext;
                }
            }
            
            mEntryCache = newSet;
        }
        
        return mEntryCache;
    }
    
    /**
     * Bucket entry whose mNext points to the next entry in the same bucket.
     */
    protected static class LinkedEntry<T> extends IntKeyMap.Entry<T> {
        
        @Override
        public Object clone() {
            // Cloning recurses along the chain and copies every later entry, with recursion depth
            // equal to the chain length.
            LinkedEntry<T> entry = (LinkedEntry<T>) super.clone();
            if (entry.mNext != null) {
                entry.mNext = (LinkedEntry<T>) entry.mNext.clone();
            } else {
                entry.mNext = null;
            }
            return entry;
        }
        

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj instanceof LinkedEntry) {
                LinkedEntry<?> entry = (LinkedEntry<?>) obj;
                if (mKey != entry.mKey
                        || (mValue == null ? entry.mValue != null : !mValue.equals(entry.mValue))) {
                    result = false;
                }
                else if (mNext == null) {
                    if (entry.mNext == null) {
                        result = true;
                    }
                }
                else {
                    result = mNext.equals(entry.mNext);
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            // The hash combines this entry with the hashes of all later entries in its chain.
            int result = super.hashCode();
            if (mNext != null) {
                result ^= mNext.hashCode(); 
            }
            
            return result;
        }
        

        protected static LinkedEntry sPrototype = new LinkedEntry();
        
        protected LinkedEntry<T> mNext;
        
        private static final long serialVersionUID = 6591738485897210232L;
    }
    
    private static final long serialVersionUID = -5753021892001409010L;

}
