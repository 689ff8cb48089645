/*
 * Second step of the profile loading chain. It receives a member record and stores it in the
 * UserProfile that UserProfileCallback already received. It then either finishes the chain or
 * starts the shift request through ShiftCallback. Results and failures go to the callback held by
 * userProfileCallback, always reported against the first request's call.
 */
package app.network.api;

import id.co.melleno.mone.api.model.EmployeeData;
import id.co.melleno.mone.api.model.UserProfile;

import app.network.ApiCallback;

import retrofit2.Call;
import retrofit2.Response;

public class EmployeeCallback extends ApiCallback<EmployeeData> {
    public final UserProfileCallback userProfileCallback;
    /**
     * The earlier user-profile response; its body is changed here and delivered later instead of
     * this request's response.
     */
    public final Response response;
    /**
     * The user-profile request's call, kept so that the final onResponse or onFailure reports that
     * call.
     */
    public final Call call;

    public EmployeeCallback(UserProfileCallback userProfileCallback, Response response, Call call) {
        this.userProfileCallback = userProfileCallback;
        this.response = response;
        this.call = call;
    }

    @Override
    public void handleResult(Response<EmployeeData> response, Throwable t) {
        // Only the network-error flag is copied here, before branching, so the final callback sees
        // this request's transport state.
        userProfileCallback.callback.networkError = networkError;

        if (failed || response == null || response.body() == null) {
            userProfileCallback.callback.onFailure(call, t);
            return;
        }

        ((UserProfile) this.response.body()).setEmployee(response.body());

        // When the chain was started without a shift step, the profile is complete once the member
        // data is attached.
        if (!userProfileCallback.fetchShift) {
            userProfileCallback.callback.onResponse(call, this.response);
            return;
        }

        // Passing this lets ShiftCallback reach the stored profile response, call and final
        // callback.
        userProfileCallback.profileRepository.attendanceApi.getUserShift(userProfileCallback.username).enqueue(new ShiftCallback(this, t));
    }
}
