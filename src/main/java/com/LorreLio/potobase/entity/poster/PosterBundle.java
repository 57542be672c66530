package com.LorreLio.potobase.entity.poster;

import com.LorreLio.potobase.postcard2.model.PosterStickerState;

import java.util.List;

/**
 * Gson model of a poster template's config.json, e.g.
 * {"width":"600","height":"900","background":"bg.png","frames":["{{60,80},{540,620}}"]}.
 * The size is in design pixels; background names an image file in the template folder; each
 * frame is a photo slot given as {{left,top},{right,bottom}} in design pixels. The path is set
 * after parsing to the folder holding the config. A template may add a calendar (its fields are
 * PosterStickerState's).
 */
public class PosterBundle {
    public String background;
    public List<String> frames;
    public PosterStickerState calendar;
    private String width;
    private String height;
    private transient String path;

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    /** The template folder; the images named above are files in it. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
