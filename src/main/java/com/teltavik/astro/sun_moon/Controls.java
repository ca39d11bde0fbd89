/*
 * Two settings widgets built in code: a rounded card with a label and a spinner side by side, and
 * an outlined text box around a numeric editor. Both take listeners from the hosting context by a
 * cast. So the activity that inflates them must implement AdapterView.OnItemSelectedListener and
 * TextView.OnEditorActionListener, or setOptions and the editor's constructor throw
 * ClassCastException. Options, weights, paddings and values are set after construction, and the
 * getters read straight from the inner label, spinner and editor.
 */
package com.teltavik.astro.sun_moon;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;

import util.DisplayUtils;

import app.activities.NumericEditText;
import app.activities.WeightedPairLayout;

/**
 * The settings screen's own controls.
 */
public final class Controls {
  /**
   * A MaterialCardView whose one child is a horizontal WeightedPairLayout, label first and spinner
   * second; every other method reaches both through that layout's label and spinner fields.
   */
  public static class CardTextSpinner extends MaterialCardView {
    public WeightedPairLayout weightedPairLayout;

    public CardTextSpinner(Context context, AttributeSet attrs) {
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

        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // Content padding is 16dp on the left, 8dp above and below, and 0 on the right.
        int padding = DisplayUtils.dpToPx(context, 16);
        int padTopBottom = DisplayUtils.dpToPx(context, 8);
        setContentPadding(padding, padTopBottom, 0, padTopBottom);
        setRadius(DisplayUtils.dpToPx(context,32));
        setStrokeWidth(DisplayUtils.dpToPx(context,2));

        addView(weightedPairLayout);
      }
    }

    /**
     * An empty options array keeps the current adapter and skips the selection; a negative
     * selectPosition keeps the adapter's default selection.
     */
    public final void setOptions(int selectPosition, String... options) {
      Spinner spinner = weightedPairLayout.spinner;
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
      // The context listener is attached only while the spinner has none, so repeated calls do not
      // replace it, and a listener set elsewhere first is kept.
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
      // With fewer than two values both weights become 0.5, so a lone value is not used as a
      // weight. Otherwise the whole array, padding entries included, goes to setWeights. Example:
      // (3, 5, 12) gives weights 3 and 5, 12dp top padding and the default 8dp bottom padding.
      float[] pairWeights;
      if (weights.length >= 2) {
        pairWeights = weights;
      } else {
        pairWeights = new float[]{0.5f, 0.5f};
      }
      weightedPairLayout.setWeights(pairWeights);

      int padding = DisplayUtils.dpToPx(getContext(), 16);
      int padTop = DisplayUtils.dpToPx(getContext(), weights.length > 2 ? Math.round(weights[2]) : 8);
      int padBottom = DisplayUtils.dpToPx(getContext(), weights.length > 3 ? Math.round(weights[3]) : 8);
      setContentPadding(padding, padTop, 0, padBottom);
    }
  }

  /**
   * An outlined Material text input box holding one NumericEditText, exposed both as a field and
   * through its getter.
   */
  public static class TilEditDouble extends TextInputLayout {
    public final NumericEditText editDouble;

    public TilEditDouble(Context context, final AttributeSet attrs) {
      // The style wrapper draws the outline. getContext() then returns this wrapper, so the editor
      // below is built on the styled context, while the listener cast uses the original context.
      super(new ContextThemeWrapper(context, R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox),
          attrs);

      float cornerRadius = DisplayUtils.dpToPx(context, 26);
      setBoxCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius);

      // Prefix and suffix views get wrap-content size and vertical centring, so they line up with
      // the editor's text.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.CENTER_VERTICAL;
      getPrefixTextView().setLayoutParams(params);
      getSuffixTextView().setLayoutParams(params);

      editDouble = new NumericEditText(getContext(), 2);

      // the hosting context must implement OnEditorActionListener
      editDouble.setOnEditorActionListener((TextView.OnEditorActionListener) context);
      addView(editDouble);
    }

    public final void configure(double value, double defValue, boolean... flags) {
      editDouble.setValue(value);
      editDouble.setDefValue(defValue);
      // Precision stays at the field's two decimals, so a later fractional value shows as it is
      // stored. Missing flags leave the editor's negative and zero settings unchanged.
      editDouble.setPrecision(2);
      // flags[0] goes to setNegDisabled and flags[1] to setZeroDisabled; any further flags are
      // ignored.
      if (flags.length > 0) {
        editDouble.setNegDisabled(flags[0]);
      }
      if (flags.length > 1) {
        editDouble.setZeroDisabled(flags[1]);
      }
    }

    public NumericEditText getEditDouble() {
      return editDouble;
    }

    public double getValue() {
      return editDouble.getValue();
    }

    public void setValue(double value) {
      editDouble.setValue(value);
    }
  }
}
