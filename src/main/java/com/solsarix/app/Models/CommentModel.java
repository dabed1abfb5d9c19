/*
 * Holds one comment as mutable fields behind getter and setter pairs, with no checks and no
 * copying: each setter stores the reference it is given and each getter hands back that same
 * object. The three link lists are set separately, so keeping each url, its title and its image in
 * step is up to the caller.
 */
package com.solsarix.app.Models;

import java.util.ArrayList;

/**
 * A comment on a group post, with the links found in it and their preview titles and images.
 */
public class CommentModel {

    String comment;
    String userName;
    String userId;
    String postId;
    String time;
    String date;
    /**
     * Zero until set; nothing ties it to the time and date texts, which are set on their own.
     */
    long timeInMills;
    ArrayList<String> metaImageURls;
    ArrayList<String> urls;
    ArrayList<String> websiteTitles;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getTimeInMills() {
        return timeInMills;
    }

    public void setTimeInMills(long timeInMills) {
        this.timeInMills = timeInMills;
    }

    /**
     * Returns the stored list itself, so adding to it changes this comment; it is null when never
     * set.
     */
    public ArrayList<String> getMetaImageURls() {
        return metaImageURls;
    }

    public void setMetaImageURls(ArrayList<String> metaImageURls) {
        this.metaImageURls = metaImageURls;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    public ArrayList<String> getWebsiteTitles() {
        return websiteTitles;
    }

    public void setWebsiteTitles(ArrayList<String> websiteTitles) {
        this.websiteTitles = websiteTitles;
    }
}
