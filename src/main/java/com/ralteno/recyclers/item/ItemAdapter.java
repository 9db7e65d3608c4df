/*
 * Adapts a list of Item models into cards for a RecyclerView. getItemViewType maps each item's
 * layoutType and posterShape to one of ten view-type constants. onCreateViewHolder builds a sized
 * container for that type and inflates the matching layout into it. onBindViewHolder hands the
 * item and the shared option listener to the holder's bind. setItems replaces the whole list and
 * reports the difference as removed, inserted and changed ranges, while getItemId derives stable
 * ids from item ids.
 */
package com.ralteno.recyclers.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralteno.R;
import com.ralteno.recyclers.grid.GridRecyclerView;
import com.ralteno.recyclers.model.Item;

import java.util.ArrayList;
import java.util.List;

public final class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    /**
     * View type values must stay distinct.
     */
    private static final int METADATA_LANDSCAPE_TYPE = 5;
    private static final int METADATA_POSTER_TYPE = 6;
    private static final int METADATA_SQUARE_TYPE = 7;

    private static final int LIBRARY_LANDSCAPE_TYPE = 1;
    private static final int LIBRARY_POSTER_TYPE = 2;
    private static final int LIBRARY_SQUARE_TYPE = 3;

    private static final int NOTIFICATION_TYPE = 4;

    private static final int SEARCH_LANDSCAPE_TYPE = 8;
    private static final int SEARCH_POSTER_TYPE = 9;
    private static final int SEARCH_SQUARE_TYPE = 10;

    /**
     * This list is the adapter's own copy of the items last given to setItems. Every
     * position-based callback reads it, so it must match what the RecyclerView was last notified
     * about.
     */
    private final List<Item> mItems = new ArrayList<>();
    /**
     * Passed unchanged to every bind, so all holders report their choices to this same listener.
     */
    private final ItemOptionOnSelectListener mItemOptionOnSelectListener;

    public ItemAdapter(ItemOptionOnSelectListener itemOptionOnSelectListener) {
        mItemOptionOnSelectListener = itemOptionOnSelectListener;

        setHasStableIds(true);
    }

    /**
     * Every branch creates a container with the glass80 background, gives it explicit LayoutParams
     * and inflates the type's layout into it. The holder therefore wraps the container rather than
     * the inflated root.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        switch (viewType) {
            case METADATA_LANDSCAPE_TYPE: {
                ViewGroup frameLayout = new FrameLayout(context);
                frameLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.glass80));
                // Inside a GridRecyclerView, a metadata card fills its column and takes its height
                // from the column width. The grid width is divided by the span count as integers
                // before the ratio is applied, so a 1000 px grid with 3 spans gives 333 px, which
                // is then multiplied by LANDSCAPE_RATIO. In any other parent, fixed landscape
                // dimensions are used.
                if (viewGroup instanceof GridRecyclerView) {
                    GridRecyclerView gridRecyclerView = (GridRecyclerView) viewGroup;
                    int height = (int) (gridRecyclerView.getWidth() / ((GridLayoutManager) gridRecyclerView.getLayoutManager()).getSpanCount() * MetadataItemViewHolder.LANDSCAPE_RATIO);
                    frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                } else {
                    frameLayout.setLayoutParams(new ViewGroup.LayoutParams(MetadataItemViewHolder.LANDSCAPE_WIDTH, MetadataItemViewHolder.LANDSCAPE_HEIGHT));
                }
                layoutInflater.inflate(R.layout.metadata_item, frameLayout);
                return new MetadataItemViewHolder(frameLayout);
            }
            // Unknown view types also fall into this poster branch, matching getItemViewType's
            // fallback to METADATA_POSTER_TYPE.
            case METADATA_POSTER_TYPE:
            default: {
                ViewGroup frameLayout = new FrameLayout(context);
                frameLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.glass80));
                if (viewGroup instanceof GridRecyclerView) {
                    GridRecyclerView gridRecyclerView = (GridRecyclerView) viewGroup;
                    int height = (int) (gridRecyclerView.getWidth() / ((GridLayoutManager) gridRecyclerView.getLayoutManager()).getSpanCount() * MetadataItemViewHolder.POSTER_RATIO);
                    frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                } else {
                    frameLayout.setLayoutParams(new ViewGroup.LayoutParams(MetadataItemViewHolder.POSTER_WIDTH, MetadataItemViewHolder.POSTER_HEIGHT));
                }
                layoutInflater.inflate(R.layout.metadata_item, frameLayout);
                return new MetadataItemViewHolder(frameLayout);
            }
            case METADATA_SQUARE_TYPE: {
                ViewGroup frameLayout = new FrameLayout(context);
                frameLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.glass80));
                if (viewGroup instanceof GridRecyclerView) {
                    GridRecyclerView gridRecyclerView = (GridRecyclerView) viewGroup;
                    int height = (int) (gridRecyclerView.getWidth() / ((GridLayoutManager) gridRecyclerView.getLayoutManager()).getSpanCount() * MetadataItemViewHolder.SQUARE_RATIO);
                    frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                } else {
                    frameLayout.setLayoutParams(new ViewGroup.LayoutParams(MetadataItemViewHolder.SQUARE_WIDTH, MetadataItemViewHolder.SQUARE_HEIGHT));
                }
                layoutInflater.inflate(R.layout.metadata_item, frameLayout);
                return new MetadataItemViewHolder(frameLayout);
            }
            // Library cards all share HEIGHT and differ only in width by poster shape. They use
            // fixed sizes even inside a grid.
            case LIBRARY_LANDSCAPE_TYPE: {
                ConstraintLayout constraintLayout = new ConstraintLayout(context);
                constraintLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.glass80));
                constraintLayout.setLayoutParams(new ViewGroup.LayoutParams(LibraryItemViewHolder.LANDSCAPE_WIDTH, LibraryItemViewHolder.HEIGHT));
                layoutInflater.inflate(R.layout.library_item, constraintLayout);
                return new LibraryItemViewHolder(constraintLayout);
            }
            // Notification cards have one fixed size whatever their posterShape.
            case NOTIFICATION_TYPE: {
                ConstraintLayout constraintLayout = new ConstraintLayout(context);
                constraintLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.glass80));
                constraintLayout.setLayoutParams(new ViewGroup.LayoutParams(NotificationItemViewHolder.WIDTH, NotificationItemViewHolder.HEIGHT));
                layoutInflater.inflate(R.layout.notification_item, constraintLayout);
                return new NotificationItemViewHolder(constraintLayout);
            }
            case LIBRARY_POSTER_TYPE: {
                ConstraintLayout constraintLayout = new ConstraintLayout(context);
                constraintLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.glass80));
                constraintLayout.setLayoutParams(new ViewGroup.LayoutParams(LibraryItemViewHolder.POSTER_WIDTH, LibraryItemViewHolder.HEIGHT));
                layoutInflater.inflate(R.layout.library_item, constraintLayout);
                return new LibraryItemViewHolder(constraintLayout);
            }
            case LIBRARY_SQUARE_TYPE: {
                ConstraintLayout constraintLayout = new ConstraintLayout(context);
                constraintLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.glass80));
                constraintLayout.setLayoutParams(new ViewGroup.LayoutParams(LibraryItemViewHolder.SQUARE_WIDTH, LibraryItemViewHolder.HEIGHT));
                layoutInflater.inflate(R.layout.library_item, constraintLayout);
                return new LibraryItemViewHolder(constraintLayout);
            }
            // Search cards reuse LibraryItemViewHolder's dimensions, but they inflate search_item
            // and bind through SearchItemViewHolder.
            case SEARCH_LANDSCAPE_TYPE: {
                ConstraintLayout constraintLayout = new ConstraintLayout(context);
                constraintLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.glass80));
                constraintLayout.setLayoutParams(new ViewGroup.LayoutParams(LibraryItemViewHolder.LANDSCAPE_WIDTH, LibraryItemViewHolder.HEIGHT));
                layoutInflater.inflate(R.layout.search_item, constraintLayout);
                return new SearchItemViewHolder(constraintLayout);
            }
            case SEARCH_SQUARE_TYPE: {
                ConstraintLayout constraintLayout = new ConstraintLayout(context);
                constraintLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.glass80));
                constraintLayout.setLayoutParams(new ViewGroup.LayoutParams(LibraryItemViewHolder.SQUARE_WIDTH, LibraryItemViewHolder.HEIGHT));
                layoutInflater.inflate(R.layout.search_item, constraintLayout);
                return new SearchItemViewHolder(constraintLayout);
            }
            case SEARCH_POSTER_TYPE: {
                ConstraintLayout constraintLayout = new ConstraintLayout(context);
                constraintLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.glass80));
                constraintLayout.setLayoutParams(new ViewGroup.LayoutParams(LibraryItemViewHolder.POSTER_WIDTH, LibraryItemViewHolder.HEIGHT));
                layoutInflater.inflate(R.layout.search_item, constraintLayout);
                return new SearchItemViewHolder(constraintLayout);
            }
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        Item item = mItems.get(position);

        // The holder keeps the listener it receives here, so each bind also decides where that
        // card's option events are sent.
        viewHolder.bind(item, mItemOptionOnSelectListener);
    }

    @Override
    public int getItemViewType(int position) {
        Item item = mItems.get(position);

        switch (item.layoutType) {
            case "library":
                // Library items fall back to the square type for any shape other than landscape or
                // poster. Metadata and search items fall back to the poster type instead.
                switch (item.posterShape) {
                    case "landscape":
                        return LIBRARY_LANDSCAPE_TYPE;
                    case "poster":
                        return LIBRARY_POSTER_TYPE;
                    default:
                        return LIBRARY_SQUARE_TYPE;
                }
            case "metadata":
                switch (item.posterShape) {
                    case "landscape":
                        return METADATA_LANDSCAPE_TYPE;
                    case "square":
                        return METADATA_SQUARE_TYPE;
                    default:
                        return METADATA_POSTER_TYPE;
                }
            case "notification":
                return NOTIFICATION_TYPE;
            case "search":
                switch (item.posterShape) {
                    case "landscape":
                        return SEARCH_LANDSCAPE_TYPE;
                    case "square":
                        return SEARCH_SQUARE_TYPE;
                    default:
                        return SEARCH_POSTER_TYPE;
                }
            // Any layoutType not listed above, including values that differ only in letter case,
            // is shown as a metadata poster card.
            default:
                return METADATA_POSTER_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from the String hash of the item id. An item therefore keeps the same id
        // at whatever position a later setItems call puts it.
        return mItems.get(position).id.hashCode();
    }

    public void setItems(List<Item> items) {
        // The three counts must be taken before mItems is cleared, because they compare the old
        // size with the new one. For 5 old and 3 new items, changed is 3, inserted 0 and deleted
        // 2, so positions 3 and 4 are removed and 0 to 2 are redrawn. For 2 old and 6 new items,
        // changed is 2 and inserted 4, so 4 items are inserted at position 2.
        int changed = Math.min(mItems.size(), items.size());
        int inserted = Math.max(items.size() - mItems.size(), 0);
        int deleted = Math.max(mItems.size() - items.size(), 0);

        // Items are copied into the adapter's own list, so later changes to the caller's list are
        // not seen until the next setItems call.
        mItems.clear();
        mItems.addAll(items);
        // Notify the removed, inserted and changed ranges
        if (deleted > 0) notifyItemRangeRemoved(changed, deleted);
        if (inserted > 0) notifyItemRangeInserted(changed, inserted);
        // Every surviving position is reported as changed even if its item is identical, so each
        // of them is rebound.
        if (changed > 0) notifyItemRangeChanged(0, changed);
    }
}
