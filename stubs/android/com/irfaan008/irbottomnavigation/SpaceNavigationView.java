// Stand-in for the SpaceNavigationView library (com.irfaan008.irbottomnavigation); not the library.
// A small working bottom bar: a row of tabs (icon above name) split by a centre button.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SpaceNavigationView extends LinearLayout {

    private static final int SELECTED_COLOR = Color.WHITE;
    private static final int NORMAL_COLOR = Color.GRAY;

    private final ArrayList<SpaceItem> items = new ArrayList<>();
    private final ArrayList<TextView> tabs = new ArrayList<>();
    private SpaceOnClickListener listener;
    private int currentIndex = 0;

    public SpaceNavigationView(Context context) {
        this(context, null);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.DKGRAY);
    }

    /** Starts the bar afresh: no tabs, the first one selected. */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        items.clear();
        currentIndex = 0;
        rebuild();
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        rebuild();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    /** Selects the tab at index and reports it to the listener as a click. */
    public void changeCurrentItem(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        currentIndex = index;
        updateColors();
        if (listener != null) {
            listener.onItemClick(index, items.get(index).getItemName());
        }
    }

    private void rebuild() {
        removeAllViews();
        tabs.clear();
        int centre = (items.size() + 1) / 2;
        for (int i = 0; i < items.size(); i++) {
            if (i == centre) {
                addView(createCentreButton());
            }
            addView(createTab(i));
        }
        updateColors();
    }

    private TextView createTab(final int index) {
        SpaceItem item = items.get(index);
        TextView tab = new TextView(getContext());
        tab.setText(item.getItemName());
        tab.setGravity(Gravity.CENTER);
        tab.setCompoundDrawablesWithIntrinsicBounds(0, item.getItemIcon(), 0, 0);
        tab.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == currentIndex) {
                    if (listener != null) {
                        listener.onItemReselected(index, items.get(index).getItemName());
                    }
                } else {
                    changeCurrentItem(index);
                }
            }
        });
        tabs.add(tab);
        return tab;
    }

    private View createCentreButton() {
        ImageView button = new ImageView(getContext());
        button.setImageResource(android.R.drawable.ic_media_play);
        button.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCentreButtonClick();
                }
            }
        });
        return button;
    }

    private void updateColors() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == currentIndex ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }
}
