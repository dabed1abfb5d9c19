/*
 * Carries one reminder's data and lets it pass between Android components as a Parcelable: title
 * and parent title, date and time, repeat settings, a daily start and end window, sharing,
 * ownership, alarm flags and attachments. writeToParcel writes every field in a fixed sequence,
 * and the Parcel constructor, reached through CREATOR, reads them back in exactly that sequence,
 * so the two must always change together. Many fields have declared defaults, so a reminder built
 * with the no-argument constructor holds those values until setters change them. The ten-argument
 * constructor fills the title, schedule and flags and leaves everything else at its default.
 */
package com.solsarix.app.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Reminder implements Parcelable {

    private int mID;

    /**
     * Starts at -1 rather than the int default of 0 and stays there until setParentId is called.
     */
    private int parentId = -1;

    private int order = 0;

    /**
     * Starts at 2; setPrivacy stores any int without a range check, and the value is parcelled
     * as-is.
     */
    private int privacy = 2;

    private boolean locked;

    private String mTitle;
    private String parentTitle;

    private String mDate;

    private String mTime;

    private String mRepeat;

    /**
     * Kept as text; the "1" default is replaced by whatever the ten-argument constructor receives,
     * null included.
     */
    private String mRepeatNo = "1";

    private String mRepeatType;

    /**
     * Starts as a placeholder date string rather than null, so getEndDate on a new reminder
     * returns text.
     */
    private String mEndDate = "0000-00-00";

    /**
     * Together with end, starts as a window covering the whole day, from 00:00 to 23:59.
     */
    private String start = "00:00";

    private String end = "23:59";

    /**
     * A flag kept as the text "false" rather than a boolean, so getActive returns a string that
     * callers must compare as text.
     */
    private String mActive = "false";

    private String mDesc;

    private String onlineId = "";

    private String follow_status = "0";

    private String noteType = "0";

    private String shareUrl;

    private String share_mode;

    private String update_time;

    private String category = "Personal";

    private String subCategory = "0";

    private String userid;

    private String ownerId;

    /**
     * A count held as the string "0", not a number; setCounter stores any string given.
     */
    private String counter = "0";

    private String background;

    private String snoozeTime;

    private String action;

    private boolean completed;

    private boolean alarmEnabled;

    private String exceptDays = "";

    private String ringtone;

    private String createdOn;

    private boolean isMain;

    private String tab = "Home";

    private String location;

    private String sharedLocation;

    private int shareCount = 0;

    private int viewCount = 0;

    /**
     * Starts as an empty list, so a new reminder returns a list rather than null;
     * setAttachmentList stores the caller's list reference itself.
     */
    private List<Attachment> attachmentList = new ArrayList<>();

    public String getExceptDays() {
        return exceptDays;
    }

    public void setExceptDays(String exceptDays) {
        // Unlike the other setters, a null argument is ignored and the previous value kept, so the
        // "" default survives a null.
        if (exceptDays == null)
            return;
        this.exceptDays = exceptDays;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getSnoozeTime() {
        return snoozeTime;
    }

    public void setSnoozeTime(String snoozeTime) {
        this.snoozeTime = snoozeTime;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public boolean isAlarmEnabled() {
        return alarmEnabled;
    }

    public void setAlarmEnabled(boolean alarmEnabled) {
        this.alarmEnabled = alarmEnabled;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getFollow_status() {
        return follow_status;
    }

    public void setFollow_status(String follow_status) {
        this.follow_status = follow_status;
    }

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String mEndDate) {
        this.mEndDate = mEndDate;
    }

    public String getOnlineId() {
        return onlineId;
    }

    public void setOnlineId(String onlineId) {
        this.onlineId = onlineId;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public boolean isMain() {
        return isMain;
    }

    public void setMain(boolean main) {
        isMain = main;
    }

    /**
     * Leaves every field at its declared default; callers fill it in through the setters.
     */
    public Reminder() {

    }

    /**
     * Reads four ints, thirty-two strings, four booleans as bytes, two ints and then the
     * attachment list, matching writeToParcel step for step. Adding, removing or reordering a
     * field on one side only shifts every later read and corrupts the rebuilt reminder.
     */
    protected Reminder(Parcel in) {
        mID = in.readInt();
        parentId = in.readInt();
        order = in.readInt();
        privacy = in.readInt();
        mTitle = in.readString();
        parentTitle = in.readString();
        mDate = in.readString();
        mTime = in.readString();
        mRepeat = in.readString();
        mRepeatNo = in.readString();
        mRepeatType = in.readString();
        mEndDate = in.readString();
        start = in.readString();
        end = in.readString();
        mActive = in.readString();
        mDesc = in.readString();
        onlineId = in.readString();
        follow_status = in.readString();
        noteType = in.readString();
        shareUrl = in.readString();
        share_mode = in.readString();
        update_time = in.readString();
        category = in.readString();
        subCategory = in.readString();
        userid = in.readString();
        ownerId = in.readString();
        counter = in.readString();
        background = in.readString();
        snoozeTime = in.readString();
        action = in.readString();
        exceptDays = in.readString();
        ringtone = in.readString();
        createdOn = in.readString();
        tab = in.readString();
        location = in.readString();
        sharedLocation = in.readString();
        // Each boolean comes back from one byte; any non-zero byte reads as true.
        alarmEnabled = in.readByte() != 0;
        completed = in.readByte() != 0;
        locked = in.readByte() != 0;
        isMain = in.readByte() != 0;
        shareCount = in.readInt();
        viewCount = in.readInt();
        // Builds a new ArrayList of attachments with Attachment.CREATOR, pairing with
        // writeTypedList at the end of writeToParcel.
        attachmentList = in.createTypedArrayList(Attachment.CREATOR);
    }

    /**
     * Android looks up this public static field to rebuild reminders from a parcel;
     * createFromParcel hands the parcel to the constructor above.
     */
    public static final Creator<Reminder> CREATOR = new Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel in) {
            return new Reminder(in);
        }

        @Override
        public Reminder[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new Reminder[size];
        }
    };

    /**
     * The first argument is the parent title and the second the reminder's own title, so swapping
     * them stores each in the other's field. The id, parent id, start, end, category and the
     * remaining fields keep their declared defaults.
     */
    public Reminder(String parent_title, String name, String date, String time, String repeat, String repeatNo,
                    String repeatType, String active, boolean isMain, String createdOn) {

        this.mTitle = name;
        this.parentTitle = parent_title;
        this.mDate = date;
        this.mTime = time;
        this.mRepeat = repeat;
        this.mRepeatNo = repeatNo;
        this.mRepeatType = repeatType;
        this.mActive = active;
        this.isMain = isMain;
        this.createdOn = createdOn;
    }

    public int getID() {
        return this.mID;
    }

    public void setID(int mID) {
        this.mID = mID;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getDate() {
        return this.mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public String getTime() {
        return this.mTime;
    }

    public void setTime(String mTime) {
        this.mTime = mTime;
    }

    public String getRepeatType() {
        return this.mRepeatType;
    }

    public void setRepeatType(String mRepeatType) {
        this.mRepeatType = mRepeatType;
    }

    public String getRepeatNo() {
        return this.mRepeatNo;
    }

    public void setRepeatNo(String mRepeatNo) {
        this.mRepeatNo = mRepeatNo;
    }

    public String getRepeat() {
        return this.mRepeat;
    }

    public void setRepeat(String mRepeat) {
        this.mRepeat = mRepeat;
    }

    public String getActive() {
        return this.mActive;
    }

    public void setActive(String mActive) {
        this.mActive = mActive;
    }

    public String getDesc() {
        return this.mDesc;
    }

    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    public String getStart() {
        return this.start;
    }

    public void setStart(String time) {
        this.start = time;
    }

    public void setEnd(String time) {
        this.end = time;
    }

    public String getEnd() {
        return this.end;
    }

    public String getNoteType() {
        return this.noteType;
    }

    public void setNoteType(String type) {
        this.noteType = type;
    }

    public int getParentId() {
        return this.parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public void setShareUrl(String url) {
        this.shareUrl = url;
    }

    public String getShareMode() {
        return this.share_mode;
    }

    public void setShareMode(String mode) {
        this.share_mode = mode;
    }

    public String getUpdateTime() {
        return this.update_time;
    }

    public void setUpdateTime(String time) {
        this.update_time = time;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getPrivacy() {
        return this.privacy;
    }

    public void setPrivacy(int value) {
        this.privacy = value;
    }

    public String getUserid() {
        return this.userid;
    }

    public void setUserid(String user_id) {
        this.userid = user_id;
    }

    public String getCounter() {
        return this.counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public String getOwnerId() {
        return this.ownerId;
    }

    public void setOwnerId(String owner_id) {
        this.ownerId = owner_id;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSharedLocation() {
        return this.sharedLocation;
    }

    public void setSharedLocation(String sharedLoc) {
        this.sharedLocation = sharedLoc;
    }

    public int getShareCount() {
        return this.shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getViewCount() {
        return this.viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getSubCategory() {
        return this.subCategory;
    }

    public void setSubCategory(String subCategory1) {
        this.subCategory = subCategory1;
    }

    /**
     * Returning 0 declares no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes here is the parcel layout that the Parcel constructor reads back; flags
     * is not consulted. A null string is recorded as null and restored as null by readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mID);
        dest.writeInt(parentId);
        dest.writeInt(order);
        dest.writeInt(privacy);
        dest.writeString(mTitle);
        dest.writeString(parentTitle);
        dest.writeString(mDate);
        dest.writeString(mTime);
        dest.writeString(mRepeat);
        dest.writeString(mRepeatNo);
        dest.writeString(mRepeatType);
        dest.writeString(mEndDate);
        dest.writeString(start);
        dest.writeString(end);
        dest.writeString(mActive);
        dest.writeString(mDesc);
        dest.writeString(onlineId);
        dest.writeString(follow_status);
        dest.writeString(noteType);
        dest.writeString(shareUrl);
        dest.writeString(share_mode);
        dest.writeString(update_time);
        dest.writeString(category);
        dest.writeString(subCategory);
        dest.writeString(userid);
        dest.writeString(ownerId);
        dest.writeString(counter);
        dest.writeString(background);
        dest.writeString(snoozeTime);
        dest.writeString(action);
        dest.writeString(exceptDays);
        dest.writeString(ringtone);
        dest.writeString(createdOn);
        dest.writeString(tab);
        dest.writeString(location);
        dest.writeString(sharedLocation);
        // Each boolean is written as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (alarmEnabled ? 1 : 0));
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeByte((byte) (isMain ? 1 : 0));
        dest.writeInt(shareCount);
        dest.writeInt(viewCount);
        // Written last, so it must also be read last; each element is written through Attachment's
        // own writeToParcel.
        dest.writeTypedList(attachmentList);
    }
}
