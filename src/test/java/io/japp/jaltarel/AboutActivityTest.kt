package io.japp.jaltarel

import android.content.Intent
import android.view.View
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import io.japp.jaltarel.support.SupportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prefs.PrefManager

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    /**
     * setup() runs create, start and resume, so the binding is filled.
     */
    private fun about() = Robolectric.buildActivity(AboutActivity::class.java).setup().get()

    private fun AboutActivity.tap(row: View): Intent? {
        row.performClick()
        // Takes the next started intent off the queue, so each check sees only its own tap. Gives
        // null when nothing started.
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun eachRowStartsItsIntent() {
        val about = about()
        val rows = about.binding
        // Must match the app's version name.
        assertEquals("1.1.4", rows.versionTv.text.toString())
        assertEquals(OssLicensesMenuActivity::class.java.name, about.tap(rows.licenses)!!.component!!.className)
        assertEquals(SupportActivity::class.java.name, about.tap(rows.donate)!!.component!!.className)
        assertEquals("https://play.google.com/store/apps/details?id=io.japp.jaltarel", about.tap(rows.rateOnGooglePlay)!!.dataString)
        // Report bugs starts a chooser that holds the mail intent in EXTRA_INTENT.
        val mail = about.tap(rows.reportBugs)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:support@app-support.example", mail.dataString)
        assertEquals("JaltaRel", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(about.tap(rows.privacyPolicy)!!.dataString!!.startsWith("https://docs.google.com/document/"))
        assertTrue(about.tap(rows.developerPage)!!.dataString!!.startsWith("https://play.google.com/store/apps/dev"))
        assertEquals("https://www.instagram.com/sample.profile/", about.tap(rows.followUsLayout)!!.dataString)

        // Up navigation finishes the screen.
        about.onSupportNavigateUp()
        assertTrue(about.isFinishing)
    }

    @Test
    fun proUsersSeeTheirTexts() {
        // Preferences persist between about() calls in one test, so the subscriber below is also a
        // donor.
        PrefManager.isDonor = true
        val donor = about()
        assertEquals(donor.getString(R.string.jaltarel_pro_version), donor.binding.tvRemoveAds.text.toString())
        assertEquals(donor.getString(R.string.upgraded), donor.binding.tvRemoveAdsDes.text.toString())
        // For a donor who is not subscribed, donate starts nothing.
        assertNull(donor.tap(donor.binding.donate))

        PrefManager.isSubscribed = true
        val subscriber = about()
        assertEquals(subscriber.getString(R.string.you_can_cancel_your_subs), subscriber.binding.tvRemoveAdsDes.text.toString())
        assertEquals("https://play.google.com/store/account/subscriptions", subscriber.tap(subscriber.binding.donate)!!.dataString)
    }
}
