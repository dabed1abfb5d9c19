package com.solsarix.app.database.TypeConvertors;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Stores a reminder's alarmdata map as one JSON text column; null stays null. Strings and booleans
 * come back as they went in, numbers come back as Double.
 */
public class HashMapConvertor {

    private final Gson gson = new Gson();
    private final Type mapType = new TypeToken<HashMap<String, Object>>() {}.getType();

    @TypeConverter
    public String fromMap(HashMap<String, Object> map) {
        if (map == null) {
            return null;
        }
        return gson.toJson(map, mapType);
    }

    @TypeConverter
    public HashMap<String, Object> toMap(String value) {
        if (value == null) {
            return null;
        }
        return gson.fromJson(value, mapType);
    }
}
