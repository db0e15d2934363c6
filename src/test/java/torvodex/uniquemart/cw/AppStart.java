/*
 * Runs the app under Robolectric with native graphics and reports what it sees, without asserting
 * anything. It resolves the launcher activity from the manifest, waits until every visible grid
 * cell has finished loading, then prints each cell's label, source and memory-cache state. Finally
 * it renders the window to a PNG. A ClassCastException ends the run if the launcher is not the
 * grid.
 */
package torvodex.uniquemart.cw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: launches the app's launcher activity as Android would, prints each grid
 * cell's label and whether its image loaded, and draws the window to target/grid.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolving the class from the launch intent makes the run follow the manifest's launcher
        // rather than a fixed class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and makes the activity visible, so the window has a
        // size by the time it is drawn below.
        ImageGridActivity grid = (ImageGridActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        GridView cells = (GridView) grid.listView;
        AppTest.waitFor(() -> AppTest.cellsDone(cells));

        // Pairs child i with catalogue entry i, which holds only while the grid shows entries in
        // JSON order from the top.
        for (int i = 0; i < cells.getChildCount(); i++) {
            String src = BaseActivity.mItemsData.getJSONObject(i).getString("src");
            // An image counts as loaded when the memory cache holds a bitmap under any size key
            // for src.
            boolean loaded = !MemoryCacheUtils.findCachedBitmapsForImageUri(src, ImageLoader.getInstance().getMemoryCache()).isEmpty();
            System.out.println(((TextView) cells.getChildAt(i).findViewById(R.id.info)).getText() + "  " + src + "  " + (loaded ? "loaded" : "NOT loaded"));
        }

        View root = grid.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The relative path resolves against the working directory. The target folder must already
        // exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/grid.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window drawn to target/grid.png");
    }
}
