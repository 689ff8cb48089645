/*
 * Loads the popup image with Picasso only once its dialog is shown, using ic_no_image as both
 * placeholder and error image, then makes a tap on the image close the dialog through
 * PopupImageCloseListener.
 */
package id.co.melleno.mone;

import android.content.DialogInterface;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class PopupImageShowListener implements DialogInterface.OnShowListener {

    public final String imageUrl;
    public final ImageView imageView;
    public final AlertDialog dialog;

    /**
     * Keeps the URL, target view and dialog; PopupImageCloseListener reads the dialog field to
     * dismiss it.
     */
    public PopupImageShowListener(AttendanceDetailActivity activity, String imageUrl, ImageView imageView, AlertDialog dialog) {
        this.imageUrl = imageUrl;
        this.imageView = imageView;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        RequestCreator requestCreator = Picasso.get().load(imageUrl);
        requestCreator.error(R.drawable.ic_no_image);
        requestCreator.placeholder(R.drawable.ic_no_image);
        requestCreator.into(imageView, null);
        imageView.setOnClickListener(new PopupImageCloseListener(this));
    }
}
