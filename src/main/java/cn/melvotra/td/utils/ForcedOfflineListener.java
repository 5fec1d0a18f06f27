/*
 * Confirm handler for the forced-offline dialog: closes it, finishes every activity through the
 * application object, clears the stored sid preference and opens LoginActivity from the Context
 * captured when the dialog was built.
 */
package cn.melvotra.td.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.ui.LoginActivity;

class ForcedOfflineListener implements View.OnClickListener {
    private final Context context;

    ForcedOfflineListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        System.out.println("取消了");
        if (DialogUtils.currentDialog != null) {
            DialogUtils.currentDialog.dismiss();
            DialogUtils.currentDialog = null;
        }

        BaseApplication.app.finishAllActivities();
        // An empty sid is written rather than the key being removed.
        PreferenceUtil.saveString("sid", "");
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
}
