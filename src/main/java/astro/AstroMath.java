package astro;

import android.content.Context;

import com.teltavik.astro.sun_moon.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Julian days, text, and the Sun's and Moon's places, rises, sets and phases. Like Vsop87 it
 * works on shared static state (and on App.utcJulianDay while searching), so calls must not
 * overlap. Event times are UT Julian days, −1 when there is none.
 */
public abstract class AstroMath {
  // Meeus table 47.A: multiples of D, M, M', F, then Σl (10⁻⁶°) and Σr (0.001 km).
  private static final int[] lonRows = {
    0, 0, 1, 0, 6288774, -20905355,  2, 0, -1, 0, 1274027, -3699111,  2, 0, 0, 0, 658314, -2955968,
    0, 0, 2, 0, 213618, -569925,  0, 1, 0, 0, -185116, 48888,  0, 0, 0, 2, -114332, -3149,
    2, 0, -2, 0, 58793, 246158,  2, -1, -1, 0, 57066, -152138,  2, 0, 1, 0, 53322, -170733,
    2, -1, 0, 0, 45758, -204586,  0, 1, -1, 0, -40923, -129620,  1, 0, 0, 0, -34720, 108743,
    0, 1, 1, 0, -30383, 104755,  2, 0, 0, -2, 15327, 10321,  0, 0, 1, 2, -12528, 0,
    0, 0, 1, -2, 10980, 79661,  4, 0, -1, 0, 10675, -34782,  0, 0, 3, 0, 10034, -23210,
    4, 0, -2, 0, 8548, -21636,  2, 1, -1, 0, -7888, 24208,  2, 1, 0, 0, -6766, 30824,
    1, 0, -1, 0, -5163, -8379,  1, 1, 0, 0, 4987, -16675,  2, -1, 1, 0, 4036, -12831,
    2, 0, 2, 0, 3994, -10445,  4, 0, 0, 0, 3861, -11650,  2, 0, -3, 0, 3665, 14403,
    0, 1, -2, 0, -2689, -7003,  2, 0, -1, 2, -2602, 0,  2, -1, -2, 0, 2390, 10056,
    1, 0, 1, 0, -2348, 6322,  2, -2, 0, 0, 2236, -9884,  0, 1, 2, 0, -2120, 5751,
    0, 2, 0, 0, -2069, 0,  2, -2, -1, 0, 2048, -4950,  2, 0, 1, -2, -1773, 4130,
    2, 0, 0, 2, -1595, 0,  4, -1, -1, 0, 1215, -3958,  0, 0, 2, 2, -1110, 0,
    3, 0, -1, 0, -892, 3258,  2, 1, 1, 0, -810, 2616,  4, -1, -2, 0, 759, -1897,
    0, 2, -1, 0, -713, -2117,  2, 2, -1, 0, -700, 2354,  2, 1, -2, 0, 691, 0,
    2, -1, 0, -2, 596, 0,  4, 0, 1, 0, 549, -1423,  0, 0, 4, 0, 537, -1117,
    4, -1, 0, 0, 520, -1571,  1, 0, -2, 0, -487, -1739,  2, 1, 0, -2, -399, 0,
    0, 0, 2, -2, -381, -4421,  1, 1, 1, 0, 351, 0,  3, 0, -2, 0, -340, 0,
    4, 0, -3, 0, 330, 0,  2, -1, 2, 0, 327, 0,  0, 2, 1, 0, -323, 1165,
    1, 1, -1, 0, 299, 0,  2, 0, 3, 0, 294, 0,  2, 0, -1, -2, 0, 8752
  };
  // Meeus table 47.B: multiples of D, M, M', F, then Σb (10⁻⁶°).
  private static final int[] latRows = {
    0, 0, 0, 1, 5128122,  0, 0, 1, 1, 280602,  0, 0, 1, -1, 277693,  2, 0, 0, -1, 173237,
    2, 0, -1, 1, 55413,  2, 0, -1, -1, 46271,  2, 0, 0, 1, 32573,  0, 0, 2, 1, 17198,
    2, 0, 1, -1, 9266,  0, 0, 2, -1, 8822,  2, -1, 0, -1, 8216,  2, 0, -2, -1, 4324,
    2, 0, 1, 1, 4200,  2, 1, 0, -1, -3359,  2, -1, -1, 1, 2463,  2, -1, 0, 1, 2211,
    2, -1, -1, -1, 2065,  0, 1, -1, -1, -1870,  4, 0, -1, -1, 1828,  0, 1, 0, 1, -1794,
    0, 0, 0, 3, -1749,  0, 1, -1, 1, -1565,  1, 0, 0, 1, -1491,  0, 1, 1, 1, -1475,
    0, 1, 1, -1, -1410,  0, 1, 0, -1, -1344,  1, 0, 0, -1, -1335,  0, 0, 3, 1, 1107,
    4, 0, 0, -1, 1021,  4, 0, -1, 1, 833,  0, 0, 1, -3, 777,  4, 0, -2, 1, 671,
    2, 0, 0, -3, 607,  2, 0, 2, -1, 596,  2, -1, 1, -1, 491,  2, 0, -2, 1, -451,
    0, 0, 3, -1, 439,  2, 0, 2, 1, 422,  2, 0, -3, -1, 421,  2, 1, -1, 1, -366,
    2, 1, 0, 1, -351,  4, 0, 0, 1, 331,  2, -1, 1, 1, 315,  2, -2, 0, -1, 302,
    0, 0, 1, 3, -283,  2, 1, 1, -1, -229,  1, 1, 0, -1, 223,  1, 1, 0, 1, 223,
    0, 1, -2, -1, -220,  2, 1, -1, -1, -220,  1, 0, 1, 1, -185,  2, -1, -2, -1, 181,
    0, 1, 2, 1, -177,  4, 0, -2, -1, 176,  4, -1, -1, -1, 166,  1, 0, 1, -1, -164,
    4, 0, 1, -1, 132,  1, 0, -1, -1, -119,  4, -1, 0, -1, 115,  2, -2, 0, 1, 107
  };

