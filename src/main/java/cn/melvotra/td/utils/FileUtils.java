/*
 * File helpers: a size lookup and human-readable size text, a fixed storage root with existence
 * and delete checks relative to it, mapping of content or file Uris to filesystem paths, and
 * choosing a document icon from a name's extension.
 */
package cn.melvotra.td.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.melvotra.td.R;
import cn.melvotra.td.utils.log.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * The size is taken from available() on a newly opened stream; IO failures, including from
     * createNewFile, propagate to the caller.
     */
    public static long getFileSize(File f) throws IOException {
        long size = 0;
        /**
         * 文件不存在时创建空文件并返回0
         */
        if (f.exists()) {
            FileInputStream fic = new FileInputStream(f);
            try {
                //返回可以读取的字节数
                size = fic.available();
            } finally {
                fic.close();
            }
        } else {
            f.createNewFile();
            System.out.println("文件不存在");
        }
        return size;
    }


    /*
     * 获取SD卡路径
     */

    public static String getSdcardPath() {

        // The root is the fixed path /mnt/sdcard; it is created if absent and returned whether or
        // not mkdirs succeeds.
        String path = null;
        path = "/mnt/sdcard";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();

        }

        return path;
    }

    public static String formatFileSize(long size) {
        // 保留两位小数
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size < 1024) {
            // 小于1KB则转化为B
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            // 小于1MB则转化为KB
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            // 小于1G则转化为MB
            fileSizeString = df.format((double) size / (1024 * 1024)) + "M";
        } else {
            // 其他转化为GB
            fileSizeString = df.format((double) size / (1024 * 1024 * 1024)) + "G";
        }
        return fileSizeString;
    }

    /**
     * 通过Uri获取path,content转为path.
     */
    public static String getPathFromUri(Context aty, Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        // A Uri with no scheme or the file scheme is treated as a plain path, content Uris are
        // looked up in the DATA column, and any other scheme yields null.
        String scheme = uri.getScheme();
        if (scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = aty.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null,
                    null, null);
            // A null cursor, an empty result or a missing DATA column all leave path null.
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }

    public static boolean fileExistsOnSdcard(String name) {
        // No separator is added, so name must begin with / to land inside the root; e.g. /a.doc
        // becomes /mnt/sdcard/a.doc.
        File file = new File(getSdcardPath() + name);
        if (file.exists()) {
            DebugLog.print("文件存在");
            return true;
        } else {
            DebugLog.print("文件不存在");
            return false;
        }
    }


    public static String getFileSizeText(File file) {
        String fileSize = "";
        // A null file, or any exception while reading the size, yields an empty string.
        if (file != null) {
            try {
                fileSize = FileUtils.formatFileSize(FileUtils.getFileSize(file));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileSize;
    }

    public static void deleteSdcardFile(String path) {

        // Same unseparated concatenation as fileExistsOnSdcard; the result of delete is ignored.
        File file = new File(getSdcardPath() + path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static int getFileIconRes(String file) {
        int icon = 0;
        // A null or empty name returns 0, which is not a drawable id.
        if (TextUtils.isEmpty(file)) {
            icon = 0;
        } else {
            // The extension is the text after the last dot, compared case-sensitively: report.docx
            // gives docx; with no dot lastIndexOf is -1, so the whole name is compared and usually
            // falls to wenhao.
            String fileType = file.substring(file.lastIndexOf(".") + 1);
            if (fileType.equals("doc")) {
                icon = R.drawable.w;
            } else if (fileType.equals("docx")) {
                icon = R.drawable.w;
            } else if (fileType.equals("xls")) {
                icon = R.drawable.x;
            } else if (fileType.equals("xlsx")) {
                icon = R.drawable.x;
            } else if (fileType.equals("ppt")) {
                icon = R.drawable.p;
            } else if (fileType.equals("pptx")) {
                icon = R.drawable.p;
            } else {
                icon = R.drawable.wenhao;

            }
        }
        return icon;
    }

}
