package app.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zeugmasolutions.localehelper.LocaleHelper;
import com.zeugmasolutions.localehelper.LocaleHelperActivityDelegateImpl;

import java.util.Locale;

import astro.AppUtils;

/**
 * Base activity for this application.
 */
@SuppressWarnings("deprecation")
public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Keeps the default locale last seen and caches the delegate returned by getDelegate().
     */
    public final LocaleHelperActivityDelegateImpl localeDelegate;

    public BaseActivity ()
    {
        super ();

        localeDelegate = new LocaleHelperActivityDelegateImpl ();
    }

    @Override
    public Context createConfigurationContext (Configuration pOverrideConfiguration)
    {
        Context context = super.createConfigurationContext(pOverrideConfiguration);
        return LocaleHelper.INSTANCE.onAttach(context);
    }

    @Override
    public Context getApplicationContext ()
    {
        return super.getApplicationContext ();
    }

    @Override
    public AppCompatDelegate getDelegate ()
    {
        // The delegate is wrapped once and the wrapper reused
        return localeDelegate.getAppCompatDelegate (super.getDelegate ());
    }

    /**
     * Shows the localized banner image ("ru" or "en").
     * @param pView the ImageView to load into.
     */
    public void loadBanner (ImageView pView)
    {
        String language = AppUtils.isRussian ()
            ? "ru"
            : "en";

        // getIdentifier returns 0 when no drawable banner_ru or banner_en exists.
        @SuppressLint("DiscouragedApi")
        int resId = getResources().getIdentifier(
            "banner_" + language,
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
        EdgeToEdge.enable (this);

        // Install the window insets listener
        View decorView = getWindow().getDecorView ();

        // Pads the content by the system bars, so it stays below them.
        ViewCompat.setOnApplyWindowInsetsListener (decorView, (v, insets) -> {
            Insets bars = insets.getInsets (WindowInsetsCompat.Type.systemBars ());
            v.setPadding (bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });

        // Mirror the layout for right-to-left languages
        Locale locale = Locale.getDefault ();
        decorView.setLayoutDirection (LocaleHelper.INSTANCE.isRTL (locale) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }

    @Override
    public void onPause ()
    {
        super.onPause ();

        // Update Locale reference: onResume compares against it, so a change made while paused
        // triggers recreate().
        localeDelegate.onPaused ();
    }

    @Override
    public void onResume ()
    {
        super.onResume ();

        // Recreate when the locale changed while paused
        localeDelegate.onResumed (this);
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
