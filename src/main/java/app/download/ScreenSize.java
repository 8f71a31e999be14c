/*
 * Sorts the display's pixel sides so portrait and landscape give the same class. e.g. 1920x1080
 * gives 1, 1280x720 gives 2, and 1280x719 gives 3.
 */
package app.download;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen class for the update dialog's layouts: 1 for 1080p and larger (the bounds
 * DisplayInfo.isLargeScreen uses), 2 for 720p, 3 for anything smaller.
 */
public class ScreenSize {
	public static int getScreenType(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = Math.max(dm.widthPixels, dm.heightPixels);
		int height = Math.min(dm.widthPixels, dm.heightPixels);
		if (width > 1800 && height > 900) {
			return 1;
		} else if (width >= 1280 && height >= 720) {
			return 2;
		}
		return 3;
	}
}
