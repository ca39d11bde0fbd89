package astro;

public final class DoublePair {
  public double first, second;

  /**
   * first takes the first argument and second the second, whatever the parameter names say.
   */
  public DoublePair (final double two, final double one) {
    first = two;
    second = one;
  }
}
