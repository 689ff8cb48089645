package app.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.api.ApiConfig;
import app.network.storage.DataStore;
import app.network.storage.TokenStore;

import id.co.melleno.mone.R;
import id.co.melleno.mone.api.model.AccessToken;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's API client: a Retrofit on ApiConfig's base URL that sends the saved token, with the
 * token store and the "mone_datastore" prefs beside it.
 */
public class TokenManager {

	public final Context context;
	public final String baseUrl;
	public final TokenStore session;
	/** The same "mone_datastore" store that session writes the token to. */
	public final DataStore prefs;
	public final Retrofit retrofit;
	private AlertDialog errorDialog;

	public TokenManager(Context context) {
		this.context = context;
		this.baseUrl = ApiConfig.create().getBaseUrl();
		this.session = new TokenStore(context);
		this.prefs = session.store;
		this.retrofit = createRetrofit(baseUrl, null, context);
	}

	/**
	 * The no-connection alert. It is shown only on an Activity, and not again while it is showing.
	 */
	public void showErrorDialog() {
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		if (errorDialog == null) {
			errorDialog = new AlertDialog.Builder(context, R.style.Dialog)
				.setTitle("Koneksi Gagal")
				.setMessage("Tidak dapat terhubung ke internet, periksa koneksi internet kamu")
				.setPositiveButton("Tutup", null)
				.create();
		}
		if (!errorDialog.isShowing()) {
			errorDialog.show();
		}
	}

	/**
	 * A client for the app's own server. With a context, each request carries the saved token.
	 */
	public static Retrofit createRetrofit(String baseUrl, Interceptor interceptor, Context context) {
		return buildRetrofit(baseUrl, interceptor, context, false);
	}

	/**
	 * external is true for a host other than the app's server (the Google hosts): such requests
	 * never carry the app's token, and the system property "mone.server", when set, takes the
	 * place of baseUrl so that runs reach the stand-in server.
	 */
	public static Retrofit buildRetrofit(String baseUrl, Interceptor interceptor, Context context, boolean external) {
		final String server = System.getProperty("mone.server");
		if (external && server != null) {
			baseUrl = server;
		}
		OkHttpClient.Builder client = new OkHttpClient.Builder();
		if (context != null && !external) {
			final TokenStore store = new TokenStore(context);
			client.addInterceptor(new Interceptor() {
				@Override
				public Response intercept(Chain chain) throws IOException {
					Request request = chain.request();
					// Read on every request, so a token saved after login is sent at once.
					AccessToken token = store.loadToken();
					if (token != null) {
						request = request.newBuilder()
							.header("Authorization", token.getTokenType() + " " + token.getAccessToken())
							.build();
					}
					return chain.proceed(request);
				}
			});
		}
		if (interceptor != null) {
			client.addInterceptor(interceptor);
		}
		// Replies run on the main thread, as Retrofit's own Android platform does.
		final Handler mainThread = new Handler(Looper.getMainLooper());
		return new Retrofit.Builder()
			.baseUrl(baseUrl)
			.client(client.build())
			.callbackExecutor(mainThread::post)
			.addConverterFactory(GsonConverterFactory.create())
			.build();
	}

	/**
	 * True when there is no connected network; the no-connection alert is then shown as well.
	 */
	public static boolean isNetworkUnavailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		boolean unavailable = info == null || !info.isConnected();
		if (unavailable) {
			new TokenManager(context).showErrorDialog();
		}
		return unavailable;
	}
}