  public static final SeriesTable longitudeSeries = new SeriesTable (), latitudeSeries = new SeriesTable ();
  public static double sinObliquity, cosObliquity, bodyLongitude, riseTime, transitTime, setTime, nextSearchDay;
  public static double newMoon, eventTime;
  public static String phaseText;
  public static int searchCount, eventCount;
  public static final int[] eventIndices = new int[4];
  public static final double[] eventTimes = new double[4];
  public static final StringBuilder html = new StringBuilder ();

  // The last body placed: equatorial coordinates, the height its limb adds at the horizon, and
  // the Moon's apparent longitude; then the local sidereal time and hour angle, all in radians.
  private static double ra, dec, limb, moonLongitude, sidereal, hourAngle;
  private static final double[] position = new double[3], location = new double[3];

  static {
    // Vsop87 numbers D, F, M, M' as its angles 10, 11, 12, 13 (1-based); the rows give D, M, M', F.
    final int[] index = {10, 12, 13, 11};
    for (int k = 0; k < 2; k++) {
      final SeriesTable s = k == 0 ? longitudeSeries : latitudeSeries;
      final int[] rows = k == 0 ? lonRows : latRows;
      final int width = 6 - k, n = rows.length / width;
      s.period = 36525;
      s.count = 18;
      s.scale = 0.0036;
      s.radiusScale = 385000.56;
      s.harmonics = new int[18];
      s.terms = new int[n * 10 + 1];
      s.lonCoefficients = new double[n * 4];
      s.radCoefficients = new double[n * 4];
      int t = 0;
      for (int r = 0, c = 0; r < rows.length; r += width) {
        s.terms[t++] = 4;
        for (int j = 0; j < 4; j++) {
          s.terms[t++] = rows[r + j];
          s.terms[t++] = index[j];
          s.harmonics[index[j] - 1] = Math.max (s.harmonics[index[j] - 1], Math.abs (rows[r + j]));
        }
        // Terms with M shrink with the Earth's orbital eccentricity: E = 1 − 0.002516 T, and
        // E² ≈ 1 − 0.005032 T for 2M, so those terms get a degree-1 polynomial.
        final double e = -0.002516 * Math.abs (rows[r + 1]), sine = rows[r + 4];
        // Σr is a cosine series; Vsop87 scales its sum as a share of radiusScale in arcseconds.
        final double cosine = k == 0 ? rows[r + 5] / (1000 * 0.0036 * 4.84813681109536e-06 * 385000.56) : 0;
        s.terms[t++] = e == 0 ? 0 : 1;
        if (e != 0) {
          s.lonCoefficients[c + 1] = e * sine;
          s.radCoefficients[c] = e * cosine;
          c += 2;
        }
        s.lonCoefficients[c + 1] = sine;
        s.radCoefficients[c] = cosine;
        c += 2;
      }
      s.terms[t] = -1;
    }
  }

