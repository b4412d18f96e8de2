/*
 * Wraps a RecyclerView adapter to add an optional header row before its items and an optional
 * footer row after them. The adaptee itself creates and binds those rows through the two nested
 * interfaces. Whether each row exists depends on which interface the adaptee implements, checked
 * on every call. Each position seen by RecyclerView is translated by headerCount before it reaches
 * the adaptee. An observer registered in the constructor forwards the adaptee's own change
 * notifications, shifted the same way.
 */
package com.melbenia.degusta.android.lib;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a list adapter (the adaptee) and adds one header row before its items when the adaptee is
 * a HeaderRecyclerView, and one footer row after them when it is a FooterRecyclerView. The adaptee
 * keeps its own positions (0 = its first item); its change notifications are passed on shifted by
 * the header.
 */
public class HeaderFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Reserved view types at the bottom of the int range; the adaptee's own view types must differ
     * from these two.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    /**
     * Raw type so any adapter can be wrapped; this is why the bind and recycle calls are
     * unchecked.
     */
    private final RecyclerView.Adapter adaptee;

    public interface HeaderRecyclerView {
        RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType);

        void onBindHeaderView(RecyclerView.ViewHolder holder, int position);
    }

    public interface FooterRecyclerView {
        RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType);

        void onBindFooterView(RecyclerView.ViewHolder holder, int position);
    }

    public HeaderFooterRecyclerViewAdapter(RecyclerView.Adapter adaptee) {
        this.adaptee = adaptee;
        // Keeps the wrapper in step with the adaptee's own notify calls, so users of the adaptee
        // need not know about the wrapper.
        adaptee.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Adaptee position 0 is wrapper position 1 when there is a header, and wrapper
                // position 0 otherwise.
                notifyItemRangeChanged(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headerCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerCount(), itemCount);
            }

            // Moves are not shifted. Any move, whatever its size, is passed on as a full data
            // change.
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // RecyclerView can only move one item at a time.
                notifyDataSetChanged();
            }
        });
    }

    public RecyclerView.Adapter getAdaptee() {
        return adaptee;
    }

    private boolean useHeader() {
        return adaptee instanceof HeaderRecyclerView;
    }

    private boolean useFooter() {
        return adaptee instanceof FooterRecyclerView;
    }

    /**
     * Either 1 or 0; this is the whole offset between wrapper and adaptee positions.
     */
    private int headerCount() {
        return useHeader() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Example: header, footer and 5 items give 7 rows. Row 0 is the header, rows 1 to 5 are
        // items and row 6 is the footer.
        return headerCount() + adaptee.getItemCount() + (useFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked first. So with an empty adaptee and both rows, position 0 is the
        // header and position 1 the footer.
        if (useHeader() && position == 0) {
            return TYPE_HEADER;
        }
        if (useFooter() && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        // Only reached for item rows, so the shifted position lies within the adaptee's range.
        return adaptee.getItemViewType(position - headerCount());
    }

    @Override
    public long getItemId(int position) {
        int viewType = getItemViewType(position);
        // Header and footer rows report no stable id.
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            return RecyclerView.NO_ID;
        }
        return adaptee.getItemId(position - headerCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // TYPE_HEADER only comes from getItemViewType when the adaptee implements
            // HeaderRecyclerView, so this cast holds; the same goes for the footer below.
            return ((HeaderRecyclerView) adaptee).onCreateHeaderViewHolder(parent, viewType);
        }
        if (viewType == TYPE_FOOTER) {
            return ((FooterRecyclerView) adaptee).onCreateFooterViewHolder(parent, viewType);
        }
        return adaptee.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // The header and footer are bound with the wrapper's own position, not a shifted one;
        // items get the shifted position.
        if (viewType == TYPE_HEADER) {
            ((HeaderRecyclerView) adaptee).onBindHeaderView(holder, position);
        } else if (viewType == TYPE_FOOTER) {
            ((FooterRecyclerView) adaptee).onBindFooterView(holder, position);
        } else {
            adaptee.onBindViewHolder(holder, position - headerCount());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The type is read from the holder itself, so no position lookup is needed. Only item
        // holders are handed back to the adaptee.
        int viewType = holder.getItemViewType();
        if (viewType != TYPE_HEADER && viewType != TYPE_FOOTER) {
            adaptee.onViewRecycled(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Lets the adaptee do its own setup for the list it is shown in.
        adaptee.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        adaptee.onDetachedFromRecyclerView(recyclerView);
    }
}
