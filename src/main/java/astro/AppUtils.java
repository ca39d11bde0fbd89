package astro;

import com.teltavik.astro.sun_moon.App;

import java.util.Locale;

/**
 * Locale helpers, the dynamical time of the moment and the Sun's place. bodyIndex picks the body
 * (0 Sun, 1 Moon) for AstroMath.computeRiseSet.
 */
public abstract class AppUtils {
  public static int bodyIndex;
  public static double epoch;
  public static final double[] vector = new double[3], result = new double[3];

  public static boolean isRussian () {
    return "ru".equals (Locale.getDefault ().getLanguage ());
  }

  public static String format (final String format, final Object... args) {
    return String.format (Locale.getDefault (), format, args);
  }

  public static boolean nearlyEqual (final double a, final double b, final double eps) {
    return Math.abs (a - b) <= eps;
  }

  // ΔT in days: −20 + 32u² seconds, u in centuries from 1820, is close enough over ±3000 years.
  static double deltaT (final double jd) {
    final double u = (jd - 2385800) / 36525;
    return (32 * u * u - 20) / 86400;
  }

  public static void updateEpoch () {
    // Only timeType 2 enters UT; 1 enters dynamical time itself and 0 ignores the difference.
    epoch = App.utcJulianDay + (App.timeType == 2 ? deltaT (App.utcJulianDay) : 0);
  }

  public static void refresh () {
    App.utcJulianDay = App.julianDay - App.timeZoneOffset / 86400d;
    updateEpoch ();
  }

  /**
   * The Sun by Meeus' low-accuracy formulas (ch. 25): location gets the apparent longitude,
   * latitude 0 and distance in AU, position the same point as equatorial x, y, z.
   */
  public static void computeState (final double jd, final double[] position, final double[] location) {
    final double t = (jd - 2451545) / 36525, r = Math.PI / 180;
    final double m = (357.52911 + (35999.05029 - 0.0001537 * t) * t) * r;
    final double e = 0.016708634 - (0.000042037 + 0.0000001267 * t) * t;
    final double c = ((1.914602 - (0.004817 + 0.000014 * t) * t) * Math.sin (m)
        + (0.019993 - 0.000101 * t) * Math.sin (2 * m) + 0.000289 * Math.sin (3 * m)) * r;
    // aberration and nutation in longitude, the latter from the Moon's node
    double lon = (280.46646 + (36000.76983 + 0.0003032 * t) * t - 0.00569
        - 0.00478 * Math.sin ((125.04 - 1934.136 * t) * r)) * r + c;
    lon -= 2 * Math.PI * Math.floor (lon / (2 * Math.PI));
    location[0] = lon;
    location[1] = 0;
    location[2] = 1.000001018 * (1 - e * e) / (1 + e * Math.cos (m + c));

    AstroMath.computeObliquity (jd);
    position[0] = location[2] * Math.cos (lon);
    position[1] = location[2] * Math.sin (lon) * AstroMath.cosObliquity;
    position[2] = location[2] * Math.sin (lon) * AstroMath.sinObliquity;
  }
}
