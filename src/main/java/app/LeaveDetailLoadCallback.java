/*
 * Loads an existing leave request into the leave form for editing. The response becomes the form's
 * requestBody and fills the reason and approver fields. Its dash-separated dates are shown in
 * reverse order with slashes and seed both date pickers. Its allocation selects the matching
 * spinner entry before the dates and the submit button are rechecked. LeaveFormTypesCallback
 * starts this request only after the leave types have loaded, and the spinner matching relies on
 * that.
 */
package app;

import android.view.View;

import com.google.gson.JsonObject;
import id.co.melleno.mone.LeaveFormActivity;

import app.network.ApiCallback;

import retrofit2.Response;

public class LeaveDetailLoadCallback extends ApiCallback<JsonObject> {
    public final LeaveFormActivity activity;

    public LeaveDetailLoadCallback(LeaveFormActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        activity.loadingDialog.dismiss();

        // A network error shows the shared error dialog; any other failure leaves the form
        // unfilled with no message.
        if (networkError) {
            activity.apiClient.showErrorDialog();
            return;

        }

        if (!failed) {
            try {
                JsonObject resp = response.body();

                if (resp != null) {
                    // Replaces the body prepared while the types loaded, including the
                    // leave_allocation_id set there for the first type.
                    activity.requestBody = resp;

                    activity.reasonInput.setText(resp.get("reason").getAsString());

                    String startDate = resp.get("date_start").getAsString();
                    String endDate = resp.get("date_end").getAsString();
                    // A date without two dashes makes index [2] throw; the catch then skips
                    // everything after it, so the pickers stay unset.
                    String[] startSplit = startDate.split("-");
                    String[] endSplit = endDate.split("-");

                    startDate = startSplit[2] + "/"  + startSplit[1] + "/" + startSplit[0];
                    endDate = endSplit[2] + "/"  + endSplit[1] + "/" + endSplit[0];

                    activity.startDateText.setText(startDate);
                    activity.endDateText.setText(endDate);

                    if (resp.has("approver")) {
                        JsonObject approverItem = resp.get("approver").getAsJsonObject();
                        activity.approverInput.setText(approverItem.get("full_name").getAsString());
                    }

                    if (resp.has("leave_allocation")) {
                        JsonObject allocation = resp.get("leave_allocation").getAsJsonObject();
                        activity.applyLeaveAllocation(allocation);

                        // Find selected option from existing data
                        if (activity.leaveTypeWrapper.getVisibility() == View.VISIBLE) {
                            // index counts from 0 over leaveTypes, the same list given to the
                            // adapter, so it equals the spinner position; the "Pilih jenis cuti"
                            // entry has no "leave" key and is passed over. With no match, the
                            // selection is unchanged.
                            int index = 0;
                            for (JsonObject item : activity.leaveTypes) {
                                if (item.has("leave") &&
                                        item.get("leave").getAsJsonObject().get("name").getAsString().equalsIgnoreCase(
                                            activity.selectedAllocation.get("name").getAsString())) {

                                    activity.leaveTypeSpinner.setSelection(index);
                                    break;
                                }

                                index++;
                            }
                        }
                    }

                    // Load date pickers
                    activity.setupStartPicker(
                        Integer.parseInt(startSplit[0]),
                        Integer.parseInt(startSplit[1]) - 1,
                        Integer.parseInt(startSplit[2])
                    );

                    // The middle part is passed minus 1, as Android date pickers count months from
                    // 0.
                    activity.setupEndPicker(
                        Integer.parseInt(endSplit[0]),
                        Integer.parseInt(endSplit[1]) - 1,
                        Integer.parseInt(endSplit[2])
                    );

                    // Validation runs only after both pickers hold the loaded dates.
                    activity.validateDates();
                    activity.updateSubmitButton();
                }

            } catch (Exception ignored) {

            }
        }
    }
}
