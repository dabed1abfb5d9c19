package com.solsarix.app.Models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One received board notification, kept so that later ones for the same board can be grouped.
 * Room table NotificationModel; an id of 0 lets the database assign the next one.
 */
@Entity
public class NotificationModel {

    @PrimaryKey(autoGenerate = true)
    int id;
    int channelid;
    String groupid;
    String message;
    String groupname;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChannelid() {
        return channelid;
    }

    public void setChannelid(int channelid) {
        this.channelid = channelid;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }
}
