package com.teltavik.astro.sun_moon;

import android.app.AlertDialog;
import android.os.Looper;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: screens started as the app starts them, and the waits their threads need. */
final class Screens {
  /** Waits until ChartTask has posted the lunar day, so no engine thread outlives a test. */
  static ActivityMain settle(ActivityMain main) {
    for (int i = 0; i < 600 && !main.ldnView.isEnabled(); i++) {
      ShadowLooper.idleMainLooper();
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    if (!main.ldnView.isEnabled()) throw new AssertionError("lunar day not shown");
    return main;
  }

  static ActivityMain main() {
    return settle(Robolectric.buildActivity(ActivityMain.class).setup().get());
  }

  static ActivitySettings settings() {
    return Robolectric.buildActivity(ActivitySettings.class).setup().get();
  }

  /** Lets a drawer finish its slide (the frames a screen would draw). */
  static void slide(DrawerLayout drawer) {
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    drawer.computeScroll();
    ShadowLooper.idleMainLooper();
  }

  /** Presses a dialog button as a person would. */
  static void press(AlertDialog dialog, int which) {
    dialog.getButton(which).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }
}
