/*
 * Converts Android intents, their extras bundles and intent filters to and from org.json objects.
 * toJson(Intent) and toIntent read and write the same keys (action, categories, data, type,
 * package, component, flag, extras), with extras passed through toJson(Bundle) and toBundle.
 * toBundle picks a typed array helper from an array's first element, and toJson(Bundle) turns each
 * value into a JSON-ready form through wrap and toJSONArray. toIntentFilter reads its own
 * single-valued keys and has no matching writer. All methods are static and keep no state.
 */
package com.lge.swp.mashup.container.util;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.PatternMatcher;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntentUtil {
  /**
   * Keys for absent parts are left out: putString skips null strings, categories are written only
   * when non-empty, and org.json's put with a null value (a null action) stores nothing. Flags are
   * always written, as an int.
   */
  public static JSONObject toJson(Intent intent) throws JSONException {
    JSONObject result = new JSONObject();
    result.put("action", intent.getAction());

    Set<String> categories = intent.getCategories();
    if (categories != null && categories.size() > 0) {
      JSONArray categoriesArray = new JSONArray();
      for (String category : categories) {
        categoriesArray.put(category);
      }
      result.put("categories", categoriesArray);
    }

    putString(result, "data", intent.getDataString());
    putString(result, "type", intent.getType());
    putString(result, "package", intent.getPackage());

    ComponentName componentName = intent.getComponent();
    if (componentName != null) {
      JSONObject component = new JSONObject();
      putString(component, "packageName", componentName.getPackageName());
      putString(component, "className", componentName.getClassName());
      result.put("component", component);
    }

    result.put("flag", intent.getFlags());

    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      result.put("extras", toJson(bundle));
    }

    return result;
  }

  /**
   * Every key is optional, and a missing one leaves the Intent default; a present key of the wrong
   * JSON type makes the getter throw JSONException.
   */
  public static Intent toIntent(JSONObject json) throws JSONException {
    Intent intent = new Intent();
    if (json.has("action")) {
      intent.setAction(json.getString("action"));
    }

    if (json.has("categories")) {
      JSONArray categories = json.getJSONArray("categories");
      final int length = categories.length();
      for (int i = 0; i < length; i++) {
        String category = categories.getString(i);
        intent.addCategory(category);
      }
    }

    if (json.has("data")) {
      intent.setData(Uri.parse(json.getString("data")));
    }

    // Intent.setData clears the type and setType clears the data, so data is set first and the
    // type is applied together with it through setDataAndType, keeping both when both keys are
    // present.
    if (json.has("type")) {
      intent.setDataAndType(intent.getData(), json.getString("type"));
    }

    if (json.has("flag")) {
      intent.setFlags(json.getInt("flag"));
    }

    if (json.has("package")) {
      intent.setPackage(json.getString("package"));
    }

    // The component object needs both packageName and className; getString throws if either is
    // missing.
    if (json.has("component")) {
      JSONObject component = json.getJSONObject("component");
      String packageName = component.getString("packageName");
      String className = component.getString("className");
      intent.setComponent(new ComponentName(packageName, className));
    }

    if(json.has("extras")) {
      intent.putExtras(toBundle(json.getJSONObject("extras")));
    }

    return intent;
  }

  /**
   * Maps each key by JSON type: nested objects become nested Bundles, arrays become typed arrays,
   * and strings, booleans, doubles, ints and longs become single values. Other values, such as
   * JSONObject.NULL, and empty arrays add nothing.
   */
  public static Bundle toBundle(JSONObject json) throws JSONException {
    Bundle bundle = new Bundle();

    Iterator<String> i = json.keys();
    while (i.hasNext()) {
      String key = i.next();

      // list
      Object obj = json.get(key);
      if (obj instanceof JSONObject) {
        bundle.putBundle(key, toBundle((JSONObject)obj));
      } else if (obj instanceof JSONArray) {
        JSONArray array = (JSONArray)obj;
        if (array.length() > 0) {
          // The first element alone picks the array type and the helper coerces the rest; for
          // example [1, 2.5] starts with an Integer and becomes int[] {1, 2}, and ["a", 1] becomes
          // String[] {"a", "1"}. A first element that is an object, array or null adds nothing,
          // and an element the helper cannot coerce makes it throw JSONException.
          Object firstObj = array.get(0);
          if (firstObj instanceof String ) {
            bundle.putStringArray(key, toStringArray(array));
          } else if (firstObj instanceof Boolean ) {
            bundle.putBooleanArray(key, toBooleanArray(array));
          } else if (firstObj instanceof Double ) {
            bundle.putDoubleArray(key, toDoubleArray(array));
          } else if (firstObj instanceof Integer ) {
            bundle.putIntArray(key, toIntArray(array));
          } else if (firstObj instanceof Long ) {
            bundle.putLongArray(key, toLongArray(array));
          }
        }
      }

      // single
      if (obj instanceof String ) {
        bundle.putString(key, (String)obj);
      } else if (obj instanceof Boolean ) {
        bundle.putBoolean(key, (Boolean)obj);
      } else if (obj instanceof Double ) {
        bundle.putDouble(key, (Double)obj);
      } else if (obj instanceof Integer ) {
        bundle.putInt(key, (Integer)obj);
      } else if (obj instanceof Long ) {
        bundle.putLong(key, (Long)obj);
      }
    }

    return bundle;
  }

  /**
   * Action, category, dataType, dataScheme and dataPath are each read as one string and added
   * once; addDataType throws MalformedMimeTypeException for a malformed MIME type.
   */
  public static IntentFilter toIntentFilter(JSONObject jsonObject)
      throws JSONException, IntentFilter.MalformedMimeTypeException {
    IntentFilter filter = new IntentFilter();

    if(jsonObject.has("action")) {
      String action = jsonObject.getString("action");
      filter.addAction(action);
    }

    if (jsonObject.has("category")) {
      String category = jsonObject.getString("category");
      filter.addCategory(category);
    }

    if (jsonObject.has("dataType")) {
      String dataType = jsonObject.getString("dataType");
      filter.addDataType(dataType);
    }

    if (jsonObject.has("dataScheme")) {
      String dataScheme = jsonObject.getString("dataScheme");
      filter.addDataScheme(dataScheme);
    }

    if (jsonObject.has("dataPath")) {
      String dataPath = jsonObject.getString("dataPath");
      // The path defaults to a literal match; dataPathType is compared ignoring case, so
      // "pattern_prefix" selects a prefix match and any unrecognised value keeps the literal type.
      int type = PatternMatcher.PATTERN_LITERAL;

      if (jsonObject.has("dataPathType")) {
        String dataPathType = jsonObject.getString("dataPathType");
        if ("PATTERN_PREFIX".equalsIgnoreCase(dataPathType)) {
          type = PatternMatcher.PATTERN_PREFIX;
        } else if ("PATTERN_SIMPLE_GLOB".equalsIgnoreCase(dataPathType)) {
          type = PatternMatcher.PATTERN_SIMPLE_GLOB;
        }
      }

      filter.addDataPath(dataPath, type);
    }

    return filter;
  }


  /**
   * Each array helper sizes its result from the JSON array and reads every index with the matching
   * org.json getter, which coerces compatible values.
   */
  private static String[] toStringArray(JSONArray array) throws JSONException {
    String[] result = new String[array.length()];

    for (int i = 0, length = result.length; i < length; i++) {
      result[i] = array.getString(i);
    }

    return result;
  }

  private static long[] toLongArray(JSONArray array) throws JSONException {
    long[] result = new long[array.length()];

    for (int i = 0, length = result.length; i < length; i++) {
      result[i] = array.getLong(i);
    }

    return result;
  }

  private static int[] toIntArray(JSONArray array) throws JSONException {
    int[] result = new int[array.length()];

    for (int i = 0, length = result.length; i < length; i++) {
      result[i] = array.getInt(i);
    }

    return result;
  }

  private static double[] toDoubleArray(JSONArray array) throws JSONException {
    double[] result = new double[array.length()];

    for (int i = 0, length = result.length; i < length; i++) {
      result[i] = array.getDouble(i);
    }

    return result;
  }

  private static boolean[] toBooleanArray(JSONArray array) throws JSONException {
    boolean[] result = new boolean[array.length()];

    for (int i = 0, length = result.length; i < length; i++) {
      result[i] = array.getBoolean(i);
    }

    return result;
  }

  /**
   * A key whose value wraps to null is not stored, since org.json's put with null removes the key.
   */
  public static JSONObject toJson(Bundle bundle) throws JSONException {
    JSONObject bundleObject = new JSONObject();

    Set<String> keySet = bundle.keySet();
    for(String key: keySet) {
      bundleObject.put(key, wrap(bundle.get(key)));
    }

    return bundleObject;
  }

  /**
   * Passes JSON arrays and objects through, converts collections, arrays (element by element
   * through toJSONArray) and maps, returns boxed primitives and strings unchanged, and turns other
   * java.* objects into their toString. Anything else, and any exception raised while converting,
   * yields null.
   */
  private static Object wrap(Object o) {
    if (o == null) {
      return null;
    }

    if (o instanceof JSONArray || o instanceof JSONObject) {
      return o;
    }

    try {
      if (o instanceof Collection) {
        return new JSONArray((Collection) o);
      }

      if (o.getClass().isArray()) {
        return toJSONArray(o);
      }

      if (o instanceof Map) {
        return new JSONObject((Map) o);
      }

      if (o instanceof Boolean || o instanceof Byte || o instanceof Character || o instanceof Double || o instanceof Float
          || o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof String) {
        return o;
      }

      if (o.getClass().getPackage().getName().startsWith("java.")) {
        return o.toString();
      }
    } catch (Exception ignored) {
    }
    return null;
  }
  /**
   * java.lang.reflect.Array handles primitive and object arrays alike; each element is wrapped, so
   * nested arrays become nested JSON arrays.
   */
  private static JSONArray toJSONArray(Object array) throws JSONException {
    if (!array.getClass().isArray()) {
      throw new JSONException("Not a primitive array: " + array.getClass());
    }
    final int length = Array.getLength(array);
    JSONArray jsonArray = new JSONArray();

    for (int i = 0; i < length; ++i) {
      jsonArray.put(wrap(Array.get(array, i)));
    }
    return jsonArray;
  }

  private static void putString(JSONObject obj, String key, String value)
      throws JSONException {
    if (value != null) {
      obj.put(key, value);
    }
  }
}
