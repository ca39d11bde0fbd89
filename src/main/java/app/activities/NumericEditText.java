/*
 * Holds a double in a single-line field shown through a DecimalFormat without grouping. setValue
 * caches the number and marks the text as untouched; any later text change sets editing, and only
 * then do reads parse the text. A read that fails to parse, or that hits a disabled negative or
 * zero, shows and returns the default instead.
 */
package app.activities;

import android.content.Context;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import androidx.appcompat.widget.AppCompatEditText;

public final class NumericEditText extends AppCompatEditText {
  public final DecimalFormat format;
  
  public boolean editing;
  public boolean negDisabled, zeroDisabled;
  public double value;

  public double defValue;
  
	public NumericEditText(Context context, int precision) {
    super(context, null, 0);
    this.setSingleLine();
    this.setImeOptions(EditorInfo.IME_ACTION_DONE);
    
    defValue = 0;
    
    format = new DecimalFormat();
  	format.setGroupingUsed(false);
  	setPrecision(8);
    
    DegreeKeyListener keyListener = new DegreeKeyListener();
    keyListener.decimalSeparator = format.getDecimalFormatSymbols().getDecimalSeparator();
    // The format and the key listener both end up on the default locale's separator, so typed keys
    // match what parse accepts.
    format.setDecimalFormatSymbols(new DecimalFormatSymbols());
    keyListener.decimalSeparator = format.getDecimalFormatSymbols().getDecimalSeparator();
		setKeyListener(keyListener);
    
  	setValue(0);
  	setPrecision(precision);
		setValue(0);
    
    this.setGravity(Gravity.CENTER);
	}

  // Invalid or disallowed input is replaced by the given default, which is also shown.
  public final double valueOrDefault(double defValue) {
    try {
      // DecimalFormat.parse reads the longest leading number and ignores the rest; only text with
      // no leading number throws. A successful parse leaves value and editing unchanged, so later
      // reads parse again.
      double v = !editing ? value : format.parse(getText().toString()).doubleValue();
      if ((negDisabled && v < 0) || (zeroDisabled && v == 0)) throw new Exception();
      return v;
    } catch (Exception e) {
      setValue(defValue);
      return defValue;
    }
  }

	public String getString() {
		return this.getText().toString();
	}

	public double getValue() {
    return valueOrDefault(defValue);
	}

  public double getValueDef() {
    return valueOrDefault(defValue);
  }
	
	@Override public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		editing = true;
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	public void setDefValue(double value) {
    defValue = value;
  }

  public void setNegDisabled(boolean disabled) {
    negDisabled = disabled;
  }

  public void setPrecision(int precision) {
		format.setMaximumFractionDigits(precision);
	}

	public void setValue(double v) {
		this.value = v;
		this.setText(format.format(v));
  	// This must follow setText, whose onTextChanged sets editing back to true.
  	editing = false;
	}

  public void setZeroDisabled(boolean disabled) {
    zeroDisabled = disabled;
  }
}
