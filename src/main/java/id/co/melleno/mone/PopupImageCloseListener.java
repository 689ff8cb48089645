/*
 * Dismisses the popup dialog held by the given PopupImageShowListener when a view it is attached
 * to is clicked.
 */
package id.co.melleno.mone;

import android.view.View;

public class PopupImageCloseListener implements View.OnClickListener {

    public final PopupImageShowListener showListener;

    public PopupImageCloseListener(PopupImageShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        showListener.dialog.dismiss();
    }
}
