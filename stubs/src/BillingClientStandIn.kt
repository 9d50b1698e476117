/*
 * Stand-in for Google Play billing's client and its obfuscated internals (the store is a service
 * that can't be had here). The served billing 4.0.0 library gives the public types. The store
 * answers product details from the small price list below; a billing flow ends unpaid (user
 * cancelled) unless a test calls completeNextFlow() first.
 */
package k1

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import kotlinx.coroutines.CompletableDeferred
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException

fun billingResult(code: Int, message: String = ""): BillingResult =
    BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build()

/** Acknowledge parameters: [a] is the purchase token; [a_3] carries a purchase's token. */
class a_2 {
    @JvmField var a: String? = null

    class a_3(@JvmField val a: String?)
}

/** The acknowledge listener: completes the awaited result. */
class c_2(private val result: CompletableDeferred<BillingResult>) {
    fun a(billingResult: BillingResult) {
        result.complete(billingResult)
    }
}

/** The setup listener: [a] when setup finished, [b] when the service disconnected. */
interface f_2 {
    fun a(billingResult: BillingResult)
    fun b()
}

/** The acknowledge request, run off the main thread. */
class s_2(private val client: BillingClientStandIn, private val params: a_2, private val listener: c_2) : Callable<Any?> {
    override fun call(): Any? {
        client.acknowledged.add(params.a!!)
        listener.a(billingResult(BillingResponseCode.OK))
        return null
    }
}

/** Reports a request that did not finish in time. */
class t_2(private val client: BillingClientStandIn, private val reason: Int, private val listener: c_2) : Runnable {
    override fun run() {
        val timeout = billingResult(BillingResponseCode.SERVICE_TIMEOUT, "Timeout")
        client.v.j(l2.a_2.G(24, reason, timeout))
        listener.a(timeout)
    }
}

class BillingClientStandIn(private val context: Context, private val purchasesListener: PurchasesUpdatedListener) {

    class EntryLog {
        fun j(entry: l2.a_2) {
            Log.d("BillingClient", entry.toString())
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val executor = Executors.newSingleThreadExecutor()
    private var connected = false
    private var completeNextFlow = false
    val acknowledged = mutableSetOf<String>()
    val v = EntryLog()

    /** Whether the store supports acknowledging purchases. */
    @JvmField var B = true

    fun B(): Boolean = connected

    fun E(): Handler = mainHandler

    fun G(): BillingResult =
        if (connected) billingResult(BillingResponseCode.OK) else billingResult(BillingResponseCode.SERVICE_DISCONNECTED)

    /** Runs [callable] off the main thread, and [onTimeout] on [handler] if it is not done in time. */
    fun I(callable: Callable<*>, timeoutMillis: Long, onTimeout: Runnable, handler: Handler): Future<*>? {
        val future = try {
            executor.submit(callable)
        } catch (e: RejectedExecutionException) {
            return null
        }
        handler.postDelayed({
            if (!future.isDone) {
                future.cancel(true)
                onTimeout.run()
            }
        }, timeoutMillis)
        return future
    }

    fun startConnection(listener: f_2) {
        mainHandler.post {
            connected = true
            listener.a(billingResult(BillingResponseCode.OK))
        }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val details = params.skusList.mapNotNull { sku ->
            PRICES[sku]?.takeIf { it.first == params.skuType }?.let { (type, micros) ->
                SkuDetails(
                    JSONObject().put("productId", sku).put("type", type).put("title", sku)
                        .put("price", "$" + String.format("%.2f", micros / 1e6))
                        .put("price_amount_micros", micros).put("price_currency_code", "USD").toString()
                )
            }
        }
        mainHandler.post { listener.onSkuDetailsResponse(billingResult(BillingResponseCode.OK), details) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!connected) return G()
        val paid = completeNextFlow
        completeNextFlow = false
        mainHandler.post {
            if (paid) {
                val purchase = Purchase(
                    JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                        .put("packageName", context.packageName).put("productId", params.zzj()[0].sku)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("purchaseToken", UUID.randomUUID().toString()).put("acknowledged", false).toString(),
                    ""
                )
                purchasesListener.onPurchasesUpdated(billingResult(BillingResponseCode.OK), listOf(purchase))
            } else {
                purchasesListener.onPurchasesUpdated(billingResult(BillingResponseCode.USER_CANCELED), null)
            }
        }
        return billingResult(BillingResponseCode.OK)
    }

    /** For tests only: the next billing flow ends with a purchase. */
    fun completeNextFlow() {
        completeNextFlow = true
    }

    private companion object {
        val PRICES = mapOf(
            "product_yearly" to ("subs" to 23_990_000L),
            "product_monthly" to ("subs" to 2_990_000L),
            "product_one_time" to ("inapp" to 9_990_000L),
            "strikethrough_price" to ("inapp" to 19_990_000L)
        )
    }
}
