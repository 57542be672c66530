package com.LorreLio.potobase.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * The app's files: cached covers, downloaded packages (one folder per type, one sub-folder per
 * package URL and version) and the editor's snapshots.
 */
public class BitmapSaver {

    private static BitmapSaver instance;

    public static synchronized BitmapSaver getInstance() {
        if (instance == null) {
            instance = new BitmapSaver();
        }
        return instance;
    }

    private static File root() {
        return ResourceUtil.getAppContext().getFilesDir();
    }

    /**
     * Creates the cover cache and the snapshot folder.
     */
    public void init() {
        new File(getPath()).mkdirs();
        snapshots().mkdirs();
    }

    /**
     * The cover cache.
     */
    public String getPath() {
        return new File(root(), "covers").getAbsolutePath();
    }

    /**
     * The folder that downloads of this type unpack into, e.g. files/download/poster.
     */
    public String getFolderPath(String type) {
        return new File(root(), "download" + File.separator + type).getAbsolutePath();
    }

    /**
     * The package's folder name: the URL's last segment without its extension, then the version,
     * so "http://host/poster/classic.zip" at version 2 gives "classic_2".
     */
    public String getFolderName(String url, int ver) {
        String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name) + "_" + ver;
    }

    public static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }

    /**
     * Saves a cover under the cache with the given name, which starts with "/"; an existing file
     * is kept unless overwrite is set.
     */
    public static void saveToCache(Bitmap bitmap, String name, boolean overwrite) {
        File file = new File(getInstance().getPath() + name);
        if (file.exists() && !overwrite) {
            return;
        }
        file.getParentFile().mkdirs();
        write(bitmap, file, Bitmap.CompressFormat.JPEG);
    }

    /**
     * The cached copy of this URL's image, or the URL itself when none is cached.
     */
    public static String getCachePath(String url) {
        if (url == null) {
            return null;
        }
        File file = new File(getInstance().getPath() + url.substring(url.lastIndexOf('/')));
        return file.exists() ? file.getAbsolutePath() : url;
    }

    private static File snapshots() {
        return new File(ResourceUtil.getAppContext().getCacheDir(), "snapshots");
    }

    /**
     * Keeps an editor snapshot as a lossless PNG and returns its Uri.
     */
    public Uri saveBitmap(String name, Bitmap bitmap) {
        File file = new File(snapshots(), name + ".png");
        file.getParentFile().mkdirs();
        return write(bitmap, file, Bitmap.CompressFormat.PNG) ? Uri.fromFile(file) : null;
    }

    /**
     * The file path behind a photo's Uri, which BitmapDecoder reads; null for no Uri.
     */
    public String resolve(Uri uri) {
        return uri == null ? null : uri.getPath();
    }

    public Bitmap loadBitmap(Uri uri) {
        return uri == null ? null : BitmapFactory.decodeFile(uri.getPath());
    }

    /**
     * Deletes every snapshot.
     */
    public void release() {
        deleteDir(snapshots());
    }

    private static boolean write(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fetches a JSON document such as home.json from the app's server, whole.
     */
    public static class JsonRequest extends Observable<JSONObject> {

        public JsonRequest(final String name) {
            super(new OnSubscribe<JSONObject>() {
                @Override
                public void call(Subscriber<? super JSONObject> subscriber) {
                    Request request = new Request.Builder()
                            .url(ResourceUtil.getString2(R.string.server_base_url) + name).build();
                    try (Response response = new OkHttpClient().newCall(request).execute()) {
                        subscriber.onNext(new JSONObject(response.body().string()));
                        subscriber.onCompleted();
                    } catch (IOException | JSONException e) {
                        subscriber.onError(e);
                    }
                }
            });
        }
    }
}
