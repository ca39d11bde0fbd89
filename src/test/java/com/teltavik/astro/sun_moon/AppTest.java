/*
 * Robolectric tests of App and the startup path. They check that onCreate applies the saved theme,
 * that the launcher screen has its toolbar, drawer, banner and hidden fab, and how loadSettings
 * and validateSettings fill App's static fields from a location fix, saved preferences and the
 * device zone. They also check that a location-permission result reloads settings and recreates
 * the main screen. The settings live in "app-settings", and values written with commit are in
 * place before App reads them.
 */
package com.teltavik.astro.sun_moon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 3: the start, and the settings App loads and checks. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
  /**
   * The sandbox's application object; the cast holds because App is the application class.
   */
  final App app = (App) RuntimeEnvironment.getApplication();

  @After
  public void nightModeBack() {
    // Night mode is process-wide, so it is reset after every test.
    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
  }

  @Test
  public void startOpensTheLauncherWithToolbarDrawerBannerAndTheme() throws Exception {
    // AppCompat would apply the theme to the screens that earlier tests left in this sandbox
    Field active = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
    active.setAccessible(true);
    ((Collection<?>) active.get(null)).clear();
    // dark_theme 1 should give MODE_NIGHT_YES, and show-fab false should leave the fab hidden.
    app.getSharedPreferences("app-settings", Context.MODE_PRIVATE).edit()
        .putInt("dark_theme", 1).putBoolean("show-fab", false).commit();
    app.onCreate();
    assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    // Resets night mode at once, so the screens built below do not start in dark mode.
    nightModeBack();

    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertEquals(ActivityMain.class.getName(), launch.getComponent().getClassName());
    // settle waits until the chart thread has shown the lunar day.
    ActivityMain main = Screens.settle(Robolectric.buildActivity(ActivityMain.class, launch).setup().get());
    assertEquals(app.getString(R.string.app_name), main.getSupportActionBar().getTitle());
    assertNotNull(((DrawerLayout) main.findViewById(R.id.drawer_layout)).findViewById(R.id.nav_view));
    assertNotNull(((ImageView) main.findViewById(R.id.sm_adContainerView)).getDrawable());
    assertTrue(main.fab.getVisibility() != View.VISIBLE);
  }

  @Test
  public void loadSettingsTakesTheFixThenSavedValuesAndValidateReloads() {
    ActivityMain main = Screens.main();
    // Fine-location permission with GPS off and the network provider on, so the network fix is the
    // one found.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    Location fix = new Location(LocationManager.NETWORK_PROVIDER);
    fix.setLatitude(48.5);
    fix.setLongitude(-2.25);
    shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    // The saved latitude of 200700000 mas is 55.75°; loadSettings takes the fix's 48.5° over it
    // because use-saved-geo is not set.
    app.getSharedPreferences("app-settings", Context.MODE_PRIVATE).edit()
        .putFloat("alt", 120).putInt("time-type", 1).putFloat("temperature", 5).putFloat("pressure", 990)
        .putInt("timezone", 7200).putLong("latitude", 200700000L).commit();
    App.loadSettings(main);
    assertEquals(48.5, App.latitude, 1e-6);
    assertEquals(-2.25, App.longitude, 1e-6);
    assertEquals(120, App.altitude, 0);
    assertEquals(1, App.timeType);
    assertEquals(990, App.pressure, 0);
    // utcJulianDay is julianDay minus the offset in days; for example 7200 s is 1/12 day.
    assertEquals(App.julianDay - App.timeZoneOffset / 86400.0, App.utcJulianDay, 1e-9);

    // With both flags on, validateSettings must use the saved latitude and zone instead of the fix
    // and the device zone.
    app.getSharedPreferences("app-settings", Context.MODE_PRIVATE).edit()
        .putBoolean("use-saved-geo", true).putBoolean("use-saved-timezone", true).commit();
    // An out-of-range pressure makes validateSettings reload the saved 990 and show the
    // app_init_data toast.
    App.pressure = 5000;
    App.validateSettings(main);
    assertEquals(990, App.pressure, 0);
    assertEquals(55.75, App.latitude, 1e-6);
    // No saved longitude was written, so the fix's longitude stays in place.
    assertEquals(-2.25, App.longitude, 1e-6);
    assertEquals(7200, App.timeZoneOffset);
    assertEquals(app.getString(R.string.app_init_data), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void loadSettingsTakesTheZoneOffsetInForceWithDaylightSaving() {
    ActivityMain main = Screens.main();
    TimeZone device = TimeZone.getDefault();
    try {
      // at any date one of the two keeps daylight saving time
      for (String zone : new String[] {"Europe/London", "Australia/Sydney"}) {
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        App.loadSettings(main);
        // Now as a Julian day is epoch milliseconds / 86400000 + 2440587.5; it must match within 5
        // s, which only holds if the offset includes daylight saving time.
        assertEquals(zone, System.currentTimeMillis() / 86400000.0 + 2440587.5, App.utcJulianDay, 5 / 86400.0);
      }
    } finally {
      TimeZone.setDefault(device);
    }
  }

  @Test
  public void grantedLocationReloadsAndRecreatesTheMainScreen() {
    // The controller is kept so that the recreated activity can be read back from it.
    ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
    ActivityMain main = Screens.settle(controller.get());
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    Location fix = new Location(LocationManager.NETWORK_PROVIDER);
    fix.setLatitude(-33.5);
    shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    // Request code 1 with coarse granted and fine denied is still enough to reload settings from
    // the network fix.
    main.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION},
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
    assertEquals(-33.5, App.latitude, 1e-6);
    // The recreate is posted to the main looper, so idling it lets the controller hold a new
    // instance.
    ShadowLooper.idleMainLooper();
    assertNotSame(main, Screens.settle(controller.get()));
  }
}
