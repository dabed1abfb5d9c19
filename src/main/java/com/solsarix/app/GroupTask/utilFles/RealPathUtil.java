package com.solsarix.app.GroupTask.utilFles;

import android.content.Context;
import android.net.Uri;

import com.solsarix.app.FeedExtraUtilsKotlin;

/**
 * The file path of a picked Uri, or null.
 */
public class RealPathUtil {
    public static String getRealPath(Context context, Uri uri) {
        return FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI19(context, uri);
    }
}
