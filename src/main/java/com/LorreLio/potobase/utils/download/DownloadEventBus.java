/*
 * Each call to download registers an OkHttp call under its task id and a zero progress under its
 * numeric id, then runs the request on a new thread. That thread feeds the body through a byte
 * counter into a zip reader, writes each entry under the package folder and reports progress after
 * every file. finish, reached on success or on any IOException, drops both map entries, then posts
 * the outcome to the listener and then to the message stream. cancel reaches the thread only
 * through the stored call, so it has an effect only until finish removes it.
 */
package com.LorreLio.potobase.utils.download;

import android.os.Handler;
import android.os.Looper;
import android.util.AndroidException;

import com.LorreLio.potobase.utils.bitmap.BitmapSaver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Downloads packages (zips of a template, sticker or font bundle) from the app's server and
 * unpacks them into the folder BitmapSaver names for their type and version. Progress goes to the
 * caller's listener and to the progress stream, the outcome to the listener and to the message
 * stream. Listeners are called on the main looper.
 */
public class DownloadEventBus {

    private static DownloadEventBus instance;

    /**
     * Static, unlike the message stream, so the static toObservable can return it; serialized
     * because download threads call onNext concurrently.
     */
    private static final Subject<Object, Object> progressStream = new SerializedSubject<>(PublishSubject.create());
    private final Subject<Object, Object> messageStream = new SerializedSubject<>(PublishSubject.create());
    /**
     * Keyed by task id, and emptied by worker threads in finish, hence the concurrent map.
     */
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    /**
     * Keyed by the numeric id alone, while calls use type and id, so a download of the same id
     * under another type replaces this entry.
     */
    private final Map<Integer, DownloadProgress> running = new ConcurrentHashMap<>();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Every listener callback and message is posted through this handler, so it runs on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadEventBus getInstance() {
        if (instance == null) {
            instance = new DownloadEventBus();
        }
        return instance;
    }

    /**
     * Every DownloadProgress: downloaded bytes of total, -1 when the download failed.
     */
    public static Observable<Object> toObservable() {
        return progressStream;
    }

    /**
     * Every finished download, as an EventMessage.
     */
    public Subscription subscribe(Subscriber<Object> subscriber) {
        return messageStream.subscribe(subscriber);
    }

    /**
     * The progress of a running download of this id, or null.
     */
    public DownloadProgress getProgress(int id) {
        return running.get(id);
    }

    /**
     * Starts the download and returns its task id. A null folderName takes BitmapSaver's name for
     * the URL and version.
     */
    public String download(final int id, String type, int ver, String url, String folderName,
                           final DownloadListener listener) {
        // For example, type "poster" and id 7 give "poster_7".
        final String taskId = type + "_" + id;
        final File folder = new File(BitmapSaver.getInstance().getFolderPath(type),
                folderName == null ? BitmapSaver.getInstance().getFolderName(url, ver) : folderName);
        final Call call = client.newCall(new Request.Builder().url(url).build());
        calls.put(taskId, call);
        // Seeded with 0 of 0, so getProgress answers at once, before any byte arrives.
        running.put(id, new DownloadProgress(id, 0, 0));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the response; a cancel makes execute or a read throw
                // IOException, which takes the failure path.
                try (Response response = call.execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length; unzip clamps the total
                    // it reports.
                    unzip(response.body().byteStream(), response.body().contentLength(), folder, id, taskId, listener);
                    finish(id, taskId, null, folder.getAbsolutePath(), listener);
                } catch (IOException e) {
                    // The partly unpacked folder is removed, so a failed package leaves no files
                    // behind.
                    BitmapSaver.deleteDir(folder);
                    finish(id, taskId, new AndroidException("download failed", e), null, listener);
                }
            }
        }).start();
        return taskId;
    }

    /**
     * Stops the download; its listener hears a failure.
     */
    public void cancel(String taskId) {
        // Does nothing for an unknown or already finished task, since finish removes its call.
        Call call = calls.get(taskId);
        if (call != null) {
            call.cancel();
        }
    }

    private void unzip(InputStream in, long total, File folder, int id, String taskId,
                       DownloadListener listener) throws IOException {
        CountingStream counting = new CountingStream(in);
        ZipInputStream zip = new ZipInputStream(counting);
        byte[] buffer = new byte[8192];
        folder.mkdirs();
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            // The entry name is joined to the folder as it stands, so its sub-folders are
            // recreated below the package folder.
            File file = new File(folder, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // read returns -1 at the end of the entry, which stops the loop.
                for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
            // The count is of compressed bytes read from the network; the total is raised to at
            // least that, so with no length and 4096 bytes read it reports 4096 of 4096.
            progress(id, taskId, counting.count, Math.max(total, counting.count), listener);
        }
        // A final report of count of count, so the listener always sees completion before finish.
        progress(id, taskId, counting.count, counting.count, listener);
    }

    private void progress(final int id, final String taskId, final long count, final long total,
                          final DownloadListener listener) {
        DownloadProgress progress = new DownloadProgress(id, count, total);
        running.put(id, progress);
        // Emitted on the download thread, not the main looper, so subscribers run there unless
        // they switch threads.
        progressStream.onNext(progress);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(taskId, count, total);
                }
            }
        });
    }

    private void finish(final int id, final String taskId, final AndroidException e, final String path,
                        final DownloadListener listener) {
        // Cleared before posting, so getProgress returns null and cancel does nothing once the
        // outcome is on its way.
        calls.remove(taskId);
        running.remove(id);
        if (e != null) {
            // Only failures reach the progress stream here, as -1 of 0; a success ends with
            // unzip's last report.
            progressStream.onNext(new DownloadProgress(id, -1, 0));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(taskId, e, path);
                }
                // Sent after the listener has run, on the main thread.
                messageStream.onNext(new EventMessage(id, e, path));
            }
        });
    }

    public interface DownloadListener {
        void onProgress(String taskId, long count, long total);

        /**
         * On success e is null and path is the package folder; on failure e wraps the cause and
         * path is null.
         */
        void onComplete(String taskId, AndroidException e, String path);
    }

    /**
     * One immutable snapshot; running holds the latest per id.
     */
    public static class DownloadProgress {
        public final int id;
        public final long downloaded;
        public final long total;

        DownloadProgress(int id, long downloaded, long total) {
            this.id = id;
            this.downloaded = downloaded;
            this.total = total;
        }
    }

    public static class EventMessage {
        public final int id;
        public final AndroidException error;
        public final String path;

        EventMessage(int id, AndroidException error, String path) {
            this.id = id;
            this.error = error;
            this.path = path;
        }
    }

    /**
     * Counts the bytes read from the network, so progress is told in downloaded bytes.
     */
    private static class CountingStream extends FilterInputStream {
        /**
         * Written and read only on the download thread that owns this stream.
         */
        long count;

        CountingStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            // The -1 of end of stream is not counted.
            count += b < 0 ? 0 : 1;
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            // A read of -1 at end of stream adds nothing.
            count += Math.max(n, 0);
            return n;
        }
    }
}
