/*
 * Plain data holder for one question-set document, read from Firestore and passed between screens
 * as an intent extra. Firestore fills it through the no-argument constructor and the setters, and
 * it writes fields by the getter names. So renaming a getter or setter also renames the stored
 * document field. Missing number fields stay 0, and missing strings and lists stay null, so
 * readers must allow for both.
 */
package com.solsarix.app.VideoModule.Models;

import com.google.firebase.firestore.DocumentId;

import java.io.Serializable;
import java.util.List;

/**
 * A question set ("challenge" or "shot" template) as stored in Video_Input/.../Sets and copied
 * into each board under "questionset": its texts, subtype (which creation screen and background
 * it uses), timing (week, starttime/endtime in ms, time limit in seconds), challenge flag, points,
 * and the ids of the users who posted to it. mediatypes holds the set's media type numbers (3 for
 * a video background). Passed between screens as the "questionset" extra.
 */
public class TemplateModel implements Serializable {

    /**
     * Filled with the document's own id when the document is read into this class, rather than
     * from a stored field.
     */
    @DocumentId
    String id;
    String name;
    String description;
    String details;
    String introurl;
    String url;
    String subtype;
    String type;
    String category;
    String userid;
    String groupid;
    String sponsorname;
    String sponsorimage;
    String sponsordescription;
    /**
     * The long fields take Firestore's integer numbers as they are. Any field left out of a
     * document reads as 0, so a set with no starttime or endtime has both at 0.
     */
    long week;
    long month;
    long privacy;
    long time;
    long order;
    long style;
    long status;
    long transitiontime;
    long challenge;
    long points;
    long lastmodified;
    long starttime;
    long endtime;
    /**
     * Every list field must hold serializable elements, because the whole object travels as a
     * Serializable extra. Passing it would fail if an element could not be serialized.
     */
    List<String> users;
    List<String> templates;
    List<String> hashtags;
    List<String> options;
    /**
     * Raw List, so its elements come back in whatever type Firestore stores them. Whole numbers
     * arrive as Long, not Integer, so compare with a long value.
     */
    List mediatypes;

    /**
     * Null until the object is read from a document or setId is called. RecordActivity sets it
     * from an extra for a set that travels without its id.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getIntrourl() {
        return introurl;
    }

    public void setIntrourl(String introurl) {
        this.introurl = introurl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getSponsorname() {
        return sponsorname;
    }

    public void setSponsorname(String sponsorname) {
        this.sponsorname = sponsorname;
    }

    public String getSponsorimage() {
        return sponsorimage;
    }

    public void setSponsorimage(String sponsorimage) {
        this.sponsorimage = sponsorimage;
    }

    public String getSponsordescription() {
        return sponsordescription;
    }

    public void setSponsordescription(String sponsordescription) {
        this.sponsordescription = sponsordescription;
    }

    public long getWeek() {
        return week;
    }

    public void setWeek(long week) {
        this.week = week;
    }

    public long getMonth() {
        return month;
    }

    public void setMonth(long month) {
        this.month = month;
    }

    public long getPrivacy() {
        return privacy;
    }

    public void setPrivacy(long privacy) {
        this.privacy = privacy;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public long getStyle() {
        return style;
    }

    public void setStyle(long style) {
        this.style = style;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public long getTransitiontime() {
        return transitiontime;
    }

    public void setTransitiontime(long transitiontime) {
        this.transitiontime = transitiontime;
    }

    public long getChallenge() {
        return challenge;
    }

    public void setChallenge(long challenge) {
        this.challenge = challenge;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    public long getLastmodified() {
        return lastmodified;
    }

    public void setLastmodified(long lastmodified) {
        this.lastmodified = lastmodified;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    /**
     * Returns the held list itself, so changing it through this getter also changes the model.
     */
    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public List<String> getTemplates() {
        return templates;
    }

    public void setTemplates(List<String> templates) {
        this.templates = templates;
    }

    public List<String> getHashtags() {
        return hashtags;
    }

    public void setHashtags(List<String> hashtags) {
        this.hashtags = hashtags;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    /**
     * Callers get the raw list and must cast each element themselves.
     */
    public List getMediatypes() {
        return mediatypes;
    }

    public void setMediatypes(List mediatypes) {
        this.mediatypes = mediatypes;
    }
}
