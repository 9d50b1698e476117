/*
 * Stand-in for Google Play billing's obfuscated internals: the results it answers with, its
 * log entries and its warning log (see BillingClientStandIn.kt).
 */
package com.android.billingclient.api

import k1.billingResult

/** Results of checks that fail before the store is asked. */
object e_2 {
    @JvmField val l = billingResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.")
    @JvmField val i = billingResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "Invalid purchase token.")
    @JvmField val b = billingResult(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, "Client does not support acknowledging purchases.")
}
