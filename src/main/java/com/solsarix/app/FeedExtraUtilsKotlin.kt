package com.solsarix.app

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log

/**
 * Turns a picked Uri into a file path; null when the Uri names no file on this device. The app's
 * other "Uri to path" helpers hand on to getRealPathFromURIAPI19.
 */
object FeedExtraUtilsKotlin {

    private const val TAG = "FeedExtraUtilsKotlin"

    /**
     * A file Uri gives its path, a content Uri the provider's data column.
     */
    fun getRealPathFromURIAPI11to18(context: Context, uri: Uri): String? {
        if ("file".equals(uri.scheme, ignoreCase = true))
            return uri.path
        return getDataColumn(context, uri, null, null)
    }

    /**
     * Also reads the document Uris of the storage, downloads and media providers.
     */
    fun getRealPathFromURIAPI19(context: Context, uri: Uri): String? {
        if (!DocumentsContract.isDocumentUri(context, uri))
            return getRealPathFromURIAPI11to18(context, uri)
        val docId = DocumentsContract.getDocumentId(uri)
        val split = docId.split(":")
        when (uri.authority) {
            "com.android.externalstorage.documents" ->
                if ("primary".equals(split[0], ignoreCase = true) && split.size > 1)
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
            "com.android.providers.downloads.documents" -> {
                if (docId.startsWith("raw:"))
                    return docId.substring(4)
                val id = docId.toLongOrNull() ?: return null
                return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id), null, null)
            }
            "com.android.providers.media.documents" -> {
                val contentUri = when (split[0]) {
                    "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    else -> return null
                }
                return getDataColumn(context, contentUri, "_id=?", arrayOf(split[1]))
            }
        }
        return null
    }

    private fun getDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, selectionArgs, null)?.use { cursor ->
                val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (index >= 0 && cursor.moveToFirst())
                    return cursor.getString(index)
            }
        } catch (e: Exception) {
            Log.e(TAG, "getDataColumn: $uri", e)
        }
        return null
    }
}
