package com.solsarix.app.TagModule.models;

import java.util.ArrayList;

/**
 * A photo with the people tagged on it, each tag holding the person and the point it marks.
 */
public class TaggedPhoto {

    String id;
    String imageUri;
    ArrayList<LocationModel> tags;

    public TaggedPhoto(String id, String imageUri, ArrayList<LocationModel> tags) {
        this.id = id;
        this.imageUri = imageUri;
        this.tags = tags;
    }

    public String getId() {
        return id;
    }

    public String getImageUri() {
        return imageUri;
    }

    public ArrayList<LocationModel> getTags() {
        return tags;
    }
}
