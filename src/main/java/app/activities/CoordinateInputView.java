/*
 * Lays out degree, hemisphere, minute and second pickers above an outlined decimal field and keeps
 * the two forms in step. A picker change rewrites the field with the signed decimal, and Done or
 * Enter in the field sets the pickers from the typed number. Either path then calls
 * dialog.updateValue. The dialog reference is assigned after construction, so the constructor's
 * closing onValueChange only fills the field.
 */
package app.activities;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.teltavik.astro.sun_moon.ActivitySettings;
import com.teltavik.astro.sun_moon.R;
import com.google.android.material.textfield.TextInputLayout;

import astro.AppUtils;
import util.DisplayUtils;

public final class CoordinateInputView extends LinearLayout implements NumberPicker.OnValueChangeListener, TextView.OnEditorActionListener {
  public final boolean latitude;
  public final NumberPicker degreePicker, hemispherePicker, minutePicker, secondPicker;
  public final InputMethodManager inputManager;
  public final NumericEditText valueField;
  public CoordinateDialog dialog;
  
  public CoordinateInputView(ActivitySettings settings, boolean latitude, int deg, int sign, int min, int sec) {
  	super(settings);

  	this.latitude = latitude;
  	this.setOrientation(LinearLayout.VERTICAL);
  	
    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    this.setLayoutParams(lp);
    this.setGravity(Gravity.CENTER);
		inputManager = (InputMethodManager)settings.getSystemService(Context.INPUT_METHOD_SERVICE);
		
    LinearLayout pickerLayout = new LinearLayout(settings);
    pickerLayout.setOrientation(LinearLayout.VERTICAL);
    pickerLayout.setLayoutParams(lp);
    pickerLayout.setGravity(Gravity.CENTER);
    
    LinearLayout pickerView = new LinearLayout(settings);
    pickerView.setOrientation(LinearLayout.HORIZONTAL);
    pickerView.setLayoutParams(lp);
    pickerView.setGravity(Gravity.CENTER);
    // px is 4 dp in pixels; each picker is added with lp and so gets that left margin.
    final int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    lp.setMargins(px, 0, 0, 0);

    degreePicker = new NumberPicker(settings);
    degreePicker.setOrientation(VERTICAL);
    degreePicker.setMinValue(0);
    // Degrees stop at 89 for latitude and 179 for longitude, matching the rejection of typed
    // magnitudes from 90 or 180 up.
    degreePicker.setMaxValue(latitude ? 89 : 179);
    degreePicker.setValue(deg);
    degreePicker.setOnValueChangedListener(this);
    pickerView.addView(degreePicker, lp);

    hemispherePicker = new NumberPicker(settings);
    hemispherePicker.setOrientation(VERTICAL);
    hemispherePicker.setMinValue(0);
    hemispherePicker.setMaxValue(1);
    String[] hemispheres = new String[]{"E", "W"};
    String[] longitudeRu = new String[]{"ВД", "ЗД"};
    final String[] latitudeEn = new String[]{"N", "S"};
    final String[] latitudeRu = new String[]{"СШ", "ЮШ"};
    // Index 0 is the positive side (E or N) and index 1 the negative side (W or S). When
    // AppUtils.isRussian() holds, the Cyrillic pair for this kind of coordinate is shown instead.
    if (AppUtils.isRussian())
      hemispheres = latitude ? latitudeRu : longitudeRu;
    else if (latitude)
      hemispheres = latitudeEn;
    hemispherePicker.setDisplayedValues(hemispheres);
    hemispherePicker.setValue(sign < 0 ? 1 : 0);
    hemispherePicker.setOnValueChangedListener(this);
    pickerView.addView(hemispherePicker, lp);

    minutePicker = new NumberPicker(settings);
    minutePicker.setOrientation(VERTICAL);
    minutePicker.setMinValue(0);
    minutePicker.setMaxValue(59);
    minutePicker.setValue(min);
    minutePicker.setOnValueChangedListener(this);
    pickerView.addView(minutePicker, lp);

    secondPicker = new NumberPicker(settings);
    secondPicker.setOrientation(VERTICAL);
    secondPicker.setMinValue(0);
    secondPicker.setMaxValue(59);
    secondPicker.setValue(sec);
    secondPicker.setOnValueChangedListener(this);
    pickerView.addView(secondPicker, lp);

    pickerLayout.addView(pickerView);

    TextInputLayout textLayout = new TextInputLayout(settings, null);
    textLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
    textLayout.setPadding(0, 0, 0, DisplayUtils.dpToPx(settings,16));
    float dp = DisplayUtils.dpToPx(settings, 26);
    textLayout.setBoxCornerRadii(dp, dp, dp, dp);

    // Seven fraction digits are shown, finer than one second, which is about 0.000278 degree.
    valueField = new NumericEditText(textLayout.getContext(), 7);
    valueField.setOnEditorActionListener(this);
    textLayout.addView(valueField);
    textLayout.setHint(R.string.decimal);

    pickerLayout.addView(textLayout);
    this.addView(pickerLayout);

    onValueChange(null, 0, 0);
  }

  @Override public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Enter from a hardware key is accepted as well as the IME Done action; any other action
    // returns false so the default handling runs.
    if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
      final double value = Math.abs(valueField.getValue());
      // Out-of-range input is consumed with true but changes nothing, and the keyboard stays open.
      if ((latitude && value >= 90) || (!latitude && value >= 180)) return true;

      final int deg = (int)value;
      degreePicker.setValue(deg);
      hemispherePicker.setValue(valueField.getValue() < 0 ? 1 : 0);
      // 1e-6 second lifts a product a hair below the whole second (12.5125 gives
      // 1844.9999999999975) back to it before the casts cut it.
      final double seconds = (value - deg) * 3600.0 + 1e-6;
      // For -33.86: deg 33, hemisphere 1, seconds 3096.000001, so 51 minutes and 36 seconds;
      // fractions of a second are dropped.
      minutePicker.setValue((int)(seconds / 60.0));
      secondPicker.setValue((int)(seconds % 60.0));
      // Hiding the keyboard and clearing focus also make CoordinateDialog's OK skip applying the
      // text a second time.
      inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
      clearFocus();
      // Picker setValue does not notify onValueChange, so the dialog is updated directly and the
      // field keeps the typed text.
      if (dialog != null) dialog.updateValue
        (degreePicker.getValue(), hemispherePicker.getValue() == 0 ? +1 : -1, minutePicker.getValue(), secondPicker.getValue());
      return true;
    } else return false;
  }
  
  @Override public final void onValueChange(NumberPicker picker, int oldValue, int newValue) {
    final int sign = hemispherePicker.getValue() == 0 ? +1 : -1;
    // Pickers at 12, N, 30 and 45 give 12.5125; S would give -12.5125.
    final double value = sign * (degreePicker.getValue() + minutePicker.getValue() / 60.0 + secondPicker.getValue() / 3600.0);
    valueField.setValue(value);
    if (dialog != null) dialog.updateValue
      (degreePicker.getValue(), sign, minutePicker.getValue(), secondPicker.getValue());
  }
}
