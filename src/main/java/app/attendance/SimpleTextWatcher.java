package app.attendance;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * TextWatcher base that reduces the three callbacks to one. After each edit it reads the watched
 * view's full current text and passes it to onTextEdited. The other two callbacks are final and
 * empty, so subclasses cannot override them.
 */
public abstract class SimpleTextWatcher implements TextWatcher {
    public final TextView textView;

    public abstract void onTextEdited(TextView textView, String newText);

    public SimpleTextWatcher(TextView textView) {
        this.textView = textView;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no implementation
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // no implementation
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Reads from the view rather than the Editable argument, so the subclass always gets the
        // whole current text.
        final String newText = this.textView.getText().toString();
        onTextEdited( this.textView, newText );
    }

}
