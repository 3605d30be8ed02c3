/*
 * Shows a two-button alert dialog described by a Data object and forwards each button click to
 * that object's callback. Callers fill a string map keyed by the Data constants, wrap it with a
 * Context and a callback, then pass it to showDialog on the shared instance. Text is looked up
 * from the map only when showDialog builds the dialog, so the map may still change between
 * constructing Data and showing it.
 */
package com.lge.wmanClients.notification.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

public class DialogUtils {
    /**
     * Bundles the dialog's context, its texts and its button callback; texts are stored by key in
     * the caller's map rather than in separate fields.
     */
    public static class Data {
        public static final String TITLE = "title";
        public static final String MESSAGE = "message";
        public static final String POSITIVE = "positive";
        public static final String NEGATIVE = "negative";
		public static final String EXTRA = "extra";

		public interface ICallback {
            void onPositiveButton();
            void onNegativeButton();
        }

        /**
         * Kept as the caller's own map reference, not a copy; a key that is absent makes the
         * matching getter return null.
         */
        HashMap<String, String> mStrings;

        private Context mContext;
        private ICallback mCallback;

        public Data(Context context, HashMap<String, String> strings, ICallback callback) {
            mContext = context;
            mStrings = strings;
            mCallback = callback;
        }

        public Context getContext() {
            return mContext;
        }

        public CharSequence getTitle() {
            return mStrings.get(TITLE);
        }

        public CharSequence getMessage() {
            return mStrings.get(MESSAGE);
        }

        public CharSequence getPositive() {
            return mStrings.get(POSITIVE);
        }

        public CharSequence getNegative() {
            return mStrings.get(NEGATIVE);
        }

		public CharSequence getExtra() {
            return mStrings.get(EXTRA);
        }

        public ICallback getCallback() {
            return mCallback;
        }
    }

    private static DialogUtils sDialogUtils = new DialogUtils();

    public static DialogUtils getInstance() {
        return sDialogUtils;
    }

    /**
     * The builder needs a Context that can host a dialog, taken from data. Both listeners call
     * data.getCallback() when clicked, so the callback must be set before either button can be
     * pressed; the map's extra entry plays no part here.
     */
    public void showDialog(final Data data) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(data.getContext());
        AlertDialog alertDialog;
        alertBuilder.setTitle(data.getTitle())
                .setMessage(data.getMessage())
                .setPositiveButton(data.getPositive(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        data.getCallback().onPositiveButton();
                    }
                })
                .setNegativeButton(data.getNegative(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        data.getCallback().onNegativeButton();
                    }
                });

        alertDialog = alertBuilder.create();
        alertDialog.show();
    }
}
