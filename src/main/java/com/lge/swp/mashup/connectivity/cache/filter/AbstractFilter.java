/*
 * Builds singly linked filter chains whose match folds each filter's own test into the rest of the
 * chain with AND or OR.
 */
package com.lge.swp.mashup.connectivity.cache.filter;

public abstract class AbstractFilter implements IFilter {
    protected IFilter mNext;

    @Override
    public boolean match(String url, boolean and) {
        boolean result = matchLocal(url);

        // Under AND a false local result skips the rest of the chain; under OR a true one does.
        if (mNext != null) {
            if (and) {
                result = result && mNext.match(url, true);
            } else {
                result = result || mNext.match(url, false);
            }
        }
        return result;
    }

    protected abstract boolean matchLocal(String url);

    public IFilter getNext() {
        return mNext;
    }

    public IFilter getLast() {
        IFilter next = this;
        while (next.getNext() != null) {
            next = next.getNext();
        }
        return next;
    }

    /**
     * Inserts the new chain right after this filter: with A->B, A.setNext(C) gives A->C->B.
     */
    public IFilter setNext(IFilter next) {
        if (mNext != null)
            next.getLast().setNext(mNext);
        mNext = next;
        return this;
    }
}
