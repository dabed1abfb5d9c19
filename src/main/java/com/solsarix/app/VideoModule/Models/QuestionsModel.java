package com.solsarix.app.VideoModule.Models;

import java.io.Serializable;

/**
 * One question of a set (Sets/{id}/Questions), numbered from 1 in question_no. url is the
 * question's video, empty until one is recorded. Passed as the "question" extra.
 */
public class QuestionsModel implements Serializable {

    String id;
    String question;
    String url;
    int question_no;
    long timeinmills;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getQuestion_no() {
        return question_no;
    }

    public void setQuestion_no(int question_no) {
        this.question_no = question_no;
    }

    public long getTimeinmills() {
        return timeinmills;
    }

    public void setTimeinmills(long timeinmills) {
        this.timeinmills = timeinmills;
    }

    public String getVideourl() {
        return url;
    }
}
