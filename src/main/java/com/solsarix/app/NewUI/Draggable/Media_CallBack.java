// SCAFFOLD: the shape its callers need, no behaviour yet; its issue replaces it with the real class.
package com.solsarix.app.NewUI.Draggable;


public interface Media_CallBack {
    void expand_video(boolean expand);

    void cancel_video(boolean cancel);
}
