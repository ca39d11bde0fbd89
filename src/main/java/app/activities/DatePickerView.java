/*
 * Picks a day and month within a year fixed at construction and turns the choice into a Julian day
 * on the owning DateTimeDialog, keeping the time of day from dialog.date. A month change resets
 * the day limit for that month and clamps the day to it. The constructor's call runs that step
 * before the dialog is attached, so at that point only the limits are set.
 */
package app.activities;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.teltavik.astro.sun_moon.ActivitySettings;
import com.teltavik.astro.sun_moon.R;

import astro.AstroMath;

public final class DatePickerView extends LinearLayout implements NumberPicker.OnValueChangeListener {
  public final NumberPicker dayPicker, monthPicker;
  public final int year;
  public DateTimeDialog dialog;
  
  public DatePickerView(ActivitySettings settings, int year, int month, int day) {
  	super(settings);
  	this.setOrientation(LinearLayout.HORIZONTAL);
  	this.setGravity(Gravity.CENTER);
  	
  	this.year = year;

    dayPicker = new NumberPicker(settings);
    dayPicker.setOrientation(VERTICAL);
    dayPicker.setMinValue(1);
    dayPicker.setMaxValue(31);
    dayPicker.setValue(day);
    dayPicker.setOnValueChangedListener(this);
    this.addView(dayPicker);

    monthPicker = new NumberPicker(settings);
    monthPicker.setOrientation(VERTICAL);
    monthPicker.setMinValue(0);
    monthPicker.setMaxValue(new java.text.DateFormatSymbols().getMonths().length - 1);
    monthPicker.setDisplayedValues(new java.text.DateFormatSymbols().getMonths());
    // Months arrive 1-based while the picker is 0-based; onValueChange adds the 1 back.
    monthPicker.setValue(month - 1);
    monthPicker.setOnValueChangedListener(this);
    final View v = monthPicker.getChildAt(0);
    if (v != null) v.setVisibility(INVISIBLE);
    this.addView(monthPicker);

    onValueChange(monthPicker, 0, 0);
  }

  @Override public final void onValueChange(NumberPicker picker, int oldValue, int newValue) {
  	final int month = monthPicker.getValue() + 1;
    if (picker == monthPicker) {
    	final int value = dayPicker.getValue();
    	final int[] longMonths = {1, 3, 5, 7, 8, 10, 12};
    	// The loop ends at 31 for a month in longMonths and at 30 otherwise, so April gives 30.
    	if (month != 2)
        for (int i = 0; i < longMonths.length; i++)
          if (month == longMonths[i]) { dayPicker.setMaxValue(31); break; } else dayPicker.setMaxValue(30);
    	// Julian leap years before the 1582 reform, Gregorian ones after it.
    	else dayPicker.setMaxValue(year % 4 == 0 && (year < 1583 || year % 100 != 0 || year % 400 == 0) ? 29 : 28);
  		// A day of 31 moved to February in a common year becomes 28.
  		dayPicker.setValue(Math.min(value, dayPicker.getMaxValue()));
    }
    
    if (dialog != null)
      dialog.setTitle(AstroMath.formatDate(dialog.julianDay =
        AstroMath.toJulianDay(year, month, dayPicker.getValue(), dialog.date.fractionalHour), dialog.getContext().getResources().getString(R.string.fmt_wdm)));
  }
}
