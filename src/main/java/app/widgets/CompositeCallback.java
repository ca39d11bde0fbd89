/*
 * Serves as both an activity-result callback and an accessibility command, with its context in the
 * untyped target. Each constructor sets kind and target; two of them wrap the given view in an
 * emoji helper. perform casts target to DrawerLayout and onActivityResult casts it to
 * ActivitySettings, so the target has to match the method that gets called. A successful result
 * stores its coordinates in App, may save them to preferences, and refreshes the labels of the
 * active settings screen.
 */
package app.widgets;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.emoji2.viewsintegration.EmojiEditTextHelper;
import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

import com.teltavik.astro.sun_moon.ActivitySettings;
import com.teltavik.astro.sun_moon.App;

public final class CompositeCallback implements

    ActivityResultCallback<ActivityResult>,
    AccessibilityViewCommand

{
    public final int kind;
    public Object target;

    public CompositeCallback ()
    {
        kind = 6;
    }

    public CompositeCallback (int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    public CompositeCallback (EditText editText)
    {
        kind = 11;
        target = new EmojiEditTextHelper (editText, false);
    }

    public CompositeCallback (TextView textView)
    {
        kind = 12;
        target = new EmojiTextViewHelper (textView, false);
    }

    /**
     * Every kind treats target as a DrawerLayout.
     */
    @Override
    public boolean perform (View view, CommandArguments arguments)
    {
        switch (kind)
        {
            default:
            {
                // A target of any other type throws ClassCastException here.
                DrawerLayout drawerLayout = (DrawerLayout) target;

                View drawerView = null;
                // Returns true only when the view passed both checks and was closed.
                if (drawerLayout.isDrawerOpen (view) && drawerLayout.getDrawerLockMode (view) != DrawerLayout.LOCK_MODE_LOCKED_OPEN) drawerView = view;
                if (drawerView != null) drawerLayout.closeDrawer (drawerView, true);
                return drawerView != null;
            }
        }
    }

    @Override
    public void onActivityResult (ActivityResult result)
    {
        // The cast comes before the result code is checked, so even a cancelled result needs an
        // ActivitySettings target.
        ActivitySettings activity = (ActivitySettings) target;

        if (result.getResultCode () == Activity.RESULT_OK)
        {
            Intent intent = result.getData ();

            if (intent != null)
            {
                // A missing extra reads as 0.
                App.latitude = intent.getDoubleExtra ("lat", 0f);
                App.longitude = intent.getDoubleExtra ("lon", 0f);

                if (activity.switchSaveGeo.isChecked())
                {
                    SharedPreferences.Editor editor = activity.prefs.edit();

                    // Values are stored as longs scaled by 3.6e6 and truncated toward zero: 55.75
                    // becomes 200700000.
                    editor.putLong ("latitude", (long)(App.latitude * 3.6e6));
                    editor.putLong ("longitude", (long)(App.longitude * 3.6e6));
                    editor.apply ();
                }

                // Labels are refreshed only when an active instance exists.
                ActivitySettings settings = activity.activeInstance;
                if (settings != null) settings.refreshLabels ();
            }
        }
    }
}
