/*
 * Builds the panel's filter list with a null entry first for the unfiltered photo, then the
 * presets, and shows them in a horizontal list whose thumbnails arrive later from a background
 * render. A tap selects a row, posts a FilterEvent and calls the listener's preview method. Moving
 * the slider posts each strength as a ScaleEvent, and letting go calls the applied method with the
 * selected filter. The listener and the photo source come from the attached context; without a
 * listener those calls are skipped, and without a source there are no thumbnails and the entity
 * passed is null.
 */
package com.LorreLio.potobase.editor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.editor.source.EditorSource;
import com.LorreLio.potobase.editor.utils.FilterApplier;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.event.FilterEvent;
import com.LorreLio.potobase.event.ScaleEvent;
import com.LorreLio.potobase.utils.bitmap.BitmapDecoder;
import com.LorreLio.potobase.utils.bitmap.BitmapSaver;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter panel: "Original" and the preset filters, each with a thumbnail of the photo, and a
 * strength slider. A picked filter goes to the bus as a FilterEvent, the strength (0..1) as a
 * ScaleEvent; the listener hears both.
 */
public class FilterFragment extends BaseFragment {

    /**
     * Passed as both the width and the height to the decoder when no preview bitmap is at hand.
     */
    private static final int THUMB_SIZE = 160;

    /**
     * Index 0 holds null for the original, and thumbs share these indices.
     */
    private final List<Filter2Proxy> filters = new ArrayList<>();
    private final List<Bitmap> thumbs = new ArrayList<>();
    private FilterFragmentListener listener;
    private EditorSource source;
    private FilterAdapter adapter;
    /**
     * Position of the picked filter; it stays 0, the original, until a tap.
     */
    private int selected;
    /**
     * Starts at full strength and is then set from slider progress 0..100 divided by 100; for
     * example, 35 gives 0.35.
     */
    private float strength = 1f;

    public static FilterFragment newInstance(String from) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        FilterFragment fragment = new FilterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checked casts, so a host that does not implement an interface leaves that field null.
        listener = context instanceof FilterFragmentListener ? (FilterFragmentListener) context : null;
        source = context instanceof EditorSource ? (EditorSource) context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_filter, container, false);
        // Cleared first because the list is a field that survives view recreation and would
        // otherwise grow with each new view.
        filters.clear();
        filters.add(null);
        filters.addAll(Filter2Proxy.presets());
        RecyclerView recyclerView = findView(view, R.id.recy_filter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new FilterAdapter();
        recyclerView.setAdapter(adapter);
        SeekBar seekBar = findView(view, R.id.seek_filter_strength);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    strength = progress / 100f;
                    EventBus.getPrimaryBus().post(new ScaleEvent(strength));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applied is reported once per drag, when the finger lifts, with the selected
                // filter and the last strength.
                if (listener != null) {
                    listener.onFilterApplied(entity(), filters.get(selected), strength);
                }
            }
        });
        loadThumbs();
        return view;
    }

    /**
     * Renders each filter on a small copy of the photo off the main thread; without a photo yet
     * the rows show names only.
     */
    private void loadThumbs() {
        if (source == null) {
            return;
        }
        final Bitmap preview = source.getPreviewBitmap();
        final String path = BitmapSaver.getInstance().resolve(source.getCurrentUri());
        // Created here on the main looper so the render thread can hand its results back to the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A ready preview is rendered as it is; otherwise the photo is decoded small from
                // its path. If neither gives a bitmap, the thumbnails stay empty.
                Bitmap small = preview != null ? preview : BitmapDecoder.getInstance().decode(path, THUMB_SIZE, THUMB_SIZE);
                if (small == null) {
                    return;
                }
                final List<Bitmap> rendered = new ArrayList<>();
                for (Filter2Proxy filter : filters) {
                    // One bitmap per filter, in list order, so thumbs line up with row positions.
                    rendered.add(FilterApplier.apply(small, filter));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Swapped in on the main thread, where the adapter reads thumbs.
                        thumbs.clear();
                        thumbs.addAll(rendered);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private ImageEntity entity() {
        return source == null ? null : source.getEntity();
    }

    private void select(int position) {
        // The whole list is redrawn so the previously picked row loses its selected state.
        selected = position;
        adapter.notifyDataSetChanged();
        EventBus.getPrimaryBus().post(new FilterEvent(position, filters.get(position)));
        if (listener != null) {
            listener.onFilterPreviewed(entity(), filters.get(position), strength);
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(final FilterHolder holder, int position) {
            Filter2Proxy filter = filters.get(position);
            holder.name.setText(filter == null ? getString(R.string.filter_original) : filter.getName());
            // Rows bound before the thumbnails arrive show no image; the notify after rendering
            // rebinds them.
            holder.image.setImageBitmap(position < thumbs.size() ? thumbs.get(position) : null);
            holder.itemView.setSelected(position == selected);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while the row has no position (-1).
                    if (holder.getAdapterPosition() >= 0) {
                        select(holder.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }
    }

    private static class FilterHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        FilterHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_filter);
            name = itemView.findViewById(R.id.text_filter);
        }
    }

    public interface FilterFragmentListener {
        /**
         * The strength was set for the filter shown.
         */
        void onFilterApplied(ImageEntity entity, Filter2Proxy filter, float strength);

        /**
         * A filter was picked.
         */
        void onFilterPreviewed(ImageEntity entity, Filter2Proxy filter, float strength);
    }
}
