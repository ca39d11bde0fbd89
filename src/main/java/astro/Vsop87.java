/*
 * Computes a body's ecliptic longitude, latitude and distance for a Julian day by summing coded
 * periodic series from AstroMath, then turns them into rectangular coordinates using the
 * obliquity. computeAngles fills the shared angles array and deltaPsi from time in Julian
 * centuries since Julian day 2451545. fillHarmonics then caches the sines and cosines of each
 * angle's multiples in sinTable and cosTable. The series loops read those caches, so the calls
 * must run in that order. All of this state is static and is overwritten on every call.
 */
package astro;

public abstract class Vsop87 {
  /**
   * Row i holds the multiples of angles[i], and column j the (j + 1) multiple, so at most 31
   * multiples per angle fit.
   */
  public static final double[][] sinTable = new double[18][31];
  public static final double[][] cosTable = new double[18][31];
  public static final double[] angles = new double[18];
  /**
   * Angle 13 in arcseconds, before conversion to radians, written by computeAngles.
   */
  public static double deltaPsi;

  /**
   * location receives longitude and latitude in radians and the distance, and position receives
   * the rectangular coordinates. Both arrays need at least three entries.
   */
  public static void computePosition (final double jd, final double[] position, final double[] location) {
    computeAngles (jd);
    final var days = (jd - 2451545d);
    // The series polynomials run in days divided by the series' own period.
    final var lonTime = days / AstroMath.longitudeSeries.period;

    for (int i = 0, angleCount = AstroMath.longitudeSeries.count; i < angleCount; i++) {
      final int multiples = AstroMath.longitudeSeries.harmonics[i];
      if (multiples > 0) fillHarmonics (i, angles[i], multiples);
    }

    // longitude and distance series
    double lonSum = 0, radSum = 0;
    for (int pos = 0, lonCoef = 0, radCoef = 0; ; ) {
      // Each record opens with its argument count: negative ends the stream, zero marks a pure
      // polynomial, and a positive value is followed by that many (multiple, 1-based angle index)
      // pairs.
      final int argumentCount = AstroMath.longitudeSeries.terms[pos++];

      if (argumentCount < 0) {
        location[0] = lonSum * AstroMath.longitudeSeries.scale;
        location[2] = AstroMath.longitudeSeries.scale * radSum;
        // The sum is in arcseconds, the unit of deltaPsi, so the two add directly.
        location[0] += deltaPsi;
        // A single wrap by 1296000 arcseconds, one full turn, brings a value within one turn of
        // the range into -648000 to 648000. Multiplying by pi / 648000 then gives radians in -pi
        // to pi.
        if (location[0] < -648000) location[0] += 1296000;
        if (location[0] > 648000) location[0] -= 1296000; // set to proper range
        location[0] *= 4.84813681109536e-06;
        break;
      }

      // A polynomial record reads its degree, then takes degree + 1 coefficients from each
      // coefficient array and evaluates them by Horner's rule.
      if (argumentCount == 0) {
        final int degree = AstroMath.longitudeSeries.terms[pos++];
        double coef = AstroMath.longitudeSeries.lonCoefficients[lonCoef++];
        for (int i = 0; i < degree; i++) {
          coef = coef * lonTime +
              AstroMath.longitudeSeries.lonCoefficients[lonCoef++];
        }
        lonSum += coef;

        coef = AstroMath.longitudeSeries.radCoefficients[radCoef++];
        for (int i = 0; i < degree; i++) {
          coef = coef * lonTime +
              AstroMath.longitudeSeries.radCoefficients[radCoef++];
        }
        radSum += coef;
      } else {
        double sin = 0, cos = 0;
        // The sine and cosine of the sum of the multiple-angles are built up by the addition
        // formulas. A negative multiple flips the sine only, because cosine is even. If every
        // multiple is zero, sin and cos stay 0 and the term adds nothing.
        for (int j = 0, multiple, angleIndex, started = 0; j < argumentCount; j++) {
          multiple = AstroMath.longitudeSeries.terms[pos++];
          angleIndex = AstroMath.longitudeSeries.terms[pos++] - 1;
          if (multiple != 0) {
            final int harmonic = (multiple < 0 ? -multiple : multiple) - 1;
            double sinTerm = sinTable[angleIndex][harmonic];
            sinTerm = multiple < 0 ? -sinTerm : sinTerm;
            final double cosTerm = cosTable[angleIndex][harmonic];
            if (started++ == 0) {
              sin = sinTerm;
              cos = cosTerm;
            } else {
              // The new cosine is kept in a temporary because the sine update still needs the old
              // cosine.
              final var nextCos = cosTerm * cos - sinTerm * sin;
              sin = cosTerm * sin + sinTerm * cos;
              cos = nextCos;
            }
          }
        }

        // Each periodic term has degree + 1 (cosine, sine) coefficient pairs per array, evaluated
        // as polynomials and weighted by the combined cosine and sine.
        final int degree = AstroMath.longitudeSeries.terms[pos++];
        double cosPart = AstroMath.longitudeSeries.lonCoefficients[lonCoef++];
        double sinPart = AstroMath.longitudeSeries.lonCoefficients[lonCoef++];
        for (int i = 0; i < degree; i++) {
          cosPart = cosPart * lonTime + AstroMath.longitudeSeries.lonCoefficients[lonCoef++];
          sinPart = sinPart * lonTime + AstroMath.longitudeSeries.lonCoefficients[lonCoef++];
        }
        lonSum += cosPart * cos + sinPart * sin;

        cosPart = AstroMath.longitudeSeries.radCoefficients[radCoef++];
        sinPart = AstroMath.longitudeSeries.radCoefficients[radCoef++];
        for (int i = 0; i < degree; i++) {
          cosPart = cosPart * lonTime + AstroMath.longitudeSeries.radCoefficients[radCoef++];
          sinPart = sinPart * lonTime + AstroMath.longitudeSeries.radCoefficients[radCoef++];
        }
        radSum += cosPart * cos + sinPart * sin;
      }
    }

    // latitude series
    final double latTime;
    latTime = days / AstroMath.latitudeSeries.period;
    computeAngles (jd);
    // Angles whose harmonic count is zero get no table fill and must not appear in the latitude
    // terms.
    for (int i = 0; i < 18; i++)
      if (AstroMath.latitudeSeries.harmonics[i] > 0) fillHarmonics (i, angles[i], AstroMath.latitudeSeries.harmonics[i]);

    double latSum = 0;
    // Same record format as the longitude stream, but only one coefficient array is read, and the
    // result goes to latitude.
    for (int pos = 0, lonCoef = 0; ; ) {
      final int argumentCount = AstroMath.latitudeSeries.terms[pos++];

      if (argumentCount < 0) break;

      if (argumentCount == 0) {
        final int degree = AstroMath.latitudeSeries.terms[pos++];
        double coef = AstroMath.latitudeSeries.lonCoefficients[lonCoef++];
        for (int i = 0; i < degree; i++) {
          coef = coef * latTime + AstroMath.latitudeSeries.lonCoefficients[lonCoef++];
        }
        latSum += coef;
      } else {
        double sin = 0, cos = 0;
        for (int j = 0, multiple, angleIndex, started = 0; j < argumentCount; j++) {
          multiple = AstroMath.latitudeSeries.terms[pos++];
          angleIndex = AstroMath.latitudeSeries.terms[pos++] - 1;
          if (multiple != 0) {
            final int harmonic = (multiple < 0 ? -multiple : multiple) - 1;
            double sinTerm = sinTable[angleIndex][harmonic];
            sinTerm = multiple < 0 ? -sinTerm : sinTerm;
            final double cosTerm = cosTable[angleIndex][harmonic];
            if (started++ == 0) {
              sin = sinTerm;
              cos = cosTerm;
            } else {
              final var nextSin = cosTerm * sin + sinTerm * cos;
              cos = cosTerm * cos - sinTerm * sin;
              sin = nextSin;
            }
          }
        }

        final int degree = AstroMath.latitudeSeries.terms[pos++];
        double cosPart = AstroMath.latitudeSeries.lonCoefficients[lonCoef++];
        double sinPart = AstroMath.latitudeSeries.lonCoefficients[lonCoef++];

        for (int i = 0; i < degree; i++) {
          cosPart = cosPart * latTime + AstroMath.latitudeSeries.lonCoefficients[lonCoef++];
          sinPart = sinPart * latTime + AstroMath.latitudeSeries.lonCoefficients[lonCoef++];
        }
        latSum += sinPart * sin + cosPart * cos;
      }
    }

    location[1] = AstroMath.latitudeSeries.scale * latSum * 4.84813681109536e-06;  // latitude
    // The scaled radial sum is converted like arcseconds into a small relative correction around 1
    // and then multiplied by the series' radiusScale.
    location[2] = (location[2] * 4.84813681109536e-06 + 1) * AstroMath.longitudeSeries.radiusScale;   // distance

    // This call must come before the rotation below, which reads AstroMath's obliquity sine and
    // cosine.
    AstroMath.computeObliquity (jd);
    double sinLat = Math.sin (location[1]), cosLat = Math.cos (location[1]);
    double sinLon = Math.sin (location[0]), cosLon = Math.cos (location[0]);

    // Rotates about the x axis by the obliquity: x stays r cos(lat) cos(lon), while y and z mix
    // the ecliptic y and z components.
    position[0] = cosLon * cosLat * location[2];
    position[1] = (AstroMath.cosObliquity * cosLat * sinLon - AstroMath.sinObliquity *
        sinLat) * location[2];

    position[2] = (AstroMath.cosObliquity * sinLat + AstroMath.sinObliquity *
        cosLat * sinLon) * location[2];
  }

