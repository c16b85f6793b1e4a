/*
 * Lets an activity pick any document through the system content picker and loads the chosen file's
 * name, size and full contents into a FileData for a static callback. There are two launch paths.
 * openFilePicker starts an ACTION_GET_CONTENT intent with startActivityForResult, and
 * FilePickerContract wraps the same intent for the Activity Result API, whose launcher can be kept
 * in filePicker. Either way, the caller passes the returned Uri to handleActivityResult.
 * setCallback must be called first, because the callback and the launcher are static fields shared
 * by every caller.
 */
package com.obvilor.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FilePickerUtil {
    private static final String TAG = "FilePickerUtil";
    /**
     * Holds a launcher registered with FilePickerContract; its String input is the MIME type
     * passed to createIntent.
     */
    public static ActivityResultLauncher<String> filePicker = null;

    // 回调接口
    public interface FilePickerCallback {
        void onFileSelected(FileData fileData);
        void onError(Exception error);
    }

    /**
     * fileSize comes from provider metadata or File.length, not from fileBytes. It can differ from
     * fileBytes.length, for example 0 when the provider reports no size.
     */
    public static class FileData {
        private String fileName;
        private long fileSize;
        private byte[] fileBytes;
        private Uri fileUri;

        public FileData(String fileName, long fileSize, byte[] fileBytes, Uri fileUri) {
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.fileBytes = fileBytes;
            this.fileUri = fileUri;
        }

        public String getFileName() { return fileName; }
        public long getFileSize() { return fileSize; }
        public byte[] getFileBytes() { return fileBytes; }
        public Uri getFileUri() { return fileUri; }
    }

    /**
     * One static callback serves every caller. Setting a new one replaces the old one, so results
     * go to whichever was set last.
     */
    public static FilePickerCallback callback;

    public static void setCallback(FilePickerCallback callback) {
        FilePickerUtil.callback = callback;
    }

    // 方式1：使用 Intent 打开文件选择器
    public static void openFilePicker(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*"); // 可以接收所有类型的文件
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The result arrives in the activity's onActivityResult with this requestCode; the data
        // intent's getData() is the Uri to pass to handleActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }

    // 处理文件选择结果
    public static void handleActivityResult(Context context, Uri uri) {
        // Without a callback the Uri is ignored and the file is never read.
        if (callback != null) {
            try {
                String fileName = getFileName(context, uri);
                long fileSize = getFileSize(context, uri);
                // The whole file is loaded into memory, so very large files cost that much heap.
                byte[] fileBytes = readFileToByteArray(context, uri);

                FileData fileData = new FileData(fileName, fileSize, fileBytes, uri);
                callback.onFileSelected(fileData);

            } catch (Exception e) {
                Log.e(TAG, "Error processing file", e);
                callback.onError(e);
            }
        }
    }

    // 获取文件名
    private static String getFileName(Context context, Uri uri) {
        String result = null;
        // A Uri whose getScheme() is null throws here; handleActivityResult catches the exception
        // and reports it.
        if (uri.getScheme().equals("content")) {
            // try-with-resources closes the cursor. Only the first row is read, and a null cursor
            // leaves result null so the path fallback runs.
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index != -1) {
                        result = cursor.getString(index);
                    }
                }
            }
        }
        if (result == null) {
            // Fallback to the last path segment: "/docs/a.pdf" gives "a.pdf", and a path without
            // '/' is returned whole.
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    // 获取文件大小
    private static long getFileSize(Context context, Uri uri) {
        // Stays 0 when the provider returns no row or no SIZE column.
        long size = 0;
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (index != -1) {
                        size = cursor.getLong(index);
                    }
                }
            }
        } else {
            File file = new File(uri.getPath());
            size = file.length();
        }
        return size;
    }

    // 将文件读取为 byte 数组
    private static byte[] readFileToByteArray(Context context, Uri uri) throws IOException {
        // Reads through the ContentResolver for every scheme in 1024-byte chunks; both streams are
        // closed on success or failure.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {

            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            return byteArrayOutputStream.toByteArray();
        }
    }

    // 方式2：使用 Activity Result API
    public static class FilePickerContract extends ActivityResultContract<String, Uri> {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, String type) {
            return new Intent(Intent.ACTION_GET_CONTENT)
                    .setType(type)
                    .addCategory(Intent.CATEGORY_OPENABLE);
        }

        @Override
        public Uri parseResult(int resultCode, @Nullable Intent intent) {
            // A cancelled pick or an empty result yields null, which callers must check before
            // calling handleActivityResult.
            if (intent == null || resultCode != Activity.RESULT_OK) {
                return null;
            }
            return intent.getData();
        }
    }
}
