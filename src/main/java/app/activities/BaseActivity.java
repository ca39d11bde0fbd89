package app.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.emoji2.text.s_2;

import d.i0;
import d.o0_2;
import d.t_2;
import d.v_2;

import java.util.Locale;
import java.util.Set;

import n0.d0_2;

import astro.AppUtils;

/**
 * Base activity for this application.
 */
@SuppressWarnings("deprecation")
public abstract class BaseActivity extends d.n_2
{
    /**
     * g keeps the default locale last seen; h caches the delegate returned by l().
     */
    public final s_2 localeHolder;

    public BaseActivity ()
    {
        super ();
        ((k.s_2)j.c).e ("androidx:appcompat", new d.l_2 (this));
        h(new d.m_2 (this));

        localeHolder = new s_2 (26, false);
        // Save the current locale
        Locale systemLocale = Locale.getDefault ();
        localeHolder.g = systemLocale;
    }

    @Override
    public Context createConfigurationContext (Configuration pOverrideConfiguration)
    {
        Context context = super.createConfigurationContext(pOverrideConfiguration);
        return x3.a_2.a(context);
    }

    @Override
    public Context getApplicationContext ()
    {
        Context appContext = super.getApplicationContext ();

        return appContext;
    }

    @Override
    public v_2 l ()
    {
        // C is built once. The delegate is wrapped around it on the first call only, and later
        // calls return the cached wrapper.
        if (C == null)
        {
            t_2 systemCallback = v_2.f;
            C = new i0 (this, null, this, this);
        }

        i0 overrideCallback = C;

        // Wrap the delegate once and reuse the wrapper
        s_2 localeHolder = this.localeHolder;
        o0_2 delegate = (o0_2) localeHolder.h;

        if (delegate == null)
        {
            delegate = new o0_2 (overrideCallback);
            localeHolder.h = delegate;
        }

        return delegate;
    }

    /**
     * Shows the localized banner image ("ru" or "en").
     * @param pView the ImageView to load into.
     */
    public void loadBanner (ImageView pView)
    {
        String typeAddendum = AppUtils.isRussian ()
            ? "ru"
            : "en";

        // getIdentifier returns 0 when no drawable banner_ru or banner_en exists.
        @SuppressLint("DiscouragedApi")
        int resId = getResources().getIdentifier(
            "banner_" + typeAddendum,
            "drawable",
            getPackageName()
        );

        pView.setImageResource (resId);
    }

    @Override
    public void onCreate (Bundle pSavedInstanceState)
    {
        super.onCreate(pSavedInstanceState);

        // Enable edge-to-edge display
        Window window = getWindow();
        View view = window.getDecorView();
        androidx.activity.i0 detectDarkMode = androidx.activity.i0.f;
        int lightScrim = androidx.activity.q_2.a;
        int darkScrim = androidx.activity.q_2.b;

        androidx.activity.j0_2 lightSystemBarStyle = new androidx.activity.j0_2(
            0, 0, detectDarkMode);

        androidx.activity.j0_2 darkSystemBarStyle = new androidx.activity.j0_2(
            lightScrim, darkScrim, detectDarkMode);

        androidx.activity.w_2 impl = androidx.activity.q_2.c;

        if (impl == null)
        {
            int sdk = Build.VERSION.SDK_INT;
            // SDK 29, 26 and 23 each select a different implementation; anything older gets the
            // base one.
            if (sdk >= 29)
            {
                impl = new androidx.activity.v_2();
            }
            else if (sdk >= 26)
            {
                impl = new androidx.activity.t_2();
            }
            else if (sdk >= 23)
            {
                impl = new androidx.activity.s_2();
            }
            else
            {
                // Only the base implementation is cached
                androidx.activity.r_2 baseImpl = new androidx.activity.r_2();
                impl = baseImpl;
                androidx.activity.q_2.c = baseImpl;
            }
        }

        // Both flags come from the same call on the same resources, so status and navigation bars
        // always get the same value.
        boolean darkStatus = ((Boolean) detectDarkMode.b(view.getResources())).booleanValue();
        boolean darkNavigation = ((Boolean) detectDarkMode.b(view.getResources())).booleanValue();

        impl.a(lightSystemBarStyle, darkSystemBarStyle, window, view, darkStatus, darkNavigation);

        // Install the window insets listener
        View mainView = getWindow().getDecorView ();

        d0_2.u (mainView, new n0.g_2(7));

        // Mirror the layout for right-to-left languages
        View layoutView = getWindow().getDecorView ();
        Locale locale = Locale.getDefault ();
        // 1 is View.LAYOUT_DIRECTION_RTL and 0 is LAYOUT_DIRECTION_LTR.
        layoutView.setLayoutDirection (((Set) x3.d_2.a.a ()).contains (locale.getLanguage ()) ? 1 : 0);
    }

    @Override
    public void onPause ()
    {
        super.onPause ();

        // Update Locale reference
        Locale systemLocale = Locale.getDefault ();
        // onResume compares against this value, so a change made while paused triggers recreate().
        localeHolder.g = systemLocale;
    }

    @Override
    public void onResume ()
    {
        super.onResume ();

        // Recreate when the locale changed while paused
        s_2 localeHolder = this.localeHolder;

        Locale localLocale = (Locale) localeHolder.g;
        Locale systemLocale = Locale.getDefault ();
        boolean sameLocale = f4.c_2.a(localLocale, systemLocale);

        if (!sameLocale)
        {
            recreate();
        }
    }

    @Override
    public void onStart ()
    {
        super.onStart ();

        // Pan the window for the keyboard and keep the keyboard hidden.
        int flags = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;

        // Set on every onStart, so it overrides any softInputMode declared for the activity.
        getWindow ().setSoftInputMode (flags);
    }
}
