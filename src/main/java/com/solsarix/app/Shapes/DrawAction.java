/*
 * Holds three parallel lists of paths, paints and per-stroke flags, exposed through getters.
 */
package com.solsarix.app.Shapes;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class DrawAction {

    private List<Boolean> mainCanvas;
    private List<Paint> paints = new ArrayList<>();
    private List<Path> paths = new ArrayList<>();


    /**
     * The caller's lists are stored as given, not copied, so later changes to them show through
     * the getters.
     */
    public DrawAction(List<Path> paths, List<Paint> paints, List<Boolean> mainCanvas) {
        this.paths = paths;
        this.paints = paints;
        this.mainCanvas = mainCanvas;
    }

    public List<Boolean> getMainCanvas() {
        return mainCanvas;
    }

    public List<Paint> getPaints() {
        return paints;
    }

    public List<Path> getPaths() {
        return paths;
    }

}
