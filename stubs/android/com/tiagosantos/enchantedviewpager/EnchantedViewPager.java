// Stand-in for the EnchantedViewPager library (com.tiagosantos.enchantedviewpager); not the library.
// A plain ViewPager: useAlpha and useScale change nothing.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {

    public EnchantedViewPager(Context context) {
        this(context, null);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void useAlpha() {
    }

    public void useScale() {
    }
}
