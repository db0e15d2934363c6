/*
 * Saves a bitmap as a JPEG under the shared Pictures folder, tells the media scanner about it, and
 * returns its file uri, or "" on any failure.
 */
package torvodex.uniquemart.cw;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Common {

	/**
	 * Writes bitmap as a JPEG named fileName into the external Pictures folder, inside folder when
	 * it is not "", and lets the media scanner know.
	 *
	 * @return the file's file:// uri, or "" when nothing could be saved
	 */
	public static String saveImageToExStorage(Context context, String folder, Bitmap bitmap, String fileName) {
		// A null bitmap and unmounted storage end early with the same "" that callers get for
		// every other failure.
		if (bitmap == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
		File file = new File(dir, fileName);
		try {
			// The mkdirs result is ignored. A folder that could not be made surfaces as an
			// IOException from the stream below.
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				// 100 is the highest JPEG quality. A false from compress returns "", and finally
				// still closes the stream.
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
					return "";
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		// The scan runs asynchronously with no callback, so the uri is returned before the file is
		// indexed.
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
		return Uri.fromFile(file).toString();
	}
}
