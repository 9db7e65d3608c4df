/*
 * Binds one media item to a poster card: a type icon and name as placeholder, a Fresco-loaded
 * poster, and an in-cinema badge when the item is flagged. The static sizes give poster, landscape
 * and square card dimensions, all derived from one base of 130. The constructor wires the click
 * handler once and sets the badge label on first attach. bind refreshes the views, tags the
 * touchable view with the item id and stores the listener, and a tap then reports the details
 * option for the last-bound item.
 */
package com.ralteno.recyclers.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ralteno.R;
import com.ralteno.recyclers.grid.GridRecyclerView;
import com.ralteno.recyclers.groups.GroupsRecyclerView;
import com.ralteno.recyclers.model.Item;
import com.ralteno.utils.StremioUtils;

class MetadataItemViewHolder extends ItemViewHolder {
    private static final int RELATIVE_SIZE = 130;
    static final float POSTER_RATIO = 1.464F;
    /**
     * Before dpToPx the height is 1.464 × 130 = 190.32, and the int cast truncates the converted
     * value, so the poster card is taller than it is wide.
     */
    static final int POSTER_HEIGHT = (int) StremioUtils.dpToPx(POSTER_RATIO * RELATIVE_SIZE);
    static final int POSTER_WIDTH = (int) StremioUtils.dpToPx(RELATIVE_SIZE);
    static final float LANDSCAPE_RATIO = 9F/16F;
    static final int LANDSCAPE_HEIGHT = (int) StremioUtils.dpToPx(RELATIVE_SIZE);
    /**
     * Inverting the 9/16 ratio gives 16/9 × 130 ≈ 231.1 before dpToPx, so the landscape card is
     * wider than its height of 130.
     */
    static final int LANDSCAPE_WIDTH = (int) StremioUtils.dpToPx(1F / LANDSCAPE_RATIO * RELATIVE_SIZE);
    static final float SQUARE_RATIO = 1.0F;
    static final int SQUARE_HEIGHT = (int) StremioUtils.dpToPx(RELATIVE_SIZE);
    static final int SQUARE_WIDTH = (int) StremioUtils.dpToPx(RELATIVE_SIZE);
    private final ImageView mPlaceholderIcon;
    private final TextView mPlaceholderName;
    private final SimpleDraweeView mImageView;
    private final View mItemTouchable;
    private final View mItemInCinemaContainer;
    /**
     * Only bind sets this field, so it stays null until the first bind and earlier taps are
     * ignored.
     */
    private ItemOptionOnSelectListener mItemOptionOnSelectListener;
    private final View.OnClickListener mItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id comes from the tag that bind puts on the touchable view, so a recycled holder
            // reports its current item, not one captured at construction.
            final String itemId = (String) v.getTag(R.id.group_item_tag_id);
            if (mItemOptionOnSelectListener != null) {
                // 3 is the "details" option
                mItemOptionOnSelectListener.onOptionSelected(itemId, 3);
            }
        }
    };

    MetadataItemViewHolder(View view) {
        super(view);
        mPlaceholderIcon = view.findViewById(R.id.item_placeholder_icon);
        mPlaceholderName = view.findViewById(R.id.item_placeholder_name);
        mImageView = view.findViewById(R.id.item_poster);
        mItemTouchable = view.findViewById(R.id.item_touchable);
        mItemInCinemaContainer = view.findViewById(R.id.item_in_cinema_container);
        mItemTouchable.setOnClickListener(mItemOnClickListener);
        final TextView itemInCinemaLabel = view.findViewById(R.id.item_in_cinema_label);
        // The label text comes from the enclosing recycler view, and that ancestor is only
        // reachable once the card is in the window, so the lookup waits for attach.
        itemInCinemaLabel.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Any exception from the lookup or the cast is swallowed, and the label keeps its
                // existing text.
                try {
                    final GroupsRecyclerView groupsRecyclerView = (GroupsRecyclerView) StremioUtils.findParentOfClass(itemInCinemaLabel, GroupsRecyclerView.class);
                    if (groupsRecyclerView != null) {
                        itemInCinemaLabel.setText(groupsRecyclerView.getLabel("IN_THEATER"));
                    }
                } catch (Exception e) {}
                // Both lookups run, so if both kinds of recycler view enclose the card, this later
                // setText wins.
                try {
                    final GridRecyclerView gridRecyclerView = (GridRecyclerView) StremioUtils.findParentOfClass(itemInCinemaLabel, GridRecyclerView.class);
                    if (gridRecyclerView != null) {
                        itemInCinemaLabel.setText(gridRecyclerView.getLabel("IN_THEATER"));
                    }
                } catch (Exception e) {}
                // The listener removes itself, so the label is set on the first attach only and
                // later re-attaches keep that text.
                itemInCinemaLabel.removeOnAttachStateChangeListener(this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    @Override
    public void bind(Item item, ItemOptionOnSelectListener itemOptionOnSelectListener) {
        // Unknown types fall through to the movie icon. item.type must be non-null, because
        // switching on a null String throws NullPointerException.
        switch (item.type) {
            case "movie":
            default:
                mPlaceholderIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_movies));
                break;
            case "series":
                mPlaceholderIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_series));
                break;
            case "channel":
                mPlaceholderIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_channels));
                break;
            case "tv":
                mPlaceholderIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_tv));
                break;
        }
        mPlaceholderName.setText(item.name);
        if (item.posterUrl != null && item.posterUrl.length() > 0) {
            // Decoding is capped at 400×400 and progressive rendering is off, so the poster
            // appears once it is fully decoded rather than in passes.
            final ImageRequest imageRequest = ImageRequestBuilder.fromRequest(ImageRequest.fromUri(item.posterUrl))
                    .setProgressiveRenderingEnabled(false)
                    .setLocalThumbnailPreviewsEnabled(false)
                    .setResizeOptions(ResizeOptions.forDimensions(400, 400))
                    .setRequestPriority(Priority.MEDIUM)
                    .build();
            final AbstractDraweeController imagePipelineController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .build();
            mImageView.setController(imagePipelineController);
        } else {
            // A recycled card drops the poster of the item it showed before.
            mImageView.setController(null);
        }
        mItemTouchable.setTag(R.id.group_item_tag_id, item.id);
        // GONE rather than INVISIBLE, so a hidden badge takes no layout space.
        mItemInCinemaContainer.setVisibility(item.isInCinema ? View.VISIBLE : View.GONE);
        // The click handler reads this field at tap time.
        mItemOptionOnSelectListener = itemOptionOnSelectListener;
    }
}
