/*
 * Item click listener for the approve select list. It keeps its fragment, but its click handler
 * takes no action.
 */
package cn.melvotra.td.ui;

import android.view.View;
import android.widget.AdapterView;

class ApproveSelectItemClickListener implements AdapterView.OnItemClickListener {
    final ProcessApproveSelectFragment fragment;

    ApproveSelectItemClickListener(ProcessApproveSelectFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }
}
