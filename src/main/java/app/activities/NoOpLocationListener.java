/*
 * Implements every LocationListener callback with an empty body, so registering it asks for
 * location updates without acting on any of them.
 */
package app.activities;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

@SuppressWarnings("all")
public final class NoOpLocationListener implements LocationListener
{
    @Override
    public void onLocationChanged(Location pLocation)
    {

    }

    @Override
    public void onStatusChanged(String pProvider, int pStatus, Bundle pExtras)
    {

    }

    @Override
    public void onProviderEnabled(String pProvider)
    {

    }

    @Override
    public void onProviderDisabled(String pProvider)
    {

    }
}
