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

/**
 * Date/time editor. Type 0 edits day and month, type 1 the time, type 2 the era and year. OK
 * copies julianDay into App.
 */
public final class DateTimeDialog extends AlertDialog implements DialogInterface.OnClickListener {
  public final int type;
  public final LinearLayout content;
  public double julianDay;
  public final DateParts date;

  public Object target;

  public DateTimeDialog(ActivitySettings settings, double initialValue, int type) {
  	super(settings);

    this.type = type;

    date = AstroMath.toDateParts(initialValue);

    switch (type) {
      default:
        setTitle(AstroMath.formatDate(this.julianDay = AstroMath.toJulianDay
          (date.year, date.month, date.day, date.hour), getContext().getResources().getString(R.string.fmt_wdm)));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        DatePickerView dpv = new DatePickerView(settings, date.year, date.month, date.day);
        dpv.dialog = this;
        content = dpv;
        break;
      case 1:
        updateDate(date.minute, date.second, date.millis);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        TimePickerView tpv = new TimePickerView(settings, date.minute, date.second, date.millis);
        tpv.dialog = this;
        content = tpv;
        break;
      case 2:
        updateEra(1, date.year);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Era index 0 is chosen for years before 1 (BC), 1 otherwise. The picker gets the year of
        // that era: 0 is 1 BC, -4 is 5 BC.
        EraDatePicker edp = new EraDatePicker(settings, date.year < 1 ? 0 : 1, date.year < 1 ? 1 - date.year : date.year);
        edp.listener = this;
        content = edp;
        break;
    }

    setView(content);

    setButton(Dialog.BUTTON_POSITIVE, getContext().getText(android.R.string.ok), this);
    setButton(Dialog.BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel), this);
  }

  public void updateDate(int hour, int minute, int second) {
    // The 1e-9 day offset is under 0.1 ms. It pushes the result just past the exact second.
    double julianDay = AstroMath.toJulianDay(date.year, date.month, date.day, hour, minute, second) + 1e-9;
    this.julianDay = julianDay;
    setTitle(AppUtils.format("%s %s", AstroMath.formatDateTime(julianDay, false), AstroMath.formatTimeZone(App.timeZoneOffset)));
  }

  public void updateEra(int filter, int era) {
    // Era 0 maps to astronomical numbering without a year zero: 1 gives 0, 5 gives -4.
    int year = filter == 0 ? 1 - era : era;
    double julianDay = AstroMath.toJulianDay(year, date.month, date.day, date.minute, date.second, date.millis);
    this.julianDay = julianDay;
    setTitle(AstroMath.formatDate(julianDay, "yyyy G"));
  }

  @Override public final void onClick(DialogInterface dialog, int which) {
  	switch (which) {
	  	case BUTTON_POSITIVE:
        if (target != null) {
          switch (type) {
    	  	  case 0:
              ((DatePickerView)content).clearFocus();
              break;
            case 1:
              ((TimePickerView)content).clearFocus();
              break;
  	  	  	default:
              ((EraDatePicker)content).clearFocus();
  	  	  	  break;
    	    }
          // Only a SettingsRef target is supported here.
          SettingsRef ps = (SettingsRef)target;
          double psv = julianDay;
          App.julianDay = psv;
          ActivitySettings current = ps.settings.activeInstance;
          if (current != null) current.refreshLabels();
        }
	  	  break;
	  	case BUTTON_NEGATIVE: break;
  	}
  }
}
