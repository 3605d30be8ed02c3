/*
 * Reads contacts from the Android contacts provider and turns them into a JSON string.
 * hasContactsToCopy runs a RawContacts query with a selection from CopyContactUtils and reports
 * whether any row matched. getContactObjectsBundle queries Data rows for the given raw contact IDs
 * and walks them in groups, one group per raw contact. Each row goes by MIME type to
 * makeNameObject, makeNumberObject or makeEmailObject. The non-empty contacts are wrapped as
 * {"contactObjects": [...]}. The two converters map provider integer types to fixed string labels.
 */
package com.lge.copycontact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadContactHelper {

    /**
     * These MIME type strings are compared against each Data row's MIMETYPE to pick a builder;
     * rows of any other MIME type add nothing to the contact.
     */
    private static final String MIMETYPE_NAME = "vnd.android.cursor.item/name";
    private static final String MIMETYPE_PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String MIMETYPE_EMAIL = "vnd.android.cursor.item/email_v2";

    private static final String TAG = "ReadContactHelper";

    /**
     * All members are static, so instances are never needed.
     */
    private ReadContactHelper() {

    }

    /**
     * Returns true only when the query yields at least one row. A null cursor, an empty result or
     * any caught exception (only printed) leaves the result false, and the cursor is closed in
     * every case.
     */
    public static boolean hasContactsToCopy(Context context) {
        boolean result = false;
        String[] projection = new String[] {
            RawContacts._ID
        };
        String selection = CopyContactUtils.getFindContactSelection();
        Cursor cursor = context.getContentResolver().query(
                RawContacts.CONTENT_URI, projection, selection,
                null, null);
        try {
            if (cursor != null) {
                int numberOfContact = 0;
                // The count is read only after moveToFirst succeeds, so an empty cursor keeps
                // numberOfContact at 0.
                if (cursor.moveToFirst()) {
                    numberOfContact = cursor.getCount();
                }
                if (numberOfContact > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
             e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Returns null when the query gives a null or empty cursor; otherwise always returns the
     * wrapped JSON string, even if every contact turned out empty ("contactObjects" is then []).
     */
    public static String getContactObjectsBundle(Context context, ArrayList<Long> contactsIDs) {
        String convertedContacts = null;
        JSONArray contactObjects = new JSONArray();
        Log.i(TAG, "start gethering information of "
                + contactsIDs.size() + " contacts");

        // The sort order is what the grouping loop below relies on: rows of one raw contact are
        // adjacent and ascending by ID, and primary rows come first within a contact, so a primary
        // phone or email is first in its array.
        Cursor cursor = context.getContentResolver().query(
            Data.CONTENT_URI, null,
            getInQuerySearchString(contactsIDs), null,
            Data.RAW_CONTACT_ID + " asc" + " ," + Data.IS_PRIMARY + " desc");
        try {
        if (cursor != null && (cursor == null || cursor.moveToFirst())) {
            long lastContact_id;
            // Each pass of this outer loop consumes every consecutive row of one raw contact and
            // builds one contact object from them.
            while (!cursor.isAfterLast()) {
                //Add JSONObject for every contact
                JSONObject contactObject = new JSONObject();

                JSONObject name = new JSONObject();
                JSONArray phoneNumbers = new JSONArray();
                JSONArray emails = new JSONArray();
                // The ID of the group's first row; the inner loop stops as soon as a row carries a
                // different ID.
                lastContact_id = cursor.getLong(cursor.getColumnIndex(Data.RAW_CONTACT_ID));
                // The current row is handled before the cursor advances, so the loop exits with
                // the cursor on the next contact's first row or past the end. Example: IDs 5, 5, 7
                // give a first pass over both rows of 5, stopping on the row of 7, which starts
                // the next pass.
                do {
                    String mimetype = cursor.getString(cursor
                            .getColumnIndex(Data.MIMETYPE));
                    if (mimetype.equals(MIMETYPE_NAME)) {
                        // A second name row for the same contact writes into the same object, so
                        // its non-null fields replace the first row's.
                        makeNameObject(cursor, name);
                    } else if (mimetype.equals(MIMETYPE_PHONE)) {
                        // A fresh object per phone row, so each number becomes its own array
                        // element.
                        JSONObject phoneNumber = new JSONObject();
                        makeNumberObject(cursor, phoneNumbers, phoneNumber);
                    } else if (mimetype.equals(MIMETYPE_EMAIL)) {
                        makeEmailObject(cursor, emails);
                    }
                } while (cursor.moveToNext()
                        && (cursor.getLong(cursor
                                .getColumnIndex(Data.RAW_CONTACT_ID)) == lastContact_id));

                //check if contact is empty or not
                try {
                    // A contact whose rows produced no name key, no phone and no valid email is
                    // left out of the result.
                    if (phoneNumbers.length() > 0 || name.length() > 0 || emails.length() > 0) {
                        contactObject.put("name", name)
                                .put("phoneNumbers", phoneNumbers)
                                .put("emails", emails);
                            contactObjects.put(contactObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                }

            }
            if (cursor != null) {
                cursor.close();
            }
            Log.i(TAG, "end gethering information of contacts");

            //so when we have to have all the contacts in
            //contactObject, we do have a "\" character before ", the right format is
            //{"contactObjects": [{...},{...}]}
            //we can't put {"contactObjects": contactObjects.toString()} because
            //we want put the whole objects array
            StringBuilder sb = new StringBuilder();
            sb.append("{\"").append("contactObjects").append("\": ")
                    .append(contactObjects.toString()).append("}");
            convertedContacts = sb.toString();
        }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return convertedContacts;
    }

    /**
     * Adds an email only when CopyContactUtils.isEMailImIdValid accepts the address; otherwise the
     * array is unchanged. The object is appended last, so a JSONException during the puts leaves
     * nothing partial in the array.
     */
    private static void makeEmailObject(Cursor cursor, JSONArray emails) {
        JSONObject email = new JSONObject();
        try {
            String mailId = cursor.getString(cursor.getColumnIndex(Email.DATA));
            if (CopyContactUtils.isEMailImIdValid(mailId)) {
                // Primary is true for any IS_PRIMARY value above 0.
                email.put("primary",
                        cursor.getInt(cursor.getColumnIndex(Email.IS_PRIMARY)) > 0);
                email.put("type", getConvertedEmailType(cursor
                        .getInt(cursor.getColumnIndex(Email.TYPE))));
                email.put("value", mailId);
                emails.put(email);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the caller's object with type, number, the raw "data5" column as speedDialIndex, and
     * the primary flag. It then appends the object, so a JSONException stops it before the append.
     */
    private static void makeNumberObject(Cursor cursor,
            JSONArray phoneNumbers, JSONObject phoneNumber) {
        try {
            phoneNumber.put("type", getConvertedPhoneType(cursor
                    .getInt(cursor.getColumnIndex(Phone.TYPE))));
            phoneNumber.put("value",
                    cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
            phoneNumber.put("speedDialIndex",
                    cursor.getString(cursor.getColumnIndex("data5")));
            phoneNumber.put("primary",
                    cursor.getInt(cursor.getColumnIndex(Phone.IS_PRIMARY)) > 0);

            phoneNumbers.put(phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the five StructuredName parts into the shared name object.
     */
    private static void makeNameObject(Cursor cursor, JSONObject name) {
        try {
            String familyName =
                    cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME));
            String givenName = cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));
            String honorificPrefix = cursor
                    .getString(cursor.getColumnIndex(StructuredName.PREFIX));
            String honorificSuffix = cursor
                    .getString(cursor.getColumnIndex(StructuredName.SUFFIX));
            String middleName = cursor
                    .getString(cursor.getColumnIndex(StructuredName.MIDDLE_NAME));

            name.put("familyName", familyName);
            name.put("givenName", givenName);
            name.put("honorificPrefix", honorificPrefix);
            name.put("honorificSuffix", honorificSuffix);
            name.put("middleName", middleName);

            //put displayName to given name when there is no other name value
            if (TextUtils.isEmpty(familyName) && TextUtils.isEmpty(givenName) &&
                    TextUtils.isEmpty(honorificPrefix) && TextUtils.isEmpty(honorificSuffix)
                    && TextUtils.isEmpty(middleName)) {
                // Example: a name row whose five parts are all empty but whose display_name is
                // "Sam" ends with givenName "Sam".
                Log.i(TAG, "Insert given name to "
                        + cursor.getString(cursor.getColumnIndex("display_name")));
                name.put("givenName", cursor.getString(cursor.getColumnIndex("display_name")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static method converting phone number type of ContactsProvider to
     * string value.
     * @param type Integer phone number type.
     * @return String phone number type.
     */
    private static String getConvertedPhoneType(int type) {
        // Three fax types collapse to "type_fax". Any type not listed, e.g. Phone.TYPE_PAGER,
        // falls to "type_other".
        String convertedType = "type_other";
        switch (type) {
        case Phone.TYPE_FAX_WORK:
        case Phone.TYPE_FAX_HOME:
        case Phone.TYPE_OTHER_FAX:
            convertedType = "type_fax";
            break;
        case Phone.TYPE_HOME:
            convertedType = "type_home";
            break;
        case Phone.TYPE_MOBILE:
            convertedType = "type_mobile";
            break;
        case Phone.TYPE_WORK:
            convertedType = "type_work";
            break;
        default:
            convertedType = "type_other";
        }
        return convertedType;
    }

    /**
     * Static method converting email type of ContactsProvider to
     * string value.
     * @param type Integer email type.
     * @return String email type.
     */
    private static String getConvertedEmailType(int type) {
        // Only work and home are told apart; e.g. Email.TYPE_MOBILE becomes "type_other".
        String convertedType = "type_other";

        switch(type) {
            case Email.TYPE_WORK:
                convertedType =  "type_work";
                break;
            case Email.TYPE_HOME:
                convertedType = "type_home";
                break;
            default:
                convertedType = "type_other";
        }
        return convertedType;
    }

    /**
     * Builds the selection for the Data query; e.g. IDs [3, 8, 12] give "raw_contact_id IN
     * (3,8,12)", with commas only between elements. Values are Long, so only numbers enter the
     * string.
     */
    private static String getInQuerySearchString(ArrayList<Long> contactsID) {
        StringBuilder searchString = new StringBuilder();
        searchString.append(Data.RAW_CONTACT_ID).append(" IN (");
        for (int i = 0; i < contactsID.size(); i++) {
            searchString.append(contactsID.get(i));
            if (i < contactsID.size() - 1) {
                searchString.append(",");
            }
        }
        searchString.append(")");
        return searchString.toString();
    }
}
