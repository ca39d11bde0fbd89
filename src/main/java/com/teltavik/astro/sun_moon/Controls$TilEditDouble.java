package com.teltavik.astro.sun_moon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import util.DisplayUtils;

import app.activities.NumericEditText;

public class Controls$TilEditDouble extends TextInputLayout {
    public final NumericEditText editDouble;

    public Controls$TilEditDouble(Context context, final AttributeSet attrs) {
        // The outlined-box style comes from the wrapped context. The dp conversions below use the
        // unwrapped one.
        super(new ContextThemeWrapper(context, R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox),
            attrs);

        float cornerRadius = DisplayUtils.dpToPx(context, 26);
        setBoxCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // One params object centers both prefix and suffix vertically against the input text.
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
