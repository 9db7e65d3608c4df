/*
 * Shows a library card. bind fills the placeholder icon, poster image, name and progress bar from
 * an Item, and records the item id and the option listener. Click, long-click, MENU-key and
 * more-button listeners are attached once in the constructor. They read whatever listener the
 * latest bind stored, then either open the library popup or report option 1 for the item id kept
 * in the view tag.
 */
package com.ralteno.recyclers.item;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

final class LibraryItemViewHolder extends ItemViewHolder {
    /**
     * Card sizes are converted from dp to pixels once, when the class is first initialized.
     * ItemAdapter also uses them to size search cards.
     */
    static final int HEIGHT = (int) StremioUtils.dpToPx(208);

    static final int SQUARE_WIDTH = (int) StremioUtils.dpToPx(170);
    static final int LANDSCAPE_WIDTH = (int) StremioUtils.dpToPx(302.22223F);
    static final int POSTER_WIDTH = (int) StremioUtils.dpToPx(116.12022F);

    private final SimpleDraweeView mImageView;
    private final TextView mNameView;
    private final ProgressBar mProgressBar;
    private final View mMoreButton;
    private final View mItemTouchable;
    private final ImageView mPlaceholderIcon;
    /**
     * Null until the first bind, so any interaction before then does nothing.
     */
    private ItemOptionOnSelectListener mItemOptionOnSelectListener;

    LibraryItemViewHolder(View itemView) {
        super(itemView);

        mPlaceholderIcon = itemView.findViewById(R.id.item_placeholder_icon);
        mImageView = itemView.findViewById(R.id.item_poster);
        mNameView = itemView.findViewById(R.id.item_name);
        mProgressBar = itemView.findViewById(R.id.item_progress);
        mMoreButton = itemView.findViewById(R.id.item_more_touchable);
        mItemTouchable = itemView.findViewById(R.id.item_touchable);

        // The listener fields are declared below the constructor, but Java runs instance field
        // initializers before the constructor body, so they are already set here.
        mMoreButton.setOnClickListener(mMoreOnClickListener);
        mItemTouchable.setOnClickListener(mItemOnClickListener);
        mItemTouchable.setOnLongClickListener(mItemOnLongClickListener);
        mItemTouchable.setOnKeyListener(mItemOnKeyListener);
    }

    @Override
    void bind(Item item, ItemOptionOnSelectListener itemOptionOnSelectListener) {
        // The placeholder icon is reset on every bind, so a recycled card never keeps the previous
        // item's icon. Unknown types show the movies icon.
        switch (item.type) {
            case "tv":
                mPlaceholderIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_tv));
                break;
            case "channel":
                mPlaceholderIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_channels));
                break;
            case "series":
                mPlaceholderIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_series));
                break;
            default:
                mPlaceholderIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_movies));
        }
        // The request asks Fresco to resize the decoded poster toward 400 by 400 pixels, with
        // progressive rendering off and at medium priority.
        if (item.posterUrl != null && item.posterUrl.length() > 0) {
            ImageRequest imageRequest = ImageRequestBuilder
                    .fromRequest(ImageRequest.fromUri(item.posterUrl))
                    .setProgressiveRenderingEnabled(false)
                    .setLocalThumbnailPreviewsEnabled(false)
                    .setResizeOptions(ResizeOptions.forDimensions(400, 400))
                    .setRequestPriority(Priority.MEDIUM)
                    .build();
            AbstractDraweeController controller = Fresco
                    .newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .build();
            mImageView.setController(controller);
        } else {
            // A recycled card drops the poster of the item it showed before.
            mImageView.setController(null);
        }

        mNameView.setText(item.name);

        // Progress is set even when the bar is hidden. The bar shows only for items whose duration
        // is positive.
        mProgressBar.setProgress(item.progress);
        mProgressBar.setVisibility(item.duration > 0 ? View.VISIBLE : View.GONE);

        // Both touch targets carry the item id under group_item_tag_id. The click listener reads
        // it back, and the popup helper receives the tagged view.
        mMoreButton.setTag(R.id.group_item_tag_id, item.id);
        mItemTouchable.setTag(R.id.group_item_tag_id, item.id);

        mItemOptionOnSelectListener = itemOptionOnSelectListener;
    }

    private final View.OnClickListener mMoreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mItemOptionOnSelectListener != null)
                PopupMenuHelper.showLibItemPopupMenu(mItemOptionOnSelectListener, view);
        }
    };

    private final View.OnLongClickListener mItemOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (mItemOptionOnSelectListener != null)
                PopupMenuHelper.showLibItemPopupMenu(mItemOptionOnSelectListener, view);
            // Long clicks are consumed even when no listener is bound, so they never also trigger
            // a normal click.
            return true;
        }
    };

    private final View.OnKeyListener mItemOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // MENU is consumed even when no listener is bound, and only its key down opens the
            // popup.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && mItemOptionOnSelectListener != null)
                    PopupMenuHelper.showLibItemPopupMenu(mItemOptionOnSelectListener, view);
                return true;
            }
            // Other keys stay unhandled, so the view's default key handling still runs.
            return false;
        }
    };

    private final View.OnClickListener mItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The id comes from the tag set in bind, so a click always reports the item the card
            // currently shows, as option 1.
            String id = (String) view.getTag(R.id.group_item_tag_id);
            if (mItemOptionOnSelectListener != null)
                mItemOptionOnSelectListener.onOptionSelected(id, 1);
        }
    };
}
