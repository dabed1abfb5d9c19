package com.solsarix.app.Models;

/**
 * One checklist line of a post: its 1-based position and its text.
 */
public class ChecklistModel {

    int index;
    String title;

    public ChecklistModel(int index, String title) {
        this.index = index;
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
