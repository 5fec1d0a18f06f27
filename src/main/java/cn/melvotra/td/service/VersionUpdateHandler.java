/*
 * Handles the download thread's result on the main thread, where the service created this Handler.
 * Message 0 marks notification 0 as done, opens the package installer on the saved APK and stops
 * the service. Message 1 shows failure and stops the service. Both cases reuse the service's
 * notification and pendingIntent, so startDownload must have run first.
 */
package cn.melvotra.td.service;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.utils.ToastUtils;

class VersionUpdateHandler extends Handler {

    final VersionUpdateService service;

    VersionUpdateHandler(VersionUpdateService service) {

        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            // 下载完成
            case 0:

                service.notification.defaults = Notification.DEFAULT_SOUND;
                service.notification.setLatestEventInfo(service, "云帆", "下载完成,点击安装",
                        service.pendingIntent);
                // Uses the same id 0 as the progress notification, so it replaces that
                // notification instead of adding another.
                VersionUpdateService.notificationManager.notify(0, service.notification);

                Uri uri = Uri.fromFile(service.apkFile);
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK is required because the activity is started from a Service context
                // rather than an Activity.
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(in);
                service.stopSelf();

                ToastUtils.showShortToast("下载成功！");

                // Clears the application's shared session once the download has succeeded.
                BaseApplication.session = null;

                break;

            case 1:

                service.notification.setLatestEventInfo(service, "云帆", "下载失败",
                        service.pendingIntent);
                VersionUpdateService.notificationManager.notify(0, service.notification);
                ToastUtils.showShortToast("下载失败！");
                service.stopSelf();
                break;
        }

    }

}
