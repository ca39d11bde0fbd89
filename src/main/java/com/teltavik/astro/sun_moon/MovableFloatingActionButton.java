/*
 * A floating action button that the user can drag inside its parent and still tap. On a down event
 * it records where the finger touched and how far that is from the view's position. Move events
 * move the view so that offset stays fixed, clamped to the parent's bounds minus the margins. On
 * release, a movement under 10 pixels on both axes counts as a click.
 */
package com.teltavik.astro.sun_moon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {
  public float downRawX, downRawY, offsetX, offsetY;

  public MovableFloatingActionButton(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    setOnTouchListener(this);
  }

  @Override
  public final boolean onTouch(final View v, final MotionEvent event) {
    final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      downRawX = event.getRawX();
      downRawY = event.getRawY();
      // The raw screen position and the view's position in its parent differ by a fixed amount
      // while dragging. For example, a view at x 100 with a finger at 150 gives offsetX -50.
      offsetX = v.getX() - downRawX;
      offsetY = v.getY() - downRawY;
      return true;
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      final int viewWidth = v.getWidth();
      final int viewHeight = v.getHeight();

      final View viewParent = (View) v.getParent();
      final int parentWidth = viewParent.getWidth();
      final int parentHeight = viewParent.getHeight();

      float newX = event.getRawX() + offsetX;
      newX = Math.max(layoutParams.leftMargin, newX);
      // The upper clamp is applied last, so it wins when the parent is too narrow to fit the view.
      newX = Math.min(parentWidth - viewWidth - layoutParams.rightMargin, newX);

      float newY = event.getRawY() + offsetY;
      newY = Math.max(layoutParams.topMargin, newY);
      newY = Math.min(parentHeight - viewHeight - layoutParams.bottomMargin, newY);

      // A zero duration moves the view at once, without animating.
      v.animate()
          .x(newX)
          .y(newY)
          .setDuration(0)
          .start();

      return true;
    } else if (event.getAction() == MotionEvent.ACTION_UP) {

      final float upRawX = event.getRawX();
      final float upRawY = event.getRawY();

      final float upDX = upRawX - downRawX;
      final float upDY = upRawY - downRawY;

      // Threshold for touch movement - consider it a click if the finger has not moved much
      final float clickThreshold = 10;

      // check if the touch has been a button click
      if (Math.abs(upDX) < clickThreshold && Math.abs(upDY) < clickThreshold) {
        // Move events return true, so the normal click is never fired; this call is what delivers
        // taps.
        return performClick();
      } else {
        // Consume the drag event, not a click
        return true;
      }
    }
    // Other actions, such as cancel, fall back to the button's default handling.
    return onTouchEvent(event);
  }
}