  public static void computeAngles (final double jd) {
    // t counts Julian centuries from Julian day 2451545, so jd 2488070 gives t = 1.
    final double t = (jd - 2451545) / 36525d;
    final double tSquared = t * t;
    final double[] angles = Vsop87.angles;
    // Each angle is a polynomial in t in arcseconds. The linear part goes through
    // AstroMath.reduceArcseconds, the higher-order terms are added, and the result is turned into
    // radians.
    angles[0] = ((6.39e-06 * t - 0.0192789) * tSquared + AstroMath.reduceArcseconds (5.381016286889819E08 * t + 908103.213))
        * 4.84813681109536e-06;
    angles[1] = ((-6.27e-06 * t + 0.0059381) * tSquared + AstroMath.reduceArcseconds (2.106641364335482E08 * t + 655127.236))
        * 4.84813681109536e-06;
    angles[2] = ((-5.23e-06 * t - 0.0204411) * tSquared + AstroMath.reduceArcseconds (1.29597742283429E08 * t + 361679.198))
        * 4.84813681109536e-06;
    angles[3] = ((-1.043e-05 * t + 0.0094264) * tSquared + AstroMath.reduceArcseconds (6.8905077493988E07 * t + 1.279558751E06))
        * 4.84813681109536e-06;
    angles[4] = (((((-3.4e-10 * t + 5.91e-08) * t + 4.667e-06) * t + 5.706e-05) * t - 0.3060378) * tSquared
        + AstroMath.reduceArcseconds (1.0925660377991E07 * t + 123665.42)) * 4.84813681109536e-06;
    angles[5] = (((((8.3e-10 * t - 1.452e-07) * t - 1.1484e-05) * t - 0.00016618) * t + 0.7561614) * tSquared
        + AstroMath.reduceArcseconds (4.399609855372E06 * t + 180278.752)) * 4.84813681109536e-06;
    angles[6] = ((2.156e-05 * t - 0.0175083) * tSquared + AstroMath.reduceArcseconds (1.542481193933E06 * t + 1.130597971E06))
        * 4.84813681109536e-06;
    angles[7] = ((-8.95e-06 * t + 0.0021103) * tSquared + AstroMath.reduceArcseconds (786550.320744 * t + 1.095655149E06))
        * 4.84813681109536e-06;
    angles[9] = ((((((-3.207663637426e-13 * t + 2.555243317839e-11) * t + 2.560078201452e-09) * t - 3.702060118571e-05)
        * t + 0.006949274683605842) * t - 6.735220237445752) * tSquared
        + AstroMath.reduceArcseconds (1.6029616009939659E09 * t + 1.0722612202445078E06)) * 4.84813681109536e-06;
    angles[10] = ((((((4.474984866301e-13 * t + 4.189032191814e-11) * t - 2.790392351314e-09) * t - 2.165750777942e-06)
        * t - 0.0007531187848233799) * t - 13.117809789650071) * tSquared
        + AstroMath.reduceArcseconds (1.7395272628437717E09 * t + 335779.5141288474)) * 4.84813681109536e-06;
    angles[11] = (((((((((1.62e-20 * t - 1.039e-17) * t - 3.83508e-15) * t + 4.237343e-13) * t + 8.8555011e-11) * t
        - 4.77258489e-08) * t - 1.1297037031e-05) * t + 8.74737173673247e-05) * t - 0.5528130642178309) * tSquared
        + AstroMath.reduceArcseconds (1.295965810230432E08 * t + 1.2871027407441526E06)) * 4.84813681109536e-06;
    angles[12] = ((((((-1.755312760154e-12 * t + 3.452144225877e-11) * t - 2.506365935364e-08) * t
        - 0.0002536291235258) * t + 0.05209964130273582) * t + 31.501359071894147) * tSquared
        + AstroMath.reduceArcseconds (1.7179159228846793E09 * t + 485868.1746582533)) * 4.84813681109536e-06;
    // the value in arcseconds is kept for the longitude sum
    angles[13] = (Vsop87.deltaPsi = (((((7.200592540556e-14 * t + 2.235210987108e-10) * t - 1.024222633731e-08) * t
        - 6.073960534117e-05) * t + 0.006901724852838049) * t - 5.65504600274714) * tSquared
        + AstroMath.reduceArcseconds (1.7325643720442266E09 * t + 785939.8092105242)) * 4.84813681109536e-06;
    angles[14] = AstroMath.reduceArcseconds (4.48175409E07 * t + 806045.7) * 4.84813681109536e-06;
    angles[15] = AstroMath.reduceArcseconds (5.36486787E06 * t - 391702.8) * 4.84813681109536e-06;
    angles[17] = AstroMath.reduceArcseconds (t * 1.73573E06) * 4.84813681109536e-06;
  }

