/*
 * Saves, reloads and clears an access token through DataStore under fixed keys. saveToken() turns
 * the expiry into an absolute epoch-millisecond deadline and normalises the token type before
 * flushing. loadToken() rebuilds an AccessToken from the flushed preferences and returns it only
 * if isValid() passes.
 */
package app.network.storage;

import android.content.Context;
import android.text.TextUtils;

import id.co.melleno.mone.api.model.AccessToken;

import java.util.Arrays;

public class TokenStore {

	public final DataStore store;

	public TokenStore(Context context){
		this.store = new DataStore(context);
	}

	/**
	 * Also removes "user_profile", the profile read by NotificationVerifier. flush() also writes
	 * any other writes still buffered in this store.
	 */
	public void clearSession(){
		this.store.removeKeys.addAll(Arrays.asList(
			"access_token", "refresh_token", "created_at", "expires_in",
			"scopes", "scope", "user_profile", "token_type", "id_token"
		));
		this.store.flush();
	}

	/**
	 * The stored expires_in is the absolute deadline set by saveToken, not a duration. Missing
	 * longs read as 0. Scopes and id_token are not read back.
	 */
	public AccessToken loadToken(){
		final AccessToken accessToken = new AccessToken();
		accessToken.setAccessToken(store.prefs.getString("access_token", null));
		accessToken.setRefreshToken(store.prefs.getString("refresh_token", null));
		accessToken.setExpiresIn(store.prefs.getLong("expires_in", 0));
		accessToken.setCreatedAt(store.prefs.getLong("created_at", 0));
		accessToken.setTokenType(store.prefs.getString("token_type", null));
		return isValid(accessToken) ? accessToken : null;
	}

	/**
	 * A token that fails isValid is ignored without any write.
	 */
	public void saveToken(AccessToken token){
		if(isValid(token)){
			long offset = token.getExpiresIn();
			final long now = System.currentTimeMillis();
			if(offset >= now){
				// an expiry given as a point in time in epoch milliseconds becomes relative to now
				offset -= now;
			} else {
				// otherwise the offset is seconds. For example, 3600 becomes 3,600,000 ms.
				offset *= 1000L;
			}
			// flush() skips null values, so a null refresh token, scope or id token here leaves
			// the previously stored value in place.
			store.stringValues.put("access_token", token.getAccessToken());
			store.stringValues.put("refresh_token", token.getRefreshToken());
			store.longValues.put("created_at", now);
			// For example, an expiry of 3600 seconds is stored as now + 3,600,000.
			store.longValues.put("expires_in", now + offset);
			store.stringValues.put("scopes", token.getScopes());
			store.stringValues.put("scope", token.getScope());
			store.stringValues.put("id_token", token.getIdToken());
			// "bearer" in any letter case is stored as "Bearer"; any other type is stored
			// unchanged.
			store.stringValues.put("token_type",
				"bearer".equalsIgnoreCase(token.getTokenType()) ? "Bearer" : token.getTokenType());
			store.flush();
		}
	}

	/**
	 * Both the access token and the token type must be non-empty.
	 */
	public static boolean isValid(AccessToken token){
		return token != null && !TextUtils.isEmpty(token.getAccessToken()) &&
			!TextUtils.isEmpty(token.getTokenType());
	}

	/**
	 * Null when no valid token is stored.
	 */
	public String getAccessToken(){
		if(this.loadToken() == null){
			return null;
		}
		return this.loadToken().getAccessToken();
	}

}
