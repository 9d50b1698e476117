package io.japp.jaltarel

import android.Manifest
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Looper.getMainLooper
import android.provider.Settings
import android.view.View
import android.view.accessibility.AccessibilityManager
import app.jaltarel.worker.PermissionSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherShowsThePermissionSheetUntilBothAreGranted() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(getMainLooper()).idle()
        val fragments = controller.get().supportFragmentManager
        val sheet = fragments.findFragmentByTag("permission_sheet") as PermissionSheet
        assertTrue(sheet.dialog!!.isShowing)
        assertEquals(View.VISIBLE, sheet.binding.llNotificationPermission.visibility)
        assertEquals(View.VISIBLE, sheet.binding.llAccessibilityPerm.visibility)

        sheet.binding.llAccessibilityPerm.performClick()
        val app = RuntimeEnvironment.getApplication()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).nextStartedActivity.action)

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        fun serviceOf(pkg: String, cls: String) = AccessibilityServiceInfo().apply {
            resolveInfo = ResolveInfo().apply {
                serviceInfo = ServiceInfo().apply {
                    packageName = pkg
                    name = cls
                    permission = Manifest.permission.BIND_ACCESSIBILITY_SERVICE
                }
            }
        }
        val service = serviceOf(app.packageName, DraftAccessibilityService::class.java.name)
        val other = serviceOf("com.example.reader", "com.example.reader.ReaderService")
        val manager = shadowOf(app.getSystemService(AccessibilityManager::class.java))
        manager.setInstalledAccessibilityServiceList(listOf(other, service))
        manager.setEnabledAccessibilityServiceList(listOf(other))
        controller.pause().stop().restart().start().resume()
        shadowOf(getMainLooper()).idle()
        assertEquals(View.VISIBLE, sheet.binding.llAccessibilityPerm.visibility)
        assertTrue(sheet.dialog!!.isShowing)

        manager.setEnabledAccessibilityServiceList(listOf(other, service))
        controller.pause().stop().restart().start().resume()
        shadowOf(getMainLooper()).idle()
        assertNull(fragments.findFragmentByTag("permission_sheet"))
    }
}
