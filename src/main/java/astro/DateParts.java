package astro;

/**
 * Calendar fields. hour is a double and can carry a fraction, unlike the integer minute, second
 * and millis.
 */
public final class DateParts {
  public int year;
  public int month;
  public int day;
  public double hour;

  public int minute;
  public int second;
  public int millis;
}
