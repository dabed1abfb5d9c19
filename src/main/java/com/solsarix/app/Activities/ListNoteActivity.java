package com.solsarix.app.Activities;

/**
 * The board screen as a reminder's notification opens it, with the reminder's "boardid" and
 * "groupid".
 */
public class ListNoteActivity extends NotesActivity {
}
