/*
 * Writes clip data that arrives from outside the input method into the view's Editable and returns
 * null, so the payload counts as consumed. Payloads from the input method are returned untouched.
 * The view must be a TextView whose text is Editable, or the casts fail.
 */
package app.widgets;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

/**
 * Inserts received clip data into the text of a TextView: the first item
 * replaces the selection, further items follow on new lines.
 */
public final class ReceiveContentHandler implements OnReceiveContentListener
{

    /**
     * Returns the payload unchanged when it comes from the input method; otherwise every item is
     * processed and null is returned.
     */
    @Override
    public ContentInfoCompat onReceiveContent (View pView, ContentInfoCompat pPayload)
    {
        // The payload is logged only when debug logging is on for this tag.
        if (Log.isLoggable ("ReceiveContent", Log.DEBUG))
        {
            Log.d ("ReceiveContent", "onReceive: " + pPayload);
        }

        if (pPayload.getSource () == ContentInfoCompat.SOURCE_INPUT_METHOD) return pPayload;

        ClipData clip = pPayload.getClip ();
        int flags = pPayload.getFlags ();

        TextView textView = (TextView) pView;

        Editable editable = (Editable) textView.getText ();
        Context context = textView.getContext ();

        boolean didFirst = false;

        for (int i = 0; i < clip.getItemCount (); i++)
        {
            ClipData.Item item = clip.getItemAt (i);
            CharSequence itemText;

            // With the plain-text flag the item is coerced to text, and a Spanned result becomes a
            // String, so no styling is kept.
            if ((flags & ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT) != 0)
            {
                itemText = item.coerceToText (context);

                if (itemText instanceof Spanned)
                {
                    itemText = itemText.toString ();
                }
            }
            else
            {
                itemText = item.coerceToStyledText (context);
            }

            // Items that coerce to null are skipped and do not count as the first item.
            if (itemText != null)
            {
                if (!didFirst)
                {
                    // getSelection returns -1 when there is no selection, and this is clamped to
                    // 0. A reversed selection 5..2 becomes the range 2..5, with the cursor set to
                    // 5 before the replace.
                    int selStart = Math.max (0, Selection.getSelectionStart (editable));
                    int selEnd = Math.max (0, Selection.getSelectionEnd (editable));
                    int lowerSel = Math.min (selStart, selEnd);
                    int higherSel = Math.max (selStart, selEnd);
                    Selection.setSelection (editable, higherSel);
                    editable.replace (lowerSel, higherSel, itemText);
                    didFirst = true;
                }
                else
                {
                    // The newline goes in at the selection end; then the end is read again, so the
                    // item follows the newline.
                    int selEnd = Selection.getSelectionEnd (editable);
                    editable.insert (selEnd, "\n");
                    editable.insert (Selection.getSelectionEnd (editable), itemText);
                }
            }
        }

        return null;
    }
}
