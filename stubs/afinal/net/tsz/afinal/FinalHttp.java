/*
 * Stand-in for Afinal's FinalHttp (the library is not served on Maven Central):
 * configTimeout(int) sets the timeout, addHeader(String,String) adds a header,
 * post(url, params, callBack) POSTs the params (a form, or multipart when a file is
 * among them) off the main thread and calls back on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {

	private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3);

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private int timeout = 30000;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	@SuppressWarnings("unchecked")
	public void post(final String url, final AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		final AjaxCallBack<Object> callback = (AjaxCallBack<Object>) callBack;
		final Map<String, String> sentHeaders = new LinkedHashMap<String, String>(headers);
		callback.onStart();
		WORKERS.execute(new Runnable() {
			public void run() {
				int status = 0;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(timeout);
					connection.setReadTimeout(timeout);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					for (Map.Entry<String, String> header : sentHeaders.entrySet()) {
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
					String boundary = "----afinal" + System.nanoTime();
					connection.setRequestProperty("Content-Type", params.isMultipart()
							? "multipart/form-data; boundary=" + boundary
							: "application/x-www-form-urlencoded; charset=UTF-8");
					DataOutputStream out = new DataOutputStream(connection.getOutputStream());
					params.writeTo(out, boundary);
					out.close();
					status = connection.getResponseCode();
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					for (int n; in != null && (n = in.read(buffer)) > 0;) {
						body.write(buffer, 0, n);
					}
					if (status >= 400) {
						throw new java.io.IOException("HTTP " + status);
					}
					final String text = body.toString("UTF-8");
					mainHandler.post(new Runnable() {
						public void run() {
							callback.onSuccess(text);
						}
					});
				} catch (final Exception e) {
					final int errorNo = status;
					mainHandler.post(new Runnable() {
						public void run() {
							callback.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		});
	}
}
