/*
 * Holds what every screen shares: the catalogue JSON in a static field, the singleton image
 * loader, a network check, and string storage in the default shared preferences. onCreate must run
 * before mNoteInternetConnect is read, since it is null until then.
 */
package torvodex.uniquemart.cw;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

/**
 * Shared state of both screens: the catalogue, the image loader, the offline note and the stored
 * key data.
 */
public class BaseActivity extends Activity {

	/**
	 * Static, so all screens read one catalogue. It stays null until assigned.
	 */
	static JSONArray mItemsData;
	ImageLoader imageLoader = ImageLoader.getInstance();
	String mNoteInternetConnect;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNoteInternetConnect = getString(R.string.note_internet_connect);
	}

	/**
	 * True while the active network is connected.
	 */
	boolean isOnline() {
		// getActiveNetworkInfo gives null when no network is active, and the null check turns that
		// into false.
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The value stored under key in the app's preferences, or "" when none is.
	 */
	static String getKeyData(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}

	static void setKeyData(Context context, String key, String value) {
		// commit writes synchronously, so a getKeyData call right after sees the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}
}
