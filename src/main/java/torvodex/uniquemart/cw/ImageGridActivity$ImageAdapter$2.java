/*
 * Turns the image loader's byte counts for one grid cell into a 0 to 100 percentage on that cell's
 * progress bar.
 */
package torvodex.uniquemart.cw;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

class ImageGridActivity$ImageAdapter$2 implements ImageLoadingProgressListener
{

    private final GridItemHolder holder;
    final ImageGridActivity$ImageAdapter adapter;

    ImageGridActivity$ImageAdapter$2(ImageGridActivity$ImageAdapter adapter, GridItemHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total)
    {
        // For example, 512 of 2048 bytes gives 100 × 512 / 2048 = 25.
        holder.progressBar.setProgress(Math.round((100F * current) / total));
    }
}
