/*
 * Holds one comment's seven values, each with a getter and a setter that check nothing, so any
 * value that was never set reads back as null.
 */
package com.solsarix.app.GroupTask.Model;

import com.google.firebase.Timestamp;

/**
 * A comment on a group-task post (groups_data/{gid}/posts/{pid}/comments): the message, the
 * replies appended to it, its author, an optional attached file and when it was written.
 */
public class GroupCommentModel {

    String comment_msg;
    /**
     * All replies share this single string rather than a list of separate entries.
     */
    String comment_reply;
    String user_id;
    String user_name;
    /**
     * This and file_url stay null for a comment that has no attachment.
     */
    String file_name;
    String file_url;
    /**
     * A Firebase Timestamp, made of seconds and nanoseconds, rather than epoch milliseconds.
     */
    Timestamp timestamp;

    public String getComment_msg() {
        return comment_msg;
    }

    public void setComment_msg(String comment_msg) {
        this.comment_msg = comment_msg;
    }

    public String getComment_reply() {
        return comment_reply;
    }

    public void setComment_reply(String comment_reply) {
        this.comment_reply = comment_reply;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }
}
