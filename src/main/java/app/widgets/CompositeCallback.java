package app.widgets;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.teltavik.astro.sun_moon.ActivitySettings;
import com.teltavik.astro.sun_moon.App;
import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.Objects;

import n0.o0_2;
import n0.o1_2;
import n0.q1_2;

/**
 * One class serves several callback interfaces. kind picks the behaviour and target is cast to the
 * type that kind expects, so a mismatched pair throws ClassCastException.
 */
public final class CompositeCallback implements

    androidx.activity.result.c_2,
    o0.r_2,
    w2.b_2,
    n0.p_2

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
        target = new androidx.emoji2.text.s_2 (editText);
    }

    public CompositeCallback (TextView textView)
    {
        kind = 12;
        target = new z0.g_2 (textView);
    }

    /**
     * Kind 2 handles a swipe dismissal; every other kind treats target as a DrawerLayout.
     */
    @Override
    public boolean a (View view)
    {
        switch (kind)
        {


            case 2:
            {
                SwipeDismissBehavior disposableView = (SwipeDismissBehavior) target;

                boolean handled = disposableView.v(view);
                if (handled)
                {
                    boolean rtl = view.getLayoutDirection() == 1;
                    int swipeDirection = disposableView.i;
                    // The width is negated (300 becomes -300) for direction 0 in a right-to-left
                    // layout or direction 1 in a left-to-right one.
                    boolean toStart = (swipeDirection == 0 && rtl) || (swipeDirection == 1 && !rtl);
                    int width = view.getWidth();
                    if (toStart) {
                        width = -width;
                    }
                    o0_2.k(view, width);
                    view.setAlpha(0.0f);
                }
                return handled;
            }


            default:
            {
                DrawerLayout drawerLayout = (DrawerLayout) target;

                View drawerView = null;
                // Returns true only when the view passed both checks and was handed to c.
                if (DrawerLayout.n(view) && drawerLayout.i (view) != 2) drawerView = view;
                if (drawerView != null) drawerLayout.c (drawerView, true);
                return drawerView != null;
            }
        }
    }

    @Override
    public q1_2 c (View pView, q1_2 pInsets)
    {
        o1_2 windowInsets = pInsets.a;
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) target;

        // Only insets that differ from the stored ones update the layout and request a relayout.
        if (!Objects.equals (coordinatorLayout.s, pInsets))
        {
            coordinatorLayout.s = pInsets;
            boolean hasInsets = pInsets.d () > 0;
            coordinatorLayout.t = hasInsets;
            // With no insets and no background the layout skips drawing itself.
            coordinatorLayout.setWillNotDraw (!hasInsets && coordinatorLayout.getBackground () == null);
            if (!windowInsets.m())
            {
                int count = coordinatorLayout.getChildCount();
                for (int i = 0; i < count; i++)
                {
                    View view = coordinatorLayout.getChildAt(i);
                    if (view.getFitsSystemWindows() && ((z.e) view.getLayoutParams()).a != null && windowInsets.m())
                    {
                        break;
                    }
                }
            }
            coordinatorLayout.requestLayout ();
        }

        // The insets are passed back as received.
        return pInsets;
    }

    @Override
    public void b (Object pData)
    {
        androidx.activity.result.b_2 result = (androidx.activity.result.b_2) pData;

        ActivitySettings activity = (ActivitySettings) target;

        if (result.f == Activity.RESULT_OK)
        {
            Intent intent = result.g;

            if (intent != null)
            {
                App.latitude = intent.getDoubleExtra ("lat", 0f);
                App.longitude = intent.getDoubleExtra ("lon", 0f);

                if (activity.saveGeoSwitch.isChecked())
                {
                    SharedPreferences.Editor editor = activity.prefs.edit();

                    // Stored as degrees times 3.6e6, truncated toward zero: 55.75 becomes
                    // 200700000.
                    editor.putLong ("latitude", (long)(App.latitude * 3.6e6));
                    editor.putLong ("longitude", (long)(App.longitude * 3.6e6));
                    editor.apply ();
                }

                ActivitySettings settings = activity.activeInstance;
                if (settings != null) settings.refreshLabels ();
            }
        }
    }
}
