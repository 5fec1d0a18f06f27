/*
 * Handles swipes through GestureSwipeListener for a FormListFragment, whose reference is kept in
 * fragment: a left swipe logs, a right swipe logs and toggles ProcessChatActivity's static sliding
 * menu, and each returns the superclass result.
 */
package cn.melvotra.td.fragment;

import android.content.Context;
import android.util.Log;

import cn.melvotra.td.ui.ProcessChatActivity;
import cn.melvotra.td.utils.GestureSwipeListener;

class FormListSwipeListener extends GestureSwipeListener {
    final FormListFragment fragment;

    public FormListSwipeListener(FormListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public boolean onSwipeLeft() {
        
        Log.e("test", "向左滑");
        
        return super.onSwipeLeft();
    }

    @Override
    public boolean onSwipeRight() {
        
        Log.e("test", "向右滑");
        ProcessChatActivity.slidingMenu.toggle();
        return super.onSwipeRight();
    }
    
}
