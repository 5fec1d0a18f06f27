/*
 * Stand-in for Afinal's HTTP client (the library is not served on Maven Central),
 * under the obfuscated name the app calls: a(int) sets the timeout, a(String,String)
 * adds a header, a(url, params, callback) POSTs the params (a form, or multipart
 * when a file is among them) off the main thread and calls back on the main thread.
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

import net.tsz.afinal.e.a_2;
import net.tsz.afinal.e.b_2;

public class h {

	private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3);

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private int timeout = 30000;

	/** configTimeout */
	public void a(int timeout) {
		this.timeout = timeout;
	}

	/** addHeader */
	public void a(String name, String value) {
		headers.put(name, value);
	}

	/** post */
	public void a(final String url, final b_2 params, final a_2 callback) {
		final Map<String, String> sentHeaders = new LinkedHashMap<String, String>(headers);
		callback.a();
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
							callback.a(text);
						}
					});
				} catch (final Exception e) {
					final int errorNo = status;
					mainHandler.post(new Runnable() {
						public void run() {
							callback.a(e, errorNo, e.getMessage());
						}
					});
				}
			}
		});
	}
}
