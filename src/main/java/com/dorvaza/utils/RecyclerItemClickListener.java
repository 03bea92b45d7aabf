/*
 * Turns touches on a RecyclerView into item clicks: the GestureDetector decides whether a touch
 * sequence is a single tap, and the row under the finger is reported to the callback. Touches are
 * never consumed, so scrolling and the rows' own listeners still receive every event.
 */
package com.dorvaza.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ListRows;

/**
 * Reports a single tap on a RecyclerView item row with the row's view and adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }

    private final ItemClickCallback callback;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true on the up event of
                // a tap, which is the only signal the interception check acts on.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // This is NO_POSITION for a row being removed or when the adapter changed but has not
            // been laid out yet.
            int position = recyclerView.getChildAdapterPosition(child);
            // A loading row (ListRows.TYPE_LOADING) holds no item.
            if (position != RecyclerView.NO_POSITION
                    && recyclerView.getChildViewHolder(child).getItemViewType() != ListRows.TYPE_LOADING) {
                callback.onItemClick(child, position);
            }
        }
        // Always false, so the list never takes over the gesture.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
