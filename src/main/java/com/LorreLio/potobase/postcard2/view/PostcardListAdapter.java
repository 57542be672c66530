/*
 * Each card binds the view model's poster at its adapter position: the poster record comes from
 * getAllDataList, the download state from templateIsExists, and the cover from coverUriAtIndex.
 * getItemCount takes the card count from posterCount. Clicks are wired once per holder in
 * CardHolder, not at bind time, so a holder read its position when tapped. A tap passes through
 * the view model's current id before it reaches the single listener.
 */
package com.LorreLio.potobase.postcard2.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.postcard2.model.FuckPostCardInfoEntity;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.utils.click.ClickListener;
import com.squareup.picasso.Picasso;

/**
 * The flat poster list's cards: every poster of the view model's list, its cover and its badges
 * (new, Plus, download or downloaded). A tap makes the card's poster the current one, then tells
 * the listener.
 */
public class PostcardListAdapter extends RecyclerView.Adapter<PostcardListAdapter.CardHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final PostcardListViewModel viewModel;
    private OnItemClickListener listener;

    public PostcardListAdapter(PostcardListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        // The same position indexes getAllDataList here and coverUriAtIndex below.
        FuckPostCardInfoEntity poster = viewModel.getAllDataList().get(position);
        boolean downloaded = viewModel.templateIsExists(poster.id);
        String cover = viewModel.coverUriAtIndex(position);
        // A null cover or the "noUrl" marker loads nothing, so a recycled card keeps what its
        // ImageView last showed.
        if (cover != null && !cover.equals("noUrl")) {
            Picasso.with(holder.itemView.getContext()).load(cover.startsWith("/") ? "file://" + cover : cover)
                    .placeholder(R.drawable.placeholder).into(holder.cover);
        }
        // The new badge shows only on posters not yet downloaded with isNew equal to 1.
        holder.newBadge.setVisibility(!downloaded && poster.isNew == 1 ? View.VISIBLE : View.GONE);
        // Downloaded wins over Plus (isVip equal to 1), which wins over the download icon.
        holder.stateBadge.setImageResource(downloaded ? R.drawable.store_download_done_tran
                : poster.isVip == 1 ? R.drawable.poster_plus : R.drawable.store_download);
    }

    @Override
    public int getItemCount() {
        return viewModel.posterCount();
    }

    class CardHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final ImageView newBadge;
        final ImageView stateBadge;

        CardHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.imageView);
            newBadge = (ImageView) itemView.findViewById(R.id.img_isnew);
            stateBadge = (ImageView) itemView.findViewById(R.id.img_isvip);
            itemView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    int position = getAdapterPosition();
                    // A negative position means the card has no adapter position now; such taps,
                    // and taps with no listener, change nothing.
                    if (position >= 0 && listener != null) {
                        // The current id is set first, so the listener already sees this poster as
                        // current.
                        viewModel.setCurrentId(viewModel.getIdInAll(position));
                        listener.onItemClick(v, position);
                    }
                }
            });
        }
    }
}
