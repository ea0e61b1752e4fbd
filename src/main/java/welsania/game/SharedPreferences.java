package welsania.game;

import android.content.Context;

/**
 * Single shared store of the settings and progress, kept in Android's preferences of the context
 * that init gives, so the values outlast the process.
 */
public class SharedPreferences {

	private static SharedPreferences instance;
	private Context context;
	
	public static SharedPreferences getInstance() {
		if (instance == null)
			instance = new SharedPreferences();
		
		return instance;
	}
	
	private SharedPreferences() {}
	
	public void init(Context context) {
		this.context = context;
	}
	
	// Returns "" when nothing is stored under the key.
	public String loadFromBuffer(String key) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString(key, "");
	}
	
	public void saveToBuffer(String key, String value) {
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
