/*
 * Shows the poster templates of a PostcardListViewModel as a horizontal strip of covers. The
 * adapter reads the view model and activity that bindPosters stores, so the strip stays empty
 * until bindPosters runs, and each later call rebinds every cover. A tap first sets the view
 * model's current id, and the screen to open is then chosen from that current template.
 */
package com.LorreLio.potobase.shop.view;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.postcard2.view.PostcardPreviewActivity;
import com.LorreLio.potobase.postcard2.view.PosterEditActivity;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * The poster row: the catalogue's covers in a horizontal list, with an "all" link to the poster
 * templates. A tapped cover opens its template: the editor when it is on disk, else its preview,
 * or the Plus page for a VIP template while the user is not VIP.
 */
public class PosterMainListItemView extends LinearLayout {

    private final RecyclerView recyclerView;
    /**
     * Both stay null until bindPosters; the adapter and the "all" link read them at bind or tap
     * time, not at construction.
     */
    private BaseActivity activity;
    private PostcardListViewModel viewModel;

    public PosterMainListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_poster_main_list_item, this);
        recyclerView = (RecyclerView) findViewById(R.id.poster_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_home_poster, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                // The root of item_home_poster is the ImageView itself, so the holder's view is
                // cast directly.
                final ImageView cover = (ImageView) holder.itemView;
                // A cover given as an absolute path (starting with "/") is loaded as a local file,
                // anything else is parsed as a URI: a path such as "/data/files/cover.jpg" becomes
                // a file URI, while an http address is used as it is.
                String uri = viewModel.coverUriAtIndex(position);
                // A row that holds only its id has no cover: the placeholder shows.
                Picasso.with(getContext()).load(uri == null ? null : uri.startsWith("/") ? Uri.fromFile(new File(uri)) : Uri.parse(uri))
                        .placeholder(R.drawable.placeholder).into(cover);
                cover.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time rather than captured at bind, so the id
                        // follows the row if the list has shifted since; the current id must be
                        // set first because the checks below read the current template.
                        viewModel.setCurrentId(viewModel.getIdInAll(holder.getAdapterPosition()));
                        // The on-disk check comes first, so a VIP template that is already
                        // downloaded opens in the editor even for a user who is not VIP.
                        if (viewModel.currentTemplateIsExists()) {
                            PosterEditActivity.start(activity, viewModel, cover);
                        } else if (viewModel.isCurrentTemplateNeedVip() && !BillingManager.getInstance().isVip()) {
                            PlusDetailActivity.start(activity, "Poster", "poster_list");
                        } else {
                            PostcardPreviewActivity.start2(activity, viewModel, cover);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                // Zero until bindPosters supplies a view model, so no bind runs while viewModel is
                // still null.
                return viewModel == null ? 0 : viewModel.posterCount();
            }
        });
        findViewById(R.id.poster_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DeepLinkRouter.route(activity, Uri.parse(DeepLinkRouter.posterUrl()), null);
            }
        });
    }

    public void bindPosters(BaseActivity activity, PostcardListViewModel viewModel) {
        this.activity = activity;
        this.viewModel = viewModel;
        // Each call rebinds every cover from the new view model.
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
