/*
 * Supplies the grid with one cell per entry of the static item array, reusing inflated cells
 * through a holder stored as the view's tag. Each cell gets a numbered caption and starts an
 * asynchronous image load whose progress and failure callbacks update that cell's holder.
 */
package torvodex.uniquemart.cw;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONException;

public class ImageGridActivity$ImageAdapter extends BaseAdapter {

    final ImageGridActivity activity;
    
	@Override
	public int getCount()
	{
	    // The count comes straight from the static array, so the array must be parsed before the
	    // grid asks for cells.
	    return ImageGridActivity.mItemsData.length();
	}
	
	@Override
	public Object getItem(int i)
	{
	    return null;
	}
	
	@Override
	public long getItemId(int i)
	{
	    return i;
	}
	
	public ImageGridActivity$ImageAdapter(ImageGridActivity activity)
	{
	    this.activity = activity;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent)
	{
	    GridItemHolder holder;
	    
	    if (view == null) {
	        view = activity.getLayoutInflater()
	        .inflate(R.layout.item_grid_image, parent, false);
	        holder = new GridItemHolder();
	        assert view != null;
	        
	        holder.imageView = view.findViewById(R.id.image);
	        holder.progressBar = view.findViewById(R.id.progress);
	        holder.infoText = view.findViewById(R.id.info);
	        view.setTag(holder);
	    } else
	    {
	        holder = (GridItemHolder)view.getTag();
	    }
	    
	    // Check if sorted by Ascending or Descending
	    if (activity.getResources().getString(R.string.sort_newest).equalsIgnoreCase("asc")) {
	    	activity.itemNumber = i+1;
	    }
	    else {
	    	// Descending numbering counts down from the total: with 10 items, position 0 is
	    	// labelled 10 and position 9 is labelled 1.
	    	activity.itemNumber = ImageGridActivity.mItemsData.length()-i;
	    }
	    
        // Numbers below 10 get a leading zero, so 7 prints as "07" after the pre_sort_item prefix
        // and a space.
        holder.infoText.setText((new StringBuilder())
                .append(activity.getResources().getString(R.string.pre_sort_item)).append(" ")
                .append((activity.itemNumber <= 9) ?
                        ("0" + activity.itemNumber) : Integer.valueOf(activity.itemNumber))
                .toString());

	    try {
	        String src = ImageGridActivity.mItemsData.getJSONObject(i).getString("src");
	        activity.imageLoader.displayImage(src, holder.imageView, activity.imageOptions, new ImageGridActivity$ImageAdapter$1(this, holder), new ImageGridActivity$ImageAdapter$2(this, holder));
	    }
	    catch (JSONException jsonexception)
	    {
	        jsonexception.printStackTrace();
	    }
	    return view;
	}
}
