package app.network;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of every Retrofit callback in the app. It sets the flags below and then hands the outcome
 * to handleResult.
 */
public abstract class ApiCallback<T> implements Callback<T> {

	/** The call failed, or the server answered with a non-2xx code. */
	public boolean failed;
	/** The call failed with an IOException, such as no connection or an unreadable body. */
	public boolean networkError;
	/** The server answered 401, the expired-session case. */
	public boolean unauthorized;
	public Call<T> call;

	public abstract void handleResult(Response<T> response, Throwable t);

	/**
	 * A non-2xx response is still handed on, so callers can read its code and error body.
	 */
	@Override
	public void onResponse(Call<T> c, Response<T> response) {
		call = c;
		failed = !response.isSuccessful();
		networkError = false;
		unauthorized = response.code() == 401;
		handleResult(response, null);
	}

	/**
	 * unauthorized is left as it is, so a value copied in by a chained callback stays.
	 */
	@Override
	public void onFailure(Call<T> c, Throwable t) {
		call = c;
		failed = true;
		networkError = t instanceof IOException;
		handleResult(null, t);
	}
}
