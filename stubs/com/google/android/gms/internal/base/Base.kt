// Stand-in for Play services' binder proxy base (zaa) and its parcel helper (zac).
package com.google.android.gms.internal.base

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

open class zaa(private val remote: IBinder, private val descriptor: String) {
    /** A request parcel that starts with the interface token. */
    fun zaa(): Parcel = Parcel.obtain().apply { writeInterfaceToken(descriptor) }

    /** Sends a one-way call and recycles the parcel. */
    fun zad(code: Int, data: Parcel) {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }
}

object zac {
    /** Writes a presence flag, then the parcelable. */
    @JvmStatic
    fun zac(parcel: Parcel, value: Parcelable?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }
}
