/*
 * Fills the leave form's type spinner from a list of leave allocations, after a "Pilih jenis cuti"
 * entry and without any "cuti bersama" entry. When at least one real type loads, the submit button
 * is wired. If a leave id was given, the existing request is then fetched with
 * LeaveDetailLoadCallback while the loading dialog stays open. In every other case the dialog is
 * closed in this method. typesLoaded is set false before parsing and turns true only after a list
 * with real types loads.
 */
package app;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.network.ApiCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import id.co.melleno.mone.LeaveFormActivity;
import retrofit2.Response;

public class LeaveFormTypesCallback extends ApiCallback<JsonObject> {
    public final LeaveFormActivity activity;
    public final String leaveId;

    public LeaveFormTypesCallback(LeaveFormActivity activity, String leaveId) {
        super();
        this.activity = activity;
        this.leaveId = leaveId;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        if (networkError) {
            activity.loadingDialog.dismiss();
            activity.apiClient.showErrorDialog();
            return;

        } else if (TextUtils.isEmpty(leaveId)) {
            activity.loadingDialog.dismiss();
        }

        // Resetting first means a failed or throwing response leaves the submit button unwired and
        // closes the dialog below.
        activity.typesLoaded = false;

        if (!failed) {
            try {
                activity.leaveTypes.clear();

                JsonObject initialSelection = new JsonObject();
                initialSelection.addProperty("title", "Pilih jenis cuti");
                activity.leaveTypes.add(initialSelection);

                JsonObject resp = response.body();

                if (resp != null) {
                    JsonArray leaveItems = resp.get("items").getAsJsonArray();

                    if (leaveItems != null) {
                        for (int i = 0; i < leaveItems.size(); i++) {
                            JsonObject data = new JsonObject();

                            JsonObject leaveType = leaveItems.get(i).getAsJsonObject();
                            String leaveName = leaveType.get("name").getAsString();
                            int leaveRemaining = leaveType.get("remaining").getAsInt();

                            // The skip happens before the i == 0 test, so a "cuti bersama" first
                            // entry means no allocation is preselected; otherwise the first
                            // entry's id goes into requestBody and into applyLeaveAllocation.
                            if ("cuti bersama".equalsIgnoreCase(leaveName)) {
                                continue;

                            } else if (i == 0) {
                                activity.requestBody.addProperty("leave_allocation_id", leaveType.get("id").getAsString());
                                activity.applyLeaveAllocation(leaveType);
                            }

                            // For example, name "Tahunan" with remaining 5 gives the title
                            // "Tahunan - 5 hari tersedia".
                            data.addProperty("title", leaveName + " - " + leaveRemaining  + " hari tersedia");
                            data.add("leave", leaveType);
                            activity.leaveTypes.add(data);
                        }
                    }
                }

                activity.leaveTypeAdapter.clear();
                activity.leaveTypeAdapter.addAll(activity.leaveTypes);
                activity.leaveTypeAdapter.notifyDataSetChanged();

                Log.i("HTTP_LEAVE", "total leaves: " + activity.leaveTypes.size());
                // More than one entry is needed because the "Pilih jenis cuti" entry is always
                // present; a response holding only "cuti bersama" counts as not loaded.
                activity.typesLoaded = activity.leaveTypes.size() > 1;

            } catch (Exception ignored) {
                activity.typesLoaded = false;
            }
        }

        if (activity.typesLoaded) {
            if (!TextUtils.isEmpty(leaveId)) {
                if (!activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.showWithMessage("Memuat data...");
                }

                activity.leaveService.getClaim(activity.leaveId).enqueue(new LeaveDetailLoadCallback(activity));
            }

            activity.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.submitLeave();
                }
            });

        } else {
            activity.loadingDialog.dismiss();
        }

        activity.updateSubmitButton();
    }
}
