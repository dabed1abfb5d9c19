/*
 * A plain holder for a hashtag string, two counters and a millisecond timestamp, with getters and
 * setters. The fields are package-private, so classes in this package can also read them directly.
 */
package com.solsarix.app.Models;

public class HashTag {

    String hashtag;
    long totalcount;
    long count;
    long timeInMills;

    public String getHashtag() {
        return hashtag;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public long getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(long totalcount) {
        this.totalcount = totalcount;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getTimeInMills() {
        return timeInMills;
    }

    public void setTimeInMills(long timeInMills) {
        this.timeInMills = timeInMills;
    }
}
