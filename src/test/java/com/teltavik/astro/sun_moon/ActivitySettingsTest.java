/*
 * Robolectric tests that drive the settings screen as a user would. Each test clicks a button to
 * open a date, time, year, zone or coordinate dialog, sets its pickers, presses OK, and then
 * checks the shared static fields on App (julianDay, timeZoneOffset, latitude, longitude) and the
 * "app-settings" preferences. The map test follows a request intent from settings to ActivityMap,
 * gives it a proxy-backed GoogleMap, and hands the tapped point back to settings. Several tests
 * change the default locale and night mode, which are process-wide.
 */
package com.teltavik.astro.sun_moon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.zeugmasolutions.localehelper.LocaleHelper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.activities.CoordinateDialog;
import app.activities.DatePickerView;
import app.activities.DateTimeDialog;
import app.activities.EraDatePicker;
import app.activities.TimePickerView;
import app.activities.TimezoneDialog;
import astro.AstroMath;
import astro.DateParts;

/** Jobs 8 to 12: the settings screen, its dialogs and the map. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {
  /**
   * Runs after every test because the options test switches the language to "ru" and the theme to
   * MODE_NIGHT_NO, and both would otherwise carry into later tests in the same process.
   */
  @After
  public void back() {
    Locale.setDefault(Locale.US);
    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
  }

  /**
   * Gives access to the preference file the assertions read; AppTest writes its inputs under the
   * same name.
   */
  static SharedPreferences prefs(Activity a) {
    return a.getSharedPreferences("app-settings", Context.MODE_PRIVATE);
  }

  /**
   * Casts to whatever type the caller assigns, so a wrong type fails with ClassCastException at
   * the assignment; call it right after the click that shows the dialog, before another dialog
   * replaces it.
   */
  static <T> T latest() {
    @SuppressWarnings("unchecked") T dialog = (T) ShadowDialog.getLatestDialog();
    return dialog;
  }

  @Test
  public void yearDateAndTimeDialogsApplyOnOkAndNowResets() {
    ActivitySettings s = Screens.settings();
    // Starts on 31 January so that switching to February has to clamp the day.
    App.julianDay = AstroMath.toJulianDay(2023, 1, 31, 10, 20, 30);
    s.findViewById(R.id.st_btDate).performClick();
    DateTimeDialog date = latest();
    DatePickerView days = (DatePickerView) date.content;
    // Month values are zero-based here, so 1 is February, as the later check month == 2 shows;
    // NumberPicker.setValue does not fire the listener, so onValueChange is called by hand.
    days.monthPicker.setValue(1);
    days.onValueChange(days.monthPicker, 0, 1);
    // 2023 is not a leap year, so day 31 is clamped to 28.
    assertEquals(28, days.dayPicker.getValue());
    Screens.press(date, AlertDialog.BUTTON_POSITIVE);

    s.findViewById(R.id.st_btTime).performClick();
    DateTimeDialog time = latest();
    TimePickerView clock = (TimePickerView) time.content;
    clock.hourPicker.setValue(23);
    // Only the hour changes; the minutes stay at 20 from the start time.
    clock.onValueChange(clock.hourPicker, 10, 23);
    Screens.press(time, AlertDialog.BUTTON_POSITIVE);

    s.findViewById(R.id.st_btYear).performClick();
    DateTimeDialog year = latest();
    EraDatePicker era = (EraDatePicker) year.content;
    // Era 0 is BC, so 2023 becomes 2023 BC, which is the astronomical year -2022 checked below.
    era.eraPicker.setValue(0);
    era.onValueChange(era.eraPicker, 1, 0);
    Screens.press(year, AlertDialog.BUTTON_POSITIVE);
    DateParts dt = AstroMath.toDateParts(App.julianDay);
    assertEquals(-2022, dt.year);
    assertEquals(2, dt.month);
    assertEquals(28, dt.day);
    assertEquals(23, dt.hour);
    assertEquals(20, dt.minute);
    // The year button shows the year with its era designator ("yyyy G").
    assertEquals(AstroMath.formatDate(App.julianDay, "yyyy G"), s.btnYear.getText().toString());

    // Each Def button resets only its own part to the device's current time, checked against
    // Calendar.
    s.findViewById(R.id.st_btYearDef).performClick();
    assertEquals(Calendar.getInstance().get(Calendar.YEAR), AstroMath.toDateParts(App.julianDay).year);
    s.findViewById(R.id.st_btDateDef).performClick();
    assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), AstroMath.toDateParts(App.julianDay).day);
    s.findViewById(R.id.st_btTimeDef).performClick();
    assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), AstroMath.toDateParts(App.julianDay).hour);
  }

  @Test
  public void pickersSplitTheirValuesAndMonthsKeepTheirLengths() {
    ActivitySettings s = Screens.settings();
    // Mode 2 builds the era/year picker and mode 0 the day picker. Astronomical year -9 is 10 BC,
    // so the pickers read era 0 and digits 0,0,1,0.
    EraDatePicker tenBc = (EraDatePicker) new DateTimeDialog(s, AstroMath.toJulianDay(-9, 3, 1, 0, 0, 0), 2).content;
    assertEquals("0 0 0 1 0", tenBc.eraPicker.getValue() + " " + tenBc.thousandsPicker.getValue() + " "
        + tenBc.hundredsPicker.getValue() + " " + tenBc.tensPicker.getValue() + " " + tenBc.onesPicker.getValue());
    // A change that alters nothing still rebuilds julianDay from the pickers, which must give back
    // -9.
    tenBc.onValueChange(tenBc.onesPicker, 0, 0);
    assertEquals(-9, AstroMath.toDateParts(tenBc.dialog.julianDay).year);
    // Year 0 is 1 BC: era 0 with ones digit 1.
    EraDatePicker oneBc = (EraDatePicker) new DateTimeDialog(s, AstroMath.toJulianDay(0, 3, 1, 0, 0, 0), 2).content;
    assertEquals(0, oneBc.eraPicker.getValue());
    assertEquals(1, oneBc.onesPicker.getValue());

    // Each pair is a year and the length of its February: 1500 → 29 under the Julian rule, 1900 →
    // 28 and 2000 → 29 under the Gregorian century rule, and year 0 (1 BC) → 29.
    int[][] februaries = {{1500, 29}, {1900, 28}, {2000, 29}, {0, 29}};
    for (int[] february : februaries) {
      DatePickerView days = (DatePickerView) new DateTimeDialog(s, AstroMath.toJulianDay(february[0], 1, 31, 0, 0, 0), 0).content;
      days.monthPicker.setValue(1);
      days.onValueChange(days.monthPicker, 0, 1);
      // The year is the failure message, so a failing case names itself.
      assertEquals(february[0] + "", february[1], days.dayPicker.getValue());
    }

    // 20700 s is +5 h 45 min: the hour picker is offset by 12, so it reads 17, and the minutes
    // split into tens 4 and ones 5.
    TimezoneDialog zone = new TimezoneDialog(s, 20700);
    assertEquals(17, zone.picker.hourPicker.getValue());
    assertEquals(4, zone.picker.tensPicker.getValue());
    assertEquals(5, zone.picker.onesPicker.getValue());
    // 50400 s is +14 h, so the hour picker reads 12 + 14 = 26.
    assertEquals(26, new TimezoneDialog(s, 50400).picker.hourPicker.getValue());
    // -12.5125° gives 12°, 0.5125 × 60 = 30.75 → 30′ and 0.75 × 60 = 45″; hemisphere 1 is the
    // negative (southern) side.
    CoordinateDialog lat = new CoordinateDialog(s, true, -12.5125);
    assertEquals("12 1 30 45", lat.view.degreePicker.getValue() + " " + lat.view.hemispherePicker.getValue() + " "
        + lat.view.minutePicker.getValue() + " " + lat.view.secondPicker.getValue());
  }

  @Test
  public void zoneDialogAppliesAndSavesAndNowResets() {
    ActivitySettings s = Screens.settings();
    // With the save switch on, OK also writes "timezone" and sets "use-saved-timezone".
    s.switchSaveTimeZone.setChecked(true);
    s.findViewById(R.id.st_btTimeZone).performClick();
    TimezoneDialog zone = latest();
    // Hour 12 - 5 is -5 h and tens 3 is 30 min, so the offset is -(5 × 3600 + 1800) = -19800 s.
    zone.picker.hourPicker.setValue(12 - 5);
    zone.picker.tensPicker.setValue(3);
    zone.picker.onValueChange(zone.picker.tensPicker, 0, 3);
    Screens.press(zone, AlertDialog.BUTTON_POSITIVE);
    assertEquals(-19800, App.timeZoneOffset);
    assertEquals(-19800, prefs(s).getInt("timezone", 0));
    assertTrue(prefs(s).getBoolean("use-saved-timezone", false));
    assertEquals(AstroMath.formatTimeZone(-19800), s.btnTimeZone.getText().toString());

    s.findViewById(R.id.st_btTimeZone).performClick();
    TimezoneDialog plus14 = latest();
    plus14.picker.hourPicker.setValue(12 + 14);
    plus14.picker.tensPicker.setValue(0);
    plus14.picker.onValueChange(plus14.picker.hourPicker, 0, 26);
    Screens.press(plus14, AlertDialog.BUTTON_POSITIVE);
    // validateSettings keeps +14 h (50400 s), so the top of the range survives the check.
    App.validateSettings(s);
    assertEquals(50400, App.timeZoneOffset);

    s.findViewById(R.id.st_btTimeZoneDef).performClick();
    // Def goes back to the device zone's offset for the current moment, in seconds.
    assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000, App.timeZoneOffset);
  }

  @Test
  public void coordinateDialogAppliesPickersAndTypedDecimalAndSaves() {
    ActivitySettings s = Screens.settings();
    s.switchSaveGeo.setChecked(true);
    s.findViewById(R.id.st_btLat).performClick();
    CoordinateDialog lat = latest();
    lat.view.degreePicker.setValue(12);
    lat.view.hemispherePicker.setValue(1);
    lat.view.minutePicker.setValue(30);
    lat.view.secondPicker.setValue(45);
    // 12°30′45″ on hemisphere 1 is shown as the decimal -12.5125.
    lat.view.onValueChange(lat.view.secondPicker, 0, 45);
    assertEquals("-12.5125", lat.view.valueField.getText().toString());
    // Pressing Done parses the field back into the pickers; the seconds round-trip unchanged.
    lat.view.onEditorAction(lat.view.valueField, EditorInfo.IME_ACTION_DONE, null);
    assertEquals(45, lat.view.secondPicker.getValue());
    Screens.press(lat, AlertDialog.BUTTON_POSITIVE);
    assertEquals(-12.5125, App.latitude, 1e-6);
    // Coordinates are stored as milliarcseconds, degrees × 3.6e6, so -12.5125° is stored as
    // -45045000.
    assertEquals((long) (App.latitude * 3.6e6), prefs(s).getLong("latitude", 0));

    s.findViewById(R.id.st_btLon).performClick();
    CoordinateDialog lon = latest();
    // -100.25° splits into 100°, 0.25 × 60 = 15′ and hemisphere 1 (west).
    lon.view.valueField.setText("-100.25");
    lon.view.onEditorAction(lon.view.valueField, EditorInfo.IME_ACTION_DONE, null);
    assertEquals(100, lon.view.degreePicker.getValue());
    assertEquals(1, lon.view.hemispherePicker.getValue());
    assertEquals(15, lon.view.minutePicker.getValue());
    // 200° is out of range, yet the action still reports it was handled and the pickers keep 100°.
    lon.view.valueField.setText("200");
    assertTrue(lon.view.onEditorAction(lon.view.valueField, EditorInfo.IME_ACTION_DONE, null));
    assertEquals(100, lon.view.degreePicker.getValue());
    Screens.press(lon, AlertDialog.BUTTON_POSITIVE);
    assertEquals(-100.25, App.longitude, 1e-6);
    assertEquals(AstroMath.formatLongitude(App.longitude), s.btnLon.getText().toString());

    s.findViewById(R.id.st_btLatDef).performClick();
    // Def restores App.latitudeMas converted to degrees and saves the mas value itself.
    assertEquals(App.latitudeMas / 3600000.0, App.latitude, 0);
    assertEquals(App.latitudeMas, prefs(s).getLong("latitude", 0));
  }

  @Test
  public void mapReturnsTheTappedPointAndSettingsSavesIt() {
    ActivitySettings s = Screens.settings();
    s.switchSaveGeo.setChecked(true);
    s.findViewById(R.id.st_btLat).performClick();
    // The coordinate dialog's neutral button opens the map for a result.
    Screens.press(latest(), AlertDialog.BUTTON_NEUTRAL);
    Intent request = shadowOf(s).getNextStartedActivityForResult().intent;
    assertEquals(ActivityMap.class.getName(), request.getComponent().getClassName());

    // The map activity is built from the exact intent settings sent, so the result can be matched
    // back to it.
    ActivityMap map = Robolectric.buildActivity(ActivityMap.class, request).setup().get();
    assertNotNull(map.getSupportFragmentManager().findFragmentById(R.id.map));
    // the maps host: its camera factory and the map it hands over
    List<String> calls = new ArrayList<>();
    // Both proxies record the name of every method called on them into calls.
    CameraUpdateFactory.zza(host(ICameraUpdateFactoryDelegate.class, calls));
    map.onMapReady(new GoogleMap(host(IGoogleMapDelegate.class, calls)));
    // onMapReady has to move the camera and register a click listener on the map.
    assertTrue(calls.contains("moveCamera") && calls.contains("setOnMapClickListener"));
    // A tap ends the map with RESULT_OK, carrying the point in its result intent.
    map.onMapClick(new LatLng(48.85, 2.35));
    assertTrue(map.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());

    // Delivering that result applies the point to App, and because the save switch is on it also
    // stores 2.35° as 8460000 mas.
    shadowOf(s).receiveResult(request, Activity.RESULT_OK, shadowOf(map).getResultIntent());
    assertEquals(48.85, App.latitude, 1e-9);
    assertEquals(2.35, App.longitude, 1e-9);
    assertEquals((long) (2.35 * 3.6e6), prefs(s).getLong("longitude", 0));
  }

  /**
   * Builds a dynamic proxy for a maps interface: methods whose names start with "new" return their
   * first argument wrapped in an ObjectWrapper, and all others return null.
   */
  static <T> T host(Class<T> type, List<String> calls) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
      calls.add(method.getName());
      return method.getName().startsWith("new") ? ObjectWrapper.wrap(args[0]) : null;
    }));
  }

  @Test
  public void optionsApplyWithinRangesAndUpCloses() {
    ActivitySettings s = Screens.settings();
    // Set to 20 so that rejecting 70 can be seen below.
    App.temperature = 20;
    select(s, s.spnTimeType.getSpinner(), 0);
    assertEquals(0, App.timeType);
    // The lookup default is 2, so reading 0 proves the value was written.
    assertEquals(0, prefs(s).getInt("time-type", 2));
    // Theme position 2 maps to MODE_NIGHT_NO and is saved as 2.
    select(s, s.spnTheme.getSpinner(), 2);
    assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    assertEquals(2, prefs(s).getInt("dark_theme", 0));

    s.tedHeight.getEditDouble().setText("250");
    s.onEditorAction(s.tedHeight.getEditDouble(), EditorInfo.IME_ACTION_DONE, null);
    assertEquals(250, App.altitude, 0);
    // 70 is rejected and the temperature stays at 20, while 250 for the height above was accepted.
    s.tedTemp.getEditDouble().setText("70");
    s.onEditorAction(s.tedTemp.getEditDouble(), EditorInfo.IME_ACTION_DONE, null);
    assertEquals(20, App.temperature, 0);

    s.switchShowFab.setChecked(false);
    assertEquals(false, prefs(s).getBoolean("show-fab", true));

    // Language position 1 saves "ru" in LocaleHelper's own preferences, switches the default
    // locale, and shows a restart toast.
    select(s, s.spnLng.getSpinner(), 1);
    assertEquals("ru", s.getSharedPreferences(LocaleHelper.class.getName(), Context.MODE_PRIVATE)
        .getString("Locale.Helper.Selected.Language", ""));
    assertEquals("ru", Locale.getDefault().getLanguage());
    assertEquals(s.getString(R.string.app_need_restart), ShadowToast.getTextOfLatestToast());

    // Clicking the banner opens the store link ActivityMainTest.STORE.
    s.findViewById(R.id.st_adContainerView).performClick();
    assertEquals(ActivityMainTest.STORE, shadowOf(s).getNextStartedActivity().getDataString());

    // A fresh screen is used so that finishing it through the home (up) item is seen on its own.
    ActivitySettings up = Screens.settings();
    assertTrue(up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    assertTrue(up.isFinishing());
  }

  /**
   * Calls the listener directly instead of relying on setSelection to deliver it; the id passed is
   * the same as the position.
   */
  static void select(ActivitySettings s, Spinner spinner, int position) {
    spinner.setSelection(position);
    s.onItemSelected(spinner, null, position, position);
  }
}
