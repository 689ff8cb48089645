/*
 * Buffers pending writes for one private SharedPreferences file in typed maps and a removal list,
 * then writes them all at once in flush(). put() turns any object into JSON with Gson and buffers
 * it as a string, and read() parses a stored string back into the requested class. Callers fill
 * the buffers directly or through put() and must call flush(); until then, reads through prefs
 * still return the old values.
 */
package app.network.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataStore {

	/**
	 * Backing preferences; other classes read it directly, so they see only values that have
	 * already been flushed.
	 */
	public final SharedPreferences prefs;
	/**
	 * Keys deleted at the next flush. The editor applies removals before puts, so a key that is
	 * both removed and put in the same flush keeps the put value.
	 */
	public final List<String> removeKeys = new ArrayList<>();
	public final Map<String, String> stringValues = new HashMap<>();
	public final Map<String, Set<String>> stringSetValues = new HashMap<>();
	public final Map<String, Long> longValues = new HashMap<>();
	public final Map<String, Boolean> booleanValues = new HashMap<>();
	public final Map<String, Float> floatValues = new HashMap<>();
	public final Map<String, Integer> intValues = new HashMap<>();
	public final Gson gson = new Gson();

	/**
	 * initialize prefs key value store with "mone_datastore" name
	 * @param context
	 */
	public DataStore(Context context) {
		this.prefs = context.getSharedPreferences("mone_datastore", Context.MODE_PRIVATE);
    }

	/**
	 * initialize prefs key value store with specific name
	 * @param context
	 * @param name
	 */
	public DataStore(Context context, String name) {
		this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * A null value in any map is skipped rather than written, so it leaves the stored key
	 * unchanged instead of deleting it; use removeKeys to delete.
	 */
	public void flush(){
		try{
			final SharedPreferences.Editor editor = prefs.edit();
			for(Map.Entry<String, String> entry : stringValues.entrySet()){
				if(entry.getValue() != null){
					editor.putString(entry.getKey(), entry.getValue());
				}
			}
			for(Map.Entry<String, Integer> entry : intValues.entrySet()){
				if(entry.getValue() != null){
					editor.putInt(entry.getKey(), entry.getValue());
				}
			}
			for(Map.Entry<String, Long> entry : longValues.entrySet()){
				if(entry.getValue() != null){
					editor.putLong(entry.getKey(), entry.getValue());
				}
			}
			for(Map.Entry<String, Float> entry : floatValues.entrySet()){
				if(entry.getValue() != null){
					editor.putFloat(entry.getKey(), entry.getValue());
				}
			}
			for(Map.Entry<String, Boolean> entry : booleanValues.entrySet()){
				if(entry.getValue() != null){
					editor.putBoolean(entry.getKey(), entry.getValue());
				}
			}
			for(Map.Entry<String, Set<String>> entry : stringSetValues.entrySet()){
				if(entry.getValue() != null){
					editor.putStringSet(entry.getKey(), entry.getValue());
				}
			}
			for(String key : removeKeys){
				editor.remove(key);
			}
			// Buffers are emptied once everything is copied into the editor, so the next flush
			// does not write the same values again. apply() updates memory at once and writes to
			// disk in the background.
			stringValues.clear();
			intValues.clear();
			longValues.clear();
			booleanValues.clear();
			floatValues.clear();
			stringSetValues.clear();
			removeKeys.clear();
			editor.apply();
		}catch(Exception e){
			Log.e("DataStore", e.getMessage());
		}
	}

	/**
	 * Returns null when the key is absent or the JSON fails to parse for tClass; parse failures
	 * are only logged.
	 */
	public <T> T read(String key, Class<T> tClass){
		T obj = null;
		String json = prefs.getString(key, null);
		if(json != null){
			try{
				obj = gson.fromJson(json, tClass);
			}catch(Exception e){
				Log.e("DataStore", e.getMessage());
			}
		}
		return obj;
	}

	/**
	 * Only buffers the JSON; nothing is stored until flush(). Returns this so calls can be
	 * chained.
	 */
	public <T> DataStore put(String key, T value) {
		try{
			final String json = gson.toJson(value);
			stringValues.put(key, json);
		}catch(Exception e){
			Log.e("DataStore", e.getMessage());
		}
		return this;
	}

}
