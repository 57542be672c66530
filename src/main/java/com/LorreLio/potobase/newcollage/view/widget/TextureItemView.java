/*
 * Shows a texture preview tile. A Picasso Target receives the loaded bitmap, and setTexture wraps
 * it in a BitmapShader scaled to fit the view. onDraw paints an optional background colour, then
 * either the texture or a white placeholder with a grey outline, then a border when selected.
 * onSizeChanged keeps the content and border rectangles and the shader's scale in step with the
 * view size.
 */
package com.LorreLio.potobase.newcollage.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.utils.display.DensityUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class TextureItemView extends View implements Target {


    private final RectF contentRect = new RectF();
    private Bitmap texture;
    private BitmapShader textureShader;
    private Paint texturePaint;
    private Paint colorPaint;
    private Paint placeholderPaint;
    private Paint edgePaint;
    private final RectF borderRect = new RectF();
    /**
     * Stroke width of the selection border; borderRect is inset by half of this value.
     */
    private float borderWidth = DensityUtils.dp2px(4.0f);
    /**
     * When false, the background colour fill is skipped from the next draw onward.
     */
    private boolean needBg = true;
    private int color;


    public TextureItemView(Context context) {
        super(context);
    }

    public TextureItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public TextureItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        setTexture(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // A failed load clears the texture, so onDraw falls back to the placeholder.
        setTexture(null);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        contentRect.left = 0;
        contentRect.right = getWidth();
        contentRect.top = 0;
        contentRect.bottom = getHeight();

        // The inset equals half the stroke, so the border, centred on this rectangle, lies fully
        // inside the view; e.g. a 100px-wide view with a 12px border gives left 6 and right 94.
        borderRect.left = borderWidth / 2;
        borderRect.right = getWidth() - borderWidth / 2;
        borderRect.top = borderWidth / 2;
        borderRect.bottom = getHeight() - borderWidth / 2;

        // Both checks are needed: no shader exists without a texture, and a zero-size destination
        // cannot be mapped.
        if (texture != null) {
            if (contentRect.width() > 0 && contentRect.height() > 0) {
                Matrix matrix = new Matrix();
                // CENTER scales uniformly so the whole bitmap fits and is centred. For example, a
                // 200x100 bitmap in a 100x100 view scales by 0.5 to 100x50 at y 25 to 75, and
                // CLAMP stretches the edge pixels over the uncovered bands.
                matrix.setRectToRect(new RectF(0, 0, texture.getWidth(), texture.getHeight()), contentRect, Matrix.ScaleToFit.CENTER);
                textureShader.setLocalMatrix(matrix);
                getTexturePaint().setShader(textureShader);
            }
        }
    }

    public void setNeedBg(boolean needBg) {
        this.needBg = needBg;
    }

    public void setTexture(Bitmap texture) {
        this.texture = texture;
        // A null texture leaves the old shader on the paint, but onDraw uses the texture paint
        // only while texture is non-null.
        if (this.texture != null) {
            textureShader = new BitmapShader(this.texture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // Uses the current size, which is 0x0 before layout; onSizeChanged recomputes the
            // matrix once the real size is known.
            contentRect.left = 0;
            contentRect.right = getWidth();
            contentRect.top = 0;
            contentRect.bottom = getHeight();
            matrix.setRectToRect(new RectF(0, 0, this.texture.getWidth(), this.texture.getHeight()), contentRect, Matrix.ScaleToFit.CENTER);
            textureShader.setLocalMatrix(matrix);
            getTexturePaint().setShader(textureShader);
        }

        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        getColorPaint().setColor(color);
        invalidate();
    }

    private Paint getEdgePaint() {
        if (edgePaint == null) {
            edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            edgePaint.setStyle(Paint.Style.STROKE);
            edgePaint.setStrokeWidth(borderWidth);
            edgePaint.setColor(ResourceUtil.getColor2(R.color.maincollage_text_selected));
            edgePaint.setStrokeCap(Paint.Cap.ROUND);
            edgePaint.setStrokeJoin(Paint.Join.ROUND);
        }

        return edgePaint;
    }

    private Paint getTexturePaint() {
        if (texturePaint == null) {
            texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            texturePaint.setStyle(Paint.Style.FILL);
        }
        return texturePaint;
    }

    private Paint getColorPaint() {
        if (colorPaint == null) {
            colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            colorPaint.setStyle(Paint.Style.FILL);
        }
        return colorPaint;
    }

    private Paint getPlaceholderPaint() {
        if (placeholderPaint == null) {
            placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            placeholderPaint.setStrokeWidth(2);
        }
        return placeholderPaint;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (needBg) {
            canvas.drawRoundRect(contentRect, 0.0f, 0.0f, getColorPaint());
        }
        if (texture != null) {
            canvas.drawRoundRect(contentRect, 0.0f, 0.0f, getTexturePaint());
        } else {

            // The placeholder paint is reconfigured on every draw: first a white fill, then a 2px
            // grey stroke over the same rectangle.
            getPlaceholderPaint().setColor(Color.WHITE);
            getPlaceholderPaint().setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(contentRect, 0.0f, 0.0f, getPlaceholderPaint());

            getPlaceholderPaint().setColor(0xffc4c4c4);
            getPlaceholderPaint().setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(contentRect, 0.0f, 0.0f, getPlaceholderPaint());
        }

        if (isSelected()) {
            float edge = borderWidth / 2;
            // Both corner radii evaluate to max(0, -edge), which is always 0, so the border is
            // drawn with square corners.
            canvas.drawRoundRect(borderRect, Math.max(0.0F, 0.0F - edge), Math.max(0.0F, 0.0F - edge), getEdgePaint());
        }
    }
}
