/*
 * Each download is a Task run on the network executor, and downloadGet flags the previous Task
 * cancelled before starting the next. A Task reads DownloadDbHelper to choose a resume offset,
 * sends a Range request, writes through a RandomAccessFile and saves progress about once a second.
 * Cancellation is a flag polled between reads and again before each posted callback, so a
 * cancelled Task ends without callbacks but keeps its progress stored.
 */
package com.beldano.sdk.util.download;

import android.content.Context;

import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.MainLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file at a time over HTTP GET into a given file, resuming from the bytes a former
 * attempt left (kept in {@link DownloadDbHelper}) when the server honours a Range request.
 */
public class DownloadManager {

    /**
     * onProgress runs on the download thread; onError and onSuccess on the main thread.
     */
    public interface HttpDownLoad {
        void onProgress(ProgressBean bean);

        /**
         * @param type the type given to downloadGet
         */
        void onError(Throwable ex, int type);

        void onSuccess(ProgressBean bean);
    }

    private final DownloadDbHelper dbHelper;
    private final HttpDownLoad callback;
    private volatile Task current;

    public DownloadManager(Context context, HttpDownLoad callback) {
        this.dbHelper = new DownloadDbHelper(context);
        this.callback = callback;
    }

    /**
     * Starts downloading url into file, stopping a download still running first.
     *
     * @param type the caller's tag for this download, handed back to onError
     */
    public void downloadGet(String url, File file, int type) {
        cancel();
        Task task = new Task(url, file, type);
        current = task;
        AppExecutors.getInstance().networkIO().execute(task);
    }

    /**
     * Stops the running download; its progress stays stored and no callback follows.
     */
    public void cancel() {
        Task task = current;
        current = null;
        if (task != null) {
            // Only a flag is set: the Task stops at its next loop check, so one more buffer may
            // still be written.
            task.cancelled = true;
        }
    }

    private final class Task implements Runnable {
        final String url;
        final File file;
        final int type;
        /**
         * volatile because cancel sets it on a different thread from the download thread that
         * reads it.
         */
        volatile boolean cancelled;

        Task(String url, File file, int type) {
            this.url = url;
            this.file = file;
            this.type = type;
        }

        @Override
        public void run() {
            ProgressBean bean = new ProgressBean();
            bean.setFileName(file.getName());
            bean.setPath(file.getAbsolutePath());
            try {
                download(bean);
            } catch (Exception e) {
                // The size is known only after a response with a length, so earlier failures store
                // nothing; later ones keep the bytes written so a later attempt can resume.
                if (bean.getSize() > 0) {
                    dbHelper.saveProgress(bean);
                }
                if (!cancelled) {
                    MainLooper.getInstance().post(() -> {
                        // Checked again on the main thread, since cancel may come between the post
                        // and the run.
                        if (!cancelled) {
                            callback.onError(e, type);
                        }
                    });
                }
            }
        }

        private void download(ProgressBean bean) throws IOException {
            ProgressBean stored = dbHelper.findProgressByFileName(file.getName());
            long start = 0;
            // A download resumes only when the file holds exactly the stored bytes and is
            // unfinished. For example, with 4000 of 10000 bytes stored, a 4000-byte file resumes
            // at 4000, while a 3900-byte file restarts at 0.
            if (stored != null && file.exists() && file.length() == stored.getProgress() && stored.getProgress() < stored.getSize()) {
                start = stored.getProgress();
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (start > 0) {
                    conn.setRequestProperty("Range", "bytes=" + start + "-");
                }
                int code = conn.getResponseCode();
                // A 200 means the server ignored Range and is sending the whole file, so writing
                // restarts at 0.
                if (code == HttpURLConnection.HTTP_OK) {
                    start = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                long length = conn.getContentLength();
                // A 206 length counts only the remaining bytes: start 4000 plus length 6000 gives
                // a total of 10000. An unknown length is stored as -1.
                bean.setSize(length < 0 ? -1 : start + length);
                bean.setProgress(start);
                bean.isFirstLocal = start > 0;
                callback.onProgress(bean);
                bean.isFirstLocal = false;

                File dir = file.getParentFile();
                if (dir != null && !dir.exists() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                long progress = start;
                long lastSaved = System.currentTimeMillis();
                try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    // setLength cuts the file at the write offset, so on a restart no old bytes
                    // remain past the new data.
                    out.setLength(start);
                    out.seek(start);
                    byte[] buffer = new byte[8192];
                    int n;
                    while (!cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        progress += n;
                        bean.setProgress(progress);
                        callback.onProgress(bean);
                        // Saves at most once a second, and only with a known size, since a size of
                        // -1 can never pass the resume check.
                        if (bean.getSize() > 0 && System.currentTimeMillis() - lastSaved >= 1000) {
                            dbHelper.saveProgress(bean);
                            lastSaved = System.currentTimeMillis();
                        }
                    }
                }
                if (bean.getSize() < 0 && !cancelled) {
                    bean.setSize(progress);
                }
                // Saved even when cancelled, so the next attempt can resume from here.
                dbHelper.saveProgress(bean);
                if (cancelled) {
                    return;
                }
                // A stream that ended early throws here, and run turns that into onError.
                if (progress != bean.getSize()) {
                    throw new IOException("incomplete download: " + progress + " of " + bean.getSize() + " bytes");
                }
                MainLooper.getInstance().post(() -> {
                    if (!cancelled) {
                        callback.onSuccess(bean);
                    }
                });
            } finally {
                conn.disconnect();
            }
        }
    }
}
