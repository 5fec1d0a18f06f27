/*
 * Click listener that finishes the zoomed-image activity whenever its view is clicked.
 */
package cn.melvotra.td.ui;

import android.view.View;

class ZoomImgCloseListener implements View.OnClickListener {
    final ZoomImgActivity activity;

    ZoomImgCloseListener(ZoomImgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
