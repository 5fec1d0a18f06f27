/*
 * Shows one file from the intent extras and lets the user download it with DownloadFileService or
 * open it with another app. onCreate wires the title bar, reads the name, size, server-relative
 * url and local temp path, then initListeners decides whether the button opens (tag 1) or
 * downloads (tag 0). It also starts getting the file size. Progress and final status come back
 * through DownloadReceiver, which updates this activity's views and button tag. Cancelling sets
 * the flag here and the service's static flag, deletes the partial file and stops the service.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.service.DownloadFileService;
import cn.melvotra.td.utils.FileUtils;
import cn.melvotra.td.utils.IntentUtils;
import cn.melvotra.td.utils.log.DebugLog;

import java.io.File;

public class FilePreviewActivity extends MyActivity implements View.OnClickListener {

	private RelativeLayout titleLeftLayout;
	private ImageView titleLeftIcon;
	private TextView titleLeftText;
	private TextView titleRightText;

	TextView fileSizeText;
	TextView downloadFailText;
	Button downloadButton;
	ProgressBar progressBar;
	private LinearLayout downloadLayout;
	String fileUrl;
	private String fileName;
	private String fileSize;
	RelativeLayout progressLayout;
	private TextView fileNameText;
	private ImageView fileIcon;
	private ImageView cancelButton;
	/**
	 * progress is the last percentage the receiver got, 0 to 100.
	 */
	int progress;
	int lastProgress;
	private String tempFilePath;

	/**
	 * Cleared when a download starts and set when it is cancelled.
	 */
	private boolean cancelled = false;

	/**
	 * Handler holding this activity; initListeners posts to it a message with what 4 and a temp
	 * file's size text.
	 */
	Handler downloadHandler = new FilePreviewHandler(this);

	
	@Override
	protected void initListeners() {
		super.initListeners();
		fileNameText = (TextView) findViewById(R.id.file_name);
		fileNameText.setText(fileName);
		fileSizeText = (TextView) findViewById(R.id.file_size);
		fileSizeText.setText("获取文件大小中...");
		downloadFailText = (TextView) findViewById(R.id.file_download_fail);
		fileIcon = (ImageView) findViewById(R.id.file_ico);
		int resId = FileUtils.getFileIconRes(fileUrl);
		fileIcon.setBackgroundResource(resId);
		downloadLayout = (LinearLayout) findViewById(R.id.download_ll);
		progressBar = (ProgressBar) findViewById(R.id.my_progress);
		downloadButton = (Button) findViewById(R.id.download_bt);
		String filePath = "";
		// Keeps the name from the last slash on, e.g. "docs/a.pdf" gives "/a.pdf", the name looked
		// up on the sd card.
		if (!TextUtils.isEmpty(fileUrl) && fileUrl.lastIndexOf("/") >= 0) {
			filePath = fileUrl.substring(fileUrl.lastIndexOf("/"));
		} else if (!TextUtils.isEmpty(tempFilePath)) {
			filePath = tempFilePath.substring(tempFilePath.lastIndexOf("/"));
		} else {
			// A bare file name, with no folder, gets the same leading slash.
			filePath = "/" + fileUrl;
		}

		DebugLog.print("filePath" + RequestManager.serverUrl() + "/tdoaFile/" + fileUrl);
		// A copy on the sd card, or a temp path, puts the button in open mode (tag 1); otherwise
		// it downloads (tag 0). onClick reads the tag as an Integer.
		if (FileUtils.fileExistsOnSdcard(filePath) || !TextUtils.isEmpty(tempFilePath)) {
			DebugLog.print("本地存在文件:" + FileUtils.getSdcardPath() + filePath);
			downloadFailText.setVisibility(View.VISIBLE);
			downloadFailText.setText("已下载");
			downloadButton.setText("用其他应用打开");
			downloadButton.setTag(1);
		} else {
			downloadButton.setText("下载");
			downloadButton.setTag(0);
		}
		downloadButton.setOnClickListener(this);
		progressLayout = (RelativeLayout) findViewById(R.id.download_progress_ll);
		cancelButton = (ImageView) findViewById(R.id.downLoad_cancle);
		cancelButton.setOnClickListener(this);
		// With a url, the size is fetched by FileSizeThread; with only a temp file, its size text
		// is posted straight to the handler.
		if(!TextUtils.isEmpty(fileUrl)) {
			new FileSizeThread(this).start();
		} else if(!TextUtils.isEmpty(tempFilePath)) {
			String content = FileUtils.getFileSizeText(new File(tempFilePath));
			Message msg = new Message();
			msg.what = 4;
			msg.obj = content;
			downloadHandler.sendMessage(msg);
		}
	}

	@Override
	protected void loadData() {
		super.loadData();
		titleLeftLayout = (RelativeLayout) findViewById(R.id.me_rl_left);
		titleLeftIcon = (ImageView) findViewById(R.id.me_iv_title_left);
		titleLeftText = (TextView) findViewById(R.id.me_tv_title_left);
		titleRightText = (TextView) findViewById(R.id.me_tv_title_right);
		titleLeftLayout.setOnClickListener(this);
		titleLeftIcon.setOnClickListener(this);
		// The right title text is hidden.
		titleRightText.setVisibility(View.GONE);
		titleLeftText.setText("文件预览");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_iv_title_left:
			finish();
			break;

		case R.id.me_rl_left:
			finish();
			break;

		case R.id.download_bt:

			// Open mode uses the temp path if there is one; otherwise it opens the sd-card path
			// plus the name after the last slash, e.g. "docs/a.pdf" opens getSdcardPath() +
			// "/a.pdf", where downloads are written.
			if ((Integer) v.getTag() == 1) {
				if(TextUtils.isEmpty(tempFilePath)) {
					String filePath = "/" + fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
					Intent intent = IntentUtils.getOpenFileIntent(FileUtils.getSdcardPath()
							+ filePath);
					startActivity(intent);
				} else {
					Intent intent = IntentUtils.getOpenFileIntent(tempFilePath);
					startActivity(intent);
				}
			} else {
				// Starting a download hides the button and shows 0% and the progress bar. The
				// service gets the full url serverUrl + "/tdoaFile/" + fileUrl, the same sd-card
				// target path, and the receiver.
				cancelled = false;
				v.setVisibility(View.GONE);
				downloadFailText.setText("0%");
				downloadFailText.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.VISIBLE);
				String filePath = "/" + fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
				Intent intent = new Intent(FilePreviewActivity.this,
						DownloadFileService.class);
				intent.putExtra("url",RequestManager.serverUrl() + "/tdoaFile/"+fileUrl);
				DebugLog.print("------------------------" + RequestManager.serverUrl() + "/tdoaFile/"+fileUrl);
				intent.putExtra("path",
						FileUtils.getSdcardPath() + filePath);
				// create a receiver that will be used within the service
				// to be able to communicate with that service
				DownloadReceiver downloadReceiver = new DownloadReceiver(this, new Handler());
				// put the receiver within the intent as extra, to allow the
				// service to use it
				intent.putExtra("receiver", downloadReceiver);
				// The service's static flag is cleared before starting, so an earlier cancel does
				// not stop this download.
				DownloadFileService.cancelled = false;
				startService(intent);
			}
			break;
		case R.id.downLoad_cancle:
			// Returns the screen to download mode, flags the cancel here and in the service,
			// deletes the partial file and stops the service.
			progressLayout.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
			cancelled = true;
			DownloadFileService.cancelled = true;
			FileUtils.deleteSdcardFile("/" + fileUrl.substring(fileUrl.lastIndexOf("/") + 1));
			downloadButton.setText("下载");
			downloadButton.setTag(0);
			stopService(new Intent(this, DownloadFileService.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_preview_activity);
		// The title bar is wired before the extras are read; initListeners comes last because it
		// needs them.
		loadData();
		Intent intent = getIntent();
		if (intent != null) {
			fileName = intent.getStringExtra("filename");
			fileSize = intent.getStringExtra("filesize");
			fileUrl = intent.getStringExtra("fileurl");
			tempFilePath = intent.getStringExtra("fileTemp");
			// With no url, the temp path takes its place, so later lookups on fileUrl still have a
			// value.
			if(fileUrl == null) {
				fileUrl = tempFilePath;
			}
		}
		initListeners();
	}

	/**
	 * Result receiver that changes the views of the activity it holds. It is made with a Handler
	 * created in onClick, so results are delivered on the main thread.
	 */
	static class DownloadReceiver extends ResultReceiver{

		final FilePreviewActivity activity;
		
		public DownloadReceiver(FilePreviewActivity activity,Handler handler) {
			super(handler);
			this.activity = activity;
		}
	

	    @Override
	    protected void onReceiveResult(int resultCode, Bundle resultData) {
	        super.onReceiveResult(resultCode, resultData);
	        // Progress results move the bar and percent text; at 100 the button switches to open
	        // mode (tag 1).
	        if (resultCode == DownloadFileService.progressResultCode) {
				activity.downloadFailText.setVisibility(View.VISIBLE);
	        	activity.progress = resultData.getInt("progress");
	        	activity.progressBar.setProgress(activity.progress);
	        	activity.downloadFailText.setText(activity.progress + "%");
				if(activity.progress == 100) {
					
				activity.progressLayout.setVisibility(View.GONE);
				activity.downloadButton.setVisibility(View.VISIBLE);
				activity.downloadButton.setText("用其他应用打开");
				activity.downloadFailText.setVisibility(View.VISIBLE);
				activity.downloadFailText.setText("下载成功！");
				activity.downloadButton.setTag(1);
	        	}
	        } else if (resultCode == DownloadFileService.statusResultCode) {
	            activity.progressLayout.setVisibility(View.GONE);
	            activity.downloadButton.setVisibility(View.VISIBLE);
	            int status = resultData.getInt("status");
	            if (status == DownloadFileService.cancelStatus) {
	                activity.downloadFailText.setText("取消了下载！");
	            } else if (status == DownloadFileService.errorStatus) {
	                activity.downloadFailText.setText("网络异常，下载失败！");
	            }
	            activity.downloadFailText.setVisibility(View.VISIBLE);
	            FileUtils.deleteSdcardFile("/" + activity.fileUrl.substring(activity.fileUrl.lastIndexOf("/") + 1));
	            activity.downloadButton.setText("重新下载");
	            activity.downloadButton.setTag(0);
	        }
	        
	    }
	}
}
