/*
 * Replaces the leave screen's list with the response's "items" array and refreshes its adapter.
 * The progress dialog closes on every path. A network error also shows the shared error dialog,
 * while any other failure returns silently and keeps the old list.
 */
package app;

import app.network.ApiCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import id.co.melleno.mone.LeaveActivity;
import retrofit2.Response;

public class LeaveListCallback extends ApiCallback<JsonObject> {
    public final LeaveActivity activity;

    public LeaveListCallback(LeaveActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        activity.progressDialog.dismiss();

        if (failed || networkError) {
            if (networkError) {
                activity.apiClient.showErrorDialog();
            }
            return;

        }

        JsonObject resp = response.body();

        if (resp != null) {
            JsonArray leaveItems = resp.get("items").getAsJsonArray();

            if (leaveItems != null) {
                // The list is cleared only when an "items" array is present, so an empty array
                // empties the screen.
                activity.leaveItems.clear();

                for (int i = 0; i < leaveItems.size(); i++) {
                    JsonObject data = leaveItems.get(i).getAsJsonObject();
                    activity.leaveItems.add(data);
                }

                activity.leaveAdapter.notifyDataSetChanged();
            }
        }
    }
}
