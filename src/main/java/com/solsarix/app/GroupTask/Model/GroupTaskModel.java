package com.solsarix.app.GroupTask.Model;

import java.io.Serializable;
import java.util.List;

/**
 * A group of the group-task hub, read from its groups_data document: name, image, the name of
 * its creator and the ids of its admins. id is the document id, set after reading.
 */
public class GroupTaskModel implements Serializable {

    String id;
    String group_name;
    String groupimage;
    String userName;
    List<String> admin;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroupimage() {
        return groupimage;
    }

    public void setGroupimage(String groupimage) {
        this.groupimage = groupimage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<String> getAdmin() {
        return admin;
    }

    public void setAdmin(List<String> admin) {
        this.admin = admin;
    }
}
