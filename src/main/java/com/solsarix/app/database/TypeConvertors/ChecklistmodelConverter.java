package com.solsarix.app.database.TypeConvertors;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsarix.app.Models.ChecklistModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Stores a checklist (index and title of each item) as one JSON text column; null stays null.
 */
public class ChecklistmodelConverter {

    private final Gson gson = new Gson();
    private final Type listType = new TypeToken<ArrayList<ChecklistModel>>() {}.getType();

    @TypeConverter
    public String fromArray(ArrayList<ChecklistModel> list) {
        if (list == null) {
            return null;
        }
        return gson.toJson(list, listType);
    }

    @TypeConverter
    public ArrayList<ChecklistModel> toArray(String value) {
        if (value == null) {
            return null;
        }
        return gson.fromJson(value, listType);
    }
}
