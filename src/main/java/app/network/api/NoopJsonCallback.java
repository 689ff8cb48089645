/*
 * Callback whose handleResult ignores the result, for calls whose outcome the caller does not use.
 */
package app.network.api;

import com.google.gson.JsonObject;

import app.network.ApiCallback;

import retrofit2.Response;

public class NoopJsonCallback extends ApiCallback<JsonObject> {

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        // noop
    }
}
