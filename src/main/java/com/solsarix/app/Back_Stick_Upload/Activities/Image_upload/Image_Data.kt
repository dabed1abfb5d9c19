package com.solsarix.app.Back_Stick_Upload.Activities.Image_upload

import android.graphics.Bitmap

/**
 * Name and order stay null until the editing adapter writes them. The image is left out of JSON,
 * which cannot carry a Bitmap.
 */
data class Image_Data (
    @Transient var image: Bitmap,
    var image_name: String? = null,
    var image_order: String? = null,
    var imagePath: String
)
