package astro;

/**
 * One series of the Moon's theory as Vsop87 reads it: the term stream, its coefficients and the
 * scales that turn the sums into arcseconds and kilometres.
 */
public final class SeriesTable {
  public double period, scale, radiusScale;
  public int count;
  public int[] harmonics, terms;
  public double[] lonCoefficients, radCoefficients;
}
