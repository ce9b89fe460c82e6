package com.cytavel.bundlelibrary.business.view;

import android.view.View;

/**
 * Debounced click listener that passes a fixed index along with the clicked view.
 */
public abstract class IndexedClickListener extends DebouncedClickListener {
    private int index;

    /**
     * The index is fixed at construction and passed unchanged to each click that gets past the
     * debounce.
     */
    public IndexedClickListener(int index) {
        this.index = index;
    }

    @Override
    public void onViewClick(View v) {
        onItemClick(index, v);
    }

    public abstract void onItemClick(int index, View v);
}
