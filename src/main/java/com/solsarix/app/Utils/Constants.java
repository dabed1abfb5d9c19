/*
 * Intent extra keys shared by AlarmReceiver's scheduling methods and its onReceive, so both sides
 * use the same names.
 */
package com.solsarix.app.Utils;

public class Constants {
	public static final String REMINDER_ID_EXTRA = "reminder_id";
    public static final String DESCRIPTION_EXTRA = "desc";
    public static final String SUB_NOTE_ID_EXTRA = "sub_id";
    public static final String RINGTONE_EXTRA = "ringtone";
}
