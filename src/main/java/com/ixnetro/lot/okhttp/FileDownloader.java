package com.ixnetro.lot.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files (the chat voice messages) into the download directory. The listener is called
 * on the main thread, because it updates the rows that asked for the file.
 */
public class FileDownloader {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static String downloadDir = "";

    /**
     * Sets the download directory under the application's cache, so clearing the cache also
     * removes downloaded files.
     */
    public static void init(Context context) {
        downloadDir = new File(context.getCacheDir(), "download").getAbsolutePath() + "/";
    }

    public static String getDownloadDir() {
        return downloadDir;
    }

    /**
     * The local name of a downloaded file: the last segment of its URL path.
     */
    public static String getFileName(String urlPath) {
        return urlPath.substring(urlPath.lastIndexOf('/') + 1);
    }

    /**
     * Downloads url into file. The body is written to a temporary file beside it and renamed when
     * complete, so a failed download never leaves a partial file under the final name.
     */
    public static void download(String url, File file, DownloadListener listener) {
        listener.onStart();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(listener::onFailure);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File temp = new File(file.getPath() + ".tmp");
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    long total = body.contentLength();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastProgress = -1;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                mainHandler.post(() -> listener.onProgress(progress, total));
                            }
                        }
                    }
                    if (!temp.renameTo(file)) {
                        throw new IOException("cannot rename " + temp);
                    }
                    mainHandler.post(listener::onComplete);
                } catch (IOException e) {
                    temp.delete();
                    mainHandler.post(listener::onFailure);
                }
            }
        });
    }

    /**
     * Download callbacks, all on the main thread. Each does nothing unless overridden.
     */
    public abstract static class DownloadListener {

        public void onStart() {
        }

        public void onProgress(int progress, long totalSize) {
        }

        public void onFailure() {
        }

        public void onComplete() {
        }
    }
}
