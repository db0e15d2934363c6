/*
 * Groups one grid cell's image, progress bar and label views.
 */
package torvodex.uniquemart.cw;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views of one grid cell, kept in the cell's tag.
 */
class GridItemHolder {

	ImageView imageView;
	ProgressBar progressBar;
	TextView infoText;
}
