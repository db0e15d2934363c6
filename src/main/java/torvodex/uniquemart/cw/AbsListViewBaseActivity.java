/*
 * Gives a screen one shared list or grid field.
 */
package torvodex.uniquemart.cw;

import android.widget.AbsListView;

/**
 * A screen built around one list or grid view.
 */
public class AbsListViewBaseActivity extends BaseActivity {

	AbsListView listView;
}