  // fills the sines and cosines of the multiples of the angle
  public static void fillHarmonics (final int index, final double angle, final int multiples) {
    // Column j holds the (j + 1) multiple of the angle. Columns 0 and 1 are always written, even
    // when multiples is below 2. Example: an angle of 30° gives sines 0.5, 0.866 and 1.
    double sin = Math.sin (angle), cos = Math.cos (angle);
    Vsop87.sinTable[index][0] = sin;
    cosTable[index][0] = cos;

    // Double-angle formulas fill column 1, and column 0 holds the angle itself.
    double sinMultiple = 2d * sin * cos, cosMultiple = cos * cos - sin * sin;
    sinTable[index][1] = sinMultiple;
    cosTable[index][1] = cosMultiple;

    for (int i = 2; i < multiples; i++) {
      // sin((k + 1)x) = sin x cos kx + cos x sin kx, with the cosine handled the same way. The new
      // sine is held until the cosine has used the old one. multiples may be at most 31, the table
      // width.
      final var nextSin = sin * cosMultiple + cos * sinMultiple;
      cosMultiple = cosMultiple * cos - sinMultiple * sin;
      sinTable[index][i] = nextSin;
      cosTable[index][i] = cosMultiple;
      sinMultiple = nextSin;
    }
  }
}
