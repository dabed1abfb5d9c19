/*
 * Static holder for the text, board id, file path and field map that UplaodPodService2 reads when
 * it starts an upload. They are read again on each onStartCommand, so they must be set before the
 * service is started.
 */
package com.solsarix.app.Services;

import java.util.HashMap;

public class TitleDialogTempData2 {
    /**
     * The service adopts this map by reference, so the "uploadedImages" entry it adds later lands
     * in this static map.
     */
    public static HashMap<String, Object> hashMap = new HashMap<>();
    public static String getText() {
        return text;
    }

    public static void setText(String text) {
        TitleDialogTempData2.text = text;
    }

    public static String text;
    public static String oldboardid;
    /**
     * path names a local file whose whole content is uploaded; its last segment becomes the name
     * in storage.
     */
    public static String path;

    public static String getOldboardid() {
        return oldboardid;
    }

    public static void setOldboardid(String oldboardid) {
        TitleDialogTempData2.oldboardid = oldboardid;
    }

    public static String getPath() {
        return path;
    }

    public static void setPath(String path) {
        TitleDialogTempData2.path = path;
    }
    public static HashMap<String, Object> getHashMap() {
        return hashMap;
    }

    public static void setHashMap(HashMap<String, Object> hashMap) {
        TitleDialogTempData2.hashMap = hashMap;
    }
}
