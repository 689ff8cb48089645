/*
 * Fills the leave menu once the team claims arrive. The loading dialog closes, the claims in
 * "items" replace teamClaims, and a "Pribadi" entry is added. A "Tim" entry carrying the claim
 * count is also added when isLeader is set. A network error shows the error dialog instead.
 */
package app;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import id.co.melleno.mone.LeaveMenuActivity;
import id.co.melleno.mone.R;
import id.co.melleno.mone.api.model.LeaveMenuModel;

import app.network.ApiCallback;

import retrofit2.Response;

public class LeaveMenuCallback extends ApiCallback<JsonObject> {

    public final LeaveMenuActivity activity;

    public LeaveMenuCallback(final LeaveMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResult(final Response<JsonObject> response, Throwable t) {
        activity.loadingDialog.dismiss();
        if (networkError) {
            activity.apiClient.showErrorDialog();
            return;
        }

        if (!failed) {
            JsonObject body = response.body();

            if (body != null) {
                JsonArray data = body.get("items").getAsJsonArray();
                if (data != null) {
                    // teamClaims is cleared and refilled, so its size counts only this response's
                    // entries.
                    activity.teamClaims.clear();

                    for (int i=0; i<data.size(); i++) {
                        JsonObject item = data.get(i).getAsJsonObject();
                        activity.teamClaims.add(item);
                    }

                    int requestCount = activity.teamClaims.size();
                    // menuItems is not cleared here, so every successful response appends its
                    // entries to whatever the list already holds.
                    activity.menuItems.add(new LeaveMenuModel("Pribadi", R.drawable.ic_cuti_pribadi, 0, 0));
                    if (activity.isLeader) {
                        // The last argument is the claim count; a response with 3 items gives a
                        // Tim entry showing 3.
                        activity.menuItems.add(new LeaveMenuModel("Tim", R.drawable.ic_cuti_tim, 0, requestCount));
                    }
                    activity.menuAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
