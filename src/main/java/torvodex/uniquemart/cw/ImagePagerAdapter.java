/*
 * Feeds a ViewPager one page per entry of the shared catalogue. Each page is inflated from
 * item_pager_image and filled by the activity's image loader. The page view serves both as the key
 * object and as the view, so isViewFromObject compares identity. When a load completes, the
 * adapter writes imageLoaded and a new PhotoViewAttacher back into the activity, which is how the
 * activity learns that an image is ready.
 */
package torvodex.uniquemart.cw;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One zoomable full-size page per catalogue item.
 */
public class ImagePagerAdapter extends PagerAdapter {

	final ImagePagerActivity activity;

	public ImagePagerAdapter(ImagePagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Reads the static catalogue on every call, so it must be set before the pager asks. A
		// null array would throw here.
		return ImagePagerActivity.mItemsData.length();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = activity.getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
		final ImageView imageView = page.findViewById(R.id.image);
		final ProgressBar progressBar = page.findViewById(R.id.progress);

		// The same mapping from page to JSON index as the menu actions use.
		int pos = position;
		// Direction 1 mirrors the pages. With 4 items, page 0 shows index 3 and page 3 shows index
		// 0.
		if (activity.getResources().getInteger(R.integer.pager_direction) == 1) {
			pos = getCount() - (position + 1);
		}

		// If "src" is missing, a JSONException is thrown and caught. The page is still added, with
		// no image and its progress bar untouched.
		try {
			String src = ImagePagerActivity.mItemsData.getJSONObject(pos).getString("src");
			activity.imageLoader.displayImage(src, imageView, activity.imageOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failreason) {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					progressBar.setVisibility(View.GONE);
					// Any page's success sets this, not only the visible page's, and nothing here
					// sets it back to false.
					activity.imageLoaded = true;
					// The attacher kept is the one for the most recently loaded page.
					activity.photoAttacher = new PhotoViewAttacher(imageView);
				}
			});
		} catch (JSONException jsonexception) {
			jsonexception.printStackTrace();
		}
		container.addView(page, 0);
		return page;
	}
}
