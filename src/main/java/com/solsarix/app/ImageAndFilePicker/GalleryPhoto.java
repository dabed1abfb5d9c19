package com.solsarix.app.ImageAndFilePicker;

import java.io.Serializable;

/**
 * One image, audio or video of the device's media store: its media id, file path, album (bucket)
 * name, type (1 image, 2 audio, 3 video), modification date and, for audio and video, duration.
 */
public class GalleryPhoto implements Serializable {

    int id;
    String photoUri;
    String albumName;
    int type;
    String modified;
    String duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
