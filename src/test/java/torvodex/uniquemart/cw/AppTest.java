/*
 * Checks the grid and pager screens end to end under Robolectric with native graphics. Helpers
 * launch the grid on a catalogue written to preferences, pump the main looper until image loads
 * settle, and open the pager from the intent a cell tap started. The tests cover labels, loading,
 * failure toasts, page mirroring and restore, and the three menu actions. The loader singleton is
 * destroyed after each test, so the next application start initialises it anew.
 */
package torvodex.uniquemart.cw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

    /**
     * Expected text of the toast that every action shows before any image has loaded.
     */
    static final String NOT_LOADED = "Image not Loaded, Please try again ...";

    @After
    public void tearDown() {
        // destroy drops the loader's configuration, so the next test's application onCreate can
        // initialise it again.
        ImageLoader.getInstance().destroy();
    }

    /** Idles the main looper until done holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Loads run on loader threads and report through the main looper, so each pass sleeps in
        // real time and also idles the looper. A timeout returns silently and leaves the caller's
        // asserts to fail.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** True once every shown cell's load has ended. */
    static boolean cellsDone(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A cell counts as done only once its progress bar is GONE.
            if (grid.getChildAt(i).findViewById(R.id.progress).getVisibility() != View.GONE) return false;
        }
        // An empty grid never counts as done, so waiting on one always runs the full ten seconds.
        return grid.getChildCount() > 0;
    }

    /** Launches the grid on catalogue (stored by the app's own writer), or on the shipped one when null. */
    static ImageGridActivity grid(String catalogue) throws InterruptedException {
        // This write comes after the application has stored the shipped catalogue, so it replaces
        // it. Passing null keeps the shipped one.
        if (catalogue != null) BaseActivity.setKeyData(RuntimeEnvironment.getApplication(), "itemsData", catalogue);
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        waitFor(() -> cellsDone((GridView) grid.listView));
        return grid;
    }

    ActivityController<ImagePagerActivity> pager;

    /** Taps the cell in a grid on catalogue and opens the pager with the intent that the tap starts. */
    ImagePagerActivity tap(String catalogue, int cell) throws InterruptedException {
        ImageGridActivity grid = grid(catalogue);
        // Position and id are both passed as the cell index.
        grid.listView.performItemClick(grid.listView.getChildAt(cell), cell, cell);
        // The pager is built from the exact intent the tap started, so its extras arrive as they
        // would in the app.
        pager = Robolectric.buildActivity(ImagePagerActivity.class, shadowOf(grid).getNextStartedActivity()).setup();
        return pager.get();
    }

    static String label(GridView grid, int position) {
        // Builds a fresh cell view for the position, so labels of cells not on screen can be read
        // too.
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.info)).getText().toString();
    }

    static void goOffline() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, isOnline returns false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void gridLabelsCountDownZeroPaddedOnASecureWindow() throws Exception {
        StringBuilder items = new StringBuilder("[");
        // Twelve identical entries, so only the labels tell the cells apart.
        for (int i = 0; i < 12; i++) items.append(i > 0 ? "," : "").append("{\"src\":\"assets://1.png\"}");
        ImageGridActivity activity = grid(items + "]");
        GridView grid = (GridView) activity.listView;

        assertEquals(12, grid.getAdapter().getCount());
        // Labels count down from the total with two digits. Position 0 reads 12, position 3 reads
        // 09 and position 11 reads 01.
        assertEquals("Item 12", label(grid, 0));
        assertEquals("Item 10", label(grid, 2));
        assertEquals("Item 09", label(grid, 3));
        assertEquals("Item 01", label(grid, 11));
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void shippedCatalogueLoadsEveryCell() throws Exception {
        GridView grid = (GridView) grid(null).listView;

        // The shipped catalogue has four entries, and all of them are on screen.
        assertEquals(4, grid.getChildCount());
        for (int i = 0; i < 4; i++) {
            View cell = grid.getChildAt(i);
            assertEquals(View.GONE, cell.findViewById(R.id.progress).getVisibility());
            assertEquals(100, ((ProgressBar) cell.findViewById(R.id.progress)).getProgress());
            // A BitmapDrawable shows that a decoded bitmap was placed in the cell.
            assertTrue(((ImageView) cell.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        }
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void undecodableImageToastsOnlyWhileOnline() throws Exception {
        // A readable file holding non-image bytes fails at decoding, not at reading.
        File junk = File.createTempFile("junk", ".jpg");
        Files.write(junk.toPath(), "not an image".getBytes());
        String catalogue = "[{\"src\":\"" + Uri.fromFile(junk) + "\"}]";

        grid(catalogue);
        assertEquals("Image can't be decoded", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // The same decode failure while offline must show no toast at all.
        goOffline();
        grid(catalogue);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void itemWithoutSrcLeavesItsCellUnloaded() throws Exception {
        // The second entry has no src key.
        GridView grid = (GridView) grid("[{\"src\":\"assets://1.png\"},{}]").listView;
        // Waits on cell 0 only, since the src-less cell is expected to stay empty.
        waitFor(() -> grid.getChildAt(0).findViewById(R.id.progress).getVisibility() == View.GONE);

        assertEquals(2, grid.getChildCount());
        // Labels count down, so the second of two cells reads Item 01.
        assertEquals("Item 01", ((TextView) grid.getChildAt(1).findViewById(R.id.info)).getText().toString());
        assertNull(((ImageView) grid.getChildAt(1).findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void tappedCellOpensItsImageOnTheMirroredPage() throws Exception {
        // Taps cell 0 of the four shipped items.
        ImagePagerActivity activity = tap(null, 0);
        ViewPager viewPager = activity.viewPager;
        waitFor(() -> activity.imageLoaded);

        assertEquals(4, viewPager.getAdapter().getCount());
        // Pages are mirrored, so cell 0 opens on page 3 of 4, which maps back to index 0.
        assertEquals(3, viewPager.getCurrentItem());
        assertTrue(activity.imageLoaded);
        assertNotNull(activity.photoAttacher);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // The page in view is the tapped item, the teal 1.png.
        View page = null;
        // The visible page is the child whose left edge sits at the pager's scroll offset.
        // Off-screen pages are attached too, so child order tells nothing.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            if (viewPager.getChildAt(i).getLeft() == viewPager.getScrollX()) page = viewPager.getChildAt(i);
        }
        ImageView image = (ImageView) page.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        int pixel = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
        // The colour of the top-left pixel identifies the expected image.
        assertTrue(Color.red(pixel) < 16 && Color.blue(pixel) > 100);

        viewPager.setCurrentItem(1);
        // recreate destroys the activity and rebuilds it from saved state, and the chosen page
        // must survive.
        pager.recreate();
        assertEquals(1, pager.get().viewPager.getCurrentItem());
    }

    @Test
    public void actionsRefuseUntilAnImageHasLoaded() throws Exception {
        // A file uri that does not exist makes the only load fail, so imageLoaded stays false.
        ImagePagerActivity activity = tap("[{\"src\":\"file:///missing.png\"}]", 0);
        waitFor(() -> activity.viewPager.getChildAt(0).findViewById(R.id.progress).getVisibility() == View.GONE);

        for (int id : new int[] { R.id.menu_item_share, R.id.menu_item_wallpaper, R.id.menu_item_save }) {
            ShadowToast.reset();
            // Each action must report itself as handled, even though it refuses.
            assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(id)));
            assertEquals(NOT_LOADED, ShadowToast.getTextOfLatestToast());
        }
        assertFalse(activity.imageLoaded);
    }

    @Test
    public void actionsSaveTheImageAndStartTheirIntents() throws Exception {
        ImagePagerActivity activity = tap(null, 0);
        waitFor(() -> activity.imageLoaded);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_save));
        // Until storage is marked mounted, saving must fail.
        assertEquals("Error : Cannot save content :(", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_save));
        assertEquals("Successfully saved in UniqueMart =)", ShadowToast.getTextOfLatestToast());
        // A non-empty file must exist in the UniqueMart folder under the shared Pictures folder.
        assertTrue(new File(pictures, "UniqueMart/UniqueMart_3.jpg").length() > 0);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_wallpaper));
        // The wallpaper action starts a wrapper intent, and the ACTION_ATTACH_DATA intent travels
        // as its EXTRA_INTENT.
        Intent wallpaper = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, wallpaper.getAction());
        assertEquals("image/jpeg", wallpaper.getType());
        // The wallpaper image lands directly in Pictures, not in the UniqueMart folder.
        assertTrue(new File(wallpaper.getData().getPath()).equals(new File(pictures, "3.jpg")));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream uri must point at a non-empty file.
        assertTrue(new File(stream.getPath()).length() > 0);

        goOffline();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        // While offline, share shows the connection note and starts no activity.
        assertEquals(activity.mNoteInternetConnect, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
