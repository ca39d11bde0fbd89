/*
 * Builds a horizontal row of wheels, one choosing an era from the locale's era names and four
 * choosing the thousands, hundreds, tens and ones digits of a year. The constructor splits the
 * starting year into digits from the top down, each step subtracting the digits already placed.
 * Every wheel reports to onValueChange, which rebuilds the year from the four digits and passes
 * era and year to the dialog once the dialog field has been assigned.
 */
package app.activities;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.teltavik.astro.sun_moon.ActivitySettings;

import java.text.DateFormatSymbols;

public final class EraDatePicker extends LinearLayout
    implements NumberPicker.OnValueChangeListener {
  public final NumberPicker eraPicker, thousandsPicker, hundredsPicker, tensPicker, onesPicker;
  public DateTimeDialog dialog;

  public EraDatePicker (ActivitySettings context, int era, int year) {
    super (context);
    setOrientation (LinearLayout.HORIZONTAL);
    setGravity (Gravity.CENTER);

    eraPicker = new NumberPicker (context);
    eraPicker.setOrientation (NumberPicker.VERTICAL);
    eraPicker.setMinValue (0);
    final var displayedEras = new DateFormatSymbols ().getEras ();
    // The maximum is the array length minus one, so the wheel index is the position in the
    // locale's era array and is what updateEra receives.
    eraPicker.setMaxValue (displayedEras.length - 1);
    eraPicker.setDisplayedValues (displayedEras);
    eraPicker.setValue (era);
    eraPicker.setOnValueChangedListener (this);
    final var eraHighlight = eraPicker.getChildAt (0);
    // The wheel's first child view, if it has one, is hidden.
    if (eraHighlight != null) eraHighlight.setVisibility (View.INVISIBLE);
    addView (eraPicker);

    thousandsPicker = new NumberPicker (context);
    thousandsPicker.setOrientation (NumberPicker.VERTICAL);
    thousandsPicker.setMinValue (0);
    // With a thousands digit of 0 to 2 and the other digits of 0 to 9, the row spans years 0 to
    // 2999.
    thousandsPicker.setMaxValue (2);
    thousandsPicker.setValue (year / 1000);
    thousandsPicker.setOnValueChangedListener (this);
    addView (thousandsPicker);

    hundredsPicker = new NumberPicker (context);
    hundredsPicker.setOrientation (NumberPicker.VERTICAL);
    hundredsPicker.setMinValue (0);
    hundredsPicker.setMaxValue (9);
    // Each remainder uses the values the wheels already hold. For 1987, thousands is 1, hundreds
    // is 987 / 100 = 9, tens is 87 / 10 = 8, and ones is the 7 left over.
    hundredsPicker.setValue ((year - thousandsPicker.getValue () * 1000) / 100);
    hundredsPicker.setOnValueChangedListener (this);
    addView (hundredsPicker);

    tensPicker = new NumberPicker (context);
    tensPicker.setOrientation (NumberPicker.VERTICAL);
    tensPicker.setMinValue (0);
    tensPicker.setMaxValue (9);
    tensPicker.setValue ((year - thousandsPicker.getValue () * 1000 - hundredsPicker.getValue () * 100) / 10);
    tensPicker.setOnValueChangedListener (this);
    addView (tensPicker);

    onesPicker = new NumberPicker (context);
    onesPicker.setOrientation (NumberPicker.VERTICAL);
    onesPicker.setMinValue (0);
    onesPicker.setMaxValue (9);
    onesPicker.setValue (year - thousandsPicker.getValue () * 1000 - hundredsPicker.getValue () * 100 - tensPicker.getValue () * 10);
    onesPicker.setOnValueChangedListener (this);
    addView (onesPicker);
    // onValueChange reads only the wheels and never its arguments, so null and zeros are enough
    // here.
    onValueChange (null, 0, 0);
  }

  @Override
  public final void onValueChange (final NumberPicker picker, final int oldVal, final int newVal) {
    // The year is the sum of the weighted digits: 1, 9, 8, 7 gives 1000 + 900 + 80 + 7 = 1987.
    if (dialog != null) dialog.updateEra (eraPicker.getValue (), thousandsPicker.getValue () * 1000 + hundredsPicker.getValue () * 100 + tensPicker.getValue () * 10 + onesPicker.getValue ());
  }
}
