package com.teltavik.astro.sun_moon;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import util.DisplayUtils;

import app.activities.WeightedPairLayout;

/**
 * A card holding a label and a spinner side by side in a horizontal WeightedPairLayout.
 */
public class Controls$CardTextSpinner extends MaterialCardView {
  public WeightedPairLayout weightedPairLayout;

  public Controls$CardTextSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);

    float[] weights = new float[]{8, 8};
    if (weightedPairLayout == null) {
      weightedPairLayout = new WeightedPairLayout(context);
      weightedPairLayout.setOrientation(LinearLayout.HORIZONTAL);
      TextView tvText = new TextView(context);
      weightedPairLayout.label = tvText;
      tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
      Spinner spinner = new Spinner(context);
      weightedPairLayout.spinner = spinner;
      spinner.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
      weightedPairLayout.setWeights(weights);
      weightedPairLayout.addView(tvText);
      weightedPairLayout.addView(spinner);

      // This later call wins, so the label ends at 16sp, not 18sp.
      tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

      int padding = DisplayUtils.dpToPx(context, 16);
      int padTb = DisplayUtils.dpToPx(context, 8);
      // 16dp left, 8dp top and bottom, no right padding. setWeightsAndPaddings uses the same left
      // value.
      setContentPadding(padding, padTb, 0, padTb);
      setRadius(DisplayUtils.dpToPx(context,32));
      setStrokeWidth(DisplayUtils.dpToPx(context,2));

      addView(weightedPairLayout);
    }
  }

  public final void setOptions(int selectPosition, String... options) {
    Spinner spinner = weightedPairLayout.spinner;
    // An empty options list keeps the current adapter and selection. A negative selectPosition
    // keeps the spinner's default item.
    if (options.length > 0) {
      ArrayAdapter<String> adapter = new ArrayAdapter<>(weightedPairLayout.getContext(),
          android.R.layout.simple_spinner_item, options);

      // Specify the layout to use when the list of choices appears
      adapter.setDropDownViewResource(R.layout.my_spinner_dd_item);
      // Apply the adapter to the spinner
      spinner.setAdapter(adapter);
      if (selectPosition >= 0) {
        spinner.setSelection(selectPosition);
      }
    }
    // The hosting context must implement OnItemSelectedListener or this cast throws. An existing
    // listener is never replaced, so repeated calls keep it.
    if (spinner.getOnItemSelectedListener() == null) {
      spinner.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) weightedPairLayout.getContext());
    }
  }

  public Spinner getSpinner() {
    return weightedPairLayout.spinner;
  }

  public String getText(){
    return weightedPairLayout.label.getText().toString();
  }

  public TextView getTextView(){
    return weightedPairLayout.label;
  }

  public void setText(String text){
    weightedPairLayout.label.setText(text);
  }

  // set label and spinner weights and paddings
  // top padding index 2, bottom padding index 3 (dp)
  public void setWeightsAndPaddings(float... weights) {
    float[] ww;
    // Fewer than two values fall back to equal halves. For example, (3, 1, 12) gives weights 3 and
    // 1, a top padding of 12dp and a bottom padding of 8dp.
    if (weights.length >= 2) {
      ww = weights;
    } else {
      ww = new float[]{0.5f, 0.5f};
    }
    weightedPairLayout.setWeights(ww);

    int padding = DisplayUtils.dpToPx(getContext(), 16);
    int padTop = DisplayUtils.dpToPx(getContext(), weights.length > 2 ? Math.round(weights[2]) : 8);
    int padBottom = DisplayUtils.dpToPx(getContext(), weights.length > 3 ? Math.round(weights[3]) : 8);
    setContentPadding(padding, padTop, 0, padBottom);
  }
}
