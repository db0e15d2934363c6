/*
 * Shows the items full size in a swipeable pager and lets the user share, save or set as wallpaper
 * the image on the current page. onCreate reparses the item list, works out the starting page from
 * the grid position or the saved state, and attaches the pager adapter. The menu's three items are
 * hidden when created and shown on each prepare. Each action maps the current page back to an item
 * index, fetches that item's bitmap, writes it with Common.saveImageToExStorage and checks the
 * returned path before acting, then logs an analytics event with the image URL.
 */
package torvodex.uniquemart.cw;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Display fullsize image
 * 
 */
public class ImagePagerActivity extends BaseActivity {
	
	DisplayImageOptions imageOptions;
	Bitmap bitmap;
	ViewPager viewPager;
	ImageView imageView;
	PhotoViewAttacher photoAttacher;
	/**
	 * Pages kept alive on each side of the current one; onCreate replaces this default with the
	 * pager_limit resource.
	 */
	int offscreenLimit = 5;
	/**
	 * Gates all three menu actions: while false, each one shows a "not loaded" toast instead of
	 * acting.
	 */
	boolean imageLoaded = false;
	private Context context;

	/**
	 * Option menu
	 */
	Menu optionsMenu = null;
	
	@Override
	public void onAttachedToWindow() {
		// Opens the options menu as soon as the window is attached, so the actions are on screen
		// when the image appears.
		openOptionsMenu();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Each session started here is closed by the matching onEndSession in onStop.
		FlurryAgent.onStartSession(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// secure window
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
		
		setContentView(R.layout.activity_image_pager);
		
		// load item data
		try {
			mItemsData = new JSONArray(getKeyData(getApplicationContext(), "itemsData"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		context = this;

		Bundle bundle = getIntent().getExtras();
		assert bundle != null;
		
		// Defaults to page 0 when the extra is absent.
		int pagerPosition = bundle.getInt("torvodex.uniquemart.cw.universalimageloader.IMAGE_POSITION", 0);
		
		// Check if sorted by Ascending or Descending
		if (getResources().getInteger(R.integer.pager_direction) == 1) {
			// With reversed direction the grid position is mirrored: of 10 items, position 2
			// becomes page 10 - (2 + 1) = 7. The share, wallpaper and save actions apply the same
			// formula to turn a page back into an item index.
			pagerPosition = mItemsData.length() - (pagerPosition+1);
		}
		
		if (savedInstanceState != null) {
			// A restored state wins over the intent; it holds the pager's own current page,
			// already mirrored, so it is not converted again.
			pagerPosition = savedInstanceState.getInt("STATE_POSITION");
		}

		// resetViewBeforeLoading clears the page before a new image arrives, RGB_565 uses 2 bytes
		// per pixel instead of 4 for ARGB_8888, and each image fades in over 300 ms.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();

		// setup images to swipe images
		viewPager = findViewById(R.id.pager);
		viewPager.setAdapter(new ImagePagerAdapter(this));
		// The adapter must be set before setCurrentItem, otherwise the pager has no pages to move
		// to.
		viewPager.setCurrentItem(pagerPosition);
		
		offscreenLimit = getResources().getInteger(R.integer.pager_limit);
		viewPager.setOffscreenPageLimit(offscreenLimit);
		
		// call ads
		loadAds();
		
		// Flurry
		FlurryAgent.logEvent(this.getClass().getSimpleName());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.image_dynamic_menu, menu);
		
		// set initial visible to false
		MenuItem share = menu.findItem(R.id.menu_item_share);
		// All three items start hidden here; onPrepareOptionsMenu makes them visible each time the
		// menu is about to be shown.
		share.setVisible(false);
		
		MenuItem wallpaper = menu.findItem(R.id.menu_item_wallpaper);
		wallpaper.setVisible(false);
		
		MenuItem save = menu.findItem(R.id.menu_item_save);
		save.setVisible(false);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the three handled items so the event stops here; any other id goes to
		// the superclass.
		switch (item.getItemId()) {
	        case R.id.menu_item_share:
	            shareImage();
	            break;
			case R.id.menu_item_wallpaper:
				setAsWallpaper();
				break;
	        case R.id.menu_item_save:
	            saveImage();
	            break;

	        default:
	            return super.onOptionsItemSelected(item);
	    }
	    return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Stores the menu so updateMenu can reach it later.
		optionsMenu = menu;
		
		// show menu items
		MenuItem share = menu.findItem(R.id.menu_item_share);
		share.setVisible(true);
		
		MenuItem wallpaper = menu.findItem(R.id.menu_item_wallpaper);
		wallpaper.setVisible(true);
		
		MenuItem save = menu.findItem(R.id.menu_item_save);
		save.setVisible(true);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	protected void updateMenu(boolean b) {
		// get share menu item
		MenuItem share = optionsMenu.findItem(R.id.menu_item_share);
		share.setVisible(b);
	}

	/**
	 * Method to set share image
	 */
	private void shareImage() {
		// chek image loaded or not
		if (imageLoaded) {
			// Intent share
			if (!isOnline()) {
				// Sharing needs a connection; offline it only shows the mNoteInternetConnect text.
				Toast.makeText(ImagePagerActivity.this, mNoteInternetConnect, Toast.LENGTH_SHORT).show();
			}
			else {
				try {
					Integer pos = viewPager.getCurrentItem();
					
					// Check if sorted by Ascending or Descending
					if (getResources().getInteger(R.integer.pager_direction) == 1) {
						// Same mirroring as in onCreate: on page 7 of 10 items this yields item 2.
						pos = mItemsData.length() - (pos + 1);
					}
					
					// The item's src field is the URL handed to the loader; loadImageSync returns
					// the bitmap only once it is loaded, blocking this call.
					String url = mItemsData.getJSONObject(pos).getString("src");
					// process bitmap
					Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url); 
					
					// saves image and returns a path if successfully
					String localImageUri = Common.saveImageToExStorage(ImagePagerActivity.this, "", bitmap,
							getString(R.string.app_name).replace(" ", "").concat(".jpg"));
					// The file name is fixed, built from the app name without spaces, so "My App"
					// gives "MyApp.jpg"; the returned path is compared with the empty literal
					// before sharing.
					if (localImageUri != "") {
						Intent sharingWallpaper = new Intent(Intent.ACTION_SEND); 
						sharingWallpaper.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						//Add the URI and the caption to the Intent:
						sharingWallpaper.putExtra(Intent.EXTRA_STREAM, Uri.parse(localImageUri)); 
						sharingWallpaper.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
						sharingWallpaper.putExtra(Intent.EXTRA_TEXT, "Share and Download application at : http://play.google.com/store/apps/details?id=" + getPackageName()); 
						//Fire it off:
						sharingWallpaper.setType("image/jpeg");
						// The chooser lets the user pick the receiving app; the stream extra
						// carries the saved file's URI.
						startActivity(Intent.createChooser(sharingWallpaper, "Share using : "));
						
						Map<String, String> articleParams = new HashMap<String, String>();
						// The event records the item's src URL, read again from the same entry.
						articleParams.put("URL", mItemsData.getJSONObject(pos).getString("src"));	
				        FlurryAgent.logEvent("Pager Share", articleParams);
						} else {
							Toast.makeText(ImagePagerActivity.this, "Error : Cannot share content :(", Toast.LENGTH_SHORT).show();
					}
		        } catch (Resources.NotFoundException e) {
		        	// NotFoundException is a RuntimeException, so it has to be caught before the
		        	// broader clause; both show the localized message.
		        	Toast.makeText(ImagePagerActivity.this, "Error : " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		        } catch (RuntimeException e) {
		        	Toast.makeText(ImagePagerActivity.this, "Error : " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		        } catch (JSONException e) {
					Toast.makeText(ImagePagerActivity.this, "Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
		else {
			Toast.makeText(ImagePagerActivity.this, "Image not Loaded, Please try again ...",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Method to set specific image as wallpaper
	 */
	private void setAsWallpaper() {
		// chek image loaded or not
		if (imageLoaded) {
			try {
				Integer pos = viewPager.getCurrentItem();
				
				// Check if sorted by Ascending or Descending
				if (getResources().getInteger(R.integer.pager_direction) == 1) {
					pos = mItemsData.length() - (pos + 1);
				}
				
				String url = mItemsData.getJSONObject(pos).getString("src");
				// process bitmap
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url); 

				
                // The file is named after the pager index, not the item index, so page 3 is
                // written as "3.jpg".
                String uniqueFileName = "" + viewPager.getCurrentItem();
                
                // saves image
                // and returns a path if successfully
                String localImageUri = Common.saveImageToExStorage(ImagePagerActivity.this, "", bitmap, uniqueFileName+".jpg");
                if (localImageUri != "") {
                	
		    		// ACTION_ATTACH_DATA with an image/jpeg URI offers, through the chooser, the
		    		// apps that accept the picture as attached data.
		    		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		            intent.addCategory(Intent.CATEGORY_DEFAULT);
		            intent.setDataAndType(Uri.parse(localImageUri), "image/jpeg");
		            intent.putExtra("mimeType", "image/jpeg");
		            startActivity(Intent.createChooser(intent, "Set as Wallpaper:"));
		            
					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("URL", mItemsData.getJSONObject(pos).getString("src"));	
			        FlurryAgent.logEvent("Pager Wallpaper", articleParams);
                }
                else
                	Toast.makeText(ImagePagerActivity.this, "Error : Cannot set as Wallpaper :( ", Toast.LENGTH_SHORT).show();
                
			} catch (JSONException e) {
			// Only a JSONException is turned into a toast in this method.
			Toast.makeText(ImagePagerActivity.this, "Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		else {
			Toast.makeText(ImagePagerActivity.this, "Image not Loaded, Please try again ...",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Method to save image to gallery
	 */
	private void saveImage() {
		// check image loaded or not
		if (imageLoaded) {
			try {
				Integer pos = viewPager.getCurrentItem();
				
				// Check if sorted by Ascending or Descending
				if (getResources().getInteger(R.integer.pager_direction) == 1) {
					pos = mItemsData.length() - (pos + 1);
				}
				
				String url = mItemsData.getJSONObject(pos).getString("src");
				// process bitmap
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url); 
				
		         // Unlike sharing, saving passes the app name as the folder argument and appends
		         // the pager index, so page 4 of "My App" becomes "MyApp_4.jpg".
		         String uniqueFileName = getString(R.string.app_name).replace(" ", "") + "_"
		        		 + viewPager.getCurrentItem();
                 // Saves image
                 // and returns a path if successfully
                 String localImageUri = Common.saveImageToExStorage(ImagePagerActivity.this,
                		 					getString(R.string.app_name).replace(" ", ""),
                		 					bitmap,
                		 					uniqueFileName + ".jpg");
                 // check result
                 if (localImageUri != "") {
                	 // Uses the application context for the toast; the message names the folder
                	 // argument passed above.
                	 Toast.makeText(getApplicationContext(), "Successfully saved in " + 
							 getString(R.string.app_name).replace(" ", "") + " =)",
							 Toast.LENGTH_LONG).show();	
                	 Map<String, String> articleParams = new HashMap<String, String>();
 					articleParams.put("URL", mItemsData.getJSONObject(pos).getString("src"));	
 			        FlurryAgent.logEvent("Pager Save", articleParams);
                 }
                 else
                	Toast.makeText(getApplicationContext(), "Error : Cannot save content :(",
   							Toast.LENGTH_LONG).show();
			} catch (Resources.NotFoundException e) {
	        	Toast.makeText(ImagePagerActivity.this, "Error : " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
	        } catch (RuntimeException e) {
	        	Toast.makeText(ImagePagerActivity.this, "Error : " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
	        } catch (JSONException e) {
				Toast.makeText(ImagePagerActivity.this, "Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		else {
			Toast.makeText(ImagePagerActivity.this, "Image not Loaded, Please try again ...",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Set ad in bottom of the screen for pager image
	 */
	public void loadAds() {
		AdView adView = findViewById(R.id.adPagerView);
		// Same test-device setup as the grid screen, loaded into the pager's own ad view.
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(getResources().getString(R.string.google_test_device_id))
			.build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the pager's current page, not the item index, so onCreate can restore it without
		// mirroring.
		outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}

}
