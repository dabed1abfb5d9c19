/*
 * Callback that receives a clicked tagged photo and its position index.
 */
package com.solsarix.app.TagModule.interfaces;

import com.solsarix.app.TagModule.models.TaggedPhoto;

public interface TaggedPhotoClickListener {
    void onTaggedPhotoClick(TaggedPhoto taggedPhoto, int position);
}
