package io.japp.jaltarel.support

import android.os.Looper.getMainLooper
import com.android.billingclient.api.BillingClient.BillingResponseCode
import io.japp.jaltarel.AppHost
import k1.billingResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import prefs.PrefManager
import support.AckPurchaseCoroutine
import support.BillingSetupListener

@RunWith(RobolectricTestRunner::class)
class SupportActivityTest {

    private fun support() = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
        .also { shadowOf(getMainLooper()).idle() }

    @Test
    fun completedPurchaseIsAcknowledgedAndRemembered() {
        val support = support()
        support.binding.tvMonthly.performClick()
        assertTrue(support.binding.tvMonthly.isSelected)
        support.billingClient.completeNextFlow()
        support.binding.btnBilling.performClick()
        AppHost.idleUntil { support.isFinishing }

        assertTrue(PrefManager.isSubscribed)
        assertEquals("Subscribed successfully!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pricesAndDiscountComeFromTheStore() {
        val views = support().binding
        assertEquals("$19.99", views.tvSubscriptionTitle.text.toString())
        assertEquals("$2.00/month", views.tvYearly.text.toString())
        assertEquals("Charged $23.99/year", views.tvWeekly.text.toString())
        assertEquals("or $2.99/month", views.tvMonthly.text.toString())
        assertEquals("$9.99 one-time", views.tvLifetime.text.toString())
        assertEquals("30% off", views.tvYearlyValueOff.text.toString())
        assertTrue(views.btnBilling.isEnabled)
        assertTrue(views.tvYearly.isSelected)
    }

    @Test
    fun unpaidFlowGrantsNothing() {
        val support = support()
        support.binding.btnBilling.performClick()
        shadowOf(getMainLooper()).idle()
        assertFalse(PrefManager.isSubscribed || PrefManager.isDonor || support.isFinishing)
    }

    @Test
    fun acknowledgementRefusesWhatItCannotSend() {
        val controller = Robolectric.buildActivity(SupportActivity::class.java)
        val support = controller.get()
        fun acknowledge(token: String) = runBlocking { AckPurchaseCoroutine(support, k1.a_2.a_3(token))().responseCode }

        assertEquals(BillingResponseCode.SERVICE_DISCONNECTED, acknowledge("token"))
        controller.setup()
        assertEquals(BillingResponseCode.DEVELOPER_ERROR, acknowledge(""))
        support.billingClient.B = false
        assertEquals(BillingResponseCode.FEATURE_NOT_SUPPORTED, acknowledge("token"))
    }

    @Test
    fun disconnectAndFailedSetupLeavePurchaseDisabled() {
        val support = support()
        val listener = BillingSetupListener(support)
        listener.b()
        assertFalse(support.binding.btnBilling.isEnabled)
        listener.a(billingResult(BillingResponseCode.BILLING_UNAVAILABLE))
        shadowOf(getMainLooper()).idle()
        assertFalse(support.binding.btnBilling.isEnabled)
    }
}
