/*
 * Downloads the file named by the intent's url extra into its path extra, on the IntentService
 * worker thread, and reports to the ResultReceiver passed in the receiver extra. Percentages go
 * under result code 1 with key progress. A final status, either error or cancel, goes under result
 * code 2 with key status. The static cancelled flag is shared by every instance and is polled
 * between reads to stop early.
 */
package cn.melvotra.td.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileService extends IntentService {

    /**
     * Result codes tell the receiver whether the bundle holds progress or status; the status
     * values are only meaningful under statusResultCode.
     */
    public static int progressResultCode = 1;
    public static int statusResultCode = 2;
    public static int errorStatus = 1;
    public static int cancelStatus = 2;

    /**
     * Read without synchronization from the worker thread; once true, it stops this and any later
     * download until something sets it back.
     */
    public static boolean cancelled = false;

    public DownloadFileService() {
        super("DownloadFileService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileUrl = intent.getStringExtra("url");
        String filePath = intent.getStringExtra("path");
        ResultReceiver receiver = intent.getParcelableExtra("receiver");

        try {
            URL url = new URL(fileUrl);
            URLConnection connection = url.openConnection();
            connection.connect();

            // getContentLength gives -1 when the server sends no length.
            int fileSize = connection.getContentLength();

            InputStream input = new BufferedInputStream(connection.getInputStream());
            OutputStream output = new FileOutputStream(filePath);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            // The flag is checked before each read, so a cancel takes effect at the next 1024-byte
            // chunk and leaves the partial file on disk.
            while ((!cancelled) && (count = input.read(data)) != -1) {
                total += count;

                // Without a known size (-1) no progress is told until the 100 at the end.
                if (fileSize > 0) {
                    Bundle resultData = new Bundle();
                    // Example: 512 of 2048 bytes gives 512*100/2048 = 25; total is a long, so the
                    // product does not overflow for large files.
                    resultData.putInt("progress", (int) (total * 100 / fileSize));
                    receiver.send(progressResultCode, resultData);
                }

                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

            // A cancelled download sends only the cancel status and never the final 100.
            if (cancelled) {
                Bundle resultData = new Bundle();
                resultData.putInt("status", cancelStatus);
                receiver.send(statusResultCode, resultData);
            } else {
                Bundle resultData = new Bundle();
                resultData.putInt("progress", 100);
                receiver.send(progressResultCode, resultData);
            }
        } catch (IOException e) {
            Bundle resultData = new Bundle();
            resultData.putInt("status", errorStatus);
            receiver.send(statusResultCode, resultData);
            e.printStackTrace();
        }
    }
}
