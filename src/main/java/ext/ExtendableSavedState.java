/*
 * Carries a parent view state plus named Bundles across a Parcel. Writing puts the parent state,
 * then the entry count, then all keys as a string array and all Bundles as a typed array in the
 * map's index order. The Parcel constructor reads them back in that same order and rebuilds the
 * map. Any change to one side's order must be made on the other.
 */
package ext;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;

import creators.ParcelableCreator;

import savedstate.SavedStateBase;

public final class ExtendableSavedState extends SavedStateBase {
  public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
      new ParcelableCreator (6);
  /**
   * Maps a string key to its saved Bundle. A new instance starts empty.
   */
  public final SimpleArrayMap<String, Bundle> states;

  public ExtendableSavedState (final Parcelable superState) {
    super (superState);
    states = new SimpleArrayMap<> (0);
  }

  public ExtendableSavedState (final Parcel source, final ClassLoader loader) {
    super (source, loader);
    final int size = source.readInt ();

    // Both arrays are sized from the count read just before. readStringArray and readTypedArray
    // fill arrays of the length they were written with.
    final String[] keys = new String[size];
    source.readStringArray (keys);
    final Bundle[] states = new Bundle[size];
    source.readTypedArray (states, Bundle.CREATOR);

    this.states = new SimpleArrayMap<> (size);
    for (int i = 0; i < size; i++) {
      // keys[i] pairs with states[i] because both arrays were written in the same index order.
      this.states.put (keys[i], states[i]);
    }
  }

  @Override
  public final String toString () {
    // The identity hash in hex tells instances apart in logs.
    return "ExtendableSavedState{" + Integer.toHexString (System.identityHashCode (this)) + " states=" + states + "}";
  }

  @Override
  public final void writeToParcel (Parcel dest, int flags) {
    super.writeToParcel (dest, flags);

    final int size = states.size ();
    dest.writeInt (size);

    final String[] keys = new String[size];
    final Bundle[] states = new Bundle[size];

    for (int i = 0; i < size; i++) {
      keys[i] = this.states.keyAt (i);
      states[i] = this.states.valueAt (i);
    }

    dest.writeStringArray (keys);
    dest.writeTypedArray (states, 0);
  }
}
