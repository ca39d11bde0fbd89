/*
 * Shows hour, minute and second pickers, ranging 0–23 and 0–59, separated by colon labels. The
 * owning DateTimeDialog is assigned after construction and sets its own starting title, so the
 * constructor never calls the listener. After that, all three current values are sent, not just
 * the changed one, and the dialog combines them with its stored year, month and day.
 */
package app.activities;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.teltavik.astro.sun_moon.ActivitySettings;

/**
 * Hour, minute and second pickers. Each change is handed to the dialog's updateTime.
 */
public final class TimePickerView extends LinearLayout implements NumberPicker.OnValueChangeListener {
  public final NumberPicker hourPicker, minutePicker, secondPicker;
  public DateTimeDialog dialog;
  
  public TimePickerView(ActivitySettings settings, int hour, int minute, int second) {
  	super(settings);
  	this.setOrientation(LinearLayout.HORIZONTAL);
  	this.setGravity(Gravity.CENTER);

    hourPicker = new NumberPicker(settings);
    hourPicker.setOrientation(VERTICAL);
    hourPicker.setMinValue(0);
    hourPicker.setMaxValue(23);
    hourPicker.setValue(hour);
    hourPicker.setOnValueChangedListener(this);
    this.addView(hourPicker);

    TextView tv = new TextView(settings);
    tv.setText(":");
    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    this.addView(tv);

    minutePicker = new NumberPicker(settings);
    minutePicker.setOrientation(VERTICAL);
    minutePicker.setMinValue(0);
    minutePicker.setMaxValue(59);
    minutePicker.setValue(minute);
    minutePicker.setOnValueChangedListener(this);
    this.addView(minutePicker);

    tv = new TextView(settings);
    tv.setText(":");
    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    this.addView(tv);

    secondPicker = new NumberPicker(settings);
    secondPicker.setOrientation(VERTICAL);
    secondPicker.setMinValue(0);
    secondPicker.setMaxValue(59);
    secondPicker.setValue(second);
    secondPicker.setOnValueChangedListener(this);
    this.addView(secondPicker);
  }

  /**
   * A change made before dialog is set is ignored.
   */
  @Override public final void onValueChange(NumberPicker picker, int oldValue, int newValue) {
    if (dialog != null)
      dialog.updateTime(hourPicker.getValue(), minutePicker.getValue(), secondPicker.getValue());
  }
}
