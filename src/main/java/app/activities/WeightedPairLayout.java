/*
 * Sets a label and a spinner side by side in one row, their share of the width set by layout
 * weights.
 */
package app.activities;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public final class WeightedPairLayout extends LinearLayout {
  public TextView label;
  public Spinner spinner;

  public WeightedPairLayout (final Context context) {super (context);}

  /**
   * Both label and spinner must already be assigned. weights[0] goes to the label and weights[1]
   * to the spinner, each with zero width so the weights divide the row; 1 and 2 give the label a
   * third.
   */
  public final void setWeights (final float... weights) {
    final var labelParams = new LayoutParams (0, LayoutParams.WRAP_CONTENT, weights[0]);
    labelParams.gravity = Gravity.CENTER;
    label.setLayoutParams (labelParams);
    final var spinnerParams = new LayoutParams (0, LayoutParams.WRAP_CONTENT, weights[1]);
    spinnerParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
    spinner.setLayoutParams (spinnerParams);
  }
}
