package safeparcel

import android.os.Parcelable

/** A Parcelable written as an object header followed by its fields. */
interface SafeParcelable : Parcelable
