/*
 * A plain mutable holder for a name, a user id and a number as strings, plus a pair of float tag
 * coordinates. Each field has a matching getter and setter that do no checks, so unset strings
 * read as null and unset coordinates read as 0.
 */
package com.solsarix.app.TagModule.models;

public class LocationModel {

    String namee,useridd,numberr;
    float mAddTagInX;
    float mAddTagInY;

    public String getNamee() {
        return namee;
    }

    public void setNamee(String namee) {
        this.namee = namee;
    }

    public String getUseridd() {
        return useridd;
    }

    public void setUseridd(String useridd) {
        this.useridd = useridd;
    }

    public String getNumberr() {
        return numberr;
    }

    public void setNumberr(String numberr) {
        this.numberr = numberr;
    }

    public float getmAddTagInX() {
        return mAddTagInX;
    }

    public void setmAddTagInX(float mAddTagInX) {
        this.mAddTagInX = mAddTagInX;
    }

    public float getmAddTagInY() {
        return mAddTagInY;
    }

    public void setmAddTagInY(float mAddTagInY) {
        this.mAddTagInY = mAddTagInY;
    }
}
