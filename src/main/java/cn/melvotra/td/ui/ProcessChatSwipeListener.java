/*
 * Turns swipe gestures on the process chat screen into menu actions: a left swipe toggles
 * ProcessChatActivity's static sliding menu, a right swipe only logs, and both return the base
 * class result.
 */
package cn.melvotra.td.ui;

import android.content.Context;
import android.util.Log;

import cn.melvotra.td.utils.GestureSwipeListener;

class ProcessChatSwipeListener extends GestureSwipeListener {

    public ProcessChatSwipeListener(
            ProcessChatActivity activity,
            Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public boolean onSwipeLeft() {
        Log.e("test", "向左滑");
        ProcessChatActivity.slidingMenu.toggle();
        return super.onSwipeLeft();
    }

    @Override
    public boolean onSwipeRight() {
        Log.e("test", "向右滑");
        return super.onSwipeRight();
    }
    
    final ProcessChatActivity activity;

}
