package com.solsarix.app.Drawing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image, GIF or video placed on a drawing: its file path and its kind, handed between the
 * drawing and video screens in the "mediaItems" extra.
 */
public class MediaItem implements Parcelable {

    String path;
    String type;

    public MediaItem(String path, String type) {
        this.path = path;
        this.type = type;
    }

    protected MediaItem(Parcel in) {
        path = in.readString();
        type = in.readString();
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(type);
    }
}
