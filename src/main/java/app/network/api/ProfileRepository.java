/*
 * Builds the profile and attendance services from a TokenManager and reads the stored username
 * once. fetchProfile starts the chained profile load, with the shift step enabled, for that
 * username.
 */
package app.network.api;

import id.co.melleno.mone.api.model.UserProfile;

import app.network.ApiCallback;
import app.network.TokenManager;

public class ProfileRepository {

    public final ProfileApi profileApi;
    public final AttendanceApi attendanceApi;
    public final String username;

    public ProfileRepository(TokenManager apiClient) {
        this.profileApi = apiClient.retrofit.create(ProfileApi.class);
        this.attendanceApi = apiClient.retrofit.create(AttendanceApi.class);
        // Read once at construction, so a later change to the stored username is not seen by this
        // instance. When the key is absent, the fixed default string is used as the username.
        this.username = apiClient.prefs.prefs.getString("username", "xxxxxxxxxxxxx");
    }

    public void fetchProfile(ApiCallback<UserProfile> callback) {
        // Passing true makes the chain go on past the member record to fetch the shift.
        profileApi.getUser(username).enqueue(new UserProfileCallback(this, callback, username, true));
    }
}
