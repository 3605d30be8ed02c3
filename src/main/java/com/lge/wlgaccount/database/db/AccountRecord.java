/*
 * Holds the signed-in account's profile (19 string fields) and flags (8 boolean fields) as one
 * serialized map in the ACCOUNT table. The RecordBase constructor loads that map, load copies its
 * entries into the public fields, and store copies the fields back before save replaces the stored
 * row. Callers get instances only through read, which builds a fresh instance and loads it, or
 * through reset, which wipes the table. hasData checks whether any stored map exists without the
 * caller touching the fields.
 */
package com.lge.wlgaccount.database.db;

public class AccountRecord extends RecordBase {

    /**
     * TABLE_NAME and DATA_SET_NAME go to RecordBase and pick the table and column that hold the
     * serialized map. The remaining constants are keys inside that map.
     */
    public static final String TABLE_NAME = "ACCOUNT";
    public static final String DATA_SET_NAME = "DATASET";
    /**
     * Renaming any of these keys leaves values stored under the old key unreadable, so load would
     * return the default for that field instead.
     */
    public static final String USER_ID = "USERID";
    public static final String DISPLAY_NAME = "DISPLAYNAME";
    public static final String USER_NO = "USERNO";
    public static final String USER_TYPE = "USERTYPE";
    public static final String USER_NAME = "USERNAME";
    public static final String FIRST_NAME = "FIRSTNAME";
    public static final String LAST_NAME = "LASTNAME";
    public static final String COUNTRY_CODE = "COUNTRYCODE";
    public static final String COUNTRY_NAME = "COUNTRYNAME";
    public static final String AGE = "AGE";
    public static final String GENDER = "GENDER";
    public static final String DATE_OF_BIRTH = "DATEOFBIRTH";
    public static final String ADDRESS = "ADDRESS";
    public static final String STREET = "STREET";
    public static final String CITY = "CITY";
    public static final String STATE = "STATE";
    public static final String ZIP = "ZIP";
    public static final String SECONDARY_EMAIL = "SECONDARYEMAIL";
    public static final String MOBILE_NUMBER = "MOBILENUMBER";
    /**
     * Flag keys hold the strings "true" or "false" that putBoolean writes and getBoolean parses
     * back.
     */
    public static final String IS_SSO_ID = "ISSSOID";
    public static final String IS_AUTHENTICATED = "ISAUTHENTICATED";
    public static final String IS_BLACKLISTED = "ISBLACKLISTED";
    public static final String ALLOW_RECEIVE_EMAIL = "ALLOWRECEIVEEMAIL";
    public static final String ALLOW_RECEIVE_SMS = "ALLOWRECEIVESMS";
    public static final String NEED_TO_CHANGE_PASSWD = "NEEDTOCHANGEPASSWD";
    public static final String NEED_TO_CHANGE_ID = "NEEDTOCHANGEID";
    public static final String PERIODIC_PASSWORD_CHANGE = "PERIODICPASSWORDCHANGE";

    /**
     * Private, so instances come only from read or reset. By this point super has already queried
     * the stored map, and these assignments only give the fields their defaults until load runs.
     */
    private AccountRecord() {
        super(TABLE_NAME, DATA_SET_NAME);
        userId = null;
        displayName = null;
        userNo = null;
        userType = null;
        userName = null;
        firstName = null;
        lastName = null;
        countryCode = null;
        countryName = null;
        age = null;
        gender = null;
        dateOfBirth = null;
        address = null;
        street = null;
        city = null;
        state = null;
        zip = null;
        secondaryEmail = null;
        mobileNumber = null;
        isSsoId = false;
        isAuthenticated = false;
        isBlackListed = false;
        allowReceiveEmail = false;
        allowReceiveSms = false;
        needToChangePasswd = false;
        needToChangeId = false;
        periodicPasswordChange = false;
    }

    /**
     * Each call builds a new instance whose constructor queries the database again. Two results of
     * read therefore do not see each other's unsaved field changes.
     */
    public static AccountRecord read() {
        AccountRecord tempInstance = new AccountRecord();
        tempInstance.load();
        return tempInstance;
    }

