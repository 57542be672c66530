/*
 * Shows one text row for each entry of a fixed name table and reports a tapped row's position to
 * the listener set with setItemListener. That position is the tool index, so the table's order is
 * the index order listeners rely on.
 */
package com.LorreLio.potobase.editor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LorreLio.potobase.R;

/**
 * The editor's tool bar: filter, adjust, crop, text, sticker, focus, mirror, brush; a tap reports
 * the tool's index.
 */
public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.ToolHolder> {

    /**
     * The order here fixes the reported index, from 0 for filter through 7 for brush.
     */
    private static final int[] NAMES = {R.string.filter, R.string.erva_adjust, R.string.nrav_crop,
            R.string.nrav_text, R.string.nrav_sticker, R.string.nrav_focus, R.string.nrav_mirror, R.string.nrav_brush};

    private NavigationItemListener itemListener;

    public void setItemListener(NavigationItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public ToolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ToolHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_navigation, parent, false));
    }

    @Override
    public void onBindViewHolder(final ToolHolder holder, int position) {
        holder.name.setText(NAMES[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips taps when no listener is set, and taps while the row has no adapter
                // position (-1), as during layout changes.
                if (itemListener != null && holder.getAdapterPosition() >= 0) {
                    itemListener.onItemSelected(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return NAMES.length;
    }

    static class ToolHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ToolHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text_navigation);
        }
    }

    public interface NavigationItemListener {
        void onItemSelected(int tool);
    }
}
