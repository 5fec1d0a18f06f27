/*
 * Marks the female option as chosen in the sex dialog: the string 女 becomes the confirm view's
 * tag, which the dialog's confirm listener reads, and the option views swap highlight so the
 * female one gets the #55b68a fill and white text.
 */
package cn.melvotra.td.utils;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

class FemaleSelectListener implements View.OnClickListener {
    private final TextView sexOkView;
    private final TextView femaleView;
    private final TextView maleView;

    FemaleSelectListener(TextView sexOkView, TextView femaleView, TextView maleView) {
        this.sexOkView = sexOkView;
        this.femaleView = femaleView;
        this.maleView = maleView;
    }

    @Override
    public void onClick(View v) {
        sexOkView.setTag("女");
        femaleView.setBackgroundColor(Color.parseColor("#55b68a"));
        maleView.setBackgroundColor(Color.parseColor("#ffffff"));
        femaleView.setTextColor(Color.parseColor("#ffffff"));
        maleView.setTextColor(Color.parseColor("#666666"));
    }
}
