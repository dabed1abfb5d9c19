/*
 * Holds static state for a post being composed, shared across the whole process: text, group and
 * board ids, thumbnail, hashtags, media paths and types, a field map and several flags. Every
 * field is public and static, so values outlive any one screen, and any code can read or replace
 * them directly or through the paired getters and setters. The class has no reset method, so a
 * value set for one post stays until something overwrites it.
 */
package com.solsarix.app.Services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TitleDialogTempData {
    public static HashMap<String, Object> hashMap = new HashMap<>();
    public static List<String> allHashTags = new ArrayList<>();
    /**
     * path2 and mediatypes are separate lists, and nothing here keeps their lengths in step.
     */
    public static ArrayList<String> path2 = new ArrayList<>();

    public static ArrayList<String> mediatypes = new ArrayList<>();

    public static boolean isDraw_custum_image() {
        return draw_custum_image;
    }

    public static void setDraw_custum_image(boolean draw_custum_image) {
        TitleDialogTempData.draw_custum_image = draw_custum_image;
    }

    /**
     * Because the field is public as well as its accessor pair, direct writes bypass the setter.
     */
    public static boolean draw_custum_image = false;

    public static String getOldBoardId() {
        return oldBoardId;
    }

    public static String Thumbnail;

    public static void setOldBoardId(String oldBoardId) {
        TitleDialogTempData.oldBoardId = oldBoardId;
    }

    /**
     * oldBoardId, GroupId, text and Thumbnail have no initializer and so start as null, and
     * from_NotesActivity starts false.
     */
    public static String oldBoardId;

    public static boolean isFrom_NotesActivity() {
        return from_NotesActivity;
    }

    public static void setFrom_NotesActivity(boolean from_NotesActivity) {
        TitleDialogTempData.from_NotesActivity = from_NotesActivity;
    }

    public static boolean from_NotesActivity;

    public static ArrayList<String> getPath2() {
        return path2;
    }

    /**
     * The collection setters store the caller's reference without copying, so the caller's list or
     * map and this field are the same object afterwards.
     */
    public static void setPath2(ArrayList<String> path2) {
        TitleDialogTempData.path2 = path2;
    }

    /**
     * Boolean getter with a get prefix, unlike the is-prefixed getters above.
     */
    public static boolean getDraft_new() {
        return draft_new;
    }

    public static void setDraft_new(boolean draft_new) {
        TitleDialogTempData.draft_new = draft_new;
    }

    public static boolean draft_new=false;

    public static List<String> getAllHashTags() {
        return allHashTags;
    }

    public static void setAllHashTags(List<String> allHashTags) {
        TitleDialogTempData.allHashTags = allHashTags;
    }

    public static ArrayList<String> getMediatypes() {
        return mediatypes;
    }

    public static void setMediatypes(ArrayList<String> mediatypes) {
        TitleDialogTempData.mediatypes = mediatypes;
    }

    public static String GroupId;

    public static String getGroupId() {
        return GroupId;
    }

    public static void setGroupId(String groupId) {
        GroupId = groupId;
    }

    public static String getText() {
        return text;
    }

    public static void setText(String text) {
        TitleDialogTempData.text = text;
    }

    public static String text;

    public static HashMap<String, Object> getHashMap() {
        return hashMap;
    }

    public static void setHashMap(HashMap<String, Object> hashMap) {
        TitleDialogTempData.hashMap = hashMap;
    }

    public static String getThumbnail() {
        return Thumbnail;
    }

    public static void setThumbnail(String thumbnail) {
        Thumbnail = thumbnail;
    }
}
