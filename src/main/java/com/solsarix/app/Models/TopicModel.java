/*
 * Describes a feed post as plain mutable fields behind getter and setter pairs, which Room maps to
 * columns one to one. Two fields are declared non-null, userId and postId, and postId is the key.
 * Lists are kept by reference: setters store the caller's list and getters return that same list,
 * so later changes by either side show up here.
 */
package com.solsarix.app.Models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.ArrayList;

/**
 * A post in a group's feed (text, links, images, files, poll, checklist), as written to Firestore's
 * topic_database and sent on the app bus. Room table TopicModel has the same columns.
 */
@Entity
public class TopicModel {

    /**
     * Room makes this a NOT NULL column, so a post without an author id cannot be saved; the
     * annotation itself does not stop a null being set in code.
     */
    @NonNull
    String userId;
    String title;
    String userName;
    /**
     * An int, whereas KanbanItem keeps its type as text.
     */
    int type;
    String groupId;
    ArrayList<String> mediatypes;
    /**
     * Each ChecklistModel stores its own 1-based position as text; nothing here keeps those
     * positions matching the list order.
     */
    ArrayList<ChecklistModel> checklistmodels;
    ArrayList<FileModel> filedetails;
    ArrayList<String> uploadedImages;
    /**
     * Page titles for the entries in urls; the two lists are set separately, so matching lengths
     * are up to the caller.
     */
    ArrayList<String> websiteTitles;
    String userPic;
    int privacy;
    String date;
    String time;
    /**
     * The key column: a second post with the same postId names the same row.
     */
    @PrimaryKey
    @NonNull
    String postId;
    String members;
    /**
     * Zero until set, and separate from the date and time texts; nothing here keeps them in
     * agreement.
     */
    long timeInMills;
    ArrayList<String> metaImageURls;
    /**
     * Null when never set, so a post without a poll may hold null rather than an empty list.
     */
    ArrayList<String> polloptions;
    ArrayList<String> urls;
    ArrayList<String> uploadedFiles;

    @NonNull
    public String getUserId() {
        return userId;
    }

    public void setUserId(@NonNull String userId) {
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public ArrayList<String> getMediatypes() {
        return mediatypes;
    }

    public void setMediatypes(ArrayList<String> mediatypes) {
        this.mediatypes = mediatypes;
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

    public ArrayList<String> getUploadedImages() {
        return uploadedImages;
    }

    public void setUploadedImages(ArrayList<String> uploadedImages) {
        this.uploadedImages = uploadedImages;
    }

    public ArrayList<String> getWebsiteTitles() {
        return websiteTitles;
    }

    public void setWebsiteTitles(ArrayList<String> websiteTitles) {
        this.websiteTitles = websiteTitles;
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

    public ArrayList<String> getMetaImageURls() {
        return metaImageURls;
    }

    public void setMetaImageURls(ArrayList<String> metaImageURls) {
        this.metaImageURls = metaImageURls;
    }

    public ArrayList<String> getPolloptions() {
        return polloptions;
    }

    public void setPolloptions(ArrayList<String> polloptions) {
        this.polloptions = polloptions;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    public ArrayList<String> getUploadedFiles() {
        return uploadedFiles;
    }

    public void setUploadedFiles(ArrayList<String> uploadedFiles) {
        this.uploadedFiles = uploadedFiles;
    }

    /**
     * A new TopicModel returns null here until setPostId runs, despite the annotation, since no
     * constructor sets it.
     */
    @NonNull
    public String getPostId() {
        return postId;
    }

    public void setPostId(@NonNull String postId) {
        this.postId = postId;
    }
}