  /** Julian calendar before 1582-10-15, Gregorian from then on; astronomical years. */
  public static double toJulianDay (int y, int m, final int d, final double hour) {
    final boolean gregorian = y * 400 + m * 31 + d >= 1582 * 400 + 10 * 31 + 15;
    if (m < 3) {
      y--;
      m += 12;
    }
    // only read for Gregorian dates, whose years are positive
    final int a = y / 100;
    return Math.floor (365.25 * (y + 4716)) + Math.floor (30.6001 * (m + 1)) + d
        + (gregorian ? 2 - a + a / 4 : 0) - 1524.5 + hour / 24;
  }

  public static double toJulianDay (final int y, final int m, final int d, final int h, final int mi, final int s) {
    return toJulianDay (y, m, d, h + mi / 60d + s / 3600d);
  }

  public static DateParts toDateParts (final double jd) {
    // Whole milliseconds first, so a time a hair below a second boundary is not cut to the one
    // before, and the day never ends at 24:00. The app's Julian days are all positive.
    final long ms = Math.round ((jd + 0.5) * 86400000d), z = ms / 86400000L;
    final int time = (int) (ms % 86400000L);
    long a = z;
    if (z >= 2299161) {
      final long alpha = (long) Math.floor ((z - 1867216.25) / 36524.25);
      a += 1 + alpha - alpha / 4;
    }
    final long b = a + 1524, c = (long) Math.floor ((b - 122.1) / 365.25), d = (long) Math.floor (365.25 * c);
    final long e = (long) ((b - d) / 30.6001);
    final DateParts p = new DateParts ();
    p.day = (int) (b - d - (long) (30.6001 * e));
    p.month = (int) (e < 14 ? e - 1 : e - 13);
    p.year = (int) (p.month > 2 ? c - 4716 : c - 4715);
    p.fractionalHour = time / 3600000d;
    p.hour = time / 3600000;
    p.minute = time / 60000 % 60;
    p.second = time / 1000 % 60;
    return p;
  }

  /**
   * The pattern is applied in UTC to jd as it is. Java's default calendar turns Gregorian on
   * 1582-10-15 too, and its era field turns astronomical year 0 into 1 BC.
   */
  public static String formatDate (final double jd, final String pattern) {
    final SimpleDateFormat f = new SimpleDateFormat (pattern, Locale.getDefault ());
    f.setTimeZone (TimeZone.getTimeZone ("UTC"));
    return f.format (new Date (Math.round ((jd - 2440587.5) * 86400000d)));
  }

  public static String formatTime (final double jd, final boolean toLocal) {
    return formatDate (toLocal ? jd + App.timeZoneOffset / 86400d : jd, "HH:mm:ss");
  }

  public static String formatDateTime (double jd, final boolean toLocal) {
    if (toLocal) jd += App.timeZoneOffset / 86400d;
    return formatDate (jd, jd < 1721423.5 ? "dd.MM.yyyy G HH:mm:ss" : "dd.MM.yyyy HH:mm:ss");
  }

  public static String formatDateTime (final double utJd) {
    return formatDateTime (utJd, true);
  }

  public static String formatTimeZone (final int seconds) {
    final int a = Math.abs (seconds);
    return AppUtils.format ("UTC%c%02d:%02d", seconds < 0 ? '-' : '+', a / 3600, a / 60 % 60);
  }

  public static String formatLatitude (final double value) {
    return formatAngle (value, 0);
  }

  public static String formatLongitude (final double value) {
    return formatAngle (value, 2);
  }

  // kind 0 picks the latitude letters, 2 the longitude ones, as CoordinateInputView names them
  private static String formatAngle (final double value, final int kind) {
    final int[] p = new int[3];
    final int sign = splitDegrees (value, p);
    final String[] names = AppUtils.isRussian () ? new String[] {"СШ", "ЮШ", "ВД", "ЗД"} : new String[] {"N", "S", "E", "W"};
    return AppUtils.format ("%d°%02d'%02d\" %s", p[0], p[1], p[2], names[kind + (sign < 0 ? 1 : 0)]);
  }

