/*
 * Forwards a tap on a grid cell to its activity, passing the tapped cell's position on to
 * openImagePager.
 */
package torvodex.uniquemart.cw;

import android.view.View;
import android.widget.AdapterView;

class ImageGridActivity$1
  implements AdapterView.OnItemClickListener
{

  final ImageGridActivity activity;

  ImageGridActivity$1(ImageGridActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    activity.openImagePager(position);
  }
}
