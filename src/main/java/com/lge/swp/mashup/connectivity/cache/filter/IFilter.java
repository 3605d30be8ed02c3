/*
 * Contract for chainable URL filters combined with AND or OR.
 */
package com.lge.swp.mashup.connectivity.cache.filter;

public interface IFilter {
    boolean match(String url, boolean and);

    IFilter getNext();

    IFilter getLast();

    IFilter setNext(IFilter next);

}
