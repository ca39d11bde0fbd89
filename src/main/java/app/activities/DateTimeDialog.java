/*
 * Edits App.julianDay through one of three bodies chosen by type: day and month for any other
 * type, time of day for 1, or year with era for 2. date holds the parts of the initial Julian day
 * and supplies every field the body does not edit. Each body reports its changes so that julianDay
 * and the title stay current. OK copies julianDay to App.julianDay and refreshes the active
 * settings screen.
 */
package app.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.teltavik.astro.sun_moon.ActivitySettings;
import com.teltavik.astro.sun_moon.App;
import com.teltavik.astro.sun_moon.R;

import astro.AppUtils;
import astro.AstroMath;
import astro.DateParts;

public final class DateTimeDialog extends AlertDialog implements DialogInterface.OnClickListener {
  public final int type;
  public final LinearLayout content;
  public double julianDay;
  public final DateParts date;

  public SettingsRef target;

  public DateTimeDialog(ActivitySettings settings, double initialValue, int type) {
    super(settings);

    this.type = type;

    date = AstroMath.toDateParts(initialValue);

    switch (type) {
      default:
        setTitle(AstroMath.formatDate(this.julianDay = AstroMath.toJulianDay
          (date.year, date.month, date.day, date.fractionalHour), getContext().getResources().getString(R.string.fmt_wdm)));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        DatePickerView dpv = new DatePickerView(settings, date.year, date.month, date.day);
        dpv.dialog = this;
        content = dpv;
        break;
      case 1:
        updateTime(date.hour, date.minute, date.second);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        TimePickerView tpv = new TimePickerView(settings, date.hour, date.minute, date.second);
        tpv.dialog = this;
        content = tpv;
        break;
      case 2:
        // Era 1 passes the year through unchanged, so this sets julianDay and the title from the
        // initial date even for a year below 1.
        updateEra(1, date.year);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Era index 0 is chosen for years before 1 (BC), 1 otherwise. The picker gets the year of
        // that era: 0 is 1 BC, -4 is 5 BC.
        EraDatePicker edp = new EraDatePicker(settings, date.year < 1 ? 0 : 1, date.year < 1 ? 1 - date.year : date.year);
        edp.dialog = this;
        content = edp;
        break;
    }

    setView(content);

    setButton(Dialog.BUTTON_POSITIVE, getContext().getText(android.R.string.ok), this);
    setButton(Dialog.BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel), this);
  }

  public void updateTime(int hour, int minute, int second) {
    // The added 1e-9 day is under a tenth of a millisecond.
    julianDay = AstroMath.toJulianDay(date.year, date.month, date.day, hour, minute, second) + 1e-9;
    setTitle(AppUtils.format("%s %s", AstroMath.formatDateTime(julianDay, false), AstroMath.formatTimeZone(App.timeZoneOffset)));
  }

  public void updateEra(int era, int eraYear) {
    // Reverses the constructor's mapping: era 0 with 5 gives year -4.
    int year = era == 0 ? 1 - eraYear : eraYear;
    julianDay = AstroMath.toJulianDay(year, date.month, date.day, date.hour, date.minute, date.second);
    setTitle(AstroMath.formatDate(julianDay, "yyyy G"));
  }

  @Override public final void onClick(DialogInterface dialog, int which) {
    switch (which) {
      case BUTTON_POSITIVE:
        if (target != null) {
          // Clearing focus lets a picker that is being typed into commit its value, and through
          // its listener julianDay, before that value is copied.
          content.clearFocus();
          App.julianDay = julianDay;
          ActivitySettings current = target.settings.activeInstance;
          if (current != null) current.refreshLabels();
        }
        break;
      case BUTTON_NEGATIVE: break;
    }
  }
}
