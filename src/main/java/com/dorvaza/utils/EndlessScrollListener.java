package com.dorvaza.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the last visible row comes within THRESHOLD rows of the end of the list
 * (also right after a layout, so a first page that fits on screen asks for the next one). It fires
 * once per list length during one drag or one adapter (a new search sets a new one), and not again
 * for a list that shrank (a loading row taken away); the caller guards its own requests and
 * decides whether more pages exist. A GridLayoutManager is a
 * LinearLayoutManager, so grids use it too.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int THRESHOLD = 4;

    private final LinearLayoutManager layoutManager;
    private int page = 1;
    private int firedAtCount = -1;
    private RecyclerView.Adapter<?> firedFor;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        if (recyclerView.getAdapter() != firedFor) {
            firedFor = recyclerView.getAdapter();
            firedAtCount = -1;
        }
        if (dy < 0 || total == 0 || total <= firedAtCount) {
            return;
        }
        if (layoutManager.findLastVisibleItemPosition() + THRESHOLD >= total - 1) {
            firedAtCount = total;
            page++;
            onLoadMore(page, total);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // A new drag may ask again for the same list length (a retry after a failed page).
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            firedAtCount = -1;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
