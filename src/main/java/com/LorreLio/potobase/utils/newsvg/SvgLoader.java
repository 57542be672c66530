package com.LorreLio.potobase.utils.newsvg;

import android.util.Xml;

import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.entity.poster.PosterBundle;
import com.caverock.androidsvg.SvgRect;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gives the photo layouts: the collage grids, SVG files in the assets' svg folder (grid_2.svg
 * to grid_9.svg, each an svg element with a width and a height holding one rect per cell), and a
 * poster template's layout made from its bundle's frames.
 */
public class SvgLoader {

    private static final SvgLoader INSTANCE = new SvgLoader();
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private final Map<String, SvgLayout> layouts = new HashMap<>();

    private SvgLoader() {
    }

    public static SvgLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Parses the layouts in the assets' svg folder, once; the start runs it on a worker thread.
     */
    public synchronized void init() {
        if (!layouts.isEmpty()) {
            return;
        }
        try {
            for (String file : ResourceUtil.getAppContext().getAssets().list("svg")) {
                try (InputStream in = ResourceUtil.getAppContext().getAssets().open("svg/" + file)) {
                    layouts.put(file.replace(".svg", ""), parse(in));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The grid for count photos, as a new layout whose staffs nobody shares; null when there is
     * none.
     */
    public synchronized SvgLayout getGrid(int count) {
        init();
        SvgLayout grid = layouts.get("grid_" + count);
        if (grid == null) {
            return null;
        }
        SvgElement[] elements = new SvgElement[grid.getElements().length];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = new SvgPiece(grid.getElements()[i].getBounds());
        }
        return new SvgLayout(grid.getSize()[0], grid.getSize()[1], elements);
    }

    /**
     * A template's layout: the bundle's size, one piece per frame {{left,top},{right,bottom}}.
     */
    public SvgLayout load(PosterBundle bundle) {
        SvgElement[] pieces = new SvgElement[bundle.frames.size()];
        for (int i = 0; i < pieces.length; i++) {
            Matcher m = NUMBER.matcher(bundle.frames.get(i));
            float[] v = new float[4];
            for (int j = 0; j < 4 && m.find(); j++) {
                v[j] = Float.parseFloat(m.group());
            }
            pieces[i] = new SvgPiece(new SvgRect(v[0], v[1], v[2], v[3]));
        }
        return new SvgLayout(Float.parseFloat(bundle.getWidth()), Float.parseFloat(bundle.getHeight()), pieces);
    }

    private static SvgLayout parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        float width = 0, height = 0;
        List<SvgElement> pieces = new ArrayList<>();
        for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            if (e != XmlPullParser.START_TAG) {
                continue;
            }
            if ("svg".equals(parser.getName())) {
                width = number(parser, "width");
                height = number(parser, "height");
            } else if ("rect".equals(parser.getName())) {
                float x = number(parser, "x"), y = number(parser, "y");
                pieces.add(new SvgPiece(new SvgRect(x, y, x + number(parser, "width"), y + number(parser, "height"))));
            }
        }
        return new SvgLayout(width, height, pieces.toArray(new SvgElement[0]));
    }

    /** A missing attribute reads as 0. */
    private static float number(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? 0 : Float.parseFloat(value);
    }
}
