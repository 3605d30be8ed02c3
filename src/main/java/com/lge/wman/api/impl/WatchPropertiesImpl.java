/*
 * Answers typed property lookups by delegating to one shared WmanProperties instance: local
 * lookups go to getLocalWmanProperty and peer lookups to getPeerWmanProperty. Each overload trims
 * the name first and converts the returned value to the requested primitive type.
 */
package com.lge.wman.api.impl;

import android.content.Context;

import com.lge.watch.wman.WmanProperties;
import com.lge.wman.api.r1.WatchProperties;

public class WatchPropertiesImpl implements WatchProperties {

    private final WmanProperties properties = new WmanProperties();

    @Override
    public int getLocalProperty(Context context, String name, int defaultValue) {
        // Trimming means " volume " and "volume" look up the same key; a null name throws
        // NullPointerException at trim.
        return properties.getLocalWmanProperty(context, name.trim(), defaultValue).intValue();
    }

    @Override
    public float getLocalProperty(Context context, String name, float defaultValue) {
        return properties.getLocalWmanProperty(context, name.trim(), defaultValue).floatValue();
    }

    @Override
    public long getLocalProperty(Context context, String name, long defaultValue) {
        return properties.getLocalWmanProperty(context, name.trim(), defaultValue).longValue();
    }

    @Override
    public String getLocalProperty(Context context, String name, String defaultValue) {
        // The String overloads return the delegate's result as is, with no conversion.
        return properties.getLocalWmanProperty(context, name.trim(), defaultValue);
    }

    @Override
    public int getPeerProperty(Context context, String name, int defaultValue) {
        return properties.getPeerWmanProperty(context, name.trim(), defaultValue).intValue();
    }

    @Override
    public float getPeerProperty(Context context, String name, float defaultValue) {
        return properties.getPeerWmanProperty(context, name.trim(), defaultValue).floatValue();
    }

    @Override
    public long getPeerProperty(Context context, String name, long defaultValue) {
        return properties.getPeerWmanProperty(context, name.trim(), defaultValue).longValue();
    }

    @Override
    public String getPeerProperty(Context context, String name, String defaultValue) {
        return properties.getPeerWmanProperty(context, name.trim(), defaultValue);
    }
}
