package com.beldano.sdk.ui.view.recycler;

/**
 * Click on an item of a {@link SimpleRecAdapter} list.
 *
 * @param <T> type of the list's items
 * @param <H> view holder of the item
 */
public interface RecyclerItemCallback<T, H> {

    /**
     * @param position adapter position of the item
     * @param model    the item
     * @param tag      which action of the item was clicked (the adapter's constants)
     * @param holder   the item's view holder
     */
    void onItemClick(int position, T model, int tag, H holder);
}
