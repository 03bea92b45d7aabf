// Stand-in for the EnchantedViewPager library (com.tiagosantos.enchantedviewpager); not the library.
// A ViewPager whose side pages are drawn smaller and/or faded.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {

    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.5f;

    private boolean scale, alpha;

    public EnchantedViewPager(Context context) {
        this(context, null);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float offset = Math.min(1f, Math.abs(position));
                float s = scale ? 1f - (1f - MIN_SCALE) * offset : 1f;
                page.setScaleX(s);
                page.setScaleY(s);
                page.setAlpha(alpha ? 1f - (1f - MIN_ALPHA) * offset : 1f);
            }
        });
    }

    public void useAlpha() {
        alpha = true;
    }

    public void useScale() {
        scale = true;
    }
}
