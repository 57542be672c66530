/*
 * Builds StickerBundle lists from asset folders and download folders. Both go through bundle(),
 * which turns a folder's sorted image names into entries with ids, URIs and sizes from a
 * bounds-only decode. Downloaded bundles are then reordered to follow the list given to
 * setServerStickers, and bundles the server doesn't list follow in folder order. The singleton
 * keeps that list between calls, so setServerStickers must run before getDownloadedBundles for the
 * order to apply. isImageAvailable later checks whether an entry's asset or file still opens.
 */
package com.LorreLio.potobase.utils;

import android.graphics.BitmapFactory;
import android.net.Uri;

import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.entity.StickerBundle;
import com.LorreLio.potobase.entity.StickerImageInfoBundle;
import com.LorreLio.potobase.utils.bitmap.BitmapSaver;
import com.LorreLio.potobase.utils.font.FontCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Finds the sticker bundles on the device: those in the assets' stickers/ folder and the
 * downloaded ones, each a folder named by its bundle id holding the images. An image named
 * *_white.png is white line art, which the grid shows black.
 */
public class StickerManager {

    /**
     * isImageAvailable strips this prefix to get the asset path back.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private static final StickerManager instance = new StickerManager();

    /**
     * Starts empty, so without setServerStickers the downloaded bundles stay in folder order.
     */
    private List<?> serverStickers = new ArrayList<>();

    public static StickerManager getInstance() {
        return instance;
    }

    /**
     * The server's bundle list; downloaded bundles are listed in its order.
     */
    public void setServerStickers(List<?> packs) {
        // null becomes an empty list, so getDownloadedBundles can loop over it without a check.
        serverStickers = packs == null ? new ArrayList<>() : packs;
    }

    public List<StickerBundle> getDownloadedBundles() {
        List<StickerBundle> bundles = new ArrayList<>();
        File[] folders = new File(BitmapSaver.getInstance().getFolderPath("sticker")).listFiles();
        if (folders != null) {
            // File sorts by path as text, so folder "10" comes before "9".
            Arrays.sort(folders);
            for (File folder : folders) {
                Integer id = FontCache.toInteger(folder.getName());
                String[] names = folder.list();
                if (id != null && names != null) {
                    // The prefix ends in a slash so each image name can be appended. The folder is
                    // passed so bounds are read from files.
                    bundles.add(bundle(id, MaterialOriginType.OriginType.ORIGIN_DOWNLOADED,
                            "file://" + folder.getAbsolutePath() + "/", names, folder, null));
                }
            }
        }
        List<StickerBundle> ordered = new ArrayList<>();
        // The server list drives the order. With server ids 7, 3 and folders 3, 5, 7, this gives
        // 7, 3, and 5 is appended after.
        for (Object pack : serverStickers) {
            for (StickerBundle bundle : bundles) {
                if (pack instanceof StickerBundle && ((StickerBundle) pack).getId() == bundle.getId()) {
                    ordered.add(bundle);
                }
            }
        }
        bundles.removeAll(ordered);
        ordered.addAll(bundles);
        return ordered;
    }

    public List<StickerBundle> getLocalBundles() {
        List<StickerBundle> bundles = new ArrayList<>();
        try {
            // Some asset managers list a folder's files with their sub-paths ("1/1.png"), others
            // its direct entries ("1"); the first segment is the bundle folder either way.
            TreeSet<String> folders = new TreeSet<>();
            // The TreeSet removes the repeated first segments and sorts the folder names as text.
            for (String entry : ResourceUtil.getAppContext().getAssets().list("stickers")) {
                folders.add(entry.split("/")[0]);
            }
            for (String folder : folders) {
                Integer id = FontCache.toInteger(folder);
                if (id != null) {
                    String path = "stickers/" + folder;
                    // folder is null and path is set, so bundle() reads the bounds from asset
                    // streams.
                    bundles.add(bundle(id, MaterialOriginType.OriginType.ORIGIN_ASSET, ASSET_PREFIX + path + "/",
                            ResourceUtil.getAppContext().getAssets().list(path), null, path));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bundles;
    }

    private static StickerBundle bundle(int id, MaterialOriginType.OriginType type, String uriPrefix,
                                        String[] names, File folder, String assetFolder) {
        StickerBundle bundle = new StickerBundle(id, type);
        // Sorts the caller's array in place. Each entry's id uses its index in the sorted order.
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            String lower = names[i].toLowerCase();
            // The extension check ignores case. Skipped names still use up an index, so ids can
            // have gaps.
            if (!lower.endsWith(".png") && !lower.endsWith(".jpg") && !lower.endsWith(".webp")) {
                continue;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only outWidth and outHeight are filled, and no pixels are decoded.
            options.inJustDecodeBounds = true;
            if (folder != null) {
                BitmapFactory.decodeFile(new File(folder, names[i]).getAbsolutePath(), options);
            } else {
                try (InputStream in = ResourceUtil.getAppContext().getAssets().open(assetFolder + "/" + names[i])) {
                    BitmapFactory.decodeStream(in, null, options);
                } catch (IOException e) {
                    // An asset that can't be opened is left out of the bundle.
                    continue;
                }
            }
            // Ids are the bundle id times 1000 plus the index, so image 4 of bundle 12 gets 12004.
            // Ids stay apart from other bundles' ids only while a folder holds fewer than 1000
            // names.
            bundle.getImageInfoList().add(new StickerImageInfoBundle(id * 1000 + i, uriPrefix + names[i], null,
                    options.outWidth, options.outHeight, lower.contains("_white.")));
        }
        return bundle;
    }

    /**
     * Whether the image's file or asset can be read.
     */
    public static boolean isImageAvailable(StickerImageInfoBundle image) {
        // A null image or null path counts as unavailable.
        if (image == null || image.getPath() == null) {
            return false;
        }
        if (image.getPath().startsWith(ASSET_PREFIX)) {
            // The stream is opened only to test that it exists, and try-with-resources closes it
            // at once.
            try (InputStream in = ResourceUtil.getAppContext().getAssets()
                    .open(image.getPath().substring(ASSET_PREFIX.length()))) {
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        String path = Uri.parse(image.getPath()).getPath();
        return path != null && new File(path).exists();
    }
}
