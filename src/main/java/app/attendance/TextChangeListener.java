package app.attendance;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reduces TextWatcher to one callback that receives the whole text after each edit.
 */
public abstract class TextChangeListener implements TextWatcher {

    public abstract void onTextChanged(String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no implementation
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // no implementation
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextChanged(s.toString());
    }
}
