/*
 * Empty abstract base for ViewPager2 page transformers; subclasses implement transformPage.
 */
package app.pager;

import androidx.viewpager2.widget.ViewPager2;

public abstract class BasePageTransformer implements ViewPager2.PageTransformer
{
}
