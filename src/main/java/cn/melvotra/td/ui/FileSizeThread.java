/*
 * Fetches the previewed file's size on a worker thread. It connects to the server's /tdoaFile/
 * path for the activity's fileUrl and reads the Content-Length. The formatted size goes to the
 * activity's downloadHandler as message 4.
 */
package cn.melvotra.td.ui;

import android.os.Message;

import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.utils.FileUtils;

import java.net.URL;
import java.net.URLConnection;

class FileSizeThread extends Thread {

	final FilePreviewActivity activity;
	
	FileSizeThread(FilePreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			URL url = new URL(RequestManager.serverUrl() + "/tdoaFile/"+activity.fileUrl);
			URLConnection conn = url.openConnection();
			conn.connect();
			// getContentLength returns -1 when the server sends no length, and that value is
			// formatted as is.
			int fileSize = conn.getContentLength();
			String fileSizeText = FileUtils.formatFileSize(fileSize);
			Message msg = new Message();
			msg.what = 4;
			msg.obj = fileSizeText;
			activity.downloadHandler.sendMessage(msg);
		} catch (Exception e) {
			// Any URL or network error is only printed, so no size message is sent.
			e.printStackTrace();
		}
	}
}
