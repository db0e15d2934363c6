/*
 * Reacts to the image loader's events for one grid cell by driving that cell's progress bar: it
 * shows the bar from zero when loading starts and hides it on success or failure. On failure it
 * can also show a short toast for some reasons, reading the connection state and the image loader
 * through the adapter's activity.
 */
package torvodex.uniquemart.cw;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ImageGridActivity$ImageAdapter$1 extends SimpleImageLoadingListener
{

    /**
     * Holder of the cell whose progress bar these callbacks show and hide.
     */
    private final GridItemHolder holder;
    final ImageGridActivity$ImageAdapter adapter;

    ImageGridActivity$ImageAdapter$1(ImageGridActivity$ImageAdapter adapter, GridItemHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap)
    {
        holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failreason)
    {
        holder.progressBar.setVisibility(View.GONE);
        String message = "";
        // While offline no toast is shown for any reason; online, only decoding, denied-network
        // and out-of-memory failures set a message, and every other reason leaves it empty.
        if (adapter.activity.isOnline())
        {
            switch (failreason.getType())
            {
                case DECODING_ERROR:
                    message = "Image can't be decoded";
                    break;
                case NETWORK_DENIED:
                    message = "Downloads are denied";
                    break;
                case OUT_OF_MEMORY:
                    message = "Out Of Memory error. Clearing cache. Please try again...";
                    // The memory cache is cleared here, and the image is not reloaded until the
                    // user retries.
                    adapter.activity.imageLoader.clearMemoryCache();
                    break;

                default: break;
            }
        }
        if (message != "")
            Toast.makeText(adapter.activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadingStarted(String s, View view)
    {
        // The holder is reused by recycled cells, so progress restarts at 0 before being shown.
        holder.progressBar.setProgress(0);
        holder.progressBar.setVisibility(View.VISIBLE);
    }
}
