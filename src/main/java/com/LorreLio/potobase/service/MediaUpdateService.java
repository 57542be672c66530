/*
 * Walks the public DCIM and Pictures folders on the IntentService's worker thread, collecting
 * every JPEG and PNG path, then hands them all to MediaScannerConnection in one call. start sets
 * the static scanned flag before starting the service, so later calls without force do nothing for
 * the rest of the process.
 */
package com.LorreLio.potobase.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Brings the media store up to date with the photos in the device's camera and pictures folders,
 * so the picker lists them. It runs once per process unless forced.
 */
public class MediaUpdateService extends IntentService {

    private static boolean scanned;

    public MediaUpdateService() {
        super("MediaUpdateService");
    }

    public static void start(Context context, boolean force) {
        if (force || !scanned) {
            scanned = true;
            context.startService(new Intent(context, MediaUpdateService.class));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<String> paths = new ArrayList<>();
        for (String type : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES}) {
            collect(Environment.getExternalStoragePublicDirectory(type), paths);
        }
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(this, paths.toArray(new String[0]), null, null);
        }
    }

    private static void collect(File dir, List<String> paths) {
        // listFiles returns null for a missing or unreadable folder, which is skipped.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    collect(file, paths);
                } else if (file.getName().matches("(?i).*\\.(jpe?g|png)")) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
    }
}
