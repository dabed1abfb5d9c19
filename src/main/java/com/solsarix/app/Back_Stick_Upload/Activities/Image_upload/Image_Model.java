/*
 * Holds one image record in the form UploadActivity writes to Firestore: a name, a numeric order,
 * the storage download URL as path, a status and a creation time in milliseconds. The getters'
 * PropertyName annotations keep the stored keys capitalised like the fields.
 */
package com.solsarix.app.Back_Stick_Upload.Activities.Image_upload;

import com.google.firebase.firestore.PropertyName;

public class Image_Model {

    public String Name;
    public Integer Order;
    public String Path;
    public Integer Status;
    public Long timeInMills;

    public Image_Model(String name, Integer order, String path, Integer status,Long time) {
        Name = name;
        Order = order;
        Path = path;
        Status = status;
        timeInMills = time;
    }

    @PropertyName("Name")
    public String getName() {
        return Name;
    }

    @PropertyName("Order")
    public Integer getOrder() {
        return Order;
    }

    @PropertyName("Path")
    public String getPath() {
        return Path;
    }

    @PropertyName("Status")
    public Integer getStatus() {
        return Status;
    }

    /**
     * Unannotated, so the stored key is taken from the getter name, timeInMills.
     */
    public Long getTimeInMills() {
        return timeInMills;
    }
}
