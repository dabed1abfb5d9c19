package com.solsarix.app.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file attached to a Reminder: its name, where it is (a path or URL) and its type. Travels
 * inside the Reminder's parcel.
 */
public class Attachment implements Parcelable {

    String name;
    String path;
    String type;

    public Attachment(String name, String path, String type) {
        this.name = name;
        this.path = path;
        this.type = type;
    }

    protected Attachment(Parcel in) {
        name = in.readString();
        path = in.readString();
        type = in.readString();
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(type);
    }
}
