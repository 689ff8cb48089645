/*
 * Handles the reply to the cancelClaim request that LeaveCancelConfirmListener enqueues, and
 * closes the loading dialog that listener showed.
 */
package app;

import app.network.ApiCallback;
import com.google.gson.JsonObject;
import id.co.melleno.mone.LeaveDetailActivity;
import retrofit2.Response;

public class LeaveCancelCallback extends ApiCallback<JsonObject> {

    public final LeaveDetailActivity activity;

    public LeaveCancelCallback(LeaveDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        // Same on success and failure: dismiss, set result 112, close the screen.
        activity.progressDialog.dismiss();
        // Network errors and failed responses also reach this line, with no error dialog.
        activity.setResult(112);
        activity.finish();
    }
}
