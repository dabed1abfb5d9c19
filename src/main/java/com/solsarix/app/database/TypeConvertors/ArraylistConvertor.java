/*
 * Room type converters that turn an ArrayList of strings into a JSON array string with Gson and
 * back. The TypeToken makes Gson rebuild String elements rather than raw objects, and null passes
 * through in both directions.
 */
package com.solsarix.app.database.TypeConvertors;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Stores an ArrayList of strings as one JSON text column; null stays null both ways.
 */
public class ArraylistConvertor {

    private final Gson gson = new Gson();
    private final Type listType = new TypeToken<ArrayList<String>>() {}.getType();

    @TypeConverter
    public String fromArray(ArrayList<String> list) {
        if (list == null) {
            return null;
        }
        return gson.toJson(list, listType);
    }

    @TypeConverter
    public ArrayList<String> toArray(String value) {
        if (value == null) {
            return null;
        }
        return gson.fromJson(value, listType);
    }
}
