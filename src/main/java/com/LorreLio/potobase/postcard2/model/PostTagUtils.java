/*
 * Stores an ordered list of integer ids per tag as Gson JSON in the "posttag" SharedPreferences,
 * with sCache in front. get loads a tag's list from storage the first time and then serves the
 * cached list; update writes to both cache and storage. merge reads through get, adds ids not yet
 * present, and saves through update, putting new ids first for the "Downloaded" tag.
 */
package com.LorreLio.potobase.postcard2.model;

import android.content.SharedPreferences;

import com.LorreLio.potobase.base.ResourceUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PostTagUtils {
    /**
     * get returns the cached list object itself, so changes by a caller, as merge makes, alter the
     * cache before update saves them.
     */
    public static HashMap<String, List<Integer>> sCache = new HashMap<>();
    private static String TAG_DOWNLOAD = "Downloaded";

    private static SharedPreferences getSp() {
        return ResourceUtil.getSharedPreferences2("posttag");
    }

    private static String json(String title, List<Integer> ids) {
        return new Gson().toJson(new PostTagIdListEntity(title, ids));
    }

    private static List<Integer> parse(String json) {
        return new Gson().fromJson(json, PostTagIdListEntity.class).getIds();
    }

    public static void update(String tag, List<Integer> ids) {
        sCache.put(tag, ids);
        // apply queues the write in the background, while the cache changes at once.
        getSp().edit().putString(tag, json(tag, ids)).apply();
    }

    public static List<Integer> get(String tag) {
        if (sCache.get(tag) == null) {
            // With nothing stored for the tag, the default string is parsed instead.
            final List<Integer> ids = parse(getSp().getString(tag, "{ids:[]}"));
            sCache.put(tag, ids);
        }
        return sCache.get(tag);
    }

    public static String get(String tag, boolean b) {
        // Returns the raw stored JSON, or the default string, without touching the cache.
        return getSp().getString(tag, "{ids:[]}");
    }

    public static void merge(String tag, List<Integer> newIds) {
        List<Integer> oldIds = get(tag);
        if (oldIds == null) {
            oldIds = new ArrayList<>();
        }
        List<Integer> append = new ArrayList<>();
        for (Integer idn : newIds) {
            if (!oldIds.contains(idn)) {
                append.add(idn);
            }
        }
        // Each new id is inserted at index 0 in turn, so old [5] with new [1, 2] becomes [2, 1,
        // 5].
        if (tag.equals(TAG_DOWNLOAD)) { // 下载列表,最新下载的排在最前面
            for (Integer idn : append) {
                oldIds.add(0, idn);
            }
        } else { // 其他无要求
            // Other tags keep the order of newIds after the existing ids.
            oldIds.addAll(append);
        }
        update(tag, oldIds);

    }

    public static List<Integer> getIds(PostCardInfoListEntity list) {
        List<Integer> result = new ArrayList<>();
        // A null entity or list gives an empty result.
        if (list != null && list.list != null) {
            for (PostCardInfoEntity entity : list.list) {
                result.add(entity.realmGet$id());
            }
        }
        return result;
    }
}