    /**
     * The new instance's map is cleared before save. save deletes the stored row and inserts
     * nothing for an empty map, so a later read yields all defaults and hasData returns false.
     */
    public static boolean reset() {
        AccountRecord tempInstance = new AccountRecord();
        tempInstance.clear();
        return tempInstance.save();
    }

    /**
     * True when the stored map has at least one key. After any store the map holds all 27 keys,
     * even when every string field is null, so this stays true until reset runs.
     */
    public static boolean hasData() {
        return !read().isEmpty();
    }

    @Override
    public RecordBase load() {
        // A missing key falls back to null. A key stored with a null value also yields null,
        // because getString tests only containsKey.
        userId = super.getString(USER_ID, null);
        displayName = super.getString(DISPLAY_NAME, null);
        userNo = super.getString(USER_NO, null);
        userType = super.getString(USER_TYPE, null);
        userName = super.getString(USER_NAME, null);
        firstName = super.getString(FIRST_NAME, null);
        lastName = super.getString(LAST_NAME, null);
        countryCode = super.getString(COUNTRY_CODE, null);
        countryName = super.getString(COUNTRY_NAME, null);
        age = super.getString(AGE, null);
        gender = super.getString(GENDER, null);
        dateOfBirth = super.getString(DATE_OF_BIRTH, null);
        address = super.getString(ADDRESS, null);
        street = super.getString(STREET, null);
        city = super.getString(CITY, null);
        state = super.getString(STATE, null);
        zip = super.getString(ZIP, null);
        secondaryEmail = super.getString(SECONDARY_EMAIL, null);
        mobileNumber = super.getString(MOBILE_NUMBER, null);
        // Boolean.parseBoolean gives true only for a case-insensitive "true", so a corrupt or null
        // value reads as false, the same as a missing key.
        isSsoId = super.getBoolean(IS_SSO_ID, false);
        isAuthenticated = super.getBoolean(IS_AUTHENTICATED, false);
        isBlackListed = super.getBoolean(IS_BLACKLISTED, false);
        allowReceiveEmail = super.getBoolean(ALLOW_RECEIVE_EMAIL, false);
        allowReceiveSms = super.getBoolean(ALLOW_RECEIVE_SMS, false);
        needToChangePasswd = super.getBoolean(NEED_TO_CHANGE_PASSWD, false);
        needToChangeId = super.getBoolean(NEED_TO_CHANGE_ID, false);
        periodicPasswordChange = super.getBoolean(PERIODIC_PASSWORD_CHANGE,
                false);
        return this;
    }

    @Override
    public boolean store() {
        super.putString(USER_ID, userId);
        super.putString(DISPLAY_NAME, displayName);
        super.putString(USER_NO, userNo);
        super.putString(USER_TYPE, userType);
        super.putString(USER_NAME, userName);
        super.putString(FIRST_NAME, firstName);
        super.putString(LAST_NAME, lastName);
        super.putString(COUNTRY_CODE, countryCode);
        super.putString(COUNTRY_NAME, countryName);
        super.putString(AGE, age);
        super.putString(GENDER, gender);
        super.putString(DATE_OF_BIRTH, dateOfBirth);
        super.putString(ADDRESS, address);
        super.putString(STREET, street);
        super.putString(CITY, city);
        super.putString(STATE, state);
        super.putString(ZIP, zip);
        super.putString(SECONDARY_EMAIL, secondaryEmail);
        super.putString(MOBILE_NUMBER, mobileNumber);
        super.putBoolean(IS_SSO_ID, isSsoId);
        super.putBoolean(IS_AUTHENTICATED, isAuthenticated);
        super.putBoolean(IS_BLACKLISTED, isBlackListed);
        super.putBoolean(ALLOW_RECEIVE_EMAIL, allowReceiveEmail);
        super.putBoolean(ALLOW_RECEIVE_SMS, allowReceiveSms);
        super.putBoolean(NEED_TO_CHANGE_PASSWD, needToChangePasswd);
        super.putBoolean(NEED_TO_CHANGE_ID, needToChangeId);
        super.putBoolean(PERIODIC_PASSWORD_CHANGE, periodicPasswordChange);
        // The result comes from save, which returns true whatever the insert does.
        return super.save();
    }

