/*
 * Edits a time-zone offset in seconds with an hour wheel, a colon label and two wheels for the
 * tens and ones digits of the minutes. The constructor splits the starting offset into signed
 * whole hours and minute digits and sets the wheels from them. After that, each wheel change
 * recomputes the offset from the three wheels, stores it in the dialog's timezone field and
 * retitles the dialog with App.julianDay's date-time and the new offset. Nothing is sent to the
 * dialog until that field is assigned.
 */
package app.activities;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.teltavik.astro.sun_moon.ActivitySettings;
import com.teltavik.astro.sun_moon.App;

import astro.AppUtils;
import astro.AstroMath;

public final class TimeOffsetPicker extends LinearLayout
    implements NumberPicker.OnValueChangeListener {
  public final NumberPicker hourPicker;
  public final NumberPicker tensPicker;
  /**
   * Signed whole hours of the starting offset. The shown code assigns it only in the constructor.
   */
  public int hours;
  /**
   * Tens and ones digits of the starting offset's minutes, taken from its magnitude.
   */
  public final int tens, ones;
  public final NumberPicker onesPicker;
  public TimezoneDialog dialog;

  public TimeOffsetPicker (ActivitySettings context, int offset) {
    super (context);
    setOrientation (LinearLayout.HORIZONTAL);

    final var params = new LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // Five density-independent pixels are converted to pixels for this screen and used as a left
    // margin. The same params object is then passed with every child view.
    params.setMargins ((int) TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 5, getResources ()
        .getDisplayMetrics ()), 0, 0, 0);
    setLayoutParams (params);
    setGravity (Gravity.CENTER);

    // The magnitude is split first and the sign restored on the next line. For -19800, the
    // magnitude gives 5 hours and 1800 seconds left over, which is 30 minutes, so hours becomes
    // -5, tens 3 and ones 0. Leftover seconds below a whole minute are dropped.
    final var minutes = (Math.abs (offset) - (hours = Math.abs (offset) / 3600) * 3600) / 60;
    hours = offset < 0 ? -hours : hours;
    tens = minutes / 10;
    ones = minutes % 10;

    hourPicker = new NumberPicker (context);
    hourPicker.setOrientation (NumberPicker.VERTICAL);
    hourPicker.setMinValue (0);
    hourPicker.setMaxValue (26);
    hourPicker.setDisplayedValues (new String[] { "-12", "-11", "-10", "-9", "-8", "-7", "-6", "-5", "-4", "-3", "-2", "-1", "0", "+1", "+2", "+3", "+4", "+5", "+6", "+7", "+8", "+9", "+10", "+11", "+12", "+13", "+14" });
    // The wheel index is hours + 12, so index 0 shows "-12", index 12 shows "0" and index 26
    // "+14", the largest offset in use.
    hourPicker.setValue (hours + 12);
    hourPicker.setOnValueChangedListener (this);
    final var hourHighlight = hourPicker.getChildAt (0);
    // The hour wheel's first child view, if any, is hidden.
    if (hourHighlight != null) hourHighlight.setVisibility (View.INVISIBLE);
    addView (hourPicker, params);

    final var colonTextView = new TextView (context);
    colonTextView.setText (":");
    colonTextView.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 16);
    addView (colonTextView, params);

    tensPicker = new NumberPicker (context);
    tensPicker.setOrientation (NumberPicker.VERTICAL);
    tensPicker.setMinValue (0);
    // A tens digit of 0 to 5 keeps the minutes between 0 and 59.
    tensPicker.setMaxValue (5);
    tensPicker.setValue (tens);
    tensPicker.setOnValueChangedListener (this);
    addView (tensPicker, params);

    onesPicker = new NumberPicker (context);
    onesPicker.setOrientation (NumberPicker.VERTICAL);
    onesPicker.setMinValue (0);
    onesPicker.setMaxValue (9);
    onesPicker.setValue (ones);
    onesPicker.setOnValueChangedListener (this);
    addView (onesPicker, params);
  }

  @Override
  public final void onValueChange (final NumberPicker picker, final int oldVal, final int newVal) {
    if (dialog != null) {
      // The sign comes from the hour wheel alone and is applied to the whole sum, so the minutes
      // add to the magnitude. Wheel index 7 ("-5") with digits 3 and 0 gives 5 * 3600 + 3 * 600 +
      // 0 = 19800, stored as -19800.
      final int hourSeconds = Math.abs (hourPicker.getValue () - 12) * 3600;
      final int tensSeconds = tensPicker.getValue () * 600 + hourSeconds;
      final int totalSeconds = onesPicker.getValue () * 60 + tensSeconds;
      dialog.timezone = hourPicker.getValue () - 12 < 0 ? -totalSeconds : totalSeconds;
      dialog.setTitle (AppUtils.format ("%s %s", AstroMath.formatDateTime (App.julianDay, false), AstroMath.formatTimeZone (dialog.timezone)));
    }
  }
}
