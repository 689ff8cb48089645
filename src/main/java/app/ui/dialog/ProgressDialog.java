/*
 * Non-cancelable dialog that shows a custom progress layout on a transparent window.
 * showWithMessage can replace the label text before showing.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import id.co.melleno.mone.R;

@SuppressLint("InflateParams")
public class ProgressDialog extends AlertDialog {
    public TextView progressMessage;


    public ProgressDialog(Context context) {
        super(context, 0);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setCancelable(false);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        this.setView(contentView, 0, 0, 0, 0);
        progressMessage = contentView.findViewById(R.id.progress_message);
    }

    public void showWithMessage(String message){
        // A null or empty message keeps whatever the label already shows, whether from the layout
        // or from a previous call.
        if( ! TextUtils.isEmpty(message)){
            progressMessage.setText(message);
        }
        show();
    }
}