  // Used for ecliptic longitudes (0 to 360°), so 359°59.7' reads 0°00', not 360°00'.
  public static String formatDegrees (final double deg) {
    final long m = Math.round (deg * 60) % 21600;
    return AppUtils.format ("%d°%02d'", m / 60, m % 60);
  }

  /**
   * Local time of an event, with its date when that is not dayJd's date. The minute is cut, not
   * rounded, so an event at 23:59:40 stays on its own day.
   */
  public static String formatEventTime (final double dayJd, final double utJd) {
    final double local = utJd + App.timeZoneOffset / 86400d;
    return formatDate (local, Math.floor (local + 0.5) == Math.floor (dayJd + 0.5) ? "HH:mm" : "dd.MM HH:mm");
  }

  // Rounded to the nearest second, so 55.75 kept as 55.7499999 still reads 55°45'00".
  public static int splitDegrees (final double value, final int[] out) {
    final long s = Math.round (Math.abs (value) * 3600);
    out[0] = (int) (s / 3600);
    out[1] = (int) (s / 60 % 60);
    out[2] = (int) (s % 60);
    return value < 0 ? -1 : 1;
  }

  public static double joinDegrees (final int deg, final int min, final int sec, final boolean positive) {
    final double value = deg + min / 60d + sec / 3600d;
    return positive ? value : -value;
  }

  public static double reduceArcseconds (final double x) {
    return x - 1296000 * Math.floor (x / 1296000);
  }

  /** Mean obliquity of the ecliptic (Meeus 22.2). */
  public static void computeObliquity (final double jd) {
    final double t = (jd - 2451545) / 36525;
    final double e = (84381.448 - (46.815 + (0.00059 - 0.001813 * t) * t) * t) * 4.84813681109536e-06;
    sinObliquity = Math.sin (e);
    cosObliquity = Math.cos (e);
  }

  public static void updateTime () {
    AppUtils.updateEpoch ();
    computeObliquity (AppUtils.epoch);
    // Sidereal time runs on UT, which is ΔT behind when the entered time is dynamical (type 1).
    final double d = App.utcJulianDay - (App.timeType == 1 ? AppUtils.deltaT (App.utcJulianDay) : 0) - 2451545, t = d / 36525;
    sidereal = Math.toRadians (280.46061837 + 360.98564736629 * d + (0.000387933 - t / 38710000) * t * t + App.longitude);
  }

  /**
   * The Sun from AppUtils.vector and result. show sets bodyLongitude; false only places the Sun
   * for the rise and set search.
   */
  public static void computeSun (final boolean show) {
    equatorial (AppUtils.vector);
    // the upper limb touches the horizon
    limb = -16 / 60d * Math.PI / 180;
    if (show) bodyLongitude = AppUtils.result[0];
  }

  /**
   * The Moon at AppUtils.epoch, geocentric. show sets bodyLongitude and phaseText (which needs the
   * Sun in AppUtils.result); false only places the Moon for the searches.
   */
  public static void computeMoon (final Context context, final boolean show) {
    Vsop87.computePosition (AppUtils.epoch, position, location);
    equatorial (position);
    // Meeus' 0.7275 of the horizontal parallax allows for both parallax and semidiameter.
    limb = 0.7275 * Math.asin (6378.14 / location[2]);
    // The series give the mean equinox; nutation in longitude makes it apparent like the Sun's.
    final double lon = location[0] - 8.34e-5 * Math.sin (2.1824 - 33.757 * (AppUtils.epoch - 2451545) / 36525);
    moonLongitude = lon - 2 * Math.PI * Math.floor (lon / (2 * Math.PI));
    if (!show) return;
    bodyLongitude = moonLongitude;
    // Phase angle from the elongation, with the Sun's distance in km (Meeus 48.2, 48.3).
    final double r = AppUtils.result[2] * 149597870.7;
    final double cosPsi = Math.cos (location[1]) * Math.cos (moonLongitude - AppUtils.result[0]);
    final double i = Math.atan2 (r * Math.sqrt (1 - cosPsi * cosPsi), location[2] - r * cosPsi);
    phaseText = AppUtils.format ("%.1f%%", 50 * (1 + Math.cos (i)));
  }

  private static void equatorial (final double[] p) {
    ra = Math.atan2 (p[1], p[0]);
    dec = Math.atan2 (p[2], Math.hypot (p[0], p[1]));
  }

