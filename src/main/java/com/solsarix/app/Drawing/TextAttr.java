package com.solsarix.app.Drawing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The text placed on a drawing (its words, colour, size and position), handed between the
 * drawing and video screens as the "attr" extra so that the text can be put back.
 */
public class TextAttr implements Parcelable {

    String text;
    int color;
    float size;
    float x;
    float y;

    public TextAttr(String text, int color, float size, float x, float y) {
        this.text = text;
        this.color = color;
        this.size = size;
        this.x = x;
        this.y = y;
    }

    protected TextAttr(Parcel in) {
        text = in.readString();
        color = in.readInt();
        size = in.readFloat();
        x = in.readFloat();
        y = in.readFloat();
    }

    public static final Creator<TextAttr> CREATOR = new Creator<TextAttr>() {
        @Override
        public TextAttr createFromParcel(Parcel in) {
            return new TextAttr(in);
        }

        @Override
        public TextAttr[] newArray(int size) {
            return new TextAttr[size];
        }
    };

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public float getSize() {
        return size;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(color);
        dest.writeFloat(size);
        dest.writeFloat(x);
        dest.writeFloat(y);
    }
}
