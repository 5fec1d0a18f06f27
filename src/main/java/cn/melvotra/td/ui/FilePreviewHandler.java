/*
 * Applies download events to the file preview screen on the handler's thread, keyed by message
 * code: 0 start, 1 progress, 2 done, 4 file size, 10 failure. It reads the counters and views held
 * by the activity, and any other code does nothing.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.melvotra.td.utils.FileUtils;

class FilePreviewHandler extends Handler {

	final FilePreviewActivity activity;
	
	FilePreviewHandler(FilePreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 0: // 下载开始
			// The bar's maximum is the activity's lastProgress, which must be set before code 0
			// arrives.
			activity.progressBar.setMax(activity.lastProgress);
			break;
		case 1: // 下载进度更新
			// Progress text reuses downloadFailText, so it is made visible here and hidden again
			// on completion.
			activity.downloadFailText.setVisibility(View.VISIBLE);
			activity.progressBar.setProgress(activity.progress);
			// Integer percent of progress over lastProgress: 512 of 2048 gives 25. lastProgress
			// must be nonzero here, or the division throws ArithmeticException.
			int downloadPercent = activity.progress * 100 / activity.lastProgress;
			activity.downloadFailText.setText(downloadPercent+"%");
			break;

		case 2: // 下载完毕
			activity.progressLayout.setVisibility(View.GONE);
			activity.downloadButton.setVisibility(View.VISIBLE);
			activity.downloadButton.setText("用其他应用打开");
			activity.downloadFailText.setVisibility(View.GONE);
			// The button tag records the button's current role: 1 after a finished download, 0
			// after a failure.
			activity.downloadButton.setTag(1);
			break;
			
		case 4: // 获取文件大小
			
			// msg.obj must be the formatted size String, as FileSizeThread sends it.
			String fileSize = (String) msg.obj;
			activity.fileSizeText.setText(fileSize);
			break;

		case 10: // 下载失败
			activity.progressLayout.setVisibility(View.GONE);
			activity.downloadButton.setVisibility(View.VISIBLE);
			activity.downloadFailText.setText("下载失败！");
			activity.downloadFailText.setVisibility(View.VISIBLE);

			// Deletes the partial file named by the URL's tail from the last slash, slash
			// included: "docs/a.pdf" gives "/a.pdf".
			FileUtils.deleteSdcardFile(activity.fileUrl.substring(activity.fileUrl.lastIndexOf("/")));
			activity.downloadButton.setText("重新下载");
			activity.downloadButton.setTag(0);
			break;

		default:
			break;
		}
	}

}