  /**
   * Rise, upper transit and set of AppUtils.bodyIndex in the local day holding App.utcJulianDay,
   * found by half-hour steps and bisection. bodyLongitude and phaseText are left alone.
   */
  public static void computeRiseSet (final Context context) {
    final double saved = App.utcJulianDay, zone = App.timeZoneOffset / 86400d;
    // The margin keeps a search started at midnight, as ChartTask does, inside that new day.
    final double start = Math.floor (saved + zone - 0.5 + 1e-6) + 0.5 - zone;
    // refraction by pressure and temperature, and the dip of an observer above the ground
    final double horizon = (34 * App.pressure / 1010 * 283 / (273 + App.temperature)
        + 1.76 * Math.sqrt (Math.max (0, App.altitude))) / 60 * Math.PI / 180;
    riseTime = transitTime = setTime = -1;
    nextSearchDay = start + 1;
    double h0 = height (start, context, horizon), a0 = hourAngle;
    for (int i = 1; i <= 48; i++) {
      final double t = start + i / 48d, h = height (t, context, horizon), a = hourAngle;
      if (h0 < 0 && h >= 0 && riseTime < 0) riseTime = refine (t - 1 / 48d, t, h0, false, context, horizon);
      if (h0 >= 0 && h < 0 && setTime < 0) setTime = refine (t - 1 / 48d, t, h0, false, context, horizon);
      // the hour angle passes 0 upwards at the upper transit and jumps down at the lower one
      if (a0 < 0 && a >= 0 && transitTime < 0) transitTime = refine (t - 1 / 48d, t, a0, true, context, horizon);
      h0 = h;
      a0 = a;
    }
    App.utcJulianDay = saved;
    updateTime ();
    if (AppUtils.bodyIndex == 0) AppUtils.computeState (AppUtils.epoch, AppUtils.vector, AppUtils.result);
  }

  // Height of the body's limb above the horizon at UT t; also sets hourAngle.
  private static double height (final double t, final Context context, final double horizon) {
    App.utcJulianDay = t;
    updateTime ();
    if (AppUtils.bodyIndex == 0) {
      AppUtils.computeState (AppUtils.epoch, AppUtils.vector, AppUtils.result);
      computeSun (false);
    } else computeMoon (context, false);
    hourAngle = Math.IEEEremainder (sidereal - ra, 2 * Math.PI);
    final double lat = Math.toRadians (App.latitude);
    return Math.asin (Math.sin (lat) * Math.sin (dec) + Math.cos (lat) * Math.cos (dec) * Math.cos (hourAngle)) - limb + horizon;
  }

  // Bisection to under a second; fa is the value at a, whose sign the root changes.
  private static double refine (double a, double b, final double fa, final boolean transit, final Context context, final double horizon) {
    for (int i = 0; i < 12; i++) {
      final double m = (a + b) / 2, h = height (m, context, horizon);
      if (((transit ? hourAngle : h) < 0) == (fa < 0)) a = m;
      else b = m;
    }
    return (a + b) / 2;
  }

  /**
   * First UT after utJd at which the Sun's longitude less the Moon's is angle (mod 2π). The
   * first step goes forward at the mean synodic rate, the later ones correct either way.
   */
  public static double findPhase (final double utJd, final double angle) {
    final double saved = App.utcJulianDay;
    double t = utJd;
    for (int n = 0; ; n++) {
      searchCount++;
      App.utcJulianDay = t;
      updateTime ();
      AppUtils.computeState (AppUtils.epoch, AppUtils.vector, AppUtils.result);
      computeMoon (null, false);
      double g = moonLongitude - AppUtils.result[0] + angle;
      g -= 2 * Math.PI * Math.floor (g / (2 * Math.PI));
      if (n > 0 && g > Math.PI) g -= 2 * Math.PI;
      // 29.530589 days per turn
      final double step = (n == 0 ? 2 * Math.PI - g : -g) * 4.69989;
      t += step;
      if (n > 0 && Math.abs (step) < 1e-5) break;
    }
    App.utcJulianDay = saved;
    updateTime ();
    return t;
  }

  public static void beginTable () {
    html.append ("<table class=\"tbl\">");
  }

  public static void addRow (final String... cells) {
    html.append ("<tr>");
    for (final String cell : cells) html.append ("<td>").append (cell).append ("</td>");
    html.append ("</tr>");
  }

  public static void endTable () {
    html.append ("</table>");
  }

  public static void addBreak () {
    html.append ("<br/>");
  }
}