    @Override
    public String toString() {
        // Builds one "name=value" line per field. StringBuilder.append prints null fields as
        // "null".
        return new StringBuffer().append(
                (new StringBuilder("userId=")).append(userId).append("\n")
                        .toString()).append(
                (new StringBuilder("displayName=")).append(displayName)
                        .append("\n").toString()).append(
                (new StringBuilder("userNo=")).append(userNo).append("\n")
                        .toString()).append(
                (new StringBuilder("userType=")).append(userType).append("\n")
                        .toString()).append(
                (new StringBuilder("userName=")).append(userName).append("\n")
                        .toString()).append(
                (new StringBuilder("firstName=")).append(firstName)
                        .append("\n").toString()).append(
                (new StringBuilder("lastName=")).append(lastName).append("\n")
                        .toString()).append(
                (new StringBuilder("countryCode=")).append(countryCode)
                        .append("\n").toString()).append(
                (new StringBuilder("countryName=")).append(countryName)
                        .append("\n").toString()).append(
                (new StringBuilder("age=")).append(age).append("\n")
                        .toString()).append(
                (new StringBuilder("gender=")).append(gender).append("\n")
                        .toString()).append(
                (new StringBuilder("dateOfBirth=")).append(dateOfBirth)
                        .append("\n").toString()).append(
                (new StringBuilder("address=")).append(address).append("\n")
                        .toString()).append(
                (new StringBuilder("street=")).append(street).append("\n")
                        .toString()).append(
                (new StringBuilder("city=")).append(city).append("\n")
                        .toString()).append(
                (new StringBuilder("state=")).append(state).append("\n")
                        .toString()).append(
                (new StringBuilder("zip=")).append(zip).append("\n")
                        .toString()).append(
                (new StringBuilder("mobileNumber=")).append(mobileNumber)
                        .append("\n").toString()).append(
                (new StringBuilder("isSsoId=")).append(isSsoId).append("\n")
                        .toString()).append(
                (new StringBuilder("isAuthenticated=")).append(
                        isAuthenticated).append("\n").toString()).append(
                (new StringBuilder("isBlackListed=")).append(isBlackListed)
                        .append("\n").toString()).append(
                (new StringBuilder("allowReceiveEmail=")).append(
                        allowReceiveEmail).append("\n").toString()).append(
                (new StringBuilder("allowReceiveSms=")).append(allowReceiveSms)
                        .append("\n").toString()).append(
                (new StringBuilder("needToChangePasswd=")).append(
                        needToChangePasswd).append("\n").toString()).append(
                (new StringBuilder("needToChangeId=")).append(needToChangeId)
                        .append("\n").toString()).append(
                (new StringBuilder("periodicPasswordChange=")).append(
                        periodicPasswordChange).append("\n").toString())
                .toString();
    }

    /**
     * These fields are the editable copy of the data. Changes reach the database only when store
     * runs.
     */
    public String userId;
    public String displayName;
    public String userNo;
    public String userType;
    public String userName;
    public String firstName;
    public String lastName;
    public String countryCode;
    public String countryName;
    public String age;
    public String gender;
    public String dateOfBirth;
    public String address;
    public String street;
    public String city;
    public String state;
    public String zip;
    public String secondaryEmail;
    public String mobileNumber;
    /**
     * Each flag is false until load finds its key stored as "true".
     */
    public boolean isSsoId;
    public boolean isAuthenticated;
    public boolean isBlackListed;
    public boolean allowReceiveEmail;
    public boolean allowReceiveSms;
    public boolean needToChangePasswd;
    public boolean needToChangeId;
    public boolean periodicPasswordChange;
}
