/*
 * Turns poster bundle strings into pixel sizes and fractional layout values. getWidth and
 * getHeight convert the bundle's size strings with FontCache.toInt. getPercentFrame parses a
 * "{{x1,y1},{x2,y2}}" string and divides each number by the bundle width or height.
 * calLayoutParams reads position and size through FontCache.getPosition, treats the position as a
 * centre, scales the size by innerWidthInPx and expresses margins and size as fractions of
 * viewSize.
 */
package com.LorreLio.potobase.postcard2.model;

import android.graphics.Rect;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;

import com.LorreLio.potobase.entity.poster.PosterBundle;
import com.LorreLio.potobase.utils.font.FontCache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PosterBundlePaserUtil {

    public static int getWidth(PosterBundle posterBundle) {
        assert posterBundle != null;
        FontCache.getInstance();
        return FontCache.toInt(posterBundle.getWidth());
    }

    public static int getHeight(PosterBundle posterBundle) {
        assert posterBundle != null;
        FontCache.getInstance();
        return FontCache.toInt(posterBundle.getHeight());
    }

    public static float[] getPercentFrame(PosterBundle posterBundle, String rectStr) {
        int[][] array = getTwoDimenIntFromString(rectStr);
        // Example: "{{33,89},{69,94}}" on a 100×200 bundle gives 0.33, 0.445, 0.69, 0.47; a null
        // rectStr makes array null and this line throws.
        return new float[]{(float) array[0][0] / PosterBundlePaserUtil.getWidth(posterBundle),
                (float) array[0][1] / PosterBundlePaserUtil.getHeight(posterBundle),
                (float) array[1][0] / PosterBundlePaserUtil.getWidth(posterBundle),
                (float) array[1][1] / PosterBundlePaserUtil.getHeight(posterBundle)
        };
    }


    public static PercentRelativeLayout.LayoutParams calLayoutParams(String PositionStr, String sizeStr, Rect viewSize, int innerWidthInPx) {
        int[] position = FontCache.getInstance().getPosition(PositionStr);
        int[] size = FontCache.getInstance().getPosition(sizeStr);
        PercentRelativeLayout.LayoutParams layoutParams = null;
        // Returns null when either string gives back no array.
        if (position != null && size != null) {
            layoutParams =
                    new PercentRelativeLayout.LayoutParams(0, 0);
            PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = layoutParams.getPercentLayoutInfo();

            // size[0] * innerWidthInPx / 2 is integer division before the cast; e.g. position 300,
            // size 2, inner 50, view width 600 gives (300 − 50) / 600 ≈ 0.417 and width 2 / 600 ×
            // 50 ≈ 0.167.
            percentLayoutInfo.leftMarginPercent = (float) (position[0] - size[0] * innerWidthInPx / 2) / viewSize.width();
            percentLayoutInfo.topMarginPercent = (float) (position[1] - size[1] * innerWidthInPx / 2) / (viewSize.height());
            percentLayoutInfo.widthPercent = (float) size[0] / viewSize.width() * innerWidthInPx;
            percentLayoutInfo.heightPercent = (float) size[1] / viewSize.height() * innerWidthInPx;
        }
        return layoutParams;
    }


    private static int[][] getTwoDimenIntFromString(String twoDimenIntString) {
        //{{33,89},{69,94}}
        if (twoDimenIntString == null) {
            return null;
        }
        int[][] twoDimenInt = new int[2][2];
        // Every non-digit is stripped, so signs and decimal points are lost; an entry with no
        // digits makes Integer.valueOf throw NumberFormatException.
        Pattern p = Pattern.compile("[^0-9]");
        // Splitting on "}," yields one row per pair; more than two rows or two numbers per row
        // overflow the 2×2 array.
        String[] arrayS = twoDimenIntString.split("\\},");
        for (int i = 0; i < arrayS.length; i++) {
            String[] arrayS2 = arrayS[i].split(",");
            for (int j = 0; j < arrayS2.length; j++) {
                Matcher m = p.matcher(arrayS2[j]);
                String result = m.replaceAll("").trim().toString();
                twoDimenInt[i][j] = Integer.valueOf(result);
            }
        }
        return twoDimenInt;
    }
}
