package com.solsarix.app.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dates, times, reminder flags and file details shared by the screens.
 * Reminders keep their date as year-month-day and their time as hour:minute ("2024-3-5" and
 * "9:05"), the form AlarmActivity writes into alarmdata.
 */
public class Util {

    private static final String TAG = "Util";
    private static final String REMINDER_FORMAT = "yyyy-MM-dd HH:mm";
    private static final String STORE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DISPLAY_FORMAT = "dd MMM yyyy, hh:mm a";
    private static final List<String> DOCUMENTS = Arrays.asList("pdf", "doc", "docx", "odt", "rtf", "txt",
            "ppt", "pptx", "wpd", "wps", "wks", "xls", "xlsx", "ods");

    public static String twoDigitFormat(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    /**
     * Parses a reminder date and time. Seconds after the minutes are ignored. Returns null when the
     * text is not a date.
     */
    public static Date parseDate(String date) {
        try {
            return new SimpleDateFormat(REMINDER_FORMAT, Locale.US).parse(date);
        } catch (ParseException | NullPointerException e) {
            Log.e(TAG, "parseDate: " + date, e);
            return null;
        }
    }

    public static String parseDateToStore(Date date) {
        return new SimpleDateFormat(STORE_FORMAT, Locale.US).format(date);
    }

    /**
     * Shows a reminder date and time, for example "05 Mar 2024, 09:05 AM". Text that is not a date
     * is shown as it is.
     */
    public static String parseDateToDisplay(String date) {
        Date d = parseDate(date);
        if (d == null)
            return date;
        return new SimpleDateFormat(DISPLAY_FORMAT, Locale.getDefault()).format(d);
    }

    /**
     * Day-month-year with two-digit day and month, as the board lists read it back.
     */
    public static String getDate(Date date) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(date);
    }

    public static String getTime(Date date) {
        return new SimpleDateFormat("hh:mm a", Locale.US).format(date);
    }

    /**
     * The flags are stored as the text "true" or "false".
     */
    public static boolean isReminderActive(String active) {
        return "true".equalsIgnoreCase(active);
    }

    public static boolean isRepeatAlarm(String repeat) {
        return "true".equalsIgnoreCase(repeat);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Takes a lower-case file extension.
     */
    public static boolean isDocument(String extension) {
        return DOCUMENTS.contains(extension);
    }

    /**
     * Glide must not load into a destroyed or finishing activity.
     */
    public static boolean isValidContextForGlide(Context context) {
        if (context == null)
            return false;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return true;
    }

    /**
     * An empty or missing file gives "0 bytes".
     */
    public static String getFileSize(File file) {
        return bytesToHigher(file.length());
    }

    public static String getLastModified(File file) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(file.lastModified()));
    }

    /**
     * The text after the last dot of the name, or "" when there is none.
     */
    public static String getFileExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * At most two fraction digits: 500 gives "500 bytes", 1536 gives "1.5 KB" and 3,145,728 gives
     * "3 MB".
     */
    public static String bytesToHigher(long bytes) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        if (bytes < 1024)
            return df.format(bytes) + " bytes";
        float kb = bytes / 1024f;
        if (kb < 1024)
            return df.format(kb) + " KB";
        return df.format(kb / 1024) + " MB";
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Scales the colour's alpha by factor: 0.4 turns an opaque colour into 40% opacity.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
