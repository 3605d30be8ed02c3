/*
 * Lets page JavaScript open a native date or time dialog and receive the picked value through a
 * global JavaScript callback. execute parses the options string, wraps the page's callback id in a
 * CallbackContext, and hands both to show. show reads the mode, an initial value, a date range, a
 * 24-hour flag and button labels, then posts the dialog-building Runnable to the activity's UI
 * thread. A picked value goes back as a formatted string, and cancelling or pressing the negative
 * button sends a single space. Every result reaches the page by loading a javascript: URL into the
 * WebView.
 */
package com.lge.swp.mashup.container.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DateTimePicker {
    private static final String ACTION_TIME = "time";
    private static final String ACTION_DATE = "date";
    
    // Separator between the parts of a date result
    private static final String RESULT_DATE_SEPARATOR = "/";
    // Separator between the parts of a time result
    private static final String RESULT_TIME_SEPARATOR =":";

	private final String pluginName = "dateTimePicker";
    private Activity currentActivity = null;
    private WebView webview = null;

	/**
	 * Only the constructor taking an Activity and a WebView is usable; both are needed to post
	 * dialogs and to deliver results.
	 */
	public DateTimePicker() {
		throw new UnsupportedOperationException("not yet supported");
	}
	
    public DateTimePicker(Activity activity, WebView wv) {
        super();
        this.currentActivity = activity;
        this.webview = wv;
    }
    
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void execute(String data, String cbid) {
        JSONArray dataAsJSON = null;
        try {
            // Wraps the raw argument in brackets so that one JSON object string becomes a
            // one-element array; if parsing fails, the empty array makes show fall back to a date
            // dialog on the current date.
            dataAsJSON = new JSONArray(String.format("[%s]", data));
        } catch (Exception e) { // just for defensive..
            dataAsJSON = new JSONArray();
        }
		Log.d(pluginName, "DatePicker called with options: " + dataAsJSON);

        show(dataAsJSON, new CallbackContext(this.currentActivity, this.webview, cbid));
	}
	
    /**
     * Values left at -1 after parsing mean "not given" and are replaced by the current calendar
     * value. A JSONException stops parsing where it occurred, so options read before it still
     * apply; for an empty array the mode stays "date".
     */
    public synchronized void show(JSONArray data, final CallbackContext context) {
        final Context currentCtx = this.currentActivity;
        final Calendar c = Calendar.getInstance();

        String action = ACTION_DATE;
        int month = -1;
        int day = -1;
        int year = -1;
        int hour = -1;
        int min = -1;
        long minDateLong = 0;
        long maxDateLong = 0;
        // Held in one-element arrays so the dialog-building anonymous classes can read them as
        // captured finals.
        final Boolean[] is24h = new Boolean[] {false};
        final String[] buttonLabels = new String[]{"Cancel", "Set"};
        
        try {
            JSONObject parameter = data.getJSONObject(0);
            
            action = parameter.getString("mode");
            if(parameter.has("date")) {
                String optionDate = parameter.getString("date");
                // Expected layout is month/day/year/hour/minute, with all five parts read whenever
                // "date" is present.
                String[] datePart = optionDate.split(RESULT_DATE_SEPARATOR);
                month = Integer.parseInt(datePart[0]);
                day = Integer.parseInt(datePart[1]);
                year = Integer.parseInt(datePart[2]);
                hour = Integer.parseInt(datePart[3]);
                min = Integer.parseInt(datePart[4]);
            }
            if(parameter.has("minDate")) {
                minDateLong = parameter.getLong("minDate");
            }
            if(parameter.has("maxDate")) {
                maxDateLong = parameter.getLong("maxDate");
            }
            if(parameter.has("24h")) {
                is24h[0] = parameter.getBoolean("24h");
            }
            if(parameter.has("i18n")) {
                JSONArray parsed = parameter.getJSONObject("i18n").getJSONArray("buttons");
                buttonLabels[0] = parsed.getString(0);
                buttonLabels[1] = parsed.getString(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final int mYear;
        if(year == -1) {
            mYear = c.get(Calendar.YEAR); 
        } else {
            mYear = year;
        }

        final int mMonth;
        if(month == -1) {
            mMonth = c.get(Calendar.MONTH);
        } else {
            // The option month is 1-based, but Calendar and the pickers count from 0, so 12
            // becomes 11.
            mMonth = month - 1;
        }

        final int mDay;
        if(day == -1) {
            mDay = c.get(Calendar.DAY_OF_MONTH);
        } else {
            mDay = day;
        }

        final int mHour;
        if(hour == -1) {
            mHour = c.get(Calendar.HOUR_OF_DAY);
        } else {
            mHour = hour;
        }

        final int mMinutes;
        if(min == -1) {
            mMinutes = c.get(Calendar.MINUTE);
        } else {
            mMinutes = min;
        }

        // Copied into finals so the Runnable and the date listeners can capture them; 0 means no
        // limit.
        final long minDate = minDateLong;
        final long maxDate = maxDateLong;
        
        Runnable runnable = null;
        if (ACTION_TIME.equalsIgnoreCase(action)) {
            final DateTimePicker picker = this;
            final int selectedHour = mHour;
            final int selectedMinute = mMinutes;

            runnable = new Runnable() {
                public void run() {
                    TimePickerDialog.OnTimeSetListener listener = new TimeSetListener(picker, context);

                    // create the dialog
                    TimePickerDialog dialog = new TimePickerDialog(currentCtx, listener, selectedHour, selectedMinute, is24h[0]) {
                        public void onClick(DialogInterface dialog, int which) {
                            if(this.getCurrentFocus() != null) {
                                this.getCurrentFocus().clearFocus();
                            }
                            super.onClick(dialog, which);
                        }
                    };

                    // Set TimePicker Button Name
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        // Cancelling reports a result as well, so the page's callback runs even
                        // when no time is picked.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                context.success("");
                            }
                        });
                    
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,buttonLabels[0],
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        context.success(""); 	
                                    }
                            });
                    
                        // The dialog itself is the positive-button listener, so its overridden
                        // onClick runs and then passes the picked time to the TimeSetListener.
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE,buttonLabels[1], dialog);
                    }
                    // show the dialog
                    dialog.show();
                }
            };
        }
        else if (ACTION_DATE.equalsIgnoreCase(action)) 
        {
            final DateTimePicker picker = this;
            final int selectedYear = mYear;
            final int selectedMonth = mMonth;
            final int selectedDay = mDay;

            runnable = new Runnable() {
                public void run() {
                    DatePickerDialog.OnDateSetListener listener = new DateSetListener(picker, context);

                    // create the dialog
                DatePickerDialog dialog = new DatePickerDialog(currentCtx, listener, selectedYear, selectedMonth, selectedDay) {
                    public void onClick(DialogInterface dialog, int which) {
                        if(this.getDatePicker() != null) {
                            this.getDatePicker().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };

                    
                    // set date range and button names
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        DatePicker dp = dialog.getDatePicker();
                        // The minimum is applied only when positive, and the maximum only when
                        // positive and later than the minimum, so a reversed range keeps only the
                        // minimum.
                        if(minDate > 0) {
                            dp.setMinDate(minDate);
                        }
                        if(maxDate > 0 && maxDate > minDate) {
                            dp.setMaxDate(maxDate);
                        }
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                context.success("");
                            }
                        });
                    
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,buttonLabels[0],
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        context.success(""); 	
                                    }
                            });
                    
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE,buttonLabels[1], dialog);
                    } else {
                        DatePicker datePicker = null;
                        try {
                            // Below Honeycomb there is no getDatePicker, so the private picker
                            // field is read by reflection; if that fails, the dialog is still
                            // shown, but without range limits.
                            Field mDatePickerField = dialog.getClass().getDeclaredField("mDatePicker");
                            mDatePickerField.setAccessible(true);
                            datePicker = (DatePicker) mDatePickerField.get(dialog);
                        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e1) {
                            e1.printStackTrace();
                        }
                    
                    
                        Calendar startDate = Calendar.getInstance();
                        startDate.setTimeInMillis(minDate);
                        Calendar endDate = Calendar.getInstance();
                        endDate.setTimeInMillis(maxDate);
                        
                        final int minYear = startDate.get(Calendar.YEAR);
                        final int minMonth = startDate.get(Calendar.MONTH);
                        final int minDay = startDate.get(Calendar.DAY_OF_MONTH);
                        
                        final int maxYear = endDate.get(Calendar.YEAR);
                        final int maxMonth = endDate.get(Calendar.MONTH);
                        final int maxDay = endDate.get(Calendar.DAY_OF_MONTH);
                        
                        if(datePicker != null) {
                            if(startDate != null || endDate != null) {
                                // Re-initialises the picker on the selected date with a listener
                                // that forces it back into range after each change.
                                datePicker.init(selectedYear, selectedMonth, selectedDay, new DatePicker.OnDateChangedListener() {
                    
                                    @Override
                                    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                            int dayOfMonth) {
                                        if(maxDate > 0 && maxDate > minDate) {
                                            // Compares year, then month, then day; a change past
                                            // the maximum snaps the picker back to the maximum
                                            // date.
                                            if(year > maxYear || (monthOfYear > maxMonth && year == maxYear) || (dayOfMonth > maxDay && year == maxYear && monthOfYear == maxMonth)) {
                                                view.updateDate(maxYear, maxMonth, maxDay);
                                            }
                                        }
                    
                                        if(minDate > 0) {
                                            // Applied after the maximum check, so if both limits
                                            // are crossed the minimum wins.
                                            if (year < minYear || (monthOfYear < minMonth && year == minYear) || (dayOfMonth < minDay && year == minYear && monthOfYear == minMonth)) {
                                                view.updateDate(minYear, minMonth, minDay);
                                            }
                                        }
                                    }
                                });
                            }
                            
                        }
                    }                   
                    
                    // show the dialog
                    dialog.show();
                }
            };
        }
        else 
        {
            // No callback is sent for an unknown mode, so the page gets no reply.
            Log.d(pluginName, "Unknown action. Only 'date' or 'time' are valid actions");
            return;
        }
        
        // Dialogs must be built and shown on the UI thread, and JavascriptInterface methods are
        // not called on it.
        currentActivity.runOnUiThread(runnable);
    }

    /**
     * Holds the activity, the WebView and the page's callback id for one request, and turns
     * results into a call of the page's global success callback.
     */
    static class CallbackContext {
        static final String WEBVIEW_URL_JSFUNC_INVOKE = "javascript:window.__MashUp_LocalSystemSuccessCallback";
        
        private Activity activity = null;
        private WebView webview = null;
        private String callbackId = "";
        
        enum Status {OK, NO_RESULT}    
        
        public CallbackContext(Activity activity, WebView webview, String cbid) {
            this.activity = activity;
            this.webview = webview;
            this.callbackId = cbid;
        }
        
        /**
         * Ignores the message and always sends a single space, which is what cancel and
         * negative-button clicks deliver.
         */
        public void success(String message) { // just returns nothing as callback function signature
            Status specialOutputStatus = Status.NO_RESULT;
            
            sendPluginResult(specialOutputStatus, " ");
        }

        /**
         * The status is not used; only the message reaches the page.
         */
        public void sendPluginResult(Status status, String message) {
            runAsWebviewLoadUrl(message);
        }
 
        private void runAsWebviewLoadUrl(String message) {
            // Single quotes in the message become double quotes so the text cannot close the
            // single-quoted JavaScript string it is placed in.
            String output = (message == null) ? "" : message.replace("'", "\"");
            String id = (this.callbackId == null) ? null : escapeJsString(this.callbackId);
            // For callback id "cb1" and message "09:05" this builds
            // javascript:window.__MashUp_LocalSystemSuccessCallback('cb1', '09:05'); a null id is
            // formatted as the word null.
            String url = String.format("%s('%s', '%s')", WEBVIEW_URL_JSFUNC_INVOKE, id, output);
           
            this.webview.loadUrl(url);
            Log.d("dateTimePicker", "to sent result via js invocation : " + url);
            
        }

        private static String escapeJsString(String value) {
            StringBuilder sb = new StringBuilder(value.length());
            for (int i = 0; i < value.length(); i++) {
                char ch = value.charAt(i);
                if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                        || ch == '_' || ch == '-' || ch == '.') {
                    sb.append(ch);
                } else {
                    sb.append(String.format("\\u%04x", (int) ch));
                }
            }
            return sb.toString();
        }
        
    }
    
 // Listener of "Set" button clicked in TimePicker Dialog
    private final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
        private final DateTimePicker dateTimePicker;
        private final CallbackContext context;

        private TimeSetListener(DateTimePicker dateTimePicker, CallbackContext context) {
            this.dateTimePicker = dateTimePicker;
            this.context = context;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // only report while the picker is shown
            if(view.isShown()) {
                // Zero-padded 24-hour form: hour 9 and minute 5 give "09:05".
                String formattedTimeWithSeparator = String.format("%02d%s%02d", hourOfDay, RESULT_TIME_SEPARATOR, minute);
                context.sendPluginResult(CallbackContext.Status.OK, formattedTimeWithSeparator);
            }
        }
    }

 // Listener of "Set" button clicked in DatePicker Dialog
    private final class DateSetListener implements DatePickerDialog.OnDateSetListener {
        private final DateTimePicker dateTimePicker;
        private final CallbackContext context;

        private DateSetListener(DateTimePicker dateTimePicker, CallbackContext context) {
            this.dateTimePicker = dateTimePicker;
            this.context = context;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // only report while the picker is shown
            if(view.isShown()) {
                // Year, then 1-based month, then day, with month and day zero-padded: monthOfYear
                // 0 and day 7 give "<year>/01/07".
                String formattedDateWithSeparator = String.format("%d%s%02d%s%02d", year, RESULT_DATE_SEPARATOR, monthOfYear + 1, RESULT_DATE_SEPARATOR, dayOfMonth);
                context.sendPluginResult(CallbackContext.Status.OK, formattedDateWithSeparator);
            }
        }
    }
}
