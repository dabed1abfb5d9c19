/*
 * Declares a single no-argument callback, onSetData, carrying no data.
 */
package com.solsarix.app.Interface_Callback;

public interface Main_Viewpager_Dataset {
    void onSetData();
}
