/*
 * Downloads a new APK in the background and shows its progress in a status-bar notification.
 * onStartCommand reads the apk_url extra, chooses the target file on external storage and calls
 * startDownload. startDownload posts notification 0 and starts an ApkDownloadThread, which calls
 * downloadApk and then posts the outcome to handler. That handler, a VersionUpdateHandler, opens
 * the installer or reports failure. The fields are package-private because both helper classes
 * read them directly.
 */
package cn.melvotra.td.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cn.melvotra.td.R;
import cn.melvotra.td.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionUpdateService extends Service {

    /**
     * Built when the service is constructed on the main thread, so messages from the download
     * thread are handled there.
     */
    Handler handler = new VersionUpdateHandler(this);

    String apkUrl;

    /**
     * Static so the handler can reach it as VersionUpdateService.notificationManager; assigned in
     * startDownload.
     */
    static NotificationManager notificationManager;

    Notification notification;
    PendingIntent pendingIntent;
    File versionDir = null;
    File apkFile = null;
    private Intent intent;

    @Override
    public IBinder onBind(Intent intent) {

        Log.i("onBind", "onBind执行了");
        return null;
    }

    public void onCreate() {

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("onStartCommand", "onStartCommand执行了");
        apkUrl = intent.getStringExtra("apk_url");
        Log.i("info", "ur == " + apkUrl);

        // Without mounted storage, versionDir and apkFile stay null and the download thread fails
        // on them.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            versionDir = new File(Environment.getExternalStorageDirectory(), "version/");
            apkFile = new File(versionDir.getPath(), "TDOA_Android.apk");
        }

        startDownload();
        // A restart after the system killed the service gets the same intent, so apk_url again.
        return START_REDELIVER_INTENT;
    }

    /**
     * 开始下载
     */
    public void startDownload() {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // 通知
        notification = new Notification(R.drawable.td_icon, "云帆", System.currentTimeMillis());
        intent = new Intent(this, MainActivity.class);

        // 点击通知进入主界面
        pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        notification.tickerText = "开始下载";
        notification.setLatestEventInfo(VersionUpdateService.this, "云帆", "0%", pendingIntent);

        // Notification id 0 is shared with the progress updates and the final result, so each
        // update replaces the previous one.
        notificationManager.notify(0, notification);

        new ApkDownloadThread(this).start();// 开始下载
    }

    /**
     * 下载Apk
     * 
     * @param downloadUrl
     * @param saveFile
     * @return
     */
    public long downloadApk(String downloadUrl, File saveFile) throws Exception {

        Log.i("downloadUpdateFile", "downloadUpdateFile执行成功了");
        int downloadCount = 0;
        long totalSize = 0;
        int updateTotalSize = 0;

        URL url = null;
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            url = new URL(downloadUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestProperty("User-Agent",
                    "PacificHttpClient");
            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(20000);
            updateTotalSize = httpConnection.getContentLength();
            // Only 404 is checked here; other error codes make getInputStream throw an
            // IOException.
            if (httpConnection.getResponseCode() == 404) {
                throw new Exception("apk download fail!!!");
            }
            is = httpConnection.getInputStream();
            // Opening with append false overwrites any earlier APK at this path.
            fos = new FileOutputStream(saveFile, false);
            byte[] buffer = new byte[1024];
            int readsize = 0;
            while ((readsize = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readsize);
                totalSize += readsize;
                // The first chunk always updates and sets downloadCount to 10. With a 10000-byte
                // file, the next update fires when the percent minus 10 exceeds 10, at 21%,
                // raising the count to 20. The one after that fires above 30%, so the notification
                // changes roughly every 10 percent.
                if (downloadCount == 0 || (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount) {
                    downloadCount += 10;
                    notification.setLatestEventInfo(VersionUpdateService.this, "正在下载",
                            (int) (totalSize * 100 / updateTotalSize) + "%", pendingIntent);
                    notificationManager.notify(0, notification);
                }
            }

        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        // Returns the bytes written; ApkDownloadThread treats zero as no result.
        return totalSize;
    }
}
