// Stand-in for the video trimmer widget's FileUtils (not in the first commit): the file path of a picked Uri, or null, through the app's one Uri-to-path helper.
package com.solsarix.app.videoTrimmer.utils;

import android.content.Context;
import android.net.Uri;

import com.solsarix.app.FeedExtraUtilsKotlin;

public class FileUtils {
    public static String getPath(Context context, Uri uri) {
        return FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI19(context, uri);
    }
}
