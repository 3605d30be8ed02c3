/*
 * Reads Android system properties by reflection on android.os.SystemProperties.get(String),
 * caching the class and method in static fields after the first lookup. The typed getters turn the
 * returned value into a String, int or boolean with a fallback. The named getters read fixed build
 * properties.
 */
package com.lge.lib.util;

import java.lang.reflect.Method;

public class PropertyUtil
{
    private static Class systemProperties = null;
    private static Method getMethod = null;
    
    private static Object getProperty(String name)
    {
        Object prop = null;
        try
        {
            // Looks the class and method up again whenever either cached value is null, which the
            // catch below forces after any failure.
            if((systemProperties == null) || (getMethod == null))
            {
                systemProperties = Class.forName("android.os.SystemProperties");
                getMethod = systemProperties.getMethod("get", String.class);
            }
            
            if((systemProperties != null) && (getMethod != null))
            {
                // get is static, so the receiver passed to invoke is ignored. Any failure makes
                // this method return null.
                prop = getMethod.invoke(systemProperties, name);
            }
        }
        catch (Exception e)
        {
            systemProperties = null;
            getMethod = null;
        }
        return prop;
    }
    
    public static String getAsString(String name)
    {
        return (String)getProperty(name);
    }
    
    public static String getAsString(String name, String def)
    {
        String value = getAsString(name);
        // Only null is replaced; any string the property call returns, even an empty one, is kept.
        if (value == null)
        {
            value = def;
        }
        return value;
    }
    
    public static int getAsInteger(String name, int def)
    {
        int value = def;
        try
        {
            // A null or non-numeric value makes parseInt throw, which leaves def in place.
            value = Integer.parseInt(getAsString(name));
        }
        catch (Exception e) { }
        return value;
    }
    
    public static boolean getAsBoolean(String name)
    {
        boolean value = false;
        try
        {
            // parseBoolean gives true only for "true" in any letter case, and false for null.
            value = Boolean.parseBoolean(getAsString(name));
        }
        catch (Exception e) { }
        return value;
    }
    
    public static String getModel()
    {
        return getAsString("ro.product.model");
    }
    
    public static String getManufacturer()
    {
        return getAsString("ro.product.manufacturer");
    }
    
    public static String getProduct()
    {
        return getAsString("ro.build.product");
    }
    
    public static String getTargetCountry()
    {
    	return getAsString("ro.build.target_country");
    }
    
    public static String getTargetOperator()
    {
    	return getAsString("ro.build.target_operator");
    }
}
