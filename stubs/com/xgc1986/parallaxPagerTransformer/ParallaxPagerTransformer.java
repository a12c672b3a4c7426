// Working replacement for ParallaxPagerTransformer (com.xgc1986.parallaxPagerTransformer, not served
// by the registry): a ViewPager page transformer that shifts the view with the given id inside each
// page against the swipe, by the page offset times the view's width times the speed.
package com.xgc1986.parallaxPagerTransformer;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.viewpager.widget.ViewPager;

public class ParallaxPagerTransformer implements ViewPager.PageTransformer {
    private final int id;
    private float speed = 0.2f;

    public ParallaxPagerTransformer(@IdRes int id) {
        this.id = id;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void transformPage(View page, float position) {
        View parallaxView = page.findViewById(id);
        if (parallaxView != null && position > -1 && position < 1) {
            parallaxView.setTranslationX(-position * parallaxView.getWidth() * speed);
        }
    }
}
