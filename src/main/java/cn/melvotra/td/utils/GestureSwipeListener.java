/*
 * Turns horizontal flings on a view into onSwipeRight and onSwipeLeft callbacks, which subclasses
 * override; the view feeds each touch event through a GestureDetector bound to this object.
 */
package cn.melvotra.td.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureSwipeListener extends GestureDetector.SimpleOnGestureListener implements
        View.OnTouchListener {

    //滑动距离及速度阀值
    private int swipeThreshold = 100;
    private int velocityThreshold = 200;

    private GestureDetector gestureDetector;

    public GestureSwipeListener(Context context) {
        gestureDetector = new GestureDetector(context, this);
    }

    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        // Example: start x 300, end x 150 and velocityX -500 give a 150 px drop and speed 500,
        // both over the thresholds, so onSwipeRight runs.
        if (e1.getX() - e2.getX() > swipeThreshold
                && Math.abs(velocityX) > velocityThreshold) {
            onSwipeRight(); //左滑动
        } else if (e2.getX() - e1.getX() > swipeThreshold
                && Math.abs(velocityX) > velocityThreshold) {
            onSwipeLeft();//右滑动
        }
        return result;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

}
