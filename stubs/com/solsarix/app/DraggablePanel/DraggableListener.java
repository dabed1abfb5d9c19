// Stand-in for the DraggablePanel library's DraggableListener (not in the first commit): what the panel tells its host.
package com.solsarix.app.DraggablePanel;

public interface DraggableListener {
    void onMaximized();

    void onMinimized();

    void onClosedToLeft();

    void onClosedToRight();
}
