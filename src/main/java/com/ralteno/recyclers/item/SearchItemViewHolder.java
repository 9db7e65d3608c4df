/*
 * Binds a search result to a card with a poster, type icon and name, and a tap reports the details
 * option for the bound item. The click handler is attached once in the constructor. At click time
 * it reads the item id from the touchable view's tag and the listener that bind stored, so a
 * recycled holder acts on its latest item.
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
import com.ralteno.recyclers.model.Item;

final class SearchItemViewHolder extends ItemViewHolder {
    private final ImageView mPlaceholderIcon;
    private final SimpleDraweeView mImageView;
    private final TextView mNameView;
    private final View mItemTouchable;
    /**
     * This field is null until the first bind, so a tap before binding does nothing.
     */
    private ItemOptionOnSelectListener mItemOptionOnSelectListener;
    private final View.OnClickListener mItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id is read from the tag at tap time, not captured when the handler was created.
            final String itemId = (String) v.getTag(R.id.group_item_tag_id);
            if (mItemOptionOnSelectListener != null) {
                // 3 is the "details" option
                mItemOptionOnSelectListener.onOptionSelected(itemId, 3);
            }
        }
    };

    SearchItemViewHolder(View view) {
        super(view);
        mPlaceholderIcon = view.findViewById(R.id.item_placeholder_icon);
        mImageView = view.findViewById(R.id.item_poster);
        mNameView = view.findViewById(R.id.item_name);
        mItemTouchable = view.findViewById(R.id.item_touchable);
        mItemTouchable.setOnClickListener(mItemOnClickListener);
    }

    @Override
    void bind(Item item, ItemOptionOnSelectListener itemOptionOnSelectListener) {
        // Unknown types get the movie icon. item.type must be non-null, since a switch on a null
        // String throws NullPointerException.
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
        if (item.posterUrl != null && item.posterUrl.length() > 0) {
            // The request caps decoding at 400×400 and disables progressive rendering, so the
            // poster shows only when fully decoded.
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
        mNameView.setText(item.name);
        // The click handler reads this tag, so it must change on every bind for recycled holders.
        mItemTouchable.setTag(R.id.group_item_tag_id, item.id);
        // Stored last, and the click handler reads it only when tapped.
        mItemOptionOnSelectListener = itemOptionOnSelectListener;
    }
}
