/*
 * Joins the gesture detector's basic callbacks and its double-tap callbacks into one interface, so
 * a single object can serve a GestureDetector as both listener and double-tap listener. Every
 * callback is redeclared with no defaults, so an implementer must supply all nine.
 */
package com.solsarix.app.TagModule.instatag;

import android.view.GestureDetector;
import android.view.MotionEvent;

public interface TagGestureListener extends GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    @Override
    void onShowPress(MotionEvent e);

    @Override
    boolean onSingleTapUp(MotionEvent e);

    @Override
    boolean onDown(MotionEvent e);

    @Override
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    @Override
    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    @Override
    void onLongPress(MotionEvent e);

    @Override
    boolean onDoubleTap(MotionEvent e);

    @Override
    boolean onDoubleTapEvent(MotionEvent e);

    @Override
    boolean onSingleTapConfirmed(MotionEvent e);
}
