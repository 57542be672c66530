/*
 * Drives the image picker's bucket list: a RecyclerView of buckets framed by one header row and
 * one footer row, plus a ViewSwitcher factory for styled labels. It keeps the selected bucket and
 * its list index, mirrors the selected name into a label inside bucketContainer, and hides that
 * container when there are no buckets. Item clicks update the selection and report it through
 * OnBucketSelectListener, and setBuckets swaps the data while keeping the selection by index.
 */
package com.LorreLio.potobase.imagepicker;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.entity.ImageBucket;
import com.LorreLio.potobase.utils.display.DensityUtils;
import com.LorreLio.potobase.utils.image.ImageLoaderFactory;

import de.morrox.fontinator.FontTextView;
import de.morrox.fontinator.utilities.TypefaceLoader;

import java.util.ArrayList;
import java.util.List;

public class BucketAdapter extends RecyclerView.Adapter<BucketAdapter.HeaderFooterViewHolder> implements ViewSwitcher.ViewFactory {
    /**
     * Adapter positions are list indexes shifted by one for the header row; a null list means no
     * rows at all.
     */
    private List<ImageBucket> buckets = new ArrayList<>();
    private Activity activity;
    private LayoutInflater inflater;
    private ImageBucket selectedBucket;
    /**
     * Index into buckets, not an adapter position; stays 0 until an item is clicked and is what
     * setBuckets uses to restore the selection.
     */
    private int selectedIndex;
    private OnBucketSelectListener listener;
    private TextView currentBucketText;
    private LinearLayout bucketContainer;
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private int typeHeader = 0;
    private int typeFooter = 1;
    private int typeItem = 2;

    public BucketAdapter(@NonNull Activity activity, @NonNull LinearLayout bucketContainer,
                         @NonNull List<ImageBucket> buckets, OnBucketSelectListener listener) {
        this.buckets = buckets;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
        this.bucketContainer = bucketContainer;
        // The label must exist inside bucketContainer, since refreshCurrentBucket writes to it
        // straight away.
        currentBucketText = (TextView) bucketContainer.findViewById(R.id.text_current_bucket);
        refreshCurrentBucket();
    }

