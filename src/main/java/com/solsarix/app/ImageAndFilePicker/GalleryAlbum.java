package com.solsarix.app.ImageAndFilePicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An album of the picker: its name, the id and path of its cover item and its items. Passed to
 * AlbumImages as the "album" extra.
 */
public class GalleryAlbum implements Serializable {

    int id;
    String name;
    String coverUri;
    List<GalleryPhoto> albumPhotos = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public List<GalleryPhoto> getAlbumPhotos() {
        return albumPhotos;
    }
}
