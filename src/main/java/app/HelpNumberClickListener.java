/*
 * Opens WhatsApp with the help_number taken from the settings JSON when clicked on the leave
 * screen.
 */
package app;

import android.view.View;

import com.google.gson.JsonObject;

import id.co.melleno.mone.LeaveActivity;

import app.util.AppUtilsKt;

public class HelpNumberClickListener implements View.OnClickListener {

    public final LeaveActivity activity;
    public final JsonObject settings;

    public HelpNumberClickListener(LeaveActivity activity, JsonObject settings) {
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public void onClick(View view) {
        try {
            // A missing help_number key makes get return null and getAsString throw; the catch
            // turns that into a silent no-op.
            AppUtilsKt.openWhatsApp(activity, settings.get("help_number").getAsString());
        } catch (Exception ignored) { }
    }
}
