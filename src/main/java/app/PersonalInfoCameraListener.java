/*
 * Dialog button handler for the personal info screen that hands off to the activity's openCamera.
 * The index of the pressed button is not read.
 */
package app;

import android.content.DialogInterface;

import id.co.melleno.mone.PersonalInfoActivity;

public class PersonalInfoCameraListener implements DialogInterface.OnClickListener {

    public final PersonalInfoActivity activity;

    public PersonalInfoCameraListener(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the dialog before the camera opens.
        dialog.dismiss();
        activity.openCamera();
    }
}
