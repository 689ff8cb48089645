package app.pager;

import android.view.View;

/**
 * do nothing callback
 */
public class DefaultPageChangeCallback extends BasePageChangeCallback {
    @Override
    public void transformPage(View page, float position) {
    }
}