    /**
     * Used at construction: selects the first bucket, or hides the container when the list is null
     * or empty.
     */
    private void refreshCurrentBucket() {
        if (buckets != null && buckets.size() > 0) {
            bucketContainer.setVisibility(View.VISIBLE);
            selectedBucket = buckets.get(0);
            currentBucketText.setText(selectedBucket.getName());
        } else {
            bucketContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Negative indexes fall back to 0; an index at or past the end hides the container and leaves
     * selectedBucket as it was.
     */
    private void setCurrentBucket(int index) {
        if (index < 0) {
            index = 0;
        }
        if (buckets != null && buckets.size() > index) {
            bucketContainer.setVisibility(View.VISIBLE);
            selectedBucket = buckets.get(index);
            currentBucketText.setText(selectedBucket.getName());
        } else {
            bucketContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View makeView() {
        FontTextView textView = new FontTextView(activity, null);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        textView.setMaxWidth(DensityUtils.dpToPx(120));
        textView.setFont(ResourceUtil.getString2(R.string.font_Roboto_Regular));
        textView.setLetterSpace(1.15f);
        textView.setUpperCase(TypefaceLoader.TRANSFORM.UPPERCASE);
        textView.setTextColor(Color.BLACK);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(params);
        return textView;
    }

    @Override
    public HeaderFooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HeaderFooterViewHolder viewHolder;
        if (viewType == typeHeader) {
            viewHolder = new HeaderFooterViewHolder(inflater.inflate(R.layout.item_header_image_picker_bucket, parent, false));
        } else if (viewType == typeFooter) {
            viewHolder = new HeaderFooterViewHolder(inflater.inflate(R.layout.item_footer_image_picker_bucket, parent, false));
        } else {
            View view = inflater.inflate(R.layout.item_image_picker_bucket, parent, false);
            viewHolder = new BucketViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HeaderFooterViewHolder holder, final int position) {
        // Header and footer rows carry no data, so only item rows are bound.
        if (holder.getItemViewType() == typeItem && holder instanceof BucketViewHolder) {
            final BucketViewHolder bucketHolder = (BucketViewHolder) holder;
            final ImageBucket bucket = getBucket(position);
            bucketHolder.titleView.setText(bucket.getName());
            bucketHolder.totalNumView.setText(Integer.toString(bucket.getCount()));
            // The cover is the bucket's first image; an empty bucket leaves the cover view
            // untouched.
            if (bucket.getImages().size() > 0) {
                ImageLoaderFactory.ImageLoader.with(activity).load(bucket.getImages().get(0).getFile())
                        .asBitmap().dontAnimate().into(bucketHolder.coverView, null);
            }
            // Selection is matched by bucket id rather than by object, so a refreshed list with
            // new ImageBucket objects still highlights the right row.
            if (bucket.getId().equals(selectedBucket.getId())) {
                // current is selected
                bucketHolder.titleView.setSelected(true);
                bucketHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // choose current bucket again

                        selectedIndex = position - 1;
                        // Choosing the current bucket again only records its index and passes
                        // null, without rebinding anything.
                        if (listener != null) {
                            listener.onBucketSelected(null);
                        }
                    }
                });
            } else {
                bucketHolder.titleView.setSelected(false);
                bucketHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // position is the one captured at bind time; removing the header offset
                        // gives the list index, e.g. position 3 is bucket 2.
                        selectedIndex = position - 1;
                        selectedBucket = bucket;
                        currentBucketText.setText(selectedBucket.getName());
                        if (listener != null) {
                            listener.onBucketSelected(bucket);
                        }
                        // Rebinds every row so the old selection loses its highlight and the new
                        // one gains it.
                        notifyDataSetChanged();
                    }
                });
            }


        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 buckets: getItemCount is 5, position 0 is the header, 4 is the footer,
        // and 1 to 3 are buckets 0 to 2. An empty list still yields a header and a footer.
        if (position == 0) {
            return typeHeader;
        } else if (position == getItemCount() - 1) {
            return typeFooter;
        } else {
            return typeItem;
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for header and footer whenever the list is non-null, even if it is empty.
        return buckets == null ? 0 : buckets.size() + 2;
    }

    public ImageBucket getBucket(int position) {
        // Removes the header offset; positions past the last bucket give null.
        position -= 1;
        return buckets != null && position < buckets.size() ? buckets.get(position) : null;
    }

    /**
     * Replaces the data and reselects by the remembered index. Example: selectedIndex 3 with a new
     * list of 2 buckets hides the container and skips the listener, while with 5 buckets, bucket 3
     * is selected and reported.
     */
    public void setBuckets(List<ImageBucket> buckets) {
        this.buckets = buckets;
        setCurrentBucket(selectedIndex);
        if (listener != null) {
            if (buckets != null && buckets.size() > selectedIndex) {
                listener.onBucketSelected(buckets.get(selectedIndex));
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Common holder type, so one adapter type serves header, footer and item rows.
     */
    protected static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected static class BucketViewHolder extends HeaderFooterViewHolder {

        TextView titleView, totalNumView;
        ImageView coverView;

        public BucketViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.text_bucket_title);
            totalNumView = (TextView) itemView.findViewById(R.id.text_bucket_total_num);
            coverView = (ImageView) itemView.findViewById(R.id.image_bucket_top);
            // Fails at creation if the item layout lacks any of the three views, rather than
            // failing later during binding.
            if (titleView == null || totalNumView == null || coverView == null) {
                throw new RuntimeException("null your mfker");
            }
        }
    }

    public interface OnBucketSelectListener {
        // null for not change
        void onBucketSelected(ImageBucket bucket);
    }
}
