/*
 * Marks the male option as chosen in the sex dialog: the string 男 becomes the confirm view's tag,
 * which the dialog's confirm listener reads, and the option views swap highlight so the male one
 * gets the #55b68a fill and white text.
 */
package cn.melvotra.td.utils;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

class MaleSelectListener implements View.OnClickListener {
    private final TextView sexOkView;
    private final TextView maleView;
    private final TextView femaleView;

    MaleSelectListener(TextView sexOkView, TextView maleView, TextView femaleView) {
        this.sexOkView = sexOkView;
        this.maleView = maleView;
        this.femaleView = femaleView;
    }

    @Override
    public void onClick(View v) {
        sexOkView.setTag("男");
        maleView.setBackgroundColor(Color.parseColor("#55b68a"));
        femaleView.setBackgroundColor(Color.parseColor("#ffffff"));
        maleView.setTextColor(Color.parseColor("#ffffff"));
        femaleView.setTextColor(Color.parseColor("#666666"));
    }
}
