/*
 * Picks where the app goes after the welcome screen. A first install opens the boot page;
 * otherwise an empty or missing stored "sid" opens login; otherwise saved profile fields are
 * loaded from preferences into the app's session object and message 1 is sent to the given
 * handler, which completes navigation. In the first two cases the welcome activity finishes here.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.utils.log.DebugLog;

class WelcomeNavigator implements Runnable {
    final WelcomeActivity activity;
    private final Handler handler;

    WelcomeNavigator(WelcomeActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (activity.isFirstInstall()) {
            DebugLog.print("跳转到第一次安装");
            Intent i = new Intent(activity, BootPageActivity.class);
            activity.startActivity(i);
            activity.finish();
        } else {
            // The null default makes a missing key count as empty, just like a stored empty
            // string.
            if (TextUtils.isEmpty(PreferenceUtil.loadString("sid",null))) {
                DebugLog.print("跳转到第一次登陆页面");
                Intent i = new Intent(activity, LoginActivity.class);
                activity.startActivity(i);
                activity.finish();
            } else {
                DebugLog.print("跳转到主页面");
                // Each field falls back to an empty string when absent; all are copied before the
                // message is sent, so the handler sees a filled session.
                UserSessionApplication.appInstance.setPicture(PreferenceUtil.loadString("picture",""));
                UserSessionApplication.appInstance.setCompId(PreferenceUtil.loadString("compId",""));
                UserSessionApplication.appInstance.setEmail(PreferenceUtil.loadString("email",""));
                UserSessionApplication.appInstance.setLoginName(PreferenceUtil.loadString("loginName",""));
                UserSessionApplication.appInstance.setCurrentUserId(PreferenceUtil.loadString("userId",""));
                UserSessionApplication.appInstance.setUserDisplayName(PreferenceUtil.loadString("username",""));
                UserSessionApplication.appInstance.setSex(PreferenceUtil.loadString("sex",""));
                UserSessionApplication.appInstance.setSid(PreferenceUtil.loadString("sid",""));
                System.out.println("ConstantApplication.app.getSid:"+ UserSessionApplication.appInstance.getSid());
                UserSessionApplication.appInstance.setDepPostName(PreferenceUtil.loadString("depPostName",""));
                handler.sendEmptyMessage(1);
            }

        }
    }
}
