/*
 * Not a check but a runner: it starts the launcher activity, waits for the chart thread, and
 * prints each text row of the main screen to standard output.
 */
package com.teltavik.astro.sun_moon;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The README's start command: opens the launcher activity and prints what the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  @Test
  public void start() throws Exception {
    App app = (App) RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    ActivityMain main = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
    Thread.sleep(3000); // ChartTask's thread, then its post to the UI thread
    ShadowLooper.idleMainLooper();
    // The grandparent of the date view is the container that holds the rows.
    print(main.findViewById(R.id.sm_tv_date).getParent().getParent(), "");
  }

  /**
   * Only LinearLayout children are printed, one line each, and every child of a row must be a
   * TextView. Texts are joined with spaces, except that ": " follows the first text when it has no
   * id and the second does (a label and its value).
   */
  static void print(Object o, String indent) {
    ViewGroup group = (ViewGroup) o;
    for (int i = 0; i < group.getChildCount(); i++) {
      View v = group.getChildAt(i);
      if (v instanceof LinearLayout) {
        StringBuilder row = new StringBuilder();
        LinearLayout line = (LinearLayout) v;
        for (int k = 0; k < line.getChildCount(); k++)
          row.append(k == 1 && line.getChildAt(0).getId() == View.NO_ID && line.getChildAt(1).getId() != View.NO_ID ? ": " : k > 0 ? " " : "")
              .append(((TextView) line.getChildAt(k)).getText());
        System.out.println(row);
      }
    }
  }
}
