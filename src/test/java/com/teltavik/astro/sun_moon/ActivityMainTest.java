/*
 * Drives the main screen under Robolectric for fixed moments and places, checking the shown date,
 * coordinates, Sun and Moon times, moon phases and lunar day, the latitude clamp, the share page
 * and its cached file, the lunar-day link and banner, the drawer with back handling, and the
 * movable button. App's static fields are written before the activity starts, and shown times and
 * angles are compared within small tolerances rather than to the exact string.
 */
package com.teltavik.astro.sun_moon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import astro.AstroMath;

/** Jobs 2 and 4 to 7: the main screen, its page, links, drawer, back and FAB. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
  static final String STORE = "https://play.google.com/store/apps/details?id=com.example.astrology";

  /** The main screen for a fixed moment and place, set after create and before start. */
  static ActivityMain at(double julianDay, int zone, double latitude, double longitude) {
    // App's fields are set between create and start, so the start, resume and visible steps run
    // with this moment and place and not with values left from an earlier test.
    ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).create();
    App.julianDay = julianDay;
    App.timeZoneOffset = zone;
    App.latitude = latitude;
    App.longitude = longitude;
    // The fixed weather gives AstroMath.computeRiseSet about 32.9′ of refraction, 34 × 1013/1010 ×
    // 283/293, and altitude 0 adds no dip.
    App.timeType = 2;
    App.temperature = 20;
    App.pressure = 1013;
    App.altitude = 0;
    return Screens.settle(controller.start().resume().visible().get());
  }

  static String text(ActivityMain main, int id) {
    return ((TextView) main.findViewById(id)).getText().toString();
  }

  /** Minutes between a shown time ("HH:mm", "dd.MM HH:mm" or "dd.MM.yyyy HH:mm:ss") and the expected one. */
  static void near(String expected, String shown) throws Exception {
    // The pattern follows the shown text's length: 19 characters for a full date-time, 11 for
    // "dd.MM HH:mm", 5 for "HH:mm"; expected must use the same form.
    String pattern = shown.length() > 12 ? "dd.MM.yyyy HH:mm:ss" : shown.length() > 5 ? "dd.MM HH:mm" : "HH:mm";
    SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
    // Both strings are parsed in UTC with one pattern, so no zone or daylight shift enters the
    // difference.
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    // Integer division cuts toward zero, and two minutes either way passes.
    long minutes = (f.parse(shown).getTime() - f.parse(expected).getTime()) / 60000;
    assertTrue(expected + " vs " + shown, Math.abs(minutes) <= 2);
  }

  static void degrees(double expected, String shown) {
    // "90°00'" splits on ° and ' into "90" and "00"; the 0.05° tolerance is three arcminutes.
    String[] p = shown.split("[°']");
    double value = Integer.parseInt(p[0]) + Integer.parseInt(p[1]) / 60.0;
    assertEquals(shown, expected, value, 0.05);
  }

  @Test
  public void mainScreenShowsMoscowOnMidsummer2024() throws Exception {
    // 37.6167° is 37°37′00.1″, which rounds to the shown 37°37'00".
    ActivityMain main = at(AstroMath.toJulianDay(2024, 6, 21, 0, 0, 0), 10800, 55.75, 37.6167);
    assertEquals("21 June 2024", text(main, R.id.sm_tv_date));
    assertEquals("00:00:00 UTC+03:00", text(main, R.id.sm_tv_time));
    assertEquals("55°45'00\" N", text(main, R.id.sm_tv_lat));
    assertEquals("37°37'00\" E", text(main, R.id.sm_tv_lon));
    degrees(90.01, text(main, R.id.sm_tv_sun_lon));
    near("03:44", text(main, R.id.sm_tv_sun_rise));
    near("12:31", text(main, R.id.sm_tv_sun_mer));
    near("21:18", text(main, R.id.sm_tv_sun_set));
    degrees(255.43, text(main, R.id.sm_tv_moon_lon));
    near("21:46", text(main, R.id.sm_tv_moon_rise));
    // The Moon has no upper transit in this local day, so the transit cell shows "-".
    assertEquals("-", text(main, R.id.sm_tv_moon_mer));
    near("02:13", text(main, R.id.sm_tv_moon_set));
    // The list starts with the full moon, the first quarter event after the entered moment, and
    // runs through the next three in order.
    String[][] quarters = {{"Full moon", "22.06.2024 04:08:00"}, {"Last quarter", "29.06.2024 00:53:00"},
        {"New moon", "06.07.2024 01:57:00"}, {"First quarter", "14.07.2024 01:49:00"}};
    int[][] rows = {{R.id.sm_tv_ev_name_1, R.id.sm_tv_ev_value_1}, {R.id.sm_tv_ev_name_2, R.id.sm_tv_ev_value_2},
        {R.id.sm_tv_ev_name_3, R.id.sm_tv_ev_value_3}, {R.id.sm_tv_ev_name_4, R.id.sm_tv_ev_value_4}};
    for (int i = 0; i < 4; i++) {
      assertEquals(quarters[i][0], text(main, rows[i][0]));
      near(quarters[i][1], text(main, rows[i][1]));
    }
    assertEquals("15", text(main, R.id.sm_tv_ldv));
    // The lunar day began the evening before the shown date, so its start carries a date.
    near("20.06 20:30", text(main, R.id.sm_tv_ldt));
    assertTrue(main.ldnView.isEnabled());
  }

  @Test
  public void aDayWithoutMoonriseBeginsNoLunarDay() throws Exception {
    // 2024-09-27 has no moonrise in Moscow: the 25th day began on the 26th and goes on.
    ActivityMain main = at(AstroMath.toJulianDay(2024, 9, 27, 12, 0, 0), 10800, 55.75, 37.6167);
    assertEquals("-", text(main, R.id.sm_tv_moon_rise));
    assertEquals("25", text(main, R.id.sm_tv_ldv));
    near("26.09 23:19", text(main, R.id.sm_tv_ldt));
  }

  @Test
  public void latitudeBeyond61AndAHalfIsClampedForTheScreenOnly() {
    ActivityMain main = at(AstroMath.toJulianDay(2024, 6, 21, 12, 0, 0), 0, -70, 0);
    // The shown latitude stops at 61°30′ and is marked, while App.latitude keeps −70.
    assertEquals("61°30'00\" S [decreased]", text(main, R.id.sm_tv_lat));
    assertEquals(-70, App.latitude, 0);
  }

  @Test
  public void sharePageMirrorsTheScreenAndIsSharedThroughTheProvider() throws Exception {
    ActivityMain main = at(AstroMath.toJulianDay(2024, 6, 21, 0, 0, 0), 10800, 55.75, 37.6167);
    shadowOf(main).clickMenuItem(R.id.action_share);
    Intent shown = shadowOf(main).getNextStartedActivity();
    String html = shown.getStringExtra("html");
    assertEquals(ActivityWebView.class.getName(), shown.getComponent().getClassName());
    // The shared page holds the same sunrise text as the screen's cell, inside a table cell.
    assertTrue(html.contains("<td>" + text(main, R.id.sm_tv_sun_rise) + "</td>"));
    assertTrue(html.contains("ld15-en.htm"));
    assertTrue(html.startsWith("<!DOCTYPE html>") && html.endsWith("</body></html>"));

    ActivityWebView page = Robolectric.buildActivity(ActivityWebView.class, shown).setup().get();
    // The share file is named after this value, so "Sun and Moon" becomes "Sun and Moon.html",
    // with the spaces written as %20 in the provider URI.
    ReflectionHelpers.setField(shadowOf(page.webView), "originalUrl", "Sun and Moon"); // the page's title
    assertTrue(shadowOf(page).clickMenuItem(R.id.action_share));
    Intent chooser = shadowOf(page).getNextStartedActivity();
    // The chooser wraps the ACTION_SEND intent, which is read back from its EXTRA_INTENT.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("content://com.teltavik.astro.sun_moon/cache/Sun%20and%20Moon.html",
        send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString());
    // The cached file, decoded as UTF-8, must equal the html extra exactly.
    assertEquals(html, new String(Files.readAllBytes(new File(page.getCacheDir(), "Sun and Moon.html").toPath()),
        StandardCharsets.UTF_8));
  }

  @Test
  public void lunarDayLinkAndBannerOpenTheirPages() {
    ActivityMain main = at(AstroMath.toJulianDay(2024, 6, 21, 0, 0, 0), 10800, 55.75, 37.6167);
    main.ldnView.performClick();
    assertEquals("https://www.sunmoon.example/astro/docs/ld15-en.htm", shadowOf(main).getNextStartedActivity().getDataString());
    main.findViewById(R.id.sm_adContainerView).performClick();
    assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
  }

  @Test
  public void drawerItemsOpenSettingsAndShareAndBackClosesTheDrawerFirst() {
    ActivityMain main = Screens.main();
    DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
    NavigationView nav = main.findViewById(R.id.nav_view);
    drawer.openDrawer(Gravity.START, false);
    // Each drawer item starts its activity: settings, then the share page.
    main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_settings));
    assertEquals(ActivitySettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    main.onNavigationItemSelected(nav.getMenu().findItem(R.id.action_share));
    assertEquals(ActivityWebView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    Screens.slide(drawer);
    assertFalse(drawer.isDrawerOpen(Gravity.START));

    drawer.openDrawer(Gravity.START, false);
    // With the drawer open, the first back press only closes it and the activity stays; the second
    // finishes it.
    main.getOnBackPressedDispatcher().onBackPressed();
    Screens.slide(drawer);
    assertFalse(drawer.isDrawerOpen(Gravity.START));
    assertFalse(main.isFinishing());
    main.getOnBackPressedDispatcher().onBackPressed();
    assertTrue(main.isFinishing());
  }

  static boolean touch(MovableFloatingActionButton fab, int action, float x, float y) {
    // MotionEvent.obtain takes down time, event time, action, x, y and meta state; onTouch is
    // called directly, not through dispatch.
    return fab.onTouch(fab, MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
  }

  @Test
  public void fabTapOpensSettingsAndDragStaysInsideItsParent() {
    ActivityMain main = Screens.main();
    MovableFloatingActionButton fab = main.fab;
    shadowOf(main).clearNextStartedActivities();
    touch(fab, MotionEvent.ACTION_DOWN, 100, 100);
    // A move of 9 pixels on each axis still counts as a tap and opens settings.
    touch(fab, MotionEvent.ACTION_UP, 109, 91);
    assertEquals(ActivitySettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

    touch(fab, MotionEvent.ACTION_DOWN, 100, 100);
    // A move far outside the parent is a drag; idling the main looper runs any work it posted
    // before the release.
    touch(fab, MotionEvent.ACTION_MOVE, -5000, 5000);
    ShadowLooper.idleMainLooper();
    touch(fab, MotionEvent.ACTION_UP, -5000, 5000);
    assertEquals(null, shadowOf(main).getNextStartedActivity());
    android.view.ViewGroup.MarginLayoutParams margins = (android.view.ViewGroup.MarginLayoutParams) fab.getLayoutParams();
    // After the drag the button sits at the parent's left edge plus its left margin and at its
    // bottom edge less its height and bottom margin.
    assertEquals(margins.leftMargin, fab.getX(), 0);
    assertEquals(((android.view.View) fab.getParent()).getHeight() - fab.getHeight() - margins.bottomMargin, fab.getY(), 0);
  }
}
