/*
 * Keeps a numeric field to at most one '-', which must be its first character, and at most one
 * decimalSeparator. The base NumberKeyListener first drops characters that are not in
 * getAcceptedChars. The sign and separator rules are then checked against the text on both sides
 * of the edited range.
 */
package app.activities;

import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

/**
 * Accepts a signed decimal number with a configurable decimal separator.
 */
public final class DegreeKeyListener extends NumberKeyListener
{

    /**
     * Must be set before input arrives, because both getAcceptedChars and filter read it on every
     * call.
     */
    public char decimalSeparator;

    @Override
    public CharSequence filter (CharSequence pSource, int pStart, int pEnd,
        Spanned pDest, int pDstart, int pDend)
    {
        // A null result means the base filter kept the source as it was, so the original range
        // stays in use.
        CharSequence sourceFiltered = super.filter(pSource, pStart, pEnd,
            pDest, pDstart, pDend);

        if (sourceFiltered != null)
        {
            pSource = sourceFiltered;
            pStart = 0;
            pEnd = sourceFiltered.length ();
        }

        int destLength = pDest.length();

        /* Find the position of the decimal separator and a possible sign. */
        int decSepPos = -1;
        int signPos = -1;

        for (int i = 0 ; i < pDstart; i++)
        {
            char c = pDest.charAt (i);

            if (c == '-') signPos = i;
            else if (c == decimalSeparator) decSepPos = i;
        }

        // A '-' after the edited range means the insertion would land before the sign, so the
        // whole insertion is refused.
        for (int i = pDend; i < destLength; i++)
        {
            char c = pDest.charAt (i);

            if (c == '-') return "";

            else if (c == decimalSeparator) decSepPos = i;
        }

        /* Find out if the pSource text contains a sign or separator. */
        SpannableStringBuilder stripped = null;

        // The scan runs backwards so that deleting index i never shifts characters not yet
        // visited.
        for (int i = pEnd - 1; i >= pStart ; i--)
        {
            char theCharacter = pSource.charAt(i);
            boolean strip = false;

            if (theCharacter == '-')
            {
                // A '-' is kept only as the first inserted character, at position 0, when the text
                // has no sign yet. Typing "-" before "12" gives "-12"; typing it after the "1" is
                // stripped.
                if (i != pStart || pDstart != 0 || signPos >= 0) strip = true;
                else signPos = i;
            }
            else if (theCharacter == decimalSeparator)
            {
                if (decSepPos >= 0) strip = true;
                else decSepPos = i;
            }

            if (strip)
            {
                if (pEnd == pStart + 1)
                    return ""; // Only one character, and it was stripped.

                if (stripped == null)
                    stripped = new SpannableStringBuilder(pSource, pStart, pEnd);

                stripped.delete(i - pStart, i + 1 - pStart);
            }
        }

       // Returns the stripped copy, or else the base result, where null accepts the edit
       // unchanged.
       return stripped != null ? stripped : sourceFiltered;
    }

    @Override
    public char[] getAcceptedChars ()
    {
        return new char []

            { '0','1','2','3','4','5','6','7','8','9',
            '-', decimalSeparator };
    }

    @Override
    public int getInputType()
    {
        // Asks the keyboard for a signed decimal number.
        return InputType.TYPE_CLASS_NUMBER |
        InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
    }
}
