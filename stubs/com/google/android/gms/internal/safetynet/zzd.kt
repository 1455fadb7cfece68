// Stand-in for SafetyNet's internal callbacks: the callback base and the verify-apps result.
package com.google.android.gms.internal.safetynet

import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.Status

abstract class zzd {
    abstract fun zzb(status: Status, z: Boolean)
}

class zzad(override val status: Status, val isVerifyAppsEnabled: Boolean) : Result

class zzae

class zzag
