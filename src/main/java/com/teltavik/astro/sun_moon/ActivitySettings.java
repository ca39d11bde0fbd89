/*
 * Builds the settings screen, loading each control from the shared App fields and the private
 * "app-settings" preferences and writing changes back to both. The year, date, time, time zone and
 * coordinate buttons open dialogs tied to this activity by a SettingsRef code. Their paired
 * default buttons instead overwrite one App value from the device clock, the device zone or the
 * stored coordinates. Spinner, switch and editor callbacks each persist their own keys, and
 * refreshLabels redraws the button texts from App after a change. onCreate must run first, since
 * every callback uses the views and prefs it assigns.
 */
package com.teltavik.astro.sun_moon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.ActionBar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import app.activities.BaseActivity;
import app.activities.SettingsRef;
import app.activities.CoordinateDialog;
import app.activities.DateTimeDialog;
import app.activities.TimezoneDialog;

import astro.AstroMath;
import astro.AppUtils;
import astro.DateParts;

import app.widgets.CompositeCallback;

import com.zeugmasolutions.localehelper.LocaleHelper;

import util.DisplayUtils;

public class ActivitySettings extends BaseActivity implements
    View.OnClickListener, AdapterView.OnItemSelectedListener,
    TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener {
  public static final int DEFAULT_MODE = 0;
  /**
   * Index i here must name the same language as entry i of arr_language and of the locales array
   * in onItemSelected, since only indexes pass between them.
   */
  public final String[] languageCodes = new String[] {"en", "ru", "uk", "de", "fr", "es", "zh"};
  /**
   * Registered in a field initializer, so it happens during construction and before the activity
   * is started, as the AndroidX result API requires.
   */
  public final ActivityResultLauncher launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CompositeCallback(1, this));

  // region CONTROLS
  public ActivitySettings activeInstance;
  public SwitchCompat switchSaveTimeZone, switchSaveGeo, switchShowFab;
  public Controls.CardTextSpinner spnTimeType, spnLng, spnTheme;
  public Button btnYear, btnDate, btnTime, btnTimeZone, btnLat, btnLon;
  public Controls.TilEditDouble tedHeight, tedTemp, tedPres;
  /**
   * Private "app-settings" store assigned in onCreate; every callback writes through it.
   */
  public SharedPreferences prefs;
  public InputMethodManager imm;
  public Animation alphaAnimation;
  // endregion

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lf_settings);
	ImageView adView = findViewById(R.id.st_adContainerView);
	adView.setOnClickListener(this);
	loadBanner(adView);
    Toolbar toolbar = findViewById(R.id.st_toolbar);
    getDelegate().setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.show();
    }
    setTitle(R.string.sets);
    // region FIND VIEWS
    imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    prefs = getSharedPreferences("app-settings", Context.MODE_PRIVATE);

    btnYear = findViewById(R.id.st_btYear);
    btnYear.setOnClickListener(this);
    findViewById(R.id.st_btYearDef).setOnClickListener(this);
    btnDate = findViewById(R.id.st_btDate);
    btnDate.setOnClickListener(this);
    findViewById(R.id.st_btDateDef).setOnClickListener(this);
    btnTime = findViewById(R.id.st_btTime);
    btnTime.setOnClickListener(this);
    findViewById(R.id.st_btTimeDef).setOnClickListener(this);

    btnTimeZone = findViewById(R.id.st_btTimeZone);
    btnTimeZone.setOnClickListener(this);
    findViewById(R.id.st_btTimeZoneDef).setOnClickListener(this);
    switchSaveTimeZone = findViewById(R.id.st_swSaveTmeZone);
    // Switches start from the stored flags, and the listener is attached after setChecked so this
    // initial state is not written back.
    switchSaveTimeZone.setChecked(prefs.getBoolean("use-saved-timezone", false));
    switchSaveTimeZone.setOnCheckedChangeListener(this);

    btnLat = findViewById(R.id.st_btLat);
    btnLat.setOnClickListener(this);
    findViewById(R.id.st_btLatDef).setOnClickListener(this);
    btnLon = findViewById(R.id.st_btLon);
    btnLon.setOnClickListener(this);
    findViewById(R.id.st_btLonDef).setOnClickListener(this);
    switchSaveGeo = findViewById(R.id.st_swSaveGeo);
    switchSaveGeo.setChecked(prefs.getBoolean("use-saved-geo", false));
    switchSaveGeo.setOnCheckedChangeListener(this);
    // Option order matters, because the selected position itself is what gets stored as
    // App.timeType and under "time-type".
    String[] timeTypes = new String[] {"TDT = UT", "TDT", "UT"};
    spnTimeType = findViewById(R.id.st_tsTime);
    spnTimeType.setWeightsAndPaddings(0.5f, 0.5f, 16, 16);
    spnTimeType.setText(getString(R.string.inp_time));
    spnTimeType.setOptions(App.timeType, timeTypes);

    tedHeight = findViewById(R.id.st_tedHeight);
    tedHeight.setPrefixText(getString(R.string.altitude));
    tedHeight.setSuffixText(" m");
    tedHeight.getEditDouble().setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
    tedHeight.configure(App.altitude, 0, false, false);
    tedTemp = findViewById(R.id.st_tedTemp);
    tedTemp.setPrefixText(getString(R.string.temp));
    tedTemp.setSuffixText(" °C");
    tedTemp.getEditDouble().setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
    tedTemp.configure(App.temperature, 0, false, false);
    tedPres = findViewById(R.id.st_tedPres);
    tedPres.setPrefixText(getString(R.string.press));
    tedPres.setSuffixText(" mBar");
    tedPres.getEditDouble().setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
    tedPres.configure(App.pressure, 1012.0, true, true);
    switchShowFab = findViewById(R.id.st_swShowFab);
    switchShowFab.setChecked(prefs.getBoolean("show-fab", true));
    switchShowFab.setOnCheckedChangeListener(this);

    spnLng = findViewById(R.id.st_tsLanguage);
    spnTheme = findViewById(R.id.st_tsDarkTheme);
    // endregion
    int lngIdx = 0;
    // Picks the spinner index for the current default language; a language not in the list leaves
    // index 0, English.
    String lng = Locale.getDefault().getLanguage();
    for (int i = 0; i < languageCodes.length; i++) {
      if (lng.equals(languageCodes[i])) {
        lngIdx = i;
        break;
      }
    }

    spnLng.setWeightsAndPaddings(0.5f, 0.5f, 16, 16);
    spnLng.setText(getString(R.string.lang));
    // The tag keeps the index last applied, so onItemSelected can tell a real change from a
    // reselection of the current language.
    spnLng.getSpinner().setTag(lngIdx);
    spnLng.setOptions(lngIdx, getResources().getStringArray(R.array.arr_language));

    spnTheme.setWeightsAndPaddings(0.5f, 0.5f, 16, 16);
    spnTheme.setText(getString(R.string.dark_theme));
	spnTheme.setOptions(App.darkTheme, getResources().getStringArray(R.array.arr_dark_theme));

	alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha);
    activeInstance = this;
    // Runs before refreshLabels, which reads the same App fields to build the labels.
    App.validateSettings(this);
    refreshLabels();
  }

  /**
   * One handler serves all three spinners, told apart by comparing parent with each control's
   * inner spinner.
   */
  @Override
  public final void onItemSelected(AdapterView parent, View view, int position, long id) {
	  SharedPreferences.Editor editor = prefs.edit();
    if (parent == spnTimeType.getSpinner()) {
      // Assigns App.timeType and stores it in one expression, so memory and storage get the same
      // value.
      editor.putInt("time-type", App.timeType = parent.getSelectedItemPosition());
      editor.apply();
    }
    if (parent == spnLng.getSpinner()) {
      // When the selection equals the tag, nothing is rewritten and the activity is not recreated.
      if ((int) (parent.getTag()) != parent.getSelectedItemPosition()) {
        // Same order as languageCodes; position 2, for example, gives "uk".
        Locale[] locales = new Locale[]{Locale.ENGLISH, new Locale("ru"), new Locale("uk"), Locale.GERMAN, Locale.FRENCH, new Locale("es"), new Locale("zh")};
        Locale newLocale = locales[parent.getSelectedItemPosition()];
        // Writes the choice where LocaleHelper keeps it, so the language survives a restart, then
        // applies it to this process and recreates the activity to reload its strings.
        SharedPreferences localePrefs = getSharedPreferences(LocaleHelper.class.getName(), Context.MODE_PRIVATE);
        localePrefs.edit().putString("Locale.Helper.Selected.Language", newLocale.getLanguage())
            .putString("Locale.Helper.Selected.Country", newLocale.getCountry()).apply();
        Locale.setDefault(newLocale);
        LocaleHelper.INSTANCE.setLocale(this, newLocale);
        recreate();
        Toast.makeText(this, getString(R.string.app_need_restart), Toast.LENGTH_SHORT).show();
      }
      // Updated in both branches, so the next call compares against the language now in effect.
      parent.setTag(parent.getSelectedItemPosition());
    }
    if (parent == spnTheme.getSpinner()) {
      editor.putInt("dark_theme", App.darkTheme = parent.getSelectedItemPosition());
      editor.apply();
      // Index 0 follows the system, 1 forces night, and any other index forces day.
      if (App.darkTheme == 0)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
      else if (App.darkTheme == 1)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
      else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
  }

  @Override
  public final void onNothingSelected(AdapterView parent) {
  }

  /**
   * dt splits the current App.julianDay and c holds the device's present local time; each default
   * button mixes the two so that only one part changes.
   */
  @Override
  public void onClick(View view) {
    view.startAnimation(alphaAnimation);
	DateParts dt = AstroMath.toDateParts(App.julianDay);
	Calendar c = new GregorianCalendar();
    if (view.getId() == R.id.st_btYear) {
      // The last argument picks the dialog's mode (2, 0 or 1), and each dialog gets a distinct
      // SettingsRef code, 0 to 7 across this method.
      DateTimeDialog dlg = new DateTimeDialog(this, App.julianDay, 2);
      dlg.target = new SettingsRef(this, 0);
      dlg.show();
    } else if (view.getId() == R.id.st_btDate) {
      DateTimeDialog dlg = new DateTimeDialog(this, App.julianDay, 0);
      dlg.target = new SettingsRef(this, 1);
      dlg.show();
    } else if (view.getId() == R.id.st_btTime) {
      DateTimeDialog dlg = new DateTimeDialog(this, App.julianDay, 1);
      dlg.target = new SettingsRef(this, 2);
      dlg.show();
    } else if (view.getId() == R.id.st_btYearDef) {
	    // Keeps month, day and clock time from dt and takes only the year from the device.
	    App.julianDay = AstroMath.toJulianDay(c.get(Calendar.YEAR), dt.month, dt.day, dt.hour, dt.minute, dt.second);
	    if (activeInstance != null) activeInstance.refreshLabels();
    } else if (view.getId() == R.id.st_btDateDef) {
	    // Calendar.MONTH counts from 0, so +1 gives the 1 to 12 month used here; March is 2 and
	    // becomes 3.
	    App.julianDay = AstroMath.toJulianDay(dt.year, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), dt.hour, dt.minute, dt.second);
	    if (activeInstance != null) activeInstance.refreshLabels();
    } else if (view.getId() == R.id.st_btTimeDef) {
	    App.julianDay = AstroMath.toJulianDay(dt.year, dt.month, dt.day, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	    if (activeInstance != null) activeInstance.refreshLabels();
    } else if (view.getId() == R.id.st_btTimeZone) {
      TimezoneDialog dlg = new TimezoneDialog(this, App.timeZoneOffset);
      dlg.target = new SettingsRef(this, 3);
      dlg.show();
    } else if (view.getId() == R.id.st_btTimeZoneDef) {
      // getOffset returns milliseconds, including any daylight saving now in force; dividing by
      // 1000 gives seconds, e.g. 10800000 becomes 10800 for three hours east.
      App.timeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis())/1000;
      // Written through only while the save switch is on, matching what onCheckedChanged stores.
      if (switchSaveTimeZone.isChecked()) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("timezone", App.timeZoneOffset);
        editor.apply();
      }
      if (activeInstance != null) activeInstance.refreshLabels();
    } else if (view.getId() == R.id.st_btLat) {
      // Latitude and longitude dialogs each get two codes, one for the positive target and one for
      // the negative target.
      CoordinateDialog dlg = new CoordinateDialog(this, true, App.latitude);
      dlg.positiveTarget = new SettingsRef(this, 4);
      dlg.negativeTarget = new SettingsRef(this, 5);
      dlg.show();
    } else if (view.getId() == R.id.st_btLatDef) {
      // Turns the stored integer back into degrees by dividing by 3,600,000; 181620360 gives
      // 50.4501.
      App.latitude = App.latitudeMas/3600000.0;
      if (switchSaveGeo.isChecked()) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("latitude", App.latitudeMas);
        editor.apply();
      }
      if (activeInstance != null) activeInstance.refreshLabels();
    } else if (view.getId() == R.id.st_btLon) {
      CoordinateDialog dlg = new CoordinateDialog(this, false, App.longitude);
      dlg.positiveTarget = new SettingsRef(this, 6);
      dlg.negativeTarget = new SettingsRef(this, 7);
      dlg.show();
    } else if (view.getId() == R.id.st_btLonDef) {
      App.longitude = App.longitudeMas/3600000.0;
      if (switchSaveGeo.isChecked()) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("longitude", App.longitudeMas);
        editor.apply();
      }
      if (activeInstance != null) activeInstance.refreshLabels();
    } else if (view.getId() == R.id.st_adContainerView) {
      DisplayUtils.openUrl(this, "https://play.google.com/store/apps/details?id=com.example.astrology");
      view.startAnimation(alphaAnimation);
	}
  }

  /**
   * Turning a save switch on snapshots the current values; turning it off only clears the flag and
   * leaves the last stored values in place.
   */
  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    SharedPreferences.Editor editor = prefs.edit();
    if (buttonView == switchSaveTimeZone) {
      editor.putBoolean("use-saved-timezone", isChecked);
      if (isChecked) editor.putInt("timezone", App.timeZoneOffset);
    }
    if (buttonView == switchSaveGeo) {
      editor.putBoolean("use-saved-geo", isChecked);
      if (isChecked) {
        // Stored as a long of degrees times 3,600,000, truncated toward zero; 50.4501 gives
        // 181620360, which the default buttons divide back.
        editor.putLong("latitude", (long)(App.latitude*3600000.0));
        editor.putLong("longitude", (long)(App.longitude*3600000.0));
      }
    }
    if (buttonView == switchShowFab)
      editor.putBoolean("show-fab", switchShowFab.isChecked());
    // One apply covers whichever switch fired.
    editor.apply();
  }

  @Override
  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    // Acts only on Done or an Enter key. An out-of-range value returns true, which consumes the
    // action: nothing is stored, and the field keeps focus and the keyboard.
    if ((actionId == EditorInfo.IME_ACTION_DONE) ||
        ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
      SharedPreferences.Editor editor = prefs.edit();
      if (view == tedHeight.getEditDouble()) {
        // Accepted ranges, ends included: altitude -100 to 1000 m, temperature -50 to 60 °C,
        // pressure 200 to 1500 mBar; a pressure of 150, for example, is refused.
        if ((tedHeight.getValue() < -100) || (tedHeight.getValue() > 1000)) return true;
        App.altitude = tedHeight.getValue();
        // Saved as a float, so the stored value can differ from App.altitude in its last digits.
        editor.putFloat("alt", (float)App.altitude);
        editor.apply();
      }
      if (view == tedTemp.getEditDouble()) {
        if ((tedTemp.getValue() < -50) || (tedTemp.getValue() > 60)) return true;
        App.temperature = tedTemp.getValue();
        editor.putFloat("temperature", (float)App.temperature);
        editor.apply();
      }
      if (view == tedPres.getEditDouble()) {
        if ((tedPres.getValue() < 200) || (tedPres.getValue() > 1500)) return true;
        App.pressure = tedPres.getValue();
        editor.putFloat("pressure", (float)App.pressure);
        editor.apply();
      }
	    view.clearFocus();
	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    // Returning false after a valid entry lets the default editor handling run as well.
    return false;
  }

  /**
   * Redraws every button label from App, so callers only change App fields and then call this.
   */
  public final void refreshLabels() {
	AppUtils.refresh();
    // years before the common era get the era suffix
    btnYear.setText(AstroMath.formatDate(App.julianDay, App.julianDay < 1721423.5 ? "yyyy G" : "yyyy"));
    btnDate.setText(AstroMath.formatDate(App.julianDay, getString(R.string.fmt_wdm)));
    btnTime.setText(AstroMath.formatTime(App.julianDay, false));
    btnTimeZone.setText(AstroMath.formatTimeZone(App.timeZoneOffset));
    btnLat.setText(AstroMath.formatLatitude(App.latitude));
    btnLon.setText(AstroMath.formatLongitude(App.longitude));
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The up arrow behaves like Back by going through the dispatcher.
    if (id == android.R.id.home) {
	  getOnBackPressedDispatcher().onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

}
