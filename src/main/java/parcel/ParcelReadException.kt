package parcel

import android.os.Parcel

/** A field could not be read; the message gives the parcel's position and size. */
class ParcelReadException(message: String, parcel: Parcel) :
    RuntimeException(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize())
