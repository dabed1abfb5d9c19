// Stand-in for the photomovie library's SimplePhotoData (not in the first commit): a photo read from a file path or a content/file Uri.
package com.solsarix.app.SlideShow.photomovie.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class SimplePhotoData extends PhotoData {
    private final Context context;

    public SimplePhotoData(Context context, String uri, int state) {
        super(uri, state);
        this.context = context.getApplicationContext();
    }

    @Override
    protected Bitmap load() {
        Uri uri = Uri.parse(getUri());
        if (uri.getScheme() == null) {
            return BitmapFactory.decodeFile(getUri());
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
