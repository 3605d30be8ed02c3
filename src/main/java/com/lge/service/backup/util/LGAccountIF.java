/*
 * Reads account state that another package publishes through a content provider and through
 * installed apps' manifest metadata, and returns it as plain value objects with public fields.
 * Each record type pairs a table name and column names with a private read method. That method
 * queries CONTENT_URI plus its table, copies rows into fields, logs and swallows any failure, and
 * closes the cursor it opened. The top-level static methods are the public way in: they pass a
 * Context to those readers, and isEnabled and isSignedIn build yes/no answers on top of them.
 * CloudApp instead scans installed applications and binds each opted-in app to a service that
 * answers the IBINDER action.
 */
package com.lge.service.backup.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LGAccountIF {
    /**
     * Used as the log tag for every warning and info message written by the readers below.
     */
    public static final String TAG = "LG Account v2.4";

    public static final String VERSION = "2.4";

    public static final String PACKAGE_NAME = "com.lge.lgaccount";

    public static final String ACCOUNT_TYPE = "com.lge.lgaccount";

    // Content provider
    public static final String AUTHORITY = "com.lge.lgaccount.provider";

    /**
     * Base for all table URIs in this class: each getContentUri appends "/" and a table name, and
     * the long overload also appends "/" and the row id, e.g. account_info with id 5 gives
     * CONTENT_URI/account_info/5.
     */
    public static final String CONTENT_URI = "content://" + AUTHORITY;

    /**
     * Intent action names; within this class, IBINDER is the one passed to the package manager, to
     * find each cloud app's bound service.
     */
    public static final class Action {
        public static final String SHOW_STARTUP = "com.lge.lgaccount.action.SHOW_STARTUP";

        public static final String SHOW_USERINFO = "com.lge.lgaccount.action.SHOW_USERINFO";

        public static final String SHOW_SIGNIN = "com.lge.lgaccount.action.SHOW_SIGNIN";

        public static final String SHOW_SIGNUP = "com.lge.lgaccount.action.SHOW_SIGNUP";

        public static final String SHOW_AUTHEMAIL = "com.lge.lgaccount.action.SHOW_AUTHEMAIL";

        public static final String SHOW_SERVICE_LIST = "com.lge.lgaccount.action.SHOW_SERVICE_LIST";

        public static final String SHOW_SERVICE_TERMS = "com.lge.lgaccount.action.SHOW_SERVICE_TERMS";

        public static final String IBINDER = "com.lge.lgaccount.action.IBINDER";

        public static final String WAKEUP = "com.lge.lgaccount.action.WAKEUP";

        public static final String ADD_ACCOUNT = "com.lge.lgaccount.action.ADD_ACCOUNT";

        public static final String REMOVE_ACCOUNT = "com.lge.lgaccount.action.REMOVE_ACCOUNT";

        public static final String UPDATE_TOKEN = "com.lge.lgaccount.action.UPDATE_TOKEN";

        public static final String ACCOUNT_ADDED = "com.lge.lgaccount.action.ACCOUNT_ADDED";

        public static final String ACCOUNT_REMOVED = "com.lge.lgaccount.action.ACCOUNT_REMOVED";

        public static final String TOKEN_UPDATED = "com.lge.lgaccount.action.TOKEN_UPDATED";
    }

    public static final class CloudApp implements Comparable<CloudApp> {
        public static final String ALL = "com.lge.lgaccount.all";

        public static final String NONE = "com.lge.lgaccount.none";

        /**
         * Equals the three single-bit ids combined, 2 | 4 | 8 = 14, so it can be tested bitwise
         * against any of them; bit 0 is never used and NONE sets no bits.
         */
        public static final int SERVICEID_ALL = 14;

        public static final int SERVICEID_NONE = 0;

        public static final int SERVICEID_LG_CLOUD = 1 << 1;

        public static final int SERVICEID_HOME_CLOUD = 1 << 2;

        public static final int SERVICEID_LIFE_TRACKER = 1 << 3;

        /**
         * Each field below is filled by getApps from the app's manifest metadata under the
         * matching Meta key.
         */
        public String appName = null;

        public int serviceId = SERVICEID_NONE;

        public String userType = null;

        public boolean autoSignIn = false;

        public String displayName = null;

        public String displayIcon = null;

        public int displayOrder = 0;

        /**
         * Component of a service inside the app's own package that resolves the IBINDER action, or
         * null when the package declares none.
         */
        public ComponentName service = null;

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("appName=" + appName + "\n");
            sb.append("serviceId=" + serviceId + "\n");
            sb.append("userType=" + userType + "\n");
            sb.append("autoSignIn=" + autoSignIn + "\n");
            sb.append("displayName=" + displayName + "\n");
            sb.append("displayIcon=" + displayIcon + "\n");
            sb.append("displayOrder=" + displayOrder + "\n");
            sb.append("service=" + service + "\n");
            return sb.toString();
        }

        @Override
        public int compareTo(CloudApp cloudapp) {
            // Orders ascending by displayOrder, which is what Collections.sort in getApps relies
            // on; e.g. orders 5 and 2 give 5 - 2 = 3 > 0, so the app with 2 comes first.
            return this.displayOrder - cloudapp.displayOrder;
        }

        /**
         * Builds the sorted cloud app list on every call from the package manager; nothing is
         * cached, so newly installed or removed apps show up on the next call.
         */
        private static List<CloudApp> getApps(Context context) {
            // A null context yields an empty list, so the loop body, which calls context again,
            // never runs and the result is an empty list.
            List<ApplicationInfo> apps = (context != null) ? context.getPackageManager()
                    .getInstalledApplications(PackageManager.GET_META_DATA) : new ArrayList<ApplicationInfo>();
            ArrayList<CloudApp> cloudapps = new ArrayList<CloudApp>();
            CloudApp cloudapp = null;
            for (ApplicationInfo app : apps) {
                // Only apps that declare the APP_NAME meta key are taken as cloud apps; any app
                // without metadata or without that key is skipped.
                if ((app.metaData == null) || app.metaData.getString(Meta.APP_NAME) == null) {
                    continue;
                }
                cloudapp = new CloudApp();
                cloudapp.appName = app.metaData.getString(Meta.APP_NAME);
                // Bundle getters return 0, false or null for an absent key, so missing metadata
                // leaves serviceId as NONE, autoSignIn false and the strings null.
                cloudapp.serviceId = app.metaData.getInt(Meta.SERVICE_ID);
                cloudapp.userType = app.metaData.getString(Meta.USER_TYPE);
                cloudapp.autoSignIn = app.metaData.getBoolean(Meta.AUTO_SIGNIN);
                cloudapp.displayName = app.metaData.getString(Meta.DISPLAY_NAME);
                cloudapp.displayIcon = app.metaData.getString(Meta.DISPLAY_ICON);
                cloudapp.displayOrder = app.metaData.getInt(Meta.DISPLAY_ORDER);
                // Gives every app a non-null display name, so "Unknown" stands in when the
                // metadata has none.
                cloudapp.displayName = (cloudapp.displayName != null) ? cloudapp.displayName : "Unknown";
                // An unset order reads as 0 and is replaced by Integer.MAX_VALUE so such apps sort
                // after ordered ones; orders 3, unset, 1 end up as 1, 3, MAX_VALUE. An explicit 0
                // is treated the same as unset.
                cloudapp.displayOrder = (cloudapp.displayOrder != 0) ? cloudapp.displayOrder : Integer.MAX_VALUE;
                // setPackage limits resolution to this app's own package, so another package's
                // IBINDER service is never bound to it.
                ResolveInfo resolveInfo = context.getPackageManager().resolveService(
                        new Intent(Action.IBINDER).setPackage(app.packageName), 0);
                cloudapp.service = (resolveInfo != null) ? new ComponentName(resolveInfo.serviceInfo.packageName,
                        resolveInfo.serviceInfo.name) : null;
                cloudapps.add(cloudapp);
            }
            // Collections.sort is stable, so apps with equal displayOrder keep the order the
            // package manager returned them in.
            Collections.sort(cloudapps);
            return cloudapps;
        }
    }

    public static final class Extra {
        public static final String APP_NAME = "com.lge.lgaccount.extra.app_name";

        public static final String APP_NAMES = "com.lge.lgaccount.extra.app_names";

        public static final String DESCRIPTION = "com.lge.lgaccount.extra.description";

        public static final String RESULT = "com.lge.lgaccount.extra.result";
    }

    /**
     * Manifest meta-data keys read by getApps from each ApplicationInfo.metaData bundle.
     */
    public static final class Meta {
        public static final String APP_NAME = "com.lge.lgaccount.meta.app_name";

        public static final String SERVICE_ID = "com.lge.lgaccount.meta.service_id";

        public static final String USER_TYPE = "com.lge.lgaccount.meta.user_type";

        public static final String AUTO_SIGNIN = "com.lge.lgaccount.meta.auto_signin";

        public static final String DISPLAY_ICON = "com.lge.lgaccount.meta.display_icon";

        public static final String DISPLAY_NAME = "com.lge.lgaccount.meta.display_name";

        public static final String DISPLAY_ORDER = "com.lge.lgaccount.meta.display_order";
    }

    public static final class SigninInfo {
        /**
         * The -1 defaults mark fields not yet filled from a provider row.
         */
        public long id = -1;

        public String appName = null;

        public long dateSignin = -1;

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("id=" + id + "\n");
            sb.append("appName=" + appName + "\n");
            sb.append("dateSignin=" + dateSignin + "\n");
            return sb.toString();
        }

        /**
         * Returns every sign-in row in the order the provider gives them. It never returns null: a
         * null context, a null or empty cursor, or any exception while reading rows yields an
         * empty list, and rows read before a failure are dropped.
         */
        private static List<SigninInfo> read(Context context) {
            Cursor cursor = null;
            List<SigninInfo> infos = null;
            try {
                // Thrown on purpose so that a null context takes the same catch path as a query
                // failure and ends as a logged warning, not an exception to the caller.
                if (context == null) {
                    throw new NullPointerException("Invalid context");
                }
                cursor = context.getContentResolver().query(getContentUri(), null, null, null, null);
                // moveToFirst returns false on an empty cursor, so "no rows" is handled as a
                // failure and ends in the catch block.
                if (cursor == null || !cursor.moveToFirst()) {
                    throw new Exception("No SigninInfo entries");
                }
                infos = new ArrayList<SigninInfo>();
                // Makes sure the loop starts from the first row and walks until isAfterLast.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SigninInfo info = new SigninInfo();
                    // Columns are found by name, so the provider's column order does not matter.
                    info.id = cursor.getLong(cursor.getColumnIndex(Columns._ID));
                    info.appName = cursor.getString(cursor.getColumnIndex(Columns.APP_NAME));
                    info.dateSignin = cursor.getLong(cursor.getColumnIndex(Columns.DATE_SIGNIN));
                    infos.add(info);
                    cursor.moveToNext();
                }
            } catch (Exception ex) {
                Log.w(TAG, ex.getMessage());
                infos = new ArrayList<SigninInfo>();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return infos;
        }

        /**
         * Table URI for all sign-in rows; read queries it with no projection or selection.
         */
        public static Uri getContentUri() {
            return Uri.parse(CONTENT_URI + "/" + Table.NAME);
        }

        /**
         * Single-row URI, e.g. id 7 gives CONTENT_URI/signin_info/7; the readers here do not use
         * it.
         */
        public static Uri getContentUri(long id) {
            return Uri.parse(CONTENT_URI + "/" + Table.NAME + "/" + id);
        }

        public interface Table {
            String NAME = "signin_info";
        }

        public interface Columns {
            String _ID = "_id";

            String APP_NAME = "app_name";

            String DATE_SIGNIN = "date_signin";
        }
    }

    public static final class OAuthInfo {
        public long id = -1;

        public String consumerKey = null;

        public String consumerKeySecret = null;

        public String apiEntryPoint = null;

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("id=" + id + "\n");
            sb.append("consumerKey=" + consumerKey + "\n");
            sb.append("consumerKeySecret=" + consumerKeySecret + "\n");
            sb.append("apiEntryPoint=" + apiEntryPoint + "\n");
            return sb.toString();
        }

        /**
         * Reads only the first row of the OAuth table. Returns null when the context is null, the
         * table is empty, the cursor is null or any read throws, so callers of getOAuthInfo must
         * check for null.
         */
        private static OAuthInfo read(Context context) {
            Cursor cursor = null;
            OAuthInfo info = null;
            try {
                if (context == null) {
                    throw new NullPointerException("Invalid context");
                }
                cursor = context.getContentResolver().query(getContentUri(), null, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    throw new Exception("No OAuthInfo entries");
                }
                // The object is created only once a row exists, so any non-null return has been
                // filled from a row.
                info = new OAuthInfo();
                info.id = cursor.getLong(cursor.getColumnIndex(Columns._ID));
                info.consumerKey = cursor.getString(cursor.getColumnIndex(Columns.CONSUMER_KEY));
                info.consumerKeySecret = cursor.getString(cursor
                        .getColumnIndex(Columns.CONSUMER_KEY_SECRET));
                info.apiEntryPoint = cursor.getString(cursor.getColumnIndex(Columns.API_ENTRY_POINT));
            } catch (Exception ex) {
                Log.w(TAG, ex.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return info;
        }

        public static Uri getContentUri() {
            return Uri.parse(CONTENT_URI + "/" + Table.NAME);
        }

        public static Uri getContentUri(long id) {
            return Uri.parse(CONTENT_URI + "/" + Table.NAME + "/" + id);
        }

        public interface Table {
            String NAME = "oauth_info";
        }

        public interface Columns {
            String _ID = "_id";

            String CONSUMER_KEY = "consumer_key";

            String CONSUMER_KEY_SECRET = "consumer_key_secret";

            String API_ENTRY_POINT = "api_entry_point";
        }
    }

    public static final class TokenInfo {
        public long id = -1;

        public String token = null;

        public String tokenSecret = null;

        public long dateTokenAdded = -1;

        public String apiEndpoint = null;

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("id=" + id + "\n");
            sb.append("token=" + token + "\n");
            sb.append("tokenSecret=" + tokenSecret + "\n");
            sb.append("dateTokenAdded=" + dateTokenAdded + "\n");
            sb.append("apiEndpoint=" + apiEndpoint + "\n");
            return sb.toString();
        }

        /**
         * Same pattern as the OAuth reader: first row only, null on a null context, no rows or any
         * failure.
         */
        private static TokenInfo read(Context context) {
            Cursor cursor = null;
            TokenInfo info = null;
            try {
                if (context == null) {
                    throw new NullPointerException("Invalid context");
                }
                cursor = context.getContentResolver().query(getContentUri(), null, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    throw new Exception("No TokenInfo entries");
                }
                info = new TokenInfo();
                info.id = cursor.getLong(cursor.getColumnIndex(Columns._ID));
                info.token = cursor.getString(cursor.getColumnIndex(Columns.TOKEN));
                info.tokenSecret = cursor.getString(cursor.getColumnIndex(Columns.TOKEN_SECRET));
                // dateTokenAdded stays -1 only when no row was read; otherwise it holds whatever
                // the column contains.
                info.dateTokenAdded = cursor.getLong(cursor.getColumnIndex(Columns.DATE_TOKEN_ADDED));
                info.apiEndpoint = cursor.getString(cursor.getColumnIndex(Columns.API_ENDPOINT));
            } catch (Exception ex) {
                Log.w(TAG, ex.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return info;
        }

        public static Uri getContentUri() {
            return Uri.parse(CONTENT_URI + "/" + Table.NAME);
        }

        public static Uri getContentUri(long id) {
            return Uri.parse(CONTENT_URI + "/" + Table.NAME + "/" + id);
        }

        public interface Table {
            String NAME = "token_info";
        }

        public interface Columns {
            String _ID = "_id";

            String TOKEN = "token";

            String TOKEN_SECRET = "token_secret";

            String DATE_TOKEN_ADDED = "date_token_added";

            String API_ENDPOINT = "api_endpoint";
        }
    }

    /**
     * Holds one account row; storage and date fields keep -1 and text fields keep null until read
     * fills them.
     */
    public static final class AccountInfo {
        public long id = -1;

        public String userId = null;

        public String userName = null;

        public String userNickname = null;

        public String userNumber = null;

        public String emailAddr = null;

        public String phoneNumber = null;

        public String countryCode = null;

        /**
         * Decoded by read from the user_photo blob, not stored as a path.
         */
        public Bitmap userPhoto = null;

        public long storageQuota = -1;

        public long storageUsed = -1;

        public long storageAvailable = -1;

        public String accountStatus = null;

        public String userType = null;

        public String termsVersion = null;

        public long dateAdded = -1;

        public long dateModified = -1;

        public long dateLastSignedin = -1;

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("id=" + id + "\n");
            sb.append("userId=" + userId + "\n");
            sb.append("userName = " + userName + "\n");
            sb.append("userNickname = " + userNickname + "\n");
            sb.append("userNumber=" + userNumber + "\n");
            sb.append("emailAddr = " + emailAddr + "\n");
            sb.append("phoneNumber = " + phoneNumber + "\n");
            sb.append("countryCode=" + countryCode + "\n");
            sb.append("userPhoto = " + userPhoto + "\n");
            sb.append("storageQuota=" + storageQuota + "\n");
            sb.append("storageUsed=" + storageUsed + "\n");
            sb.append("storageAvailable=" + storageAvailable + "\n");
            sb.append("accountStatus=" + accountStatus + "\n");
            sb.append("userType=" + userType + "\n");
            sb.append("termsVersion=" + termsVersion + "\n");
            sb.append("dateModified=" + dateModified + "\n");
            sb.append("dateAdded=" + dateAdded + "\n");
            sb.append("dateLastSignedin=" + dateLastSignedin + "\n");
            return sb.toString();
        }

        /**
         * Reads only the first account row and returns null on a null context, an empty table, a
         * null cursor or any exception; a later column failure discards the fields already copied
         * because info is not returned partly filled only when the throw comes before assignment,
         * so callers must null-check.
         */
        private static AccountInfo read(Context context) {
            Cursor cursor = null;
            AccountInfo info = null;
            try {
                if (context == null) {
                    throw new NullPointerException("Invalid context");
                }
                cursor = context.getContentResolver().query(getContentUri(), null, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    throw new Exception("No AccountInfo entries");
                }
                info = new AccountInfo();
                info.id = cursor.getLong(cursor.getColumnIndex(Columns._ID));
                info.userId = cursor.getString(cursor.getColumnIndex(Columns.USER_ID));
                info.userName = cursor.getString(cursor.getColumnIndex(Columns.USER_NAME));
                info.userNickname = cursor.getString(cursor
                        .getColumnIndex(Columns.USER_NICKNAME));
                info.userNumber = cursor.getString(cursor.getColumnIndex(Columns.USER_NUMBER));
                info.emailAddr = cursor.getString(cursor.getColumnIndex(Columns.EMAIL_ADDR));
                info.phoneNumber = cursor.getString(cursor.getColumnIndex(Columns.PHONE_NUMBER));
                info.countryCode = cursor.getString(cursor.getColumnIndex(Columns.COUNTRY_CODE));
                // A null blob leaves userPhoto null; BitmapFactory.decodeByteArray also returns
                // null for bytes it cannot decode, so a non-null blob does not guarantee a photo.
                byte[] photodata = cursor.getBlob(cursor.getColumnIndex(Columns.USER_PHOTO));
                info.userPhoto = (photodata != null) ? BitmapFactory.decodeByteArray(photodata, 0,
                        photodata.length) : null;
                info.storageQuota = cursor.getLong(cursor.getColumnIndex(Columns.STORAGE_QUOTA));
                info.storageUsed = cursor.getLong(cursor.getColumnIndex(Columns.STORAGE_USED));
                info.storageAvailable = cursor.getLong(cursor
                        .getColumnIndex(Columns.STORAGE_AVAILABLE));
                info.accountStatus = cursor.getString(cursor.getColumnIndex(Columns.ACCOUNT_STATUS));
                info.userType = cursor.getString(cursor.getColumnIndex(Columns.USER_TYPE));
                info.termsVersion = cursor.getString(cursor.getColumnIndex(Columns.TERMS_VERSION));
                // Each getLong reads the named column of the current row; the order of these reads
                // does not matter since the cursor stays on the first row.
                info.dateModified = cursor.getLong(cursor.getColumnIndex(Columns.DATE_MODIFIED));
                info.dateAdded = cursor.getLong(cursor.getColumnIndex(Columns.DATE_ADDED));
                info.dateLastSignedin = cursor.getLong(cursor
                        .getColumnIndex(Columns.DATE_LAST_SIGNEDIN));
            } catch (Exception ex) {
                Log.w(TAG, ex.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return info;
        }

        public static Uri getContentUri() {
            return Uri.parse(CONTENT_URI + "/" + Table.NAME);
        }

        public static Uri getContentUri(long id) {
            return Uri.parse(CONTENT_URI + "/" + Table.NAME + "/" + id);
        }

        public interface UserType {
            String PHONE = "P";

            String EMAIL = "E";

            String EMAIL_PHONE = "EP";
        }

        public interface Table {
            String NAME = "account_info";
        }

        public interface Columns {
            String _ID = "_id";

            String USER_ID = "user_id";

            String USER_NAME = "user_name";

            String USER_NICKNAME = "user_nickname";

            String USER_NUMBER = "user_number";

            String EMAIL_ADDR = "email_addr";

            String PHONE_NUMBER = "phone_number";

            String COUNTRY_CODE = "country_code";

            String USER_PHOTO = "user_photo";

            String STORAGE_QUOTA = "storage_quota";

            String STORAGE_USED = "storage_used";

            String STORAGE_AVAILABLE = "storage_available";

            String ACCOUNT_STATUS = "account_status";

            String USER_TYPE = "user_type";

            String TERMS_VERSION = "terms_version";

            String DATE_MODIFIED = "date_modified";

            String DATE_ADDED = "date_added";

            String DATE_LAST_SIGNEDIN = "date_last_signedin";
        }
    }

    /**
     * The ProfileInfo identifier and value pair.
     */
    public static final class ProfileInfo {

        /**
         * Row ids in the profile_info table; each row holds one setting as a string, fetched by
         * getProfile with one of these ids.
         */
        public interface ID {

            long ENABLED = 98;

            long COUNTRY_MAP_MODIFIED = 99;

            long LOG_LEVEL = 100;

            long ACCESS_POINT = 101;

            long COUNTRY_CODE = 102;

            long PHONE_NUMBER = 103;

            long SIM_SERIAL = 104;

            long DEVICE_ID = 105;

            long LGCLOUD_COUNTRIES = 106;

            long HOMECLOUD_COUNTRIES = 107;

            long SIGNEDUP_EMAIL = 108;
        }

        public static final class Table {
            public static final String NAME = "profile_info";
        }

        /**
         * The columns we are interested in from the table.
         */
        public interface Columns {
            /**
             * Row key matched against an ID constant in the selection built by read.
             */
            public static final String _ID = "_id";

            public static final String VALUE = "value";
        }

        /**
         * Gets the content URI for this table.
         *
         * @return Returns the content URI for this table.
         */
        public static Uri getContentUri() {
            // Queried by read with a selection on _ID, never with an id appended to the path.
            return Uri.parse(CONTENT_URI + "/" + ProfileInfo.Table.NAME);
        }

        public static Uri getContentUri(long id) {
            return Uri.parse(CONTENT_URI + "/" + ProfileInfo.Table.NAME + "/" + id);
        }

        /**
         * Returns the value column of the single row whose _ID equals id. The selection is built
         * by string joining, e.g. id 98 gives "_id=98". Returns null when the row is missing, the
         * context is null or the query fails.
         */
        private static String read(Context context, long id) {
            Cursor cursor = null;
            String value = null;
            try {
                if (context == null) {
                    throw new NullPointerException("Invalid context");
                }
                cursor = context
                        .getContentResolver()
                        .query(getContentUri(), new String[] {
                            Columns.VALUE
                        }, Columns._ID + "=" + id, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    throw new Exception("No ProfileInfo entries");
                }
                // The projection requests only the value column, so it is index 0.
                value = cursor.getString(0);
            } catch (Exception ex) {
                Log.w(TAG, ex.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return value;
        }
    }

    /**
     * True only when the ENABLED row holds exactly "1"; a missing row, a read failure (both give
     * null) or any other string gives false. The value is fetched once and used for both the log
     * line and the result.
     */
    public static boolean isEnabled(Context context) {
        String enabled = getProfile(context, ProfileInfo.ID.ENABLED);
        Log.i(TAG, "isEnabled: " + ("1".equals(enabled)));
        return "1".equals(enabled);
    }


    /**
     * Scans every sign-in row for one whose app name matches, querying the provider on each call;
     * a failed read gives an empty list and so false.
     */
    public static boolean isSignedIn(Context context, String appName) {
        for (SigninInfo info : getSigninInfo(context)) {
            // equals is called on the stored name, so a null appName argument matches no row that
            // has a non-null name.
            if (info.appName.equals(appName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Thin wrapper; may return null, as described on OAuthInfo.read.
     */
    public static OAuthInfo getOAuthInfo(Context context) {
        return OAuthInfo.read(context);
    }

    /**
     * May return null when no account row could be read.
     */
    public static AccountInfo getAccountInfo(Context context) {
        return AccountInfo.read(context);
    }

    /**
     * May return null when no token row could be read.
     */
    public static TokenInfo getTokenInfo(Context context) {
        return TokenInfo.read(context);
    }

    /**
     * Never returns null; an empty list means no rows or a read failure.
     */
    public static List<SigninInfo> getSigninInfo(Context context) {
        return SigninInfo.read(context);
    }

    /**
     * Pass one of the ProfileInfo.ID constants; null means no such row or a read failure.
     */
    public static String getProfile(Context context, long id) {
        return ProfileInfo.read(context, id);
    }

    /**
     * Rescans installed packages on every call; returns an empty list for a null context.
     */
    public static List<CloudApp> getCloudApps(Context context) {
        return CloudApp.getApps(context);
    }
}
