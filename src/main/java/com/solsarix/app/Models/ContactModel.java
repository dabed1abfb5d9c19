/*
 * Room maps each field to a column of this table. Only selected is left out, so it lives in memory
 * only and comes back false on every row read from the database.
 */
package com.solsarix.app.Models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A phone contact and, once matched, the app user behind it. Room table ContactModel, keyed on the
 * number, so saving the same number again replaces the row.
 */
@Entity
public class ContactModel {

    /**
     * A plain column, not the key and not generated, so it keeps whatever value was set (0 if
     * none).
     */
    long id;
    String userId;
    String name;
    /**
     * Room makes the key column NOT NULL, so the number must be set before the row is saved.
     */
    @PrimaryKey
    @NonNull
    String number;
    String followedstatus;
    String profile_pic;
    @Ignore
    boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @NonNull
    public String getNumber() {
        return number;
    }

    public void setNumber(@NonNull String number) {
        this.number = number;
    }

    public String getFollowedstatus() {
        return followedstatus;
    }

    public void setFollowedstatus(String followedstatus) {
        this.followedstatus = followedstatus;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
