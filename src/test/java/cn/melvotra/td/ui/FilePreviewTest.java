/*
 * Exercises the file preview screen as a chat file bubble opens it. The screen asks the server for
 * the real size, hands the download to DownloadFileService, and once the file is on disk turns its
 * button into an open-with action. The service's work method is called on the test thread so its
 * progress reaches the screen. A local HTTP server that sends no length checks that progress stays
 * within 0 to 100 and ends at 100, and a bare file name is saved to the sdcard root.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.service.DownloadFileService;

/** Issue 5 job 8: a file bubble's preview shows the size, downloads with progress and opens the file. */
@RunWith(RobolectricTestRunner.class)
public class FilePreviewTest {

	@Test
	public void previewShowsSizeDownloadsAndOpens() throws Exception {
		AppTestSupport.awaitServer();
		// The target is deleted first so the 67-byte length checked after the download comes from
		// this run.
		File local = new File("/mnt/sdcard/TDOA_Android.apk");
		local.delete();
		// the extras a file bubble gives (ChatAdapter, chat_ll_file_bg)
		Intent bubble = new Intent(RuntimeEnvironment.getApplication(), FilePreviewActivity.class)
				.putExtra("filename", "TDOA_Android.apk").putExtra("filesize", "0.0K")
				.putExtra("fileurl", "version/TDOA_Android.apk");
		// The bubble passes 0.0K, but the screen must show the size it gets from the server: 67
		// bytes, shown as 67.00B.
		final FilePreviewActivity preview = Robolectric.buildActivity(FilePreviewActivity.class, bubble).setup().get();
		final TextView size = (TextView) preview.findViewById(R.id.file_size);
		assertTrue(AppTestSupport.waitFor(() -> "67.00B".equals(size.getText().toString()), 10000));

		Button download = (Button) preview.findViewById(R.id.download_bt);
		download.performClick();
		// Under Robolectric the click only records the service intent; the test takes it from the
		// started services and runs the work itself.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadFileService.class.getName(), service.getComponent().getClassName());
		// the service's work on the main thread: Robolectric's ResultReceiver.send calls back on the
		// sending thread instead of posting to the receiver's handler
		DownloadFileService downloader = Robolectric.buildService(DownloadFileService.class, service).create().get();
		// onHandleIntent is protected, so it is reached by reflection with setAccessible.
		Method work = DownloadFileService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		work.setAccessible(true);
		work.invoke(downloader, service);
		final TextView status = (TextView) preview.findViewById(R.id.file_download_fail);
		assertTrue(AppTestSupport.waitFor(() -> "下载成功！".equals(status.getText().toString()), 10000));
		// 67 bytes on disk matches the size shown earlier, and a bar at 100 shows the final
		// progress reached the screen.
		assertEquals(67, local.length());
		assertEquals(100, preview.progressBar.getProgress());

		download.performClick(); // now "用其他应用打开"
		// Opening is a VIEW intent on a file URI for the downloaded path.
		Intent open = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("file:///mnt/sdcard/TDOA_Android.apk", open.getData().toString());

		preview.findViewById(R.id.me_iv_title_left).performClick();
		assertTrue(preview.isFinishing());
	}

	/** Job 8: a file sent with a bare name (no folder) opens its preview and downloads to the sdcard. */
	@Test
	public void bareFileNamePreviewsAndDownloads() {
		// The file URL has no folder part.
		Intent bubble = new Intent(RuntimeEnvironment.getApplication(), FilePreviewActivity.class)
				.putExtra("filename", "plan.doc").putExtra("filesize", "0.0K").putExtra("fileurl", "plan.doc");
		FilePreviewActivity preview = Robolectric.buildActivity(FilePreviewActivity.class, bubble).setup().get();
		Button download = (Button) preview.findViewById(R.id.download_bt);
		assertEquals("下载", download.getText().toString());
		download.performClick();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The service is told to save under /mnt/sdcard, using the bare name as the file name.
		assertEquals("/mnt/sdcard/plan.doc", service.getStringExtra("path"));
	}

	/** Job 8: a download whose server gives no length reports no progress below 0 and ends at 100. */
	@Test
	public void downloadWithoutLengthEndsAt100() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress to build the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// A response length of 0 makes HttpServer send the body chunked, so the client gets no
			// length to compute a percentage from.
			ex.sendResponseHeaders(200, 0); // chunked: no Content-Length
			try (OutputStream out = ex.getResponseBody()) {
				out.write(new byte[3000]);
			}
		});
		server.start();
		// cancelled is a static flag shared across runs, so it is cleared before this download.
		DownloadFileService.cancelled = false;
		try {
			final List<Integer> progress = new ArrayList<Integer>();
			File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chunked.bin");
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadFileService.class)
					.putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/f")
					.putExtra("path", target.getPath()).putExtra("receiver", new ResultReceiver(null) {
						@Override
						protected void onReceiveResult(int code, Bundle data) {
							if (code == DownloadFileService.progressResultCode) progress.add(data.getInt("progress"));
						}
					});
			DownloadFileService downloader = Robolectric.buildService(DownloadFileService.class, intent).create().get();
			Method work = DownloadFileService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			work.setAccessible(true);
			work.invoke(downloader, intent);
			assertEquals(3000, target.length());
			// With no length given, every report must still lie in 0 to 100, and the last must be
			// 100 once all 3000 bytes are written.
			for (int p : progress) assertTrue("progress " + p, p >= 0 && p <= 100);
			assertEquals(100, (int) progress.get(progress.size() - 1));
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}
}
