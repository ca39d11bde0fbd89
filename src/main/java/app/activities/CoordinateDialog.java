/*
 * Edits one latitude or longitude in a dialog whose body is a CoordinateInputView. The view
 * reports each change through updateValue, which keeps value and the title current. OK first takes
 * in a decimal still being typed. It then stores value in App.latitude or App.longitude,
 * optionally saves it and refreshes the active settings screen, while the neutral button opens the
 * map activity. Targets are assigned after construction, and a null target leaves its button as a
 * plain dismiss.
 */
package app.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.NumberPicker;

import com.teltavik.astro.sun_moon.ActivityMap;
import com.teltavik.astro.sun_moon.ActivitySettings;
import com.teltavik.astro.sun_moon.App;
import com.teltavik.astro.sun_moon.R;

import astro.AstroMath;

public final class CoordinateDialog extends AlertDialog implements DialogInterface.OnClickListener {
  public final CoordinateInputView view;
  public final boolean isLatitude;
  public double value;
  /**
   * positiveTarget.type 4 stores a latitude and any other type stores a longitude; negativeTarget
   * only supplies the launcher for the map.
   */
  public SettingsRef positiveTarget, negativeTarget;
  
  public CoordinateDialog(ActivitySettings settings, boolean isLatitude, double initialValue) {
    super(settings);

    this.isLatitude = isLatitude;
    this.value = initialValue;
    
    // splitDegrees fills p with degrees, minutes and seconds and returns the sign, so the title is
    // set before the view exists.
    final int[] p = new int[3];
    int sign = AstroMath.splitDegrees(value, p);
    updateValue(p[0], sign, p[1], p[2]);
    // Back presses and outside touches cannot close it, so only a button ends it.
    setCancelable(false);
    setCanceledOnTouchOutside(false);

    view = new CoordinateInputView(settings, isLatitude, p[0], sign, p[1], p[2]);
    view.dialog = this;
    setView(view);

    setButton(Dialog.BUTTON_POSITIVE, getContext().getText(android.R.string.ok), this);
    setButton(Dialog.BUTTON_NEUTRAL, getContext().getText(R.string.map), this);
    setButton(Dialog.BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel), this);
  }
  
  public final void updateValue(int deg, int sign, int min, int sec) {
    value = AstroMath.joinDegrees(deg, min, sec, sign >= 0);
    
    // The nudge moves value 1e-9 degree further from zero on its own side, so 12°30'45" N becomes
    // 12.5125 + 1e-9; a sign of 0 counts as positive.
    value = sign >= 0 ? value + 1e-9 : value - 1e-9;
    setTitle(isLatitude ? AstroMath.formatLatitude(value) : AstroMath.formatLongitude(value));
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (which) {
      case BUTTON_POSITIVE:
        if (positiveTarget != null) {
          final NumberPicker secondPicker = view.secondPicker;
          final NumberPicker minutePicker = view.minutePicker;
          final NumberPicker hemispherePicker = view.hemispherePicker;
          final NumberPicker degreePicker = view.degreePicker;
          final NumericEditText valueField = view.valueField;

          // A decimal that was typed but not confirmed with Done is still only text, so it is
          // applied here. Magnitudes of 90 for latitude or 180 for longitude and up are skipped,
          // and the pickers' value stands.
          if (view.inputManager.isAcceptingText() && valueField.hasFocus()) {
            final double magnitude = Math.abs(view.valueField.getValue());
            if ((!view.latitude || !(magnitude >= 90)) && (view.latitude || !(magnitude >= 180))) {
              final int deg = (int)magnitude;
              degreePicker.setValue(deg);
              hemispherePicker.setValue(view.valueField.getValue() < 0 ? 1 : 0);
              // For 12.5125: deg 12, seconds 1845 (1e-6 second lifts the product's
              // 1844.9999999999975), giving 30 minutes and 45 seconds.
              final double seconds = (magnitude - deg) * 3600.0 + 1e-6;
              minutePicker.setValue((int)(seconds / 60.0));
              secondPicker.setValue((int)(seconds % 60.0));
              // NumberPicker.setValue does not fire its listener, so value is brought up to date
              // by this explicit call.
              if (view.dialog != null) view.dialog.updateValue
                (degreePicker.getValue(), hemispherePicker.getValue() == 0 ? +1 : -1, minutePicker.getValue(), secondPicker.getValue());
            }
          }

          switch (positiveTarget.type) {
            case 4: {
              App.latitude = value;
              if (positiveTarget.settings.switchSaveGeo.isChecked()) {
                // saved in thousandths of an arcsecond
                SharedPreferences.Editor editor = positiveTarget.settings.prefs.edit();
                // The cast truncates toward zero: 12.5125 with its nudge becomes 45045000.
                editor.putLong("latitude", (long)(App.latitude * 3.6E6));
                editor.apply();
              }
              ActivitySettings current = positiveTarget.settings.activeInstance;
              if (current != null) current.refreshLabels();
              break;
            }
            default: {
              App.longitude = value;
              if (positiveTarget.settings.switchSaveGeo.isChecked()) {
                SharedPreferences.Editor editor = positiveTarget.settings.prefs.edit();
                editor.putLong("longitude", (long)(App.longitude * 3.6E6));
                editor.apply();
              }
              ActivitySettings current = positiveTarget.settings.activeInstance;
              if (current != null) current.refreshLabels();
              break;
            }
          }
        }
        break;
      case BUTTON_NEGATIVE: break;
      case BUTTON_NEUTRAL:
        if (negativeTarget != null) {
          negativeTarget.settings.launcher.launch(new Intent(negativeTarget.settings, ActivityMap.class));
        }
        break;
    }
  }
}
