/*
 * Checks engine results against known values under Robolectric: the Moon's place, phase and
 * previous new moon for one moment, Julian-day conversions across the 1582 reform and into BC
 * years, and the text formats. AstroMath and AppUtils read App's static fields, so each test sets
 * the ones it depends on before calling them.
 */
package astro;

import static org.junit.Assert.assertEquals;

import com.teltavik.astro.sun_moon.App;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the engine's own results that the main screen does not show, and its calendar rules. */
@RunWith(RobolectricTestRunner.class)
public class AstroMathTest {
  @Test
  public void moonPlaceAndPhaseForMoscowOnMidsummer2024() {
    // Local midnight at UTC+3 is 21:00 UT on the 20th, since refresh subtracts 10800/86400 = 0.125
    // day; timeType 2 adds ΔT to reach the epoch.
    App.timeZoneOffset = 10800;
    App.timeType = 2;
    App.julianDay = AstroMath.toJulianDay(2024, 6, 21, 0, 0, 0);
    AppUtils.refresh();
    double[] position = new double[3], location = new double[3];
    Vsop87.computePosition(AppUtils.epoch, position, location);
    // The raw longitude is expected near −104.57°, one turn below 255.43°, so 360 is added.
    assertEquals(255.43, Math.toDegrees(location[0]) + 360, 0.05);
    assertEquals(-4.48, Math.toDegrees(location[1]), 0.05);
    assertEquals(384950, location[2], 50);

    App.julianDay = AstroMath.toJulianDay(2024, 6, 21, 12, 0, 0);
    AppUtils.refresh();
    // updateTime and the Sun's state come first, because computeMoon with show true reads the
    // Sun's longitude and distance from AppUtils.result.
    AstroMath.updateTime();
    AppUtils.computeState(AppUtils.epoch, AppUtils.vector, AppUtils.result);
    AstroMath.computeMoon(null, true);
    assertEquals(String.format(Locale.getDefault(), "%.1f%%", 99.3), AstroMath.phaseText);
    // The inner call finds the next new moon after noon; going back 32 days, more than one
    // 29.53-day month, and searching forward again gives the one before.
    double previousNewMoon = AstroMath.findPhase(AstroMath.findPhase(App.utcJulianDay, 0) - 32, 0);
    // The expected 15:38 is local time, so 0.125 day turns it into UT; the tolerance is two
    // minutes.
    assertEquals(AstroMath.toJulianDay(2024, 6, 6, 15, 38, 0) - 0.125, previousNewMoon, 2 / 1440.0);
  }

  @Test
  public void julianDaysBothWaysInBothCalendarsAndBcYears() {
    assertEquals(2451545.0, AstroMath.toJulianDay(2000, 1, 1, 12, 0, 0), 0);
    // 4 and 15 October 1582 are consecutive days, Julian before the reform and Gregorian from it.
    assertEquals(2299159.5, AstroMath.toJulianDay(1582, 10, 4, 0, 0, 0), 0);
    assertEquals(2299160.5, AstroMath.toJulianDay(1582, 10, 15, 0, 0, 0), 0);
    // Astronomical year −1000 divides by 4, so the Julian calendar gives it a 29 February.
    assertEquals(1355866.5, AstroMath.toJulianDay(-1000, 2, 29, 0, 0, 0), 0);
    assertEquals(0, AstroMath.toJulianDay(-4712, 1, 1, 12, 0, 0), 0);

    DateParts reform = AstroMath.toDateParts(2299159.5);
    assertEquals("1582-10-4", reform.year + "-" + reform.month + "-" + reform.day);
    DateParts bc = AstroMath.toDateParts(AstroMath.toJulianDay(-1000, 2, 29, 13, 45, 30));
    assertEquals("-1000-2-29 13:45:30", bc.year + "-" + bc.month + "-" + bc.day + " " + bc.hour + ":" + bc.minute + ":" + bc.second);
    // 13 + 45/60 + 30/3600 = 13.758333 hours.
    assertEquals(13.758333, bc.fractionalHour, 1e-6);

    // Astronomical year 0 prints as 0001 BC and −4 as 0005 BC through the era field.
    assertEquals("0001 BC", AstroMath.formatDate(AstroMath.toJulianDay(0, 6, 1, 0, 0, 0), "yyyy G"));
    assertEquals("0005 BC", AstroMath.formatDate(AstroMath.toJulianDay(-4, 6, 1, 0, 0, 0), "yyyy G"));
    assertEquals("04.10.1582", AstroMath.formatDate(2299159.5, "dd.MM.yyyy"));
  }

  @Test
  public void textFormats() {
    App.timeZoneOffset = -19800;
    assertEquals("UTC-05:30", AstroMath.formatTimeZone(App.timeZoneOffset));
    // 0.5125° is 30.75′, so the 0.75′ shows as 45″.
    assertEquals("12°30'45\" S", AstroMath.formatLatitude(-12.5125));
    assertEquals("0°00'00\" E", AstroMath.formatLongitude(0));
    // 359.9999 × 60 = 21599.994 rounds to 21600, which wraps to 0.
    assertEquals("0°00'", AstroMath.formatDegrees(359.9999));
    double utNoon = AstroMath.toJulianDay(2024, 6, 21, 12, 0, 0);
    assertEquals("06:30:00", AstroMath.formatTime(utNoon, true));
    assertEquals("21.06.2024 06:30:00", AstroMath.formatDateTime(utNoon));
    // The event's local 06:30 falls on dayJd's own day, so only the time shows; one day later adds
    // the date.
    assertEquals("06:30", AstroMath.formatEventTime(utNoon - 0.229, utNoon));
    assertEquals("21.06 06:30", AstroMath.formatEventTime(utNoon + 1, utNoon));
  }
}
