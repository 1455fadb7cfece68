// Stand-in for Play Billing's response listeners: one base whose methods a caller overrides as needed.
package requests

import billing.BillingResult
import android.util.Pair

abstract class Request {
    // The plugin's reply that a consume response goes to.
    @JvmField var listener: Any? = null

    open fun onComplete(result: BillingResult) {}

    open fun onResult(result: BillingResult) {}

    open fun onListResult(result: BillingResult, items: List<*>) {}
}

fun interface Callback {
    fun deliver(result: BillingResult, details: Pair<*, *>)
}
