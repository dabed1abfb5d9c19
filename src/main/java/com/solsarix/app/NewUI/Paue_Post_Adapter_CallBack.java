/*
 * Declares a two-method callback, one for pause and one for resume, each taking a single boolean.
 */
package com.solsarix.app.NewUI;

public interface Paue_Post_Adapter_CallBack {
    void onPause_Foreground(boolean isppause);
    void onResume_Foreground(boolean isppause);
}
