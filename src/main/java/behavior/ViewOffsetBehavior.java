/*
 * Lets a CoordinatorLayout child keep an extra pixel offset across layout passes. Each pass lays
 * the child out through layoutChild, creates the ViewOffsetHelper on first use, records where
 * layout placed the view, and shifts the view by the stored offsets from that place.
 */
package behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public abstract class ViewOffsetBehavior extends CoordinatorLayout.Behavior<View> {
  public ViewOffsetHelper viewOffsetHelper;

  @Override
  public boolean onLayoutChild (final CoordinatorLayout parent, final View child, final int layoutDirection) {
    layoutChild (parent, child, layoutDirection);
    if (viewOffsetHelper == null) {
      viewOffsetHelper = new ViewOffsetHelper (child);
    }
    // remember the laid-out position, then reapply the offset relative to it
    final ViewOffsetHelper helper = viewOffsetHelper;
    final View view = (View) helper.view;
    // Right after the recording, view.getTop() minus layoutTop is 0, so the shift equals
    // offsetTop: an offsetTop of 40 moves the view 40 pixels below its laid-out top. The same
    // holds for the left edge.
    helper.layoutTop = view.getTop ();
    helper.layoutLeft = view.getLeft ();
    ViewCompat.offsetTopAndBottom (view, helper.offsetTop - (view.getTop () - helper.layoutTop));
    ViewCompat.offsetLeftAndRight (view, helper.offsetLeft - (view.getLeft () - helper.layoutLeft));
    return true;
  }

  /**
   * Subclasses can override this to place the child differently before the offset is applied.
   */
  public void layoutChild (final CoordinatorLayout parent, final View child, final int layoutDirection) {
    parent.onLayoutChild (child, layoutDirection);
  }
}
