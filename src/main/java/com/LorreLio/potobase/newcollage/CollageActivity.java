/*
 * Builds the grid collage editor from the picked photos and saves it through the saver route.
 * loadData picks the grid for the photo count and gives each child cell its photo in order. It
 * then fills the swatch row and clicks the first swatch, so the white background is set and marked
 * before any user input. The picked colour or texture lives in color and texture, which save reads
 * along with the cells from the layout. The on-screen gap, clipped in SquareCollage, and the saved
 * gap both come from GAP, so the two match.
 */
package com.LorreLio.potobase.newcollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.BaseAdSaverActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.prince.PrinceEntity;
import com.LorreLio.potobase.newcollage.view.widget.ColorCircleViewPlus;
import com.LorreLio.potobase.newcollage.view.widget.TextureItemView;
import com.LorreLio.potobase.newcollage.view.widget.emperor.EmperorLayout;
import com.LorreLio.potobase.newcollage.view.widget.emperor.PrinceView;
import com.LorreLio.potobase.service.CollageSaverAction;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.click.ClickListener;
import com.LorreLio.potobase.utils.display.DensityUtils;
import com.LorreLio.potobase.utils.newsvg.SvgLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The grid collage: the 2 to 9 photos of the "images" extra in the grid for their count, on a
 * square whose background shows as a gap around every photo. Dragging a border two cells share
 * resizes them (each keeps a tenth of the side). The background is a colour (round swatches) or a
 * texture repeated at its own size over the square (square swatches); the picked swatch is
 * marked. Save hands the cells and the background to the saver.
 */
public class CollageActivity extends BaseActivity {

    /**
     * Swatches for the plain colours, in row order; white is first, so it is the starting pick.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFF44336, 0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3};
    private static final int[] TEXTURES = {R.drawable.collage_texture_paper, R.drawable.collage_texture_check};
    /** The gap left around each photo, in fractions of the side. */
    private static final float GAP = 0.01f;

    private EmperorLayout collage;
    private LinearLayout swatches;
    /**
     * Kept while a texture is picked; save sends it only when texture is null.
     */
    private int color = Color.WHITE;
    /** The picked texture, or null for the colour. */
    private Bitmap texture;

    public static void start(Activity activity, ArrayList<ImageEntity> images) {
        activity.startActivity(new Intent(activity, CollageActivity.class).putExtra("images", images));
    }

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_collage);
    }

    @Override
    protected void setupViews() {
        // SquareCollage adds the square measure and the gap clipping to the EmperorLayout.
        collage = new SquareCollage(this);
        FrameLayout frame = findViewCompat(R.id.collage_frame);
        frame.addView(collage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        swatches = findViewCompat(R.id.collage_swatches);
        findViewCompat(R.id.collage_save).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void loadData() {
        @SuppressWarnings("unchecked")
        ArrayList<ImageEntity> images = (ArrayList<ImageEntity>) getIntent().getSerializableExtra("images");
        // The grid for the count has one child cell per photo, and photo i goes to child i. The
        // cast holds as long as those children are PrinceViews.
        collage.setSvgLayout(SvgLoader.getInstance().getGrid(images.size()));
        for (int i = 0; i < images.size(); i++) {
            ((PrinceView) collage.getChildAt(i)).setImage(images.get(i));
        }
        for (final int swatchColor : COLORS) {
            ColorCircleViewPlus swatch = new ColorCircleViewPlus(this);
            swatch.setColor(swatchColor);
            addSwatch(swatch, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    color = swatchColor;
                    texture = null;
                    // Setting a colour replaces any texture drawable, and clearing texture tells
                    // save to send the colour.
                    collage.setBackgroundColor(color);
                    select(v);
                }
            });
        }
        for (int id : TEXTURES) {
            // Each texture is decoded once here; the same bitmap is shown on its swatch, tiled as
            // the background and written out by save.
            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
            TextureItemView swatch = new TextureItemView(this);
            swatch.setColor(Color.WHITE);
            swatch.setTexture(bitmap);
            addSwatch(swatch, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    texture = bitmap;
                    BitmapDrawable tiles = new BitmapDrawable(getResources(), bitmap);
                    // REPEAT on both axes tiles the bitmap at its own pixel size instead of
                    // stretching it over the square.
                    tiles.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    collage.setBackground(tiles);
                    select(v);
                }
            });
        }
        // Clicks the first swatch, white, so the starting background and selection go through the
        // same path as a user tap.
        swatches.getChildAt(0).performClick();
    }

    private void addSwatch(View swatch, View.OnClickListener listener) {
        // Swatches are 40dp squares, 8dp apart, in the order added: colours, then textures.
        int size = DensityUtils.dp2px(40);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = DensityUtils.dp2px(8);
        swatch.setOnClickListener(listener);
        swatches.addView(swatch, params);
    }

    private void select(View swatch) {
        for (int i = 0; i < swatches.getChildCount(); i++) {
            swatches.getChildAt(i).setSelected(swatches.getChildAt(i) == swatch);
        }
    }

    /**
     * Starts the save with the cells inset by the gap and the background: the colour, or the
     * texture's tile written to a PNG in the cache.
     */
    private void save() {
        ArrayList<PrinceEntity> cells = new ArrayList<>();
        for (PrinceEntity cell : collage.getReversedEntities()) {
            float[] c = cell.getCell();
            // Only the cell is inset, by GAP on every side: a cell {0, 0, 0.5, 0.5} is saved as
            // {0.01, 0.01, 0.49, 0.49}. The photo rectangle stays as it is, so the photo is
            // clipped the same way as on screen.
            cells.add(new PrinceEntity(new float[]{c[0] + GAP, c[1] + GAP, c[2] - GAP, c[3] - GAP},
                    cell.getImage(), cell.getPhoto()));
        }
        Bundle bundle = new Bundle();
        bundle.putString("saver_action", CollageSaverAction.ACTION);
        // The collage is square, so its ratio is 1.
        bundle.putFloat("c_ratio", 1f);
        bundle.putSerializable("c_layout", cells);
        if (texture == null) {
            bundle.putInt("c_color", color);
        } else {
            File file = new File(getCacheDir(), "collage_texture.png");
            // The tile is written as a PNG so the saver can load it from a path; a failed write
            // shows a toast and stops the save.
            try (FileOutputStream out = new FileOutputStream(file)) {
                texture.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                showToastRes(R.string.failed);
                return;
            }
            bundle.putString("c_texture", file.getPath());
        }
        DeepLinkRouter.route(this, DeepLinkRouter.toUri(BaseAdSaverActivity.saverCallback), bundle);
    }

    /** A square EmperorLayout whose cells draw their photos inside the gap. */
    private static class SquareCollage extends EmperorLayout {

        SquareCollage(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Both dimensions become the smaller available size, exactly: a 1080 by 1500 space
            // gives a 1080 by 1080 collage.
            int side = MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.EXACTLY);
            super.onMeasure(side, side);
        }

        @Override
        protected PrinceView createItemView() {
            return new PrinceView(getContext()) {
                @Override
                protected void onDraw(Canvas canvas) {
                    // The gap comes from the parent's width, the square's side, so every cell
                    // clips the same number of pixels. With a 1000px side, each edge loses 10px,
                    // and two neighbouring photos sit 20px apart.
                    float gap = GAP * ((View) getParent()).getWidth();
                    canvas.clipRect(gap, gap, getWidth() - gap, getHeight() - gap);
                    super.onDraw(canvas);
                }
            };
        }
    }
}
