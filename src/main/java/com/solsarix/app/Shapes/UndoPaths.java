/*
 * Ties one committed DrawAction to the snap points it created; the activity searches these points
 * on touch and replays the action on undo and restore.
 */
package com.solsarix.app.Shapes;

import android.graphics.Point;

import java.util.List;

public class UndoPaths {
    private DrawAction drawAction;
    private List<Point> points;


    public UndoPaths(DrawAction drawAction, List<Point> points) {
        this.drawAction = drawAction;
        this.points = points;
    }

    public DrawAction getDrawAction() {
        return drawAction;
    }

    public List<Point> getPoints() {
        return points;
    }
}
