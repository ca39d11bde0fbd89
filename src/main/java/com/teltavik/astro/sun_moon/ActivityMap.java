package com.teltavik.astro.sun_moon;

import android.os.Bundle;
import android.os.Looper;

import androidx.emoji2.text.s_2;
import androidx.fragment.app.u_2;
import androidx.fragment.app.v_2;

import com.google.android.gms.maps.SupportMapFragment;

import k2.a_2;
import k2.c_2;
import k2.f_2;

/**
 * Map screen: loads the map fragment from lf_map and asks it for the map, with this activity as
 * the callback.
 */
public class ActivityMap extends v_2
        implements c_2, a_2 {

    public s_2 pendingCallback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_map);

        SupportMapFragment mapFragment = (SupportMapFragment)
                ((u_2) x.g)
                        .r.z(R.id.map);

        // If the layout has no map fragment, no map is requested.
        if (mapFragment != null) {
            // Requesting the map off the main thread throws, just as getMapAsync would.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                throw new IllegalStateException("getMapAsync must be called on the main thread.");
            }
            // requests the map now if it is ready, else queues this activity as a callback
            f_2 fragmentDelegate = mapFragment.Y;
            s_2 mapDelegate = fragmentDelegate.a;
            if (mapDelegate != null) {
                mapDelegate.w(this);
                return;
            }
            fragmentDelegate.h.add(this);
        }
    }
}
