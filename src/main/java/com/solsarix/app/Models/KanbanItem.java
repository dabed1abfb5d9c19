/*
 * Carries a board item through Room and Firestore as plain mutable fields behind getter and setter
 * pairs; the class itself checks nothing and copies nothing. postId is the only key, and every
 * other field, including the numeric id, is an ordinary value. Lists and the alarm map are stored
 * by reference, so a list or map taken from a getter and changed afterwards changes this item too.
 * boardname is the only field Room skips.
 */
package com.solsarix.app.Models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A board item with a reminder (type "10" from AlarmActivity, 12 from TopicFormFragment), kept in
 * Firestore's Alarmdata and in Room table KanbanItem so that AlarmReceiver can read it back by
 * postId when the alarm fires. alarmdata holds the schedule: date, time, repeat, no, type, end,
 * startTime, endTime, alarm, except.
 */
@Entity
public class KanbanItem {

    String userId;
    String title;
    String userName;
    ArrayList<String> mediatypes;
    String desc;
    String boardid;
    String tabid;
    /**
     * Not the primary key and not generated; it stays 0 unless set.
     */
    int id;
    /**
     * Each ChecklistModel carries its own 1-based position as text, so only whoever builds the
     * list keeps the list order and those indexes in step.
     */
    ArrayList<ChecklistModel> checklistmodels;
    ArrayList<FileModel> filedetails;
    /**
     * Values are typed as Object, so a reader gets back whatever type the writer put under each
     * key and must cast it; a missing key gives null from get.
     */
    HashMap<String, Object> alarmdata;
    String groupId;
    ArrayList<String> assignedUsers;
    ArrayList<String> urls;
    ArrayList<String> uploadedImages;
    String userPic;
    int privacy;
    String date;
    String time;
    /**
     * A String here, unlike the int type of TopicModel, so a value compared with a number has to
     * be text first, e.g. "10" rather than 10.
     */
    String type;
    String members;
    /**
     * Zero until set; it is kept apart from the date and time texts, and nothing here keeps them
     * consistent.
     */
    long timeInMills;
    /**
     * Room makes the key column NOT NULL, so postId has to be set before the item is saved; the
     * same postId names the same row.
     */
    @PrimaryKey
    @NonNull
    String postId;
    ArrayList<String> websiteTitles;
    ArrayList<String> metaImageURls;
    ArrayList<String> uploadedFiles;
    /**
     * Left out of the table, so an item read back from Room has a null boardname; the class has
     * only a setter for it.
     */
    @Ignore
    String boardname;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public ArrayList<String> getMediatypes() {
        return mediatypes;
    }

    public void setMediatypes(ArrayList<String> mediatypes) {
        this.mediatypes = mediatypes;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBoardid() {
        return boardid;
    }

    public void setBoardid(String boardid) {
        this.boardid = boardid;
    }

    public String getTabid() {
        return tabid;
    }

    public void setTabid(String tabid) {
        this.tabid = tabid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<ChecklistModel> getChecklistmodels() {
        return checklistmodels;
    }

    public void setChecklistmodels(ArrayList<ChecklistModel> checklistmodels) {
        this.checklistmodels = checklistmodels;
    }

    public ArrayList<FileModel> getFiledetails() {
        return filedetails;
    }

    public void setFiledetails(ArrayList<FileModel> filedetails) {
        this.filedetails = filedetails;
    }

    /**
     * Returns the live map rather than a copy, so edits through it change this item directly.
     */
    public HashMap<String, Object> getAlarmdata() {
        return alarmdata;
    }

    public void setAlarmdata(HashMap<String, Object> alarmdata) {
        this.alarmdata = alarmdata;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public ArrayList<String> getAssignedUsers() {
        return assignedUsers;
    }

    public void setAssignedUsers(ArrayList<String> assignedUsers) {
        this.assignedUsers = assignedUsers;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    public ArrayList<String> getUploadedImages() {
        return uploadedImages;
    }

    public void setUploadedImages(ArrayList<String> uploadedImages) {
        this.uploadedImages = uploadedImages;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public int getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public long getTimeInMills() {
        return timeInMills;
    }

    public void setTimeInMills(long timeInMills) {
        this.timeInMills = timeInMills;
    }

    public ArrayList<String> getWebsiteTitles() {
        return websiteTitles;
    }

    public void setWebsiteTitles(ArrayList<String> websiteTitles) {
        this.websiteTitles = websiteTitles;
    }

    public ArrayList<String> getMetaImageURls() {
        return metaImageURls;
    }

    public void setMetaImageURls(ArrayList<String> metaImageURls) {
        this.metaImageURls = metaImageURls;
    }

    public ArrayList<String> getUploadedFiles() {
        return uploadedFiles;
    }

    public void setUploadedFiles(ArrayList<String> uploadedFiles) {
        this.uploadedFiles = uploadedFiles;
    }

    /**
     * Declared non-null because postId is the key, yet a freshly built item returns null here
     * until setPostId runs, since nothing in the class sets it.
     */
    @NonNull
    public String getPostId() {
        return postId;
    }

    public void setPostId(@NonNull String postId) {
        this.postId = postId;
    }

    public void setBoardname(String boardname) {
        this.boardname = boardname;
    }
}
