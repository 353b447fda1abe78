/*
 * Keeps the items in its own list, counts them for RecyclerView and lets subclasses forward item
 * clicks, each with a tag, to one registered callback. Subclasses still create and bind the
 * holders themselves.
 */
package com.beldano.sdk.ui.view.recycler;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, reporting clicks to a {@link RecyclerItemCallback}.
 */
public abstract class SimpleRecAdapter<T, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {

    protected final Activity activity;
    /**
     * Never null; setData fills it and getDataSource exposes it live, so edits made through that
     * list need a notify call from whoever makes them.
     */
    private final List<T> data = new ArrayList<>();
    /**
     * May stay null, in which case every click is dropped.
     */
    private RecyclerItemCallback<T, H> recItemClick;

    public SimpleRecAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the items with a copy of the given list (null gives an empty list).
     */
    public void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The adapter's own list of items.
     */
    public List<T> getDataSource() {
        return data;
    }

    /**
     * Removes the item at this position.
     */
    public void removeElement(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        data.remove(position);
        // The item-level notify lets RecyclerView animate the removal and shift every later
        // position down by one.
        notifyItemRemoved(position);
    }

    public void setRecItemClick(RecyclerItemCallback<T, H> recItemClick) {
        this.recItemClick = recItemClick;
    }

    /**
     * Reports a click with this tag on the item shown by the holder.
     */
    protected void performItemClick(H holder, int tag) {
        int position = holder.getAdapterPosition();
        // Dropped when no callback is set, when the holder is no longer bound to a position, or
        // when the list shrank without a notify and the position now lies past its end.
        if (recItemClick == null || position == RecyclerView.NO_POSITION || position >= data.size()) {
            return;
        }
        recItemClick.onItemClick(position, data.get(position), tag, holder);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
