/*
 * A single-line numeric text field that keeps a double and its shown text in step. setValue
 * formats the number with English symbols and no grouping, then clears the edit flag. Any typing
 * sets that flag through onTextChanged, so getValueDef parses the text only after an edit.
 * Unparsable text, or a negative or zero value while those are disabled, resets the field to the
 * default and returns it.
 */
package com.teltavik.astro.sun_moon;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Objects;

import androidx.appcompat.widget.AppCompatEditText;

public class EditDouble extends AppCompatEditText {

    public final DecimalFormat decimalFormat;
    public double currentValue;
    public boolean textEdited;
    public double defaultValue;
    public boolean negDisabled;
    public boolean zeroDisabled;

    public EditDouble(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setSingleLine();
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_NORMAL);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        defaultValue = 0;
        // English symbols keep the decimal separator a dot whatever the device locale, so
        // formatting and parsing agree.
        decimalFormat = new DecimalFormat("0", new DecimalFormatSymbols(Locale.ENGLISH));
        decimalFormat.setGroupingUsed(false);
        setPrecision(8);
        negDisabled = false;
        zeroDisabled = false;
        setValue(0);
    }

    public double getValue() {
        return getValueDef();
    }

    /**
     * Returns the entered value, or resets the field to the default value and returns it
     * when the text cannot be parsed or the value is not allowed.
     */
    public double getValueDef() {
        double fallback = defaultValue;
        try {
            // Without an edit the stored double is returned exactly, not the rounded text: a
            // stored 1/3 shows as "0.33333333" at precision 8 but still returns 1/3.
            double value = !textEdited ? currentValue : Objects.requireNonNull(decimalFormat.parse(Objects.requireNonNull(getText()).toString())).doubleValue();
            if (negDisabled && value < 0) {
                throw new Exception();
            }
            if (zeroDisabled && value == 0) {
                throw new Exception();
            }
            return value;
        } catch (Exception e) {
            // Resetting also rewrites the text and clears the edit flag, so later reads return the
            // default without reparsing.
            setValue(fallback);
            return fallback;
        }
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        textEdited = true;
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    public void setDefValue(double value) {
        defaultValue = value;
    }

    public void setNegDisabled(boolean disabled) {
        negDisabled = disabled;
    }

    /**
     * This caps fraction digits: at precision 2, 3.14159 is shown as "3.14".
     */
    public void setPrecision(int precision) {
        decimalFormat.setMaximumFractionDigits(precision);
    }

    public void setValue(double value) {
        currentValue = value;
        setText(decimalFormat.format(value));
        // This must follow setText, because setText fires onTextChanged, which sets the flag back
        // to true.
        textEdited = false;
    }

    public void setZeroDisabled(boolean disabled) {
        zeroDisabled = disabled;
    }
}
