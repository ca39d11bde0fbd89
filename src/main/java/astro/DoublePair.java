package astro;

public final class DoublePair {
  public double first, second;

  /**
   * first takes the first argument and second the second.
   */
  public DoublePair (final double pFirst, final double pSecond) {
    first = pFirst;
    second = pSecond;
  }
}
