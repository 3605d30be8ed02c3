/*
 * Matches non-null URLs that the expression matches in full, as String.matches requires.
 */
package com.lge.swp.mashup.connectivity.cache.filter;

public class RegExFilter extends AbstractFilter {
    private final String mExpression;

    public RegExFilter(String expression) {
        mExpression = expression;
    }

    @Override
    public boolean matchLocal(String url) {
        return url != null && url.matches(mExpression);
    }
}
