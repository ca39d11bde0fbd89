package com.teltavik.astro.sun_moon;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map screen: loads the map fragment from lf_map and asks it for the map, with this activity as
 * the callback. A tap on the map returns that point as "lat" and "lon".
 */
public class ActivityMap extends FragmentActivity
        implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    public GoogleMap googleMap;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_map);

        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);

        // If the layout has no map fragment, no map is requested.
        if (mapFragment != null) {
            // requests the map now if it is ready, else queues this activity as a callback
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        googleMap = map;
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(App.latitude, App.longitude)));
        map.setOnMapClickListener(this);
    }

    @Override
    public final void onMapClick(LatLng point) {
        setResult(RESULT_OK, new Intent().putExtra("lat", point.latitude).putExtra("lon", point.longitude));
        finish();
    }
}
