/*
 * Backs the image picker grid with GalleryAdapter's view holder, loading each image at a computed
 * size and marking the chosen ones. The selection is kept twice, as an entity list and as a set of
 * urls, and a click asks OnImageToggleListener whether the entity is now selected before both are
 * updated. Row ids are derived from each entity's native id so the RecyclerView can keep rows
 * matched across refreshes.
 */
package com.LorreLio.potobase.imagepicker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.mainpage.gallery.adapter.GalleryAdapter;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.image.ImageLoaderFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<GalleryAdapter.ImageViewHolder> {

    private Activity activity;
    private LayoutInflater inflater;
    private List<ImageEntity> selectedEntities = new ArrayList<>();
    /**
     * Holds the url of each selected entity for quick lookup during binding; kept in step with
     * selectedEntities.
     */
    private HashSet<String> selectedUrls = new HashSet<>();
    private List<ImageEntity> entities = new ArrayList<>();
    private ImageAdapter.OnImageToggleListener listener;
    /**
     * Set through setMode and compared only against 1 in onBindViewHolder; defaults to 0.
     */
    private int mode;

    public ImageAdapter(Activity activity, List<ImageEntity> entities, ImageAdapter.OnImageToggleListener listener) {
        this.activity = activity;
        this.entities = entities;
        this.listener = listener;
        this.inflater = LayoutInflater.from(activity);
        // Stable ids let RecyclerView match rows across full refreshes; getItemId supplies them.
        setHasStableIds(true);
    }

    @Override
    public GalleryAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The shared picker layout also has remove and text views, which this picker hides.
        View view = inflater.inflate(R.layout.item_image_picker_recycler, parent, false);
        GalleryAdapter.ImageViewHolder viewHolder = new GalleryAdapter.ImageViewHolder(view);
        viewHolder.imageView = (ImageView) view.findViewById(R.id.image_picker_image);
        viewHolder.chosenView = view.findViewById(R.id.image_picker_image_chosen);
        view.findViewById(R.id.image_picker_image_remove).setVisibility(View.GONE);
        view.findViewById(R.id.image_picker_image_text).setVisibility(View.GONE);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GalleryAdapter.ImageViewHolder holder, int position) {
        final ImageEntity entity = getEntity(position);
        // Requested decode size for the entity; zero in either dimension means it could not be
        // read.
        int[] size = ScreenUtil.getImageSize(entity, null);
        if (size[0] == 0 || size[1] == 0) {
            // can't get the size
            size[0] = 100;
            size[1] = 100;
        }
        // RGB_565 uses two bytes per pixel instead of four, and override decodes at the computed
        // size rather than at full resolution, keeping grid memory down.
        ImageLoaderFactory.ImageLoader.with(activity).load(entity.getFile()).format(Bitmap.Config.RGB_565).override(size[0], size[1]).centerCrop().dontAnimate().into(holder.imageView);
        // mode 1 never shows the chosen mark
        if (selectedUrls.contains(entity.getUrl()) && mode != 1) {
            holder.chosenView.setVisibility(View.VISIBLE);
        } else {
            holder.chosenView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelected = false;
                // The holder may have been recycled or detached since binding, in which case
                // getAdapterPosition returns -1 and the click is ignored.
                if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < getItemCount()) {
                    if (listener != null) {
                        // check if image file exists
                        if (!new File(entity.getUrl()).exists()) {
                            Toast.makeText(PotoApplication.getAppContext(), ResourceUtil.getString2(R.string.file_not_exits), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The listener decides the new state; with no listener isSelected stays
                        // false, so the entity is removed from the selection.
                        isSelected = listener.onImageToggle(entity, holder.imageView);
                    }
                    if (isSelected) {
                        selectedEntities.add(entity);
                        selectedUrls.add(entity.getUrl());
                        notifyItemChanged(holder.getAdapterPosition());
                        ImageAdapter.this.notifyDataSetChanged();
                    } else {
                        selectedEntities.remove(entity);
                        selectedUrls.remove(entity.getUrl());
                        notifyItemChanged(holder.getAdapterPosition());
                        ImageAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    public ImageEntity getEntity(int position) {
        return entities != null && position < entities.size() ? entities.get(position) : null;
    }

    public void setEntities(List<ImageEntity> entities) {
        this.entities = entities;
        // A null list is replaced by an empty one, so getItemCount returns 0.
        if (entities == null) {
            this.entities = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * Clears both selection stores together so they stay consistent, then rebinds to drop every
     * chosen mark.
     */
    public void clearSelection() {
        selectedUrls.clear();
        selectedEntities.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Hashes the native id into the row id; an entity without one gets -1.
        String id = ImageEntity.getIdForNative(getEntity(position));
        return id == null ? -1L : id.hashCode();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public interface OnImageToggleListener {
        // return true: is selected; false: not selected
        boolean onImageToggle(ImageEntity entity, ImageView imageView);
    }
}
