package app;

import android.content.DialogInterface;

import app.util.AppUtilsKt;
import id.co.melleno.mone.PersonalInfoActivity;

public class PersonalInfoPickListener implements DialogInterface.OnClickListener {

    public final PersonalInfoActivity activity;

    public PersonalInfoPickListener(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Closes the dialog first, clears photoFile so the result is read as a gallery pick, then
        // opens the image picker with code 99.
        activity.photoFile = null;
        AppUtilsKt.pickImage(activity, 99);
    }
}
