/*
 * Holds a parent Parcelable state so saved states can be chained. EMPTY_STATE marks "no parent".
 * The public constructor rejects null and stores the marker as null. The Parcel constructor turns
 * a null read back into the marker, so a state built from EMPTY_STATE comes back with superState
 * equal to EMPTY_STATE instead of null.
 */
package savedstate;

import android.os.Parcel;
import android.os.Parcelable;

import creators.ParcelableCreator;

public abstract class SavedStateBase implements Parcelable {
  public static final EmptyState EMPTY_STATE = new EmptyState ();
  //noinspection unchecked,rawtypes
  public static final Parcelable.Creator<SavedStateBase> CREATOR = new ParcelableCreator (7);
  public final Parcelable superState;

  public SavedStateBase (final Parcelable superState) {
    if (superState == null) {
      throw new IllegalArgumentException ("superState must not be null");
    }
    this.superState = superState == EMPTY_STATE ? null : superState;
  }

  public SavedStateBase () {
    this.superState = null;
  }

  public SavedStateBase (final Parcel source, final ClassLoader loader) {
    final Parcelable superState = source.readParcelable (loader);
    this.superState = superState == null ? EMPTY_STATE : superState;
  }

  @Override
  public final int describeContents () {
    return 0;
  }

  @Override
  public void writeToParcel (final Parcel dest, final int flags) {
    // superState is written first, so a subclass's writeToParcel must call this before writing its
    // own fields, matching the read order.
    dest.writeParcelable (superState, flags);
  }
}
