/*
 * Stores each list of JSON objects as one JSON array string under its key in the "DataCache"
 * preferences. Reads parse that string back into a fresh list. The get/put pair are plain aliases
 * of getList/putList, and close() has nothing to release.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache of JSON lists by key (ACache-like), kept in SharedPreferences. A missing key reads as an
 * empty list.
 */
public class DataCache {

	private static DataCache instance;
	private final Context context;
	private final SharedPreferences preferences;

	private DataCache(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("DataCache", Context.MODE_PRIVATE);
	}

	// one per application context
	public static synchronized DataCache getInstance(Context context) {
		// The instance is rebuilt when a different application context is passed. The stored
		// context is the application one, so activities are not kept alive by it.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DataCache(context.getApplicationContext());
		}
		return instance;
	}

	public ArrayList<JSONObject> getList(String key) {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		try {
			// A missing key parses "[]" and returns an empty list. If an element is not an object,
			// the list returned holds only the objects before it.
			JSONArray array = new JSONArray(preferences.getString(key, "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public ArrayList<JSONObject> get(String key) {
		return getList(key);
	}

	public void putList(String key, List<JSONObject> list) {
		// apply() writes to disk in the background, but a getList right after already sees the new
		// string. An empty list is stored as "[]".
		preferences.edit().putString(key, new JSONArray(list).toString()).apply();
	}

	public void put(String key, List<JSONObject> list) {
		putList(key, list);
	}

	public void remove(String key) {
		preferences.edit().remove(key).apply();
	}

	public void clear() {
		preferences.edit().clear().apply();
	}

	// nothing is held open
	public void close() {
	}
}
