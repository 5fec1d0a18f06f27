/*
 * Confirm handler for showEditTextDialog: after closing the dialog, it moves the user to the
 * caller's EditText by making it focusable and forcing the soft keyboard up.
 */
package cn.melvotra.td.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.melvotra.td.utils.log.DebugLog;

class FocusInputListener implements View.OnClickListener {
    private final EditText inputField;
    private final Context context;

    FocusInputListener(EditText inputField, Context context) {
        this.inputField = inputField;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens if the dialog was already closed, so the keyboard is raised at most once
        // per dialog.
        if (DialogUtils.currentDialog != null) {
            DebugLog.print("关闭了");
            DialogUtils.currentDialog.dismiss();
            DialogUtils.currentDialog = null;
            inputField.setFocusable(true);
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(inputField, InputMethodManager.SHOW_FORCED);
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }
}
