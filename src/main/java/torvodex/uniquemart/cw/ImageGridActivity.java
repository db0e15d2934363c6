/*
 * Sets up the screen that shows the items as a grid of thumbnails. It builds the display options
 * the adapter reuses, parses the item list from stored text, attaches the adapter and the click
 * listener, and requests a banner ad. Tapping a cell launches the full-size pager at that cell's
 * position. Analytics sessions are opened in onStart and closed in onStop.
 */
package torvodex.uniquemart.cw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageGridActivity extends AbsListViewBaseActivity {

	DisplayImageOptions imageOptions;
	/**
	 * Scratch value the adapter overwrites for each cell it binds; it only feeds that cell's
	 * caption.
	 */
	int itemNumber = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getResources().getInteger(R.integer.full_screen) == 1) {
			// Block screenshots of this screen
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			  getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					  				WindowManager.LayoutParams.FLAG_SECURE);
			}
			else {
			  getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					  				WindowManager.LayoutParams.FLAG_SECURE);
			}
		}
		
		setContentView(R.layout.activity_gridview);

		// setup images options
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub) // resource or drawable
				.showImageForEmptyUri(R.drawable.ic_empty)	// resource or drawable
				.showImageOnFail(R.drawable.ic_error)		// resource or drawable
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// load item data
		try {
			// If parsing fails the error is only printed and mItemsData keeps whatever it held
			// before, which the adapter then reads.
			mItemsData = new JSONArray(getKeyData(getApplicationContext(), "itemsData"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		listView = findViewById(R.id.gridview);
		listView.setAdapter(new ImageGridActivity$ImageAdapter(this));
		listView.setOnItemClickListener(new ImageGridActivity$1(this));

		// ADS
		AdView adView = findViewById(R.id.adView);
		// The test device id comes from a string resource; that device receives test ads instead
		// of live ones.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(getResources().getString(R.string.google_test_device_id))
		.build();
		adView.loadAd(adRequest);
		
        // Flurry
		FlurryAgent.logEvent(this.getClass().getSimpleName());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Method to call image pager activity
	 * 
	 * @param position
	 * 		Specific image position
	 */
	final void openImagePager(int position) {
		Intent intent = new Intent(ImageGridActivity.this, ImagePagerActivity.class);
		// The pager reads this same extra key and treats the grid position as its starting page.
		intent.putExtra("torvodex.uniquemart.cw.universalimageloader.IMAGE_POSITION", position);
		startActivity(intent);
	}

}
