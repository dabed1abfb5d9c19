package com.solsarix.app.Models;

/**
 * One checklist line of a post: its 1-based position, stored as text as the form reads it back,
 * and its text.
 */
public class ChecklistModel {

    String index;
    String title;

    public ChecklistModel(int index, String title) {
        this.index = String.valueOf(index);
        this.title = title;
    }

    public String getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
