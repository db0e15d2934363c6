/*
 * Runs once per process before any screen. It loosens the VM StrictMode policy, initialises the
 * global image loader and Flurry, then copies the raw items_data resource into preferences under
 * "itemsData".
 */
package torvodex.uniquemart.cw;

import android.app.Application;
import android.os.StrictMode;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Scanner;

/**
 * The start: sets up the image loader and Flurry once, and stores the shipped catalogue under
 * "itemsData" for the screens to read.
 */
public class CwApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Share and wallpaper hand file:// uris to other apps, which targets from 24 on refuse.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

		// Must come before any image load, because the loader refuses to work until it has been
		// initialised.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		new FlurryAgent.Builder().build(this, getString(R.string.flurry_api_key));

		Scanner scanner = new Scanner(getResources().openRawResource(R.raw.items_data), "UTF-8");
		// The \A delimiter makes next() return the whole stream as one token. Each start
		// overwrites whatever catalogue was stored before.
		BaseActivity.setKeyData(this, "itemsData", scanner.useDelimiter("\\A").next());
		scanner.close();
	}
}
