/*
 * Holds one key and value as a Map.Entry, with an optional text description, and can build a
 * String pair from a delimited string.
 */
package com.lge.lib.util;

import java.util.List;
import java.util.Map;

public class KVP<K, V> implements Map.Entry<K, V>
{
    private K key = null;
    private V value = null;
    private String description = null;
    
    public KVP(K k, V v)
    {
        key = k;
        value = v;
    }
    
    public KVP(K k, V v, String desc)
    {
        key = k;
        value = v;
        description = desc;
    }

    @Override
    public K getKey()
    {
        return key;
    }
    
    @Override
    public V getValue()
    {
        return value;
    }
    
    @Override
    public V setValue(V val)
    {
        // Returns the replaced value, as the Map.Entry contract for setValue requires.
        V prev = value;
        value = val;
        return prev;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    /**
     * Unlike setValue, this returns the new description, not the old one.
     */
    public String setDescription(String desc)
    {
        description = desc;
        return description;
    }
    
    public static KVP<String, String> parseString(String str, String delim)
    {
        KVP<String, String> pair = null;
        List<String> keypairs = StringUtil.split(str, delim);
        
        // Only the first two pieces are used. If the split yields [a, b, c], the pair is a to b
        // and c is dropped; if it yields no pieces, the method returns null.
        String key = keypairs.size() > 0 ? keypairs.get(0) : null;
        String val = keypairs.size() > 1 ? keypairs.get(1) : null;
        pair = key != null ? (new KVP<String, String>(key, val)) : null;
        
        return pair;
    }
}
