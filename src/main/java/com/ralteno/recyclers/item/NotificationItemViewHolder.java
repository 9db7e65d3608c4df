/*
 * Binds a notification item to a fixed-size card that shows a poster, type icon, name and title. A
 * plain click on the card reports the play option directly. The more button, a long press and the
 * MENU key each open the notification popup from PopupMenuHelper, which reports the chosen option
 * later. Every handler reads the listener field at event time and does nothing while it is null.
 * The popup takes the item id from its anchor's tag, so bind tags both the card and the more
 * button.
 */
package com.ralteno.recyclers.item;

import android.view.KeyEvent;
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
import com.ralteno.utils.StremioUtils;

final class NotificationItemViewHolder extends ItemViewHolder {
    /**
     * The card is 196 by 238 before dpToPx, and the int cast truncates the converted value.
     */
    static final int HEIGHT = (int) StremioUtils.dpToPx(196);
    static final int WIDTH = (int) StremioUtils.dpToPx(238);
    private final ImageView mPlaceholderIcon;
    private final SimpleDraweeView mImageView;
    private final TextView mNameView;
    private final TextView mTitleView;
    private final View mMoreButton;
    private final View mItemTouchable;
    private ItemOptionOnSelectListener mItemOptionOnSelectListener;
    private final View.OnClickListener mMoreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mItemOptionOnSelectListener != null) {
                // The more button itself is the popup anchor, so its own tag must carry the item
                // id.
                PopupMenuHelper.showNotificationItemPopupMenu(mItemOptionOnSelectListener, v);
            }
        }
    };
    private final View.OnLongClickListener mItemOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mItemOptionOnSelectListener != null) {
                PopupMenuHelper.showNotificationItemPopupMenu(mItemOptionOnSelectListener, v);
            }
            // Returning true consumes the long press, so the click handler does not also fire on
            // release and start playback.
            return true;
        }
    };
    private final View.OnKeyListener mItemOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the MENU key is consumed, and only its key down opens the popup. Every other key
            // returns false and gets the view's normal handling.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && mItemOptionOnSelectListener != null) {
                    PopupMenuHelper.showNotificationItemPopupMenu(mItemOptionOnSelectListener, v);
                }
                // The MENU key up is consumed without action, so the popup opens on the press and
                // not again on release.
                return true;
            }
            return false;
        }
    };
    private final View.OnClickListener mItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String itemId = (String) v.getTag(R.id.group_item_tag_id);
            if (mItemOptionOnSelectListener != null) {
                // 1 is the "play" option
                mItemOptionOnSelectListener.onOptionSelected(itemId, 1);
            }
        }
    };

    NotificationItemViewHolder(View view) {
        super(view);
        mPlaceholderIcon = view.findViewById(R.id.item_placeholder_icon);
        mImageView = view.findViewById(R.id.item_poster);
        mNameView = view.findViewById(R.id.item_name);
        mTitleView = view.findViewById(R.id.item_title);
        mMoreButton = view.findViewById(R.id.item_more_touchable);
        mItemTouchable = view.findViewById(R.id.item_touchable);
        // Listeners are attached once here. bind only swaps the data and the listener they read,
        // so recycling never stacks handlers.
        mMoreButton.setOnClickListener(mMoreOnClickListener);
        mItemTouchable.setOnClickListener(mItemOnClickListener);
        mItemTouchable.setOnLongClickListener(mItemOnLongClickListener);
        mItemTouchable.setOnKeyListener(mItemOnKeyListener);
    }

    @Override
    public void bind(Item item, ItemOptionOnSelectListener itemOptionOnSelectListener) {
        // Unknown types fall back to the movie icon. item.type must be non-null, or the String
        // switch throws NullPointerException.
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
        // A null or empty URL clears the controller instead of building a request.
        if (item.posterUrl != null && item.posterUrl.length() > 0) {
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
        mTitleView.setText(item.title);
        // Both views need the tag: the click handler reads the card's tag, and the popup reads the
        // tag of whichever view anchored it.
        mMoreButton.setTag(R.id.group_item_tag_id, item.id);
        mItemTouchable.setTag(R.id.group_item_tag_id, item.id);
        // The listener is stored after the views are updated, and the handlers read it only when
        // an event arrives.
        mItemOptionOnSelectListener = itemOptionOnSelectListener;
    }
}
