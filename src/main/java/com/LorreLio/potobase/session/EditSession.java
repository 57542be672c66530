/*
 * Process-wide singleton that holds the state of one editing session: an identity, an image Uri, a
 * theme, and maps of stickers, image entities and filter proxies. toString gives a one-line dump
 * of that state.
 */
package com.LorreLio.potobase.session;

import android.net.Uri;

import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.poster.Theme;

import java.util.HashMap;
import java.util.Map;

/**
 * 生命周期类似application的会话生命周期，不做持久化。
 */
public class EditSession {
    private String identity;
    private Uri imageUri;
    private Theme theme;
    private HashMap<String, String> stickerMap = new HashMap<>();
    private HashMap<Integer, ImageEntity> imageEntityMap = new HashMap<>();
    private HashMap<Uri, Filter2Proxy> filterProxyMap = new HashMap<>();

    /**
     * The JVM initialises this holder once, on the first getInstance call, so every caller gets
     * the same instance.
     */
    private static final class SessionHolder {
        private static final EditSession INSTANCE = new EditSession();
    }

    private EditSession() {

    }

    public static final EditSession getInstance() {
        return SessionHolder.INSTANCE;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("identity:" + identity)
                .append("    theme:" + (theme == null ? "null" : theme.getThemeId()))
                .append("    imageUri:" + (imageUri == null ? "null" : imageUri))
                .append("    stickerMap:" + stickerMap.toString())
                .append("    filterProxyMap:" + filterProxyMap.keySet().toString());

        // HashMap order is unspecified, so image entries appear in no fixed order; the filter map
        // contributes only its Uri keys.
        for (Map.Entry<Integer, ImageEntity> entry : imageEntityMap.entrySet()) {
            builder.append("    imageEntityMap-id:" + entry.getKey() + "  imageEntityMap-uri:" + entry.getValue().getUri());
        }

        return builder.toString();
    }
}
