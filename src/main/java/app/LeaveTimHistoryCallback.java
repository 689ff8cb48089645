/*
 * Shows a loaded team leave history. A network error shows the error dialog. On success, the
 * activity's list is replaced by the reply's "items" array and the adapter is refreshed. Any other
 * failure, or a null body, leaves the list as it was.
 */
package app;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.network.ApiCallback;
import id.co.melleno.mone.LeaveTimRiwayatActivity;

import retrofit2.Response;

public class LeaveTimHistoryCallback extends ApiCallback<JsonObject> {

    public final LeaveTimRiwayatActivity activity;

    public LeaveTimHistoryCallback(LeaveTimRiwayatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        activity.progressDialog.dismiss();
        if (networkError) {
            activity.apiManager.showErrorDialog();
        } else if (!failed) {
            JsonObject responseBody = response.body();
            if (responseBody != null) {
                JsonArray items = responseBody.get("items").getAsJsonArray();
                if (items != null) {
                    // Cleared only once an array is in hand, so an unusable reply keeps the old
                    // rows. Rows are added in the server's order.
                    activity.items.clear();
                    for (int index = 0; index < items.size(); index++) {
                        activity.items.add(items.get(index).getAsJsonObject());
                    }
                    activity.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
