/*
 * Room type converters that serialize a list of FileModel objects to a JSON string with Gson and
 * parse it back. The TypeToken keeps the element type, so each entry is rebuilt as a FileModel
 * rather than a generic map; null passes through unchanged either way.
 */
package com.solsarix.app.database.TypeConvertors;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsarix.app.Models.FileModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Stores the attached files' details (name, size, type) as one JSON text column; null stays null.
 */
public class FileMoelArraylistConvertor {

    private final Gson gson = new Gson();
    private final Type listType = new TypeToken<ArrayList<FileModel>>() {}.getType();

    @TypeConverter
    public String fromArray(ArrayList<FileModel> list) {
        if (list == null) {
            return null;
        }
        return gson.toJson(list, listType);
    }

    @TypeConverter
    public ArrayList<FileModel> toArray(String value) {
        if (value == null) {
            return null;
        }
        return gson.fromJson(value, listType);
    }
}
