/*
 * Keeps a profile as mutable fields with getter and setter pairs; the one that does more is
 * setFcm_token, which writes the token to two fields at once.
 */
package com.solsarix.app.Models;

/**
 * A user's profile as written to users/{user_id} at sign-up.
 */
public class UserModel {

    String user_name;
    String device_id;
    String name;
    String password;
    String user_id;
    String phone_no;
    String dob;
    /**
     * Zero until set; kept as a number beside the dob text.
     */
    long timeInMills;
    /**
     * Changes together with fcm only through setFcm_token; a direct write to this field from the
     * same package would leave fcm behind.
     */
    String fcm_token;
    // the same token under the name AlarmReceiver and CollapsingActivity read
    String fcm;
    String invitationCode;
    String google;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public long getTimeInMills() {
        return timeInMills;
    }

    public void setTimeInMills(long timeInMills) {
        this.timeInMills = timeInMills;
    }

    public String getFcm_token() {
        return fcm_token;
    }

    public void setFcm_token(String fcm_token) {
        this.fcm_token = fcm_token;
        // Copies the same value into fcm, which has no setter of its own, so both names carry one
        // token after this call; passing null clears both.
        this.fcm = fcm_token;
    }

    /**
     * Returns null until setFcm_token has been called.
     */
    public String getFcm() {
        return fcm;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public String getGoogle() {
        return google;
    }

    public void setGoogle(String google) {
        this.google = google;
    }
}
