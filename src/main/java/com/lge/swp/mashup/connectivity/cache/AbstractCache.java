/*
 * Base for caches: it holds a read-only flag fixed at construction, an optional key filter and an
 * ordered list of aliases that rewrite keys. Subclasses call match before writing and replaceAlias
 * before looking up. Entries built from the inner entry class report the enclosing cache's name.
 */
package com.lge.swp.mashup.connectivity.cache;

import com.lge.swp.mashup.connectivity.cache.filter.IFilter;
import com.lge.swp.mashup.connectivity.util.Alias;

import java.util.ArrayList;

public abstract class AbstractCache implements ICache {
    protected final ArrayList<Alias> mAlias = new ArrayList<Alias>();
    protected IFilter mFilter;

    protected final boolean mReadOnly;

    public AbstractCache(boolean readOnly) {
        mReadOnly = readOnly;
    }

    @Override
    public void setFilter(IFilter filter) {
        mFilter = filter;
    }

    @Override
    public IFilter getFilter() {
        return mFilter;
    }

    public boolean addAlias(Alias aliass) {
        synchronized (mAlias) {
            return mAlias.add(aliass);
        }
    }

    public boolean removeAlias(Alias aliass) {
        synchronized (mAlias) {
            return mAlias.remove(aliass);
        }
    }

    @Override
    public boolean isReadOnly() {
        return mReadOnly;
    }

    /**
     * Returns true when no filter is set, so an unfiltered cache accepts every key; onRead tells
     * the filter which direction is being asked about.
     */
    protected boolean match(String key, boolean onRead) {
        return mFilter == null || mFilter.match(key, onRead);
    }

    /**
     * Tries aliases in insertion order and keeps only the first non-null rewrite; if none match,
     * the key comes back unchanged. Holding the list lock stops add and remove from shifting the
     * list mid-loop.
     */
    protected String replaceAlias(final String key) {
        synchronized (mAlias) {
            String result = key;

            final int length = mAlias.size();
            for (int i = 0; i < length; i++) {
                Alias alias = mAlias.get(i);
                String replaced = alias.replace(result);
                if (replaced != null) {
                    result = replaced;
                    break;
                }
            }

            return result;
        }
    }

    protected abstract class AbstractCacheEntry implements ICacheEntry {

        final String mName;

        protected AbstractCacheEntry(String name) {
            mName = name;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public String getCacheName() {
            return AbstractCache.this.getName();
        }
    }
}
