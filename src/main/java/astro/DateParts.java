package astro;

/**
 * Calendar fields. fractionalHour is a double and carries the whole time of day in hours, unlike
 * the integer hour, minute and second.
 */
public final class DateParts {
  public int year;
  public int month;
  public int day;
  public double fractionalHour;

  public int hour;
  public int minute;
  public int second;
}
