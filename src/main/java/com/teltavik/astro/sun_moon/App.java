/*
 * Holds the app's shared calculation state in static fields: Julian day, time zone offset,
 * observer position, altitude, weather and time type, which the rest of the app reads directly.
 * loadSettings fills them from the current clock, a location fix when permission allows, and saved
 * preferences, then calls AppUtils.refresh once they are all set. validateSettings reruns that
 * load when any value is out of range. The instance side wires a locale delegate into the context
 * lifecycle, installs MultiDex on attach, and applies the saved night-mode choice at start-up.
 */
package com.teltavik.astro.sun_moon;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.zeugmasolutions.localehelper.LocaleHelperApplicationDelegate;

import java.util.Calendar;
import java.util.TimeZone;

import app.activities.BaseActivity;
import app.activities.NoOpLocationListener;

import astro.AppUtils;

import astro.AstroMath;

public class App extends Application {
    // default coordinates in milliarcseconds
    public static long latitudeMas = 185425920L, longitudeMas = 459000L;
    public static double julianDay, utcJulianDay, latitude, longitude, altitude, temperature = 20, pressure = 1013;
    public static int timeZoneOffset, timeType, darkTheme;
    public final LocaleHelperApplicationDelegate localeDelegate = new LocaleHelperApplicationDelegate();

    // reloads the settings when any value is out of its valid range
    public static void validateSettings(BaseActivity activity) {
        // The offset range -43200 to 50400 seconds is UTC-12 to UTC+14. The check does not repair
        // a single field: loadSettings resets every field at once, including julianDay, which goes
        // back to the current clock time.
        if (julianDay < 626038.5
            || julianDay > 2816787.5
            || timeZoneOffset < -43200
            || timeZoneOffset > 50400
            || latitude < -89
            || latitude > 89.9
            || longitude < -179.9
            || longitude > 179.9
            || altitude < -100
            || altitude > 1000
            || timeType < 0
            || timeType > 2
            || temperature < -50
            || temperature > 60
            || pressure < 200
            || pressure > 1500) {
            loadSettings(activity);

            Toast.makeText(activity, activity.getResources().getString(R.string.app_init_data),
                Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The order of steps matters. utcJulianDay needs timeZoneOffset, latitude and longitude need
     * the fix, and AppUtils.refresh runs last, after every field is set. Saved preferences
     * override the clock offset and the location only when their use-saved flags are true.
     * Altitude, time type, temperature and pressure are always read from preferences, with
     * defaults of 0, 2, 20 and 1013.
     */
    public static void loadSettings(BaseActivity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("app-settings", Context.MODE_PRIVATE);

        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, so one is added to get months from 1 to 12. The time is
        // local wall-clock time; the UTC value is worked out below.
        julianDay = AstroMath.toJulianDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        // getOffset gives the offset in force at that moment, daylight saving included, in
        // seconds, e.g. 3600 for UTC+1. That is 3600 / 86400 = 0.041667 days, subtracted to get
        // utcJulianDay. A saved value replaces it only when use-saved-timezone is set.
        timeZoneOffset = TimeZone.getDefault().getOffset(calendar.getTimeInMillis()) / 1000;
        boolean useSavedTimezone = sharedPreferences.getBoolean("use-saved-timezone", false);
        if (useSavedTimezone) {
            timeZoneOffset = sharedPreferences.getInt("timezone", timeZoneOffset);
        }
        // offset seconds converted to days
        utcJulianDay = julianDay - timeZoneOffset * 1.1574074074074073e-05;

        boolean useSavedLocation = sharedPreferences.getBoolean("use-saved-geo", false);
        LocationListener locationListener = new NoOpLocationListener();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location currentLocation = null;
        // Either fine or coarse permission is enough. Without either, currentLocation stays null
        // and the stored or default coordinates are used.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (locationManager != null) {
                Location location;
                //try gps
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Updates are requested before getLastKnownLocation and removed once a fix is
                    // found. If GPS gives no fix, the network branch below removes the listener in
                    // each of its paths.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, locationListener);
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        locationManager.removeUpdates(locationListener);
                        currentLocation = location;
                    }
                }
                if (currentLocation == null) {
                    if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, locationListener);
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            locationManager.removeUpdates(locationListener);
                            currentLocation = location;
                        } else {
                            locationManager.removeUpdates(locationListener);
                        }
                    } else {
                        locationManager.removeUpdates(locationListener);
                    }
                }
            } else {
                // A null LocationManager is treated as impossible once permission is granted, so
                // it stops the load instead of falling back to the defaults.
                throw new AssertionError();
            }
        }

        if (currentLocation != null) {
            // Degrees are scaled to milliarcseconds and the cast truncates toward zero. For
            // example, 51.5 degrees gives 185400000, and dividing by 3600000 below turns it back
            // into 51.5.
            latitudeMas = (long) (currentLocation.getLatitude() * 3600000);
            longitudeMas = (long) (currentLocation.getLongitude() * 3600000);
        }

        long lat = latitudeMas;
        long lon = longitudeMas;
        if (useSavedLocation) {
            lat = sharedPreferences.getLong("latitude", lat);
            lon = sharedPreferences.getLong("longitude", lon);
        }

        latitude = ((double) lat) / 3600000;
        longitude = ((double) lon) / 3600000;
        altitude = sharedPreferences.getFloat("alt", 0);
        timeType = sharedPreferences.getInt("time-type", 2);
        temperature = sharedPreferences.getFloat("temperature", 20);
        pressure = sharedPreferences.getFloat("pressure", 1013);

        AppUtils.refresh();
    }


    public final void installMultiDex(Context base) {
        // The base context must be attached before getApplicationInfo and MultiDex.install can use
        // it.
        super.attachBaseContext(base);
        Log.i("MultiDex", "Installing application");
        try {
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = getApplicationInfo();
            } catch (RuntimeException e) {
                Log.w("MultiDex",
                    "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                    e);
                applicationInfo = null;
            }
            if (applicationInfo == null) {
                Log.i("MultiDex",
                    "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.");
                return;
            }
            // Any exception from MultiDex.install is logged and then rethrown as a
            // RuntimeException that carries only the message.
            MultiDex.install(this);
        } catch (Exception e) {
            Log.e("MultiDex", "MultiDex installation failure", e);
            throw new RuntimeException("MultiDex installation failed (" + e.getMessage() + ").");
        }
        Log.i("MultiDex", "install done");
    }

    @Override
    public final void attachBaseContext(Context base) {
        // installMultiDex receives the locale-aware context, not base itself.
        installMultiDex(localeDelegate.attachBaseContext(base));
    }

    @Override
    public final Context getApplicationContext() {
        // Every caller of getApplicationContext gets the context wrapped by the locale delegate,
        // not the plain one.
        return localeDelegate.getApplicationContext(super.getApplicationContext());
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The base configuration is updated first, then the delegate applies its locale again.
        localeDelegate.onConfigurationChanged(this);
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        darkTheme = getSharedPreferences("app-settings", Context.MODE_PRIVATE).
            getInt("dark_theme", 0);
        // 0 leaves the default night mode, 1 turns it on and any other stored value turns it off.
        switch (darkTheme) {
            case 0:
                break;
            case 1:
                // night mode on
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                // night mode off
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
        }
    }
}
