package com.solsarix.app.NewUI.Draggable;

/**
 * Lets the intro panel (One) ask its host to open the panel full size or to close it.
 */
public interface Media_CallBack {
    void expand_video(boolean expand);

    void cancel_video(boolean cancel);
}
