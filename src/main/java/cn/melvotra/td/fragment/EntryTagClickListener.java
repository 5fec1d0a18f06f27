/*
 * Puts the clicked view's tag into the fragment's sexValue text and hides the DialogUtils dialog;
 * the tag must be a String or null, or the cast throws.
 */
package cn.melvotra.td.fragment;

import android.view.View;

import cn.melvotra.td.utils.DialogUtils;

class EntryTagClickListener implements View.OnClickListener {
    final EntryProcessFragment fragment;

    EntryTagClickListener(EntryProcessFragment entryprocessfragment) {
        super();
        fragment = entryprocessfragment;
    }

    @Override
    public void onClick(View v) {
        String str = (String) v.getTag();
        fragment.sexValue.setText(str);

        DialogUtils.hideDialog();
    }
}
