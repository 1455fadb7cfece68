// Stand-in for Play services' client internals: a callback marker (e), the client holding its service (f_2), telemetry data (w_2).
package com.google.android.gms.common.internal

import android.os.Parcel
import android.os.Parcelable

interface e

open class f_2(private val service: Any?) {
    fun getService(): Any? = service
}

/** Telemetry data: a config version and the logged method invocations. */
class w_2(private val version: Int, private val invocations: List<String>) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(version)
        dest.writeStringList(invocations)
    }
}
