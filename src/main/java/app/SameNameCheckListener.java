/*
 * Checkbox handler that fills the tax name field from the name field when checked and empties it
 * when unchecked.
 */
package app;

import android.widget.CompoundButton;

import id.co.melleno.mone.InfoDetailEditActivity;

public class SameNameCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final InfoDetailEditActivity activity;

    public SameNameCheckListener(final InfoDetailEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        // Exceptions from reading or setting either field are caught and ignored.
        try {
            if (b) {
                activity.taxNameInput.setText(activity.nameInput.getText().toString());
            } else {
                activity.taxNameInput.setText("");
            }
        } catch (Exception e) {

        }
    }
}
