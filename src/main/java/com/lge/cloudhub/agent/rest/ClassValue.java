/*
 * Wraps a name-to-value map and reads entries back as specific boxed or primitive types. Every
 * typed getter goes through getFieldValue and then checks the exact runtime class, so a value is
 * returned only when it was stored as that type. For example, an Integer 5 under "n" gives
 * getIntegerValue("n") = 5 but getLongValue("n") = null, with no widening or parsing. The
 * one-argument getters return null on a miss or a type mismatch. The two-argument overloads return
 * the caller's fallback instead and unbox the result to a primitive.
 */
package com.lge.cloudhub.agent.rest;

import com.lge.lib.log.Logger;

import java.util.HashMap;

public class ClassValue {
    /**
     * Holds the caller's map by reference, so later changes the caller makes to that map are seen
     * by every getter.
     */
    private HashMap<String, Object> class_members = null;

    public ClassValue(HashMap<String, Object> hash_map) {
        this.class_members = hash_map;
    }

    public boolean containsMember(String memberName) {
        return this.class_members.containsKey(memberName);
    }

    /**
     * Returns null when the map itself is null, when the name is absent, or when the name maps to
     * null. Any exception from the lookup is logged and also yields null.
     */
    public Object getFieldValue(String name) {
        Object result = null;
        if (this.class_members != null) {
            try {
                result = this.class_members.get(name);
            } catch (Exception e) {
                Logger.D("<ClassValue>getFieldValue() - EXCEPTION - for argument = " + name + " details = " + e.getLocalizedMessage());
                result = null;
            }
        }
        return result;
    }

    /**
     * A value of another type, such as an Integer, gives null here rather than its string form.
     */
    public String getStringValue(String name) {
        String result = null;
        Object obj = getFieldValue(name);
        if (obj instanceof String) {
            result = (String) obj;
        }
        return result;
    }

    public Integer getIntegerValue(String name) {
        Integer result = null;
        Object obj = getFieldValue(name);
        if (obj instanceof Integer) {
            result = (Integer) obj;
        }
        return result;
    }

    public Byte getByteValue(String name) {
        Byte result = null;
        Object obj = getFieldValue(name);
        if (obj instanceof Byte) {
            result = (Byte) obj;
        }
        return result;
    }

    public Short getShortValue(String name) {
        Short result = null;
        Object obj = getFieldValue(name);
        if (obj instanceof Short) {
            result = (Short) obj;
        }
        return result;
    }

    public Long getLongValue(String name) {
        Long result = null;
        Object obj = getFieldValue(name);
        if (obj instanceof Long) {
            result = (Long) obj;
        }
        return result;
    }

    public Float getFloatValue(String name) {
        Float result = null;
        Object obj = getFieldValue(name);
        if (obj instanceof Float) {
            result = (Float) obj;
        }
        return result;
    }

    public Double getDoubleValue(String name) {
        Double result = null;
        Object obj = getFieldValue(name);
        if (obj instanceof Double) {
            result = (Double) obj;
        }
        return result;
    }

    public Boolean getBooleanValue(String name) {
        Boolean result = null;
        Object obj = getFieldValue(name);
        if (obj instanceof Boolean) {
            result = (Boolean) obj;
        }
        return result;
    }

    public Character getCharValue(String name) {
        Character result = null;
        Object obj = getFieldValue(name);
        if (obj instanceof Character) {
            result = (Character) obj;
        }
        return result;
    }

    /**
     * Returns anyway for a missing name, a null value, or a value that is not a String. For
     * example, with {"id": 7}, getStringValue("id", "none") gives "none".
     */
    public String getStringValue(String name, String anyway) {
        Object obj = getFieldValue(name);
        return (obj == null || !(obj instanceof String)) ? anyway : (String) obj;
    }

    /**
     * The fallback lets callers get a primitive without unboxing a possibly null Integer.
     */
    public int getIntegerValue(String name, int anyway) {
        Object obj = getFieldValue(name);
        return (obj == null || !(obj instanceof Integer)) ? anyway : ((Integer) obj).intValue();
    }

    public byte getByteValue(String name, byte anyway) {
        Object obj = getFieldValue(name);
        return (obj == null || !(obj instanceof Byte)) ? anyway : ((Byte) obj).byteValue();
    }

    public short getShortValue(String name, short anyway) {
        Object obj = getFieldValue(name);
        return (obj == null || !(obj instanceof Short)) ? anyway : ((Short) obj).shortValue();
    }

    public long getLongValue(String name, long anyway) {
        Object obj = getFieldValue(name);
        return (obj == null || !(obj instanceof Long)) ? anyway : ((Long) obj).longValue();
    }

    public float getFloatValue(String name, float anyway) {
        Object obj = getFieldValue(name);
        return (obj == null || !(obj instanceof Float)) ? anyway : ((Float) obj).floatValue();
    }

    public double getDoubleValue(String name, double anyway) {
        Object obj = getFieldValue(name);
        return (obj == null || !(obj instanceof Double)) ? anyway : ((Double) obj).doubleValue();
    }

    public boolean getBooleanValue(String name, boolean anyway) {
        Object obj = getFieldValue(name);
        return (obj == null || !(obj instanceof Boolean)) ? anyway : ((Boolean) obj).booleanValue();
    }

    public char getCharValue(String name, char anyway) {
        Object obj = getFieldValue(name);
        return (obj == null || !(obj instanceof Character)) ? anyway : ((Character) obj).charValue();
    }

    /**
     * Logs each key with its value's string form, one line per entry, in whatever order the
     * HashMap iterates.
     */
    public void debug() {
        for (String k : this.class_members.keySet()) {
            Logger.D(k + "=" + this.class_members.get(k));
        }
    }
}
