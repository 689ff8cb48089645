/*
 * Forwards a click on one view to a target view by calling performClick on it, so both views run
 * the target's click listener.
 */
package app.attendance.ui;

import android.view.View;

public class ButtonClickForwarder implements View.OnClickListener {

    public final View target;

    public ButtonClickForwarder(final HomeButtonAdapter.HomeButtonViewHolder holder, final View target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        this.target.performClick();
    }
}
