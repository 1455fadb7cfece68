// Stand-in for Play Billing's internal helpers: log warnings, read a response bundle, failure reasons, an empty list.
package com.google.android.gms.internal.play_billing

import android.content.Intent
import android.os.Bundle
import android.util.Log
import billing.BillingResult

object zzc {
    @JvmStatic
    fun zzn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    @JvmStatic
    fun zzh(intent: Intent?, tag: String): BillingResult {
        if (intent == null) {
            zzn(tag, "Got null intent!")
            return BillingResult(6, "An internal error occurred.")
        }
        return zzi(intent.extras, tag)
    }

    // A missing code means OK; a null bundle or a code that isn't an Int is an error (6).
    @JvmStatic
    @Suppress("DEPRECATION")
    fun zzi(bundle: Bundle?, tag: String): BillingResult {
        if (bundle == null) {
            zzn(tag, "Unexpected null bundle received!")
            return BillingResult(6, "")
        }
        val code = when (val value = bundle.get("RESPONSE_CODE")) {
            null -> 0
            is Int -> value
            else -> 6.also { zzn(tag, "Unexpected type for bundle response code: ${value.javaClass.name}") }
        }
        return BillingResult(code, bundle.get("DEBUG_MESSAGE") as? String ?: "")
    }
}

enum class zzie { EXECUTE_ASYNC_TIMEOUT }

class zzbt<E> private constructor() : AbstractList<E>() {
    override val size: Int get() = 0

    override fun get(index: Int): E = throw IndexOutOfBoundsException("Index: $index")

    companion object {
        @JvmStatic fun <E> zzk(): zzbt<E> = zzbt()
    }
}
