package com.LorreLio.potobase.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of photos, as MediaStore groups them.
 */
public class ImageBucket {

    private final String id;
    private final String name;
    private final List<ImageEntity> images = new ArrayList<>();

    public ImageBucket(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The bucket's photos; add to it to fill the bucket.
     */
    public List<ImageEntity> getImages() {
        return images;
    }

    public int getCount() {
        return images.size();
    }
}
