package com.solsarix.app.Models;

import com.google.firebase.firestore.DocumentSnapshot;

import java.io.Serializable;

/**
 * A group ("podium") passed between screens as the "groupinfo" extra. Built from its
 * groups_data document, or from a row of the old local groups table. users holds the member ids
 * as one text (the document's users array as written by String.valueOf), so a membership check is
 * users.contains(userId).
 */
public class GroupModel implements Serializable {

    String groupId;
    String groupName;
    String groupDesc;
    String users;
    int typeId;
    String mobileNo;
    String fullname;
    String createdAt;
    String updatedAt;
    String groupSettings;
    long lastMessageAdded;
    int open;

    public GroupModel() {
    }

    public GroupModel(DocumentSnapshot snapshot) {
        groupId = snapshot.getId();
        groupName = snapshot.getString("group_name");
        groupDesc = snapshot.getString("group_description");
        if (snapshot.get("users") != null) {
            users = String.valueOf(snapshot.get("users"));
        }
        if (snapshot.getLong("type_id") != null) {
            typeId = snapshot.getLong("type_id").intValue();
        }
        if (snapshot.getLong("last_message_added") != null) {
            lastMessageAdded = snapshot.getLong("last_message_added");
        }
        if (snapshot.getLong("open") != null) {
            open = snapshot.getLong("open").intValue();
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getGroupSettings() {
        return groupSettings;
    }

    public void setGroupSettings(String groupSettings) {
        this.groupSettings = groupSettings;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNos(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullNames(String fullname) {
        this.fullname = fullname;
    }

    public void setLastMessageAdded(long lastMessageAdded) {
        this.lastMessageAdded = lastMessageAdded;
    }

    /**
     * The id of the group's own record: its groups_data document id.
     */
    public String getuserId() {
        return groupId;
    }

    /**
     * 0 when only admins may add boards to the group.
     */
    public int getOpen() {
        return open;
    }
}
