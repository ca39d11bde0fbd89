/*
 * Converts density-independent pixels to whole screen pixels with the display's metrics, rounding
 * to the nearest pixel, and hands a URL to any activity that views it.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;

public final class DisplayUtils {
  public static int dpToPx(Context context, int dp) {
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
  }

  // opens the page in whatever app views it
  public static void openUrl(Context context, String url) {
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }
}
