/*
 * Rewrites text with a regular expression: replace returns the input with its first match replaced
 * by the replacement string, or null when nothing matches.
 */
package com.lge.swp.mashup.connectivity.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Alias
{
    Pattern mPattern;
    String mReplacer;

    public Alias(String p, String r)
    {
        mPattern = Pattern.compile(p);
        mReplacer = r;
    }

    public String replace(CharSequence origin)
    {
        Matcher m = mPattern.matcher(origin);

        if(m.find()) return m.replaceFirst(mReplacer);

        return null;
    }
}
