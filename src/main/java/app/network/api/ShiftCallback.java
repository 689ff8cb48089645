/*
 * Last step of the profile loading chain. It copies the shift into the UserProfile held by
 * EmployeeCallback and then delivers that profile response to the original callback. Failures are
 * reported against the first request's call.
 */
package app.network.api;

import id.co.melleno.mone.api.model.Shift;
import id.co.melleno.mone.api.model.UserProfile;

import app.network.ApiCallback;

import retrofit2.Response;

public class ShiftCallback extends ApiCallback<Shift> {
    public final EmployeeCallback employeeCallback;
    public final Throwable t;

    public ShiftCallback(EmployeeCallback employeeCallback, Throwable t) {
        this.employeeCallback = employeeCallback;
        this.t = t;
    }

    @Override
    public void handleResult(Response<Shift> response, Throwable t) {
        // Copies this request's network-error flag onto the final callback before either outcome.
        employeeCallback.userProfileCallback.callback.networkError = networkError;

        // A failed request, missing response or empty body ends the chain with onFailure.
        if (failed || response == null || response.body() == null) {
            employeeCallback.userProfileCallback.callback.onFailure(employeeCallback.call, t);
            return;
        }

        ((UserProfile) employeeCallback.response.body()).setShift(response.body().getShift());
        // Delivers the first response, now carrying employee and shift data, rather than this
        // shift response.
        employeeCallback.userProfileCallback.callback.onResponse(employeeCallback.call, employeeCallback.response);
    }
}
