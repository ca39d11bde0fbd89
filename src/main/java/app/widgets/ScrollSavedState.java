/*
 * Saved view state that carries one int, scrollPosition. writeToParcel writes it after the
 * superclass state, and the Parcel constructor reads it back in the same order. toString reports
 * it as a HorizontalScrollView state.
 */
package app.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class ScrollSavedState extends View.BaseSavedState
{

    public static final Parcelable.Creator <ScrollSavedState> CREATOR = new androidx.activity.result.a_2(21);

    public int scrollPosition;

    @Override
    public String toString ()
    {
        return "HorizontalScrollView.SavedState{" + Integer.toHexString (System.identityHashCode(this)) + " scrollPosition=" + scrollPosition + "}";
    }

    @Override
    public void writeToParcel (Parcel pOut, int pFlags)
    {
        super.writeToParcel (pOut, pFlags);
        // This order must match the Parcel constructor, which reads the superclass state first.
        pOut.writeInt (scrollPosition);
    }

    public ScrollSavedState (Parcel pSource)
    {
        super (pSource);
        scrollPosition = pSource.readInt ();
    }

    public ScrollSavedState (Parcelable pSuperState)
    {
        // scrollPosition stays 0 until the owner sets it.
        super (pSuperState);
    }
}
