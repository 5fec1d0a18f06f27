/*
 * Runs the APK download off the main thread for a VersionUpdateService, using its directory, file,
 * URL and handler fields, and posts message 0 to that handler on success or 1 on any exception.
 */
package cn.melvotra.td.service;

/**
 * 下载新版本的线程
 * 
 */
class ApkDownloadThread extends Thread {

    final VersionUpdateService service;

    ApkDownloadThread(VersionUpdateService service) {

        this.service = service;
    }

    @Override
    public void run() {

        // When external storage was not mounted, versionDir is null, so exists() throws and the
        // catch reports failure.
        try {
            // 若文件夹不存在，新建
            if (!service.versionDir.exists()) {
                service.versionDir.mkdirs();
            }
            // 若文件不存在，新建
            if (!service.apkFile.exists()) {
                service.apkFile.createNewFile();
            }
            long newFileLength = service.downloadApk(service.apkUrl, service.apkFile);
            // 下载成功
            if (newFileLength > 0) {
                service.handler.sendEmptyMessage(0);
            }

        } catch (Exception e) {
            e.printStackTrace();

            service.handler.sendEmptyMessage(1);
        }

    }
}
