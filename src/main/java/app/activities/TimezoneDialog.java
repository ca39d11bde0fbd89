/*
 * Lets the user choose a time zone offset through a TimeOffsetPicker, with the current
 * App.julianDay and the starting offset in the title. OK copies timezone into App.timeZoneOffset,
 * saves it under "timezone" when the save switch is on, and refreshes the active settings screen.
 */
package app.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.teltavik.astro.sun_moon.ActivitySettings;
import com.teltavik.astro.sun_moon.App;

import astro.AppUtils;
import astro.AstroMath;

public final class TimezoneDialog extends AlertDialog implements DialogInterface.OnClickListener {
  public final TimeOffsetPicker picker;
  public int timezone;
  public SettingsRef target;
  
  public TimezoneDialog(ActivitySettings settings, int initialValue) {
    super(settings);

    this.timezone = initialValue;
    setTitle(AppUtils.format("%s %s", AstroMath.formatDateTime(App.julianDay, false), AstroMath.formatTimeZone(this.timezone)));
    setCancelable(true);
    setCanceledOnTouchOutside(true);

    picker = new TimeOffsetPicker(settings, initialValue);
    picker.dialog = this;
    setView(picker);

    setButton(Dialog.BUTTON_POSITIVE, getContext().getText(android.R.string.ok), this);
    setButton(Dialog.BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel), this);
  }

  @Override public final void onClick(DialogInterface dialog, int which) {
    // Only OK and Cancel are set, so any button other than Cancel acts as OK. A null target makes
    // OK a plain dismiss, and cancelling with back or an outside touch never reaches onClick.
    if (which != BUTTON_NEGATIVE && target != null) {
      picker.clearFocus();
      App.timeZoneOffset = timezone;
      if (target.settings.switchSaveTimeZone.isChecked()) {
        SharedPreferences.Editor editor = target.settings.prefs.edit();
        editor.putInt("timezone", App.timeZoneOffset);
        editor.apply();
      }
      ActivitySettings current = target.settings.activeInstance;
      if (current != null) current.refreshLabels();
    }
  }
}
