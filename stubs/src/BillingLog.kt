/*
 * Stand-in for Google Play billing's log entry (reason, operation, result), written by the
 * billing client stand-in's EntryLog.
 */
package l2

import com.android.billingclient.api.BillingResult

class a_2(private val reason: Int, private val operation: Int, private val result: BillingResult) {
    override fun toString() = "reason=$reason operation=$operation code=${result.responseCode} ${result.debugMessage}"

    companion object {
        fun G(reason: Int, operation: Int, result: BillingResult) = a_2(reason, operation, result)
    }
}
