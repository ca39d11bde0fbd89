/*
 * Counts the rise times that computeRiseSet reports between a lunar phase found by findPhase and
 * the current day, then shows the result. Mode 0 does the search: it rewinds App.utcJulianDay,
 * steps it forward through the static fields of AstroMath and AppUtils, and restores it at the
 * end. It then posts a copy of itself with mode 1 through runOnUiThread, and that copy writes
 * AstroMath.eventTime and AstroMath.eventCount into the activity's views. The two passes share
 * their data only through those static fields.
 */
package app.activities;

import com.teltavik.astro.sun_moon.ActivityMain;
import com.teltavik.astro.sun_moon.App;

import astro.AppUtils;
import astro.AstroMath;

public final class ChartTask implements Runnable
{
    public final double latitude;
    public final int mode;
    public final ActivityMain activity;

    /**
     * A mode of 0 runs the search; any other value only updates the views from the results already
     * stored.
     */
    public ChartTask (ActivityMain pActivity, double pLatitude, int pMode)
    {
        super ();
        mode = pMode;
        activity = pActivity;
        latitude = pLatitude;
    }

    @Override
    public void run ()
    {
        switch (mode)
        {
            case 0:

                // The current day is kept as the search limit and restored after the loop. The
                // search starts 32 days before newMoon.
                double limit = App.utcJulianDay;

                // The search starts at the phase time itself: eventTime and utcJulianDay both take
                // the findPhase result, and eventCount starts at 1 so that this start counts as
                // the first event.
                AstroMath.searchCount = 0;
                AstroMath.eventTime = App.utcJulianDay = AstroMath.findPhase (AstroMath.newMoon - 32.0, 0.0);
                AstroMath.eventCount = 1;

                while (AstroMath.eventTime < limit)
                {
                    // Each pass recomputes state for the current utcJulianDay before
                    // computeRiseSet sets riseTime and nextSearchDay.
                    AppUtils.bodyIndex = 1;
                    AstroMath.updateTime ();
                    AppUtils.computeState (AppUtils.epoch, AppUtils.vector, AppUtils.result);

                    AstroMath.computeMoon (activity, true);
                    AstroMath.computeRiseSet (activity);
                    // A day without a moonrise begins no lunar day: the search moves to the next.
                    if (AstroMath.riseTime < 0)
                    {
                        App.utcJulianDay = AstroMath.nextSearchDay;
                        continue;
                    }

                    // On the first pass, a rise earlier than the phase time lies before the start,
                    // so the day moves 0.2 forward and the search retries.
                    if (AstroMath.eventCount == 1 && AstroMath.riseTime < AstroMath.eventTime)
                    {
                        App.utcJulianDay += 0.2;
                        continue;
                    }

                    // A rise at or after the restored current day ends the count without adding to
                    // it.
                    if (AstroMath.riseTime >= limit) break;

                    // A rise within 0.001 day (about 86 s) of the last event is the same rise
                    // found again, so the day jumps 0.4 to get past it.
                    if (AppUtils.nearlyEqual (AstroMath.eventTime, AstroMath.riseTime, 0.001))
                    {
                        App.utcJulianDay += 0.4;
                        continue;
                    }

                    // A new rise becomes the latest event, and the search continues from the day
                    // that computeRiseSet suggests.
                    AstroMath.eventTime = AstroMath.riseTime;
                    App.utcJulianDay = AstroMath.nextSearchDay;

                    AstroMath.eventCount ++;
                }

                // The current day is restored and its state recomputed, so later code sees the
                // original time again.
                App.utcJulianDay = limit;

                AstroMath.updateTime ();

                // The view update runs as a separate mode 1 task on the UI thread, and the
                // latitude goes with it.
                activity.runOnUiThread (new ChartTask (activity, latitude, 1));

                break;

            default:

                // Shows the last event time, relative to App.julianDay, and the count, then
                // re-enables ldnView.
                activity.ldtView.setText (AstroMath.formatEventTime (App.julianDay, AstroMath.eventTime));
                activity.ldvView.setText (String.valueOf (AstroMath.eventCount));
                activity.ldnView.setEnabled (true);

                // App.latitude takes the unclamped latitude back only after the views are updated.
                App.latitude = latitude;
        }
    }
}
