package com.solsarix.app.VideoModule.utils;

import android.content.Context;
import android.net.Uri;

import com.solsarix.app.FeedExtraUtilsKotlin;

/**
 * The file path of a picked Uri, or null.
 */
public class FileUtils {
    public static String getPath(Context context, Uri uri) {
        return FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI19(context, uri);
    }
}
