/*
 * Keeps a map from app identifiers to string values in the AUTHAPPS table and uses it to decide
 * whether a package may use the service. isAuthorized and checkAppAllowed read the table afresh on
 * every call. The map fields alias RecordBase's own map, so edits made through putApp are what
 * save serializes.
 */
package com.lge.wlgaccount.database.db;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class AuthAppsRecord extends RecordBase {
    
    public static final String TABLE_NAME = "AUTHAPPS";
    public static final String DATA_SET_NAME = "DATASET";
    
    /**
     * True when the id is present as a key, whatever value is stored with it.
     */
    public static boolean isAuthorized(String app) {
        AuthAppsRecord record = read();
        return record.getApps().containsKey(app);
    }
  
    // The settings and watch clients are always allowed.
    public static void checkAppAllowed(String packageName) throws Exception {
        // The two literal comparisons come first, so these ids are accepted without a database
        // read because || short-circuits.
        if ("LGA.SETTING".equals(packageName) || "LGA.WATCH".equals(packageName) || isAuthorized(packageName)) {
        } else {
            // Rejection is a plain Exception whose message includes the package name.
            throw new Exception((new StringBuilder()).append("Unauthorized app\n(").append(packageName).append(")").toString());
        }
    }

    private AuthAppsRecord() {
        super(TABLE_NAME, DATA_SET_NAME);
        apps = null;
    }

    public static AuthAppsRecord read() {
        AuthAppsRecord tempInstance = new AuthAppsRecord();
        tempInstance.load();
        return tempInstance;
    }

    public static boolean reset() {
        AuthAppsRecord tempInstance = new AuthAppsRecord();
        tempInstance.clear();
        return tempInstance.save();
    }

    /**
     * A null id is ignored. apps is null until load has run, which read always does before
     * returning the instance.
     */
    public void putApp(String id, String value) {
        if (id != null)
            apps.put(id, value);
    }

    @Override
    public RecordBase load() {
        // apps becomes the same map object held by RecordBase, not a copy. putApp therefore edits
        // exactly what save serializes, and putAll in store copies the map onto itself.
        apps = super.getValues();
        return this;
    }

    @Override
    public boolean store() {
        super.putAll(apps);
        return super.save();
    }

    public Map getApps() {
        return apps;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (Iterator iter = apps.entrySet().iterator(); iter.hasNext();) {
            Entry entry = (Entry) iter.next();
            buffer.append((String) entry.getKey()).append("=").append(
                    (String) entry.getValue()).append("\n");
        }
        return buffer.toString();
    }

    private Map apps;

}
