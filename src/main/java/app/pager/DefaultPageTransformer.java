/*
 * Whatever the scroll position, each ViewPager2 page keeps its default layout.
 */
package app.pager;

import android.view.View;

/**
 * do nothing transformer
 */
public class DefaultPageTransformer extends BasePageTransformer {
    @Override
    public void transformPage(View page, float position) {
    }
}
