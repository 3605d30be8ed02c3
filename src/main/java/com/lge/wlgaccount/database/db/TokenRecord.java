/*
 * Persists one token, its secret, an API endpoint and a long "added" value in the TOKEN table
 * through RecordBase's serialized map. read builds a record and copies the stored strings into the
 * public fields. store writes all four fields back and replaces the stored row.
 */
package com.lge.wlgaccount.database.db;

public class TokenRecord extends RecordBase {

    public static final String TABLE_NAME = "TOKEN";
    public static final String DATA_SET_NAME = "DATASET";
    /**
     * TOKEN_KEY shares its text with TABLE_NAME but serves only as a key inside the map.
     */
    public static final String TOKEN_KEY = "TOKEN";
    public static final String TOKEN_SECRET = "TOKENSECRET";
    public static final String API_ENDPOINT = "APIENDPOINT";
    public static final String DATE_OF_ADDED = "DATEOFADDED";

    private TokenRecord() {
        super(TABLE_NAME, DATA_SET_NAME);
        token = null;
        tokenSecret = null;
        apiEndpoint = null;
        // 0 marks a record whose DATEOFADDED key has never been stored, and load uses the same
        // default.
        dateOfAdded = 0L;
    }

    public static TokenRecord read() {
        TokenRecord tempInstance = new TokenRecord();
        tempInstance.load();
        return tempInstance;
    }

    public static boolean reset() {
        TokenRecord tempInstance = new TokenRecord();
        tempInstance.clear();
        return tempInstance.save();
    }

    @Override
    public RecordBase load() {
        token = super.getString(TOKEN_KEY, null);
        tokenSecret = super.getString(TOKEN_SECRET, null);
        apiEndpoint = super.getString(API_ENDPOINT, null);
        // A stored value that is not numeric makes getLong throw NumberFormatException.
        dateOfAdded = super.getLong(DATE_OF_ADDED, 0L);
        return this;
    }

    @Override
    public boolean store() {
        // Null fields are still put, so their keys exist and load reads them back as null.
        super.putString(TOKEN_KEY, token);
        super.putString(TOKEN_SECRET, tokenSecret);
        super.putString(API_ENDPOINT, apiEndpoint);
        super.putLong(DATE_OF_ADDED, dateOfAdded);
        return super.save();
    }

    @Override
    public String toString() {
        return new StringBuffer().append(
                (new StringBuilder("token="))
                        .append(token).append("\n").toString()).append(
                (new StringBuilder("tokenSecret=")).append(tokenSecret).append(
                        "\n").toString()).append(
                (new StringBuilder("apiEndpoint="))
                        .append(apiEndpoint).append("\n").toString()).append(
                (new StringBuilder("dateOfAdded=")).append(dateOfAdded).append(
                        "\n").toString()).toString();
    }

    public String token;
    public String tokenSecret;
    public String apiEndpoint;
    public long dateOfAdded;
}
