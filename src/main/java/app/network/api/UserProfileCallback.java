/*
 * First step of the profile loading chain. When a user profile arrives, it requests the member
 * record through EmployeeCallback. That step may then request the shift through ShiftCallback. The
 * wrapped callback gets onResponse with this first response once the later steps fill it in, or
 * onFailure from the first step that fails. Each step keeps a reference to the previous one, so
 * later steps reach this object's callback, username and fetchShift flag.
 */
package app.network.api;

import id.co.melleno.mone.api.model.UserProfile;

import app.network.ApiCallback;

import retrofit2.Response;

public class UserProfileCallback extends ApiCallback<UserProfile> {
    public final ProfileRepository profileRepository;
    /**
     * Raw ApiCallback, so it receives the UserProfile response without a type check at the later
     * steps.
     */
    public final ApiCallback callback;
    public final String username;
    /**
     * When false, the chain ends after the member record is attached.
     */
    public final boolean fetchShift;

    public UserProfileCallback(ProfileRepository profileRepository, ApiCallback callback, String username, boolean fetchShift) {
        this.profileRepository = profileRepository;
        this.callback = callback;
        this.username = username;
        this.fetchShift = fetchShift;
    }

    @Override
    public void handleResult(Response<UserProfile> response, Throwable t) {
        // Copied before either outcome, so callback sees the transport-error and 401 flags.
        callback.networkError = networkError;
        callback.unauthorized = unauthorized;

        // A failed request, missing response or empty body stops the chain before any member
        // request is made.
        if (failed || response == null || response.body() == null) {
            callback.onFailure(call, t);
            return;
        }

        // The username given to the constructor is reused for the member lookup. The response and
        // call are handed on so that later steps fill in and report this first request.
        profileRepository.profileApi.getMember(username).enqueue(new EmployeeCallback(this, response, call));
    }
}
