/*
 * Shows the Sun and Moon screen. onCreate binds the toolbar, drawer, buttons and text views into
 * fields. Each onStart reads the static settings in App, runs the AstroMath and AppUtils routines
 * for the Sun and then the Moon, and writes the formatted results into those views. The
 * calculations share static state (epoch, body index, rise/transit/set times, event index and time
 * arrays), so each body's inputs are set and its outputs reset just before its search. The share
 * action reads the text back out of the views into an HTML page for ActivityWebView, so it shows
 * whatever the last onStart displayed.
 */
package com.teltavik.astro.sun_moon;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import app.activities.BaseActivity;
import app.activities.ChartTask;

import astro.AstroMath;
import astro.AppUtils;

import util.DisplayUtils;

public class ActivityMain extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Output views, filled in onStart and read back as text by the share action; ldnView also
     * takes clicks that open its document page.
     */
    public TextView dateView, timeView, lonView, latView,
            sunLonView, sunRiseView, sunMeridianView, sunSetView,
            moonLonView, phaseView, ldtView, ldvView, ldnView,
            moonRiseView, moonMeridianView, moonSetView;

    /**
     * Floating button that opens the settings screen; onStart shows or hides it from the
     * "show-fab" preference, which defaults to shown.
     */
    public MovableFloatingActionButton fab;

    /**
     * Loaded once in onCreate and played on a view after each click in onClick.
     */
    public Animation alphaAnimation;

    /**
     * Returns the view's current text as a String, so the share page copies exactly what is on
     * screen.
     */
    public static String textOf(TextView tv) {
        return tv.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // The URL depends on which view was clicked: ldnView gets a document page built from
        // AstroMath.eventCount plus an "ru" or "en" suffix from AppUtils.isRussian(), the ad image
        // gets a store page, and any other view gets an empty string.
        String url = (v.getId() == R.id.sm_tv_ldn) ?
                "https://www.sunmoon.example/astro/docs/ld" + AstroMath.eventCount + "-"
                        + (AppUtils.isRussian() ? "ru" : "en") + ".htm"
                : ((v.getId() == R.id.sm_adContainerView) ?
                "https://play.google.com/store/apps/details?id=com.example.astrology" : "");
        DisplayUtils.openUrl(this, url);
        v.startAnimation(alphaAnimation);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);

        fab = findViewById(R.id.fab);

        // The button and the drawer's settings item open the same ActivitySettings screen.
        fab.setOnClickListener(view -> startActivity(new Intent(this, ActivitySettings.class)));

        ImageView adView = findViewById(R.id.sm_adContainerView);
        adView.setOnClickListener(this);
        // The ad image is both a banner target and a click target, which onClick routes to the
        // store page.
        loadBanner(adView);

        setTitle(R.string.app_name);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle takes the toolbar, so its navigation button opens and closes the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.nav_open, R.string.nav_close);
        drawer.addDrawerListener(toggle);

        // syncs the toggle indicator with the state of the start drawer
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        dateView = findViewById(R.id.sm_tv_date);
        timeView = findViewById(R.id.sm_tv_time);
        lonView = findViewById(R.id.sm_tv_lon);
        latView = findViewById(R.id.sm_tv_lat);
        sunLonView = findViewById(R.id.sm_tv_sun_lon);
        sunRiseView = findViewById(R.id.sm_tv_sun_rise);
        sunMeridianView = findViewById(R.id.sm_tv_sun_mer);
        sunSetView = findViewById(R.id.sm_tv_sun_set);
        moonLonView = findViewById(R.id.sm_tv_moon_lon);
        phaseView = findViewById(R.id.sm_tv_phase);
        ldtView = findViewById(R.id.sm_tv_ldt);
        ldvView = findViewById(R.id.sm_tv_ldv);
        ldnView = findViewById(R.id.sm_tv_ldn);

        // Only ldnView is wired to onClick among the text views, matching the branch there that
        // builds the document URL.
        ldnView.setOnClickListener(this);

        moonRiseView = findViewById(R.id.sm_tv_moon_rise);
        moonMeridianView = findViewById(R.id.sm_tv_moon_mer);
        moonSetView = findViewById(R.id.sm_tv_moon_set);

        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // An open drawer closes first; otherwise the screen closes as usual.
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    // The callback disables itself before re-dispatching, so the dispatcher runs
                    // the default back handling instead of calling this callback again; it is
                    // re-enabled so the next back press is handled here first.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        });

        // A null bundle means a first launch, not a restore, so the permission prompt and settings
        // load run once and not again after recreate().
        if (savedInstanceState == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The location request is made only when neither permission is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            }

            // Settings load here on a first launch whether or not location permission is asked
            // for.
            App.loadSettings(this);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.m_main, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Builds the share page only for action_share; any other id falls through to the
        // superclass unchanged.
        if (id == R.id.action_share) {
            final String appName = getString(R.string.app_name);
            // AstroMath.html is a shared static buffer, so setLength(0) clears any earlier page
            // before this one is written into it; the AstroMath table helpers append into the same
            // buffer.
            StringBuilder html = AstroMath.html;
            html.setLength(0);
            html.append("<!DOCTYPE html><html><head>")
                    .append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>")
                    .append("<meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\"/>")
                    .append("<title>").append(appName)
                    .append("</title><style type=\"text/css\">")
                    .append("table.tbl {width:100%;vertical-align:middle; ")
                    .append("text-align:center; border-collapse:collapse}")
                    .append("td {border:1px solid #C0C0C0}td.nb {border:hidden}")
                    .append("td.tdl {text-align:left}</style></head><body>")
                    .append("<h2 style=\"text-align: center; color:#008\">")
                    .append(appName).append("</h2>");

            AstroMath.beginTable();
            AstroMath.addRow(getString(R.string.date), textOf(dateView));
            AstroMath.addRow(getString(R.string.time), textOf(timeView));
            AstroMath.addRow(getString(R.string.lat), textOf(latView));
            AstroMath.addRow(getString(R.string.lon), textOf(lonView));
            AstroMath.endTable();
            AstroMath.addBreak();

            AstroMath.beginTable();
            AstroMath.addRow(getString(R.string.sun), textOf(sunLonView));
            AstroMath.endTable();
            AstroMath.addBreak();
            AstroMath.beginTable();
            AstroMath.addRow(getString(R.string.rise),
                    getString(R.string.noon), getString(R.string.set));
            AstroMath.addRow(textOf(sunRiseView), textOf(sunMeridianView), textOf(sunSetView));
            AstroMath.endTable();
            AstroMath.addBreak();

            AstroMath.beginTable();
            AstroMath.addRow(getString(R.string.moon), textOf(moonLonView));
            AstroMath.addRow(getString(R.string.phase), textOf(phaseView));

            AstroMath.endTable();
            AstroMath.addBreak();

            AstroMath.beginTable();
            // Same URL rule as onClick, so the link on the shared page matches the one the
            // on-screen view opens.
            String docUrl = "https://www.sunmoon.example/astro/docs/ld" + AstroMath.eventCount + "-"
                    + (AppUtils.isRussian() ? "ru" : "en") + ".htm";
            AstroMath.addRow(textOf(ldtView), textOf(ldvView),
                    "<a href=\"" + docUrl + "\">" + textOf(ldnView) + "</a>");
            AstroMath.endTable();
            AstroMath.addBreak();

            AstroMath.beginTable();
            // The four event rows are looked up by id, not kept in fields; onStart fills them only
            // when quarter times are found, so otherwise they hold whatever text the layout gave
            // them.
            AstroMath.addRow(textOf((TextView) findViewById(R.id.sm_tv_ev_name_1)),
                    textOf((TextView) findViewById(R.id.sm_tv_ev_value_1)));
            AstroMath.addRow(textOf((TextView) findViewById(R.id.sm_tv_ev_name_2)),
                    textOf((TextView) findViewById(R.id.sm_tv_ev_value_2)));
            AstroMath.addRow(textOf((TextView) findViewById(R.id.sm_tv_ev_name_3)),
                    textOf((TextView) findViewById(R.id.sm_tv_ev_value_3)));
            AstroMath.addRow(textOf((TextView) findViewById(R.id.sm_tv_ev_name_4)),
                    textOf((TextView) findViewById(R.id.sm_tv_ev_value_4)));
            AstroMath.endTable();
            AstroMath.addBreak();

            AstroMath.beginTable();
            AstroMath.addRow(getString(R.string.rise),
                    getString(R.string.mer), getString(R.string.set));
            AstroMath.addRow(textOf(moonRiseView),
                    textOf(moonMeridianView), textOf(moonSetView));

            // Appended straight into html before endTable, so this row ends up inside the last
            // table, under the Moon times.
            html.append("<tr><td class=\"tdl\" colspan=\"3\">")
                    .append(AppUtils.format("<a href=\"%s\">%s</a>",
                            getString(R.string.app_home_page),
                            getString(R.string.app_lon_title)))
                    .append("</td></tr>");

            AstroMath.endTable();
            html.append("</body></html>");
            Intent i = new Intent(this, ActivityWebView.class);
            i.putExtra("html", html.toString());
            startActivity(i);
        }
        // Returns the superclass result even after handling share, so the menu item is not
        // reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer's share item has the toolbar's id, so it builds the same page.
        if (item.getItemId() == R.id.nav_settings) {
            startActivity(new Intent(this, ActivitySettings.class));
        } else {
            // Any other drawer item goes to onOptionsItemSelected, which acts only on action_share
            // and ignores other ids.
            onOptionsItemSelected(item);
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the request in onCreate. The length check guards both indexes,
        // and either location permission being granted is enough to reload settings and rebuild
        // the screen.
        if ((requestCode == 1) && (grantResults.length > 1)
                && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            App.loadSettings(this);
            // recreate() passes a saved bundle to onCreate, so the permission request is not
            // repeated and onStart recomputes everything with the newly loaded settings.
            recreate();
        }
    }

    @Override
    public final void onStart() {

        // These are shared static arrays. Slots 0 to 2 of quarters are reset before each rise/set
        // search, and afterwards quarters and quarterTimes hold the quarter order and times.
        int[] quarters = AstroMath.eventIndices;
        // Written by the quarter sort below and read back by index when the four event rows are
        // filled.
        double[] quarterTimes = AstroMath.eventTimes;

        super.onStart();
        if (getSharedPreferences("app-settings",
                MODE_PRIVATE).getBoolean("show-fab", true)) {
            fab.show();
        } else {
            fab.hide();
        }

        // The latitude is saved before the clamp below changes App.latitude, so ChartTask at the
        // end still gets the value the user chose.
        App.validateSettings(this);
        final double latitude = App.latitude;
        boolean clamped = false;
        // The latitude is clamped into -61.5..61.5 before the calculations, and the latitude text
        // gets the "decreased" note. For example, 70.0 becomes 61.5 and is shown with that note,
        // while -45.0 is left as it is.
        if (App.latitude > 61.5) {
            App.latitude = 61.5;
            clamped = true;
        }
        if (App.latitude < -61.5) {
            App.latitude = -61.5;
            clamped = true;
        }
        // Julian days below 1721423.5 use the fmt_dmye date pattern instead of fmt_dmy.
        dateView.setText(AstroMath.formatDate(App.julianDay, getString(
                (App.julianDay < 1721423.5) ? R.string.fmt_dmye : R.string.fmt_dmy)));
        timeView.setText(AstroMath.formatTime(App.julianDay, false)
                + " " + AstroMath.formatTimeZone(App.timeZoneOffset));
        latView.setText(AstroMath.formatLatitude(App.latitude)
                + (!clamped ? "" : (" [" + getString(R.string.decreased) + "]")));
        lonView.setText(AstroMath.formatLongitude(App.longitude));

        // timeZoneOffset is counted in seconds, so it is divided by 86400 to get days. For
        // example, an offset of 10800 gives 0.125, and local day 2460000.5 becomes UTC day
        // 2460000.375.
        App.utcJulianDay = App.julianDay - App.timeZoneOffset * (1.0 / 86400.0);

        AppUtils.updateEpoch();
        AstroMath.updateTime();

        // Sun position
        AppUtils.computeState(AppUtils.epoch, AppUtils.vector, AppUtils.result);
        // Body index 0 selects the Sun for the shared routines; the Moon block below sets 1.
        AppUtils.bodyIndex = 0;
        AstroMath.computeSun(true);

        // The three times and quarter slots 0 to 2 are set to -1 first, so any event
        // computeRiseSet does not find stays negative and is shown as "-" below.
        AstroMath.riseTime = -1;
        AstroMath.transitTime = -1;
        AstroMath.setTime = -1;
        for (int i = 0; i < 3; i++)
            quarters[i] = -1;
        AstroMath.computeRiseSet(this);

        sunLonView.setText(AstroMath.formatDegrees(Math.toDegrees(AstroMath.bodyLongitude)));

        // Only positive times are formatted; -1, and also exactly 0, show "-".
        sunRiseView.setText((AstroMath.riseTime > 0) ?
                AstroMath.formatEventTime(App.julianDay, AstroMath.riseTime) : "-");
        sunMeridianView.setText(AstroMath.transitTime > 0 ?
                AstroMath.formatEventTime(App.julianDay, AstroMath.transitTime) : "-");
        sunSetView.setText(AstroMath.setTime > 0 ?
                AstroMath.formatEventTime(App.julianDay, AstroMath.setTime) : "-");

        // Moon position
        AppUtils.computeState(AppUtils.epoch, AppUtils.vector, AppUtils.result);
        AppUtils.bodyIndex = 1;
        AstroMath.computeMoon(this, true);

        AstroMath.riseTime = -1;
        AstroMath.transitTime = -1;
        AstroMath.setTime = -1;
        for (int i = 0; i < 3; i++)
            quarters[i] = -1;
        AstroMath.computeRiseSet(this);

        moonLonView.setText(AstroMath.formatDegrees(Math.toDegrees(AstroMath.bodyLongitude)));
        phaseView.setText(AstroMath.phaseText);

        moonRiseView.setText((AstroMath.riseTime > 0) ?
                AstroMath.formatEventTime(App.julianDay, AstroMath.riseTime) : "-");
        moonMeridianView.setText(AstroMath.transitTime > 0 ?
                AstroMath.formatEventTime(App.julianDay, AstroMath.transitTime) : "-");
        moonSetView.setText(AstroMath.setTime > 0 ?
                AstroMath.formatEventTime(App.julianDay, AstroMath.setTime) : "-");

        // Moon quarters
        Map<Integer, Double> map = new TreeMap<>();
        final double utcJulianDay = App.utcJulianDay;

        // searchCount is reset before each phase search. Phase angles 0, pi, -pi/2 and pi/2 are
        // stored under keys 0 to 3, and those keys later index the icons and names arrays.
        AstroMath.searchCount = 0;
        AstroMath.newMoon = AstroMath.findPhase(utcJulianDay, 0.0);
        map.put(0, AstroMath.newMoon);

        AstroMath.searchCount = 0;
        map.put(1, AstroMath.findPhase(App.utcJulianDay, Math.PI));

        AstroMath.searchCount = 0;
        map.put(2, AstroMath.findPhase(App.utcJulianDay, -Math.PI / 2));

        AstroMath.searchCount = 0;
        map.put(3, AstroMath.findPhase(App.utcJulianDay, Math.PI / 2));

        // restores;
        App.utcJulianDay = utcJulianDay;
        AstroMath.updateTime();

        // Ordering by time puts the nearest quarter first. The comparator looks only at the time,
        // so two quarters with an equal time count as one entry, and fewer than four slots are
        // then written.
        Set<Map.Entry<Integer, Double>> set = new TreeSet<>(
                (a, b) -> Double.compare(a.getValue(), b.getValue()));
        set.addAll(map.entrySet());

        int i = 0;
        for (Map.Entry<Integer, Double> e : set) {
            quarters[i] = e.getKey();
            quarterTimes[i] = e.getValue();
            i++;
        }

        // Icons and names are indexed by the quarter key (0 to 3), so both follow the order of the
        // findPhase calls above.
        String[] icons = new String[]{"🌑", "🌕", "🌓", "🌗"};
        String[] names = getResources().getStringArray(R.array.arr_moon_quarters);

        // Rows are filled in time order, and filling stops at the first slot below zero, so a
        // later row is never set while an earlier one is skipped.
        if (quarters[0] >= 0) {
            ((TextView) findViewById(R.id.sm_tv_ev_1)).setText(icons[quarters[0]]);
            ((TextView) findViewById(R.id.sm_tv_ev_name_1)).setText(names[quarters[0]]);
            ((TextView) findViewById(R.id.sm_tv_ev_value_1)).setText(AstroMath.formatDateTime(quarterTimes[0]));

            if (quarters[1] >= 0) {
                ((TextView) findViewById(R.id.sm_tv_ev_2)).setText(icons[quarters[1]]);
                ((TextView) findViewById(R.id.sm_tv_ev_name_2)).setText(names[quarters[1]]);
                ((TextView) findViewById(R.id.sm_tv_ev_value_2)).setText(AstroMath.formatDateTime(quarterTimes[1]));

                if (quarters[2] >= 0) {
                    ((TextView) findViewById(R.id.sm_tv_ev_3)).setText(icons[quarters[2]]);
                    ((TextView) findViewById(R.id.sm_tv_ev_name_3)).setText(names[quarters[2]]);
                    ((TextView) findViewById(R.id.sm_tv_ev_value_3)).setText(AstroMath.formatDateTime(quarterTimes[2]));

                    if (quarters[3] >= 0) {
                        ((TextView) findViewById(R.id.sm_tv_ev_4)).setText(icons[quarters[3]]);
                        ((TextView) findViewById(R.id.sm_tv_ev_name_4)).setText(names[quarters[3]]);
                        ((TextView) findViewById(R.id.sm_tv_ev_value_4)).setText(AstroMath.formatDateTime(quarterTimes[3]));
                    }
                }
            }
        }

        // ldnView is disabled before the background ChartTask starts. The task gets this activity,
        // the latitude from before clamping, and 0.
        ldnView.setEnabled(false);
        new Thread(new ChartTask(this, latitude, 0)).start();
    }
}
