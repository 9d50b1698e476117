/*
 * Shows a bottom sheet that asks for the notification permission and for enabling this app's
 * accessibility service. Each prompt row is hidden once its permission is granted, and the sheet
 * closes itself when both are granted. onViewCreated collects the views into a PermissionBinding.
 * refreshPermissionState needs that binding, so it runs only after onViewCreated: again on every
 * onStart and whenever the permission request returns. Tapping a row forwards to its button, which
 * either launches the runtime permission request or opens the system accessibility settings.
 */
package app.jaltarel.worker

import android.Manifest
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import io.japp.jaltarel.R

class PermissionSheet : BottomSheetDialogFragment() {

    /**
     * Set only in onViewCreated, which runs before onStart, so the binding exists by the time
     * refreshPermissionState reads it.
     */
    lateinit var binding: PermissionBinding
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment starts. The callback ignores the granted flag and re-reads all state instead.
     */
    val resultLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        refreshPermissionState()
    }

    companion object {
        const val REQUEST_NONE = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_permission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Every view of the layout must be present; the first missing one is reported
        var missingId = R.id.app_des_tv
        if (view.findViewById<TextView>(R.id.app_des_tv) != null) {
            missingId = R.id.app_title_tv
            if (view.findViewById<TextView>(R.id.app_title_tv) != null) {
                // This cast throws ClassCastException if the root view is not a ConstraintLayout,
                // before any of the buttons are looked up.
                view as ConstraintLayout
                missingId = R.id.btn_accessibility_perm
                val btnAccessibilityPerm = view.findViewById<MaterialButton>(R.id.btn_accessibility_perm)
                if (btnAccessibilityPerm != null) {
                    missingId = R.id.btn_notification_perm
                    val btnNotificationPerm = view.findViewById<MaterialButton>(R.id.btn_notification_perm)
                    if (btnNotificationPerm != null) {
                        missingId = R.id.btn_screen_overlay_perm
                        if (view.findViewById<MaterialButton>(R.id.btn_screen_overlay_perm) != null) {
                            missingId = R.id.ll_accessibility_perm
                            val llAccessibilityPerm = view.findViewById<LinearLayout>(R.id.ll_accessibility_perm)
                            if (llAccessibilityPerm != null) {
                                missingId = R.id.ll_notification_permission
                                val llNotificationPermission =
                                    view.findViewById<LinearLayout>(R.id.ll_notification_permission)
                                if (llNotificationPermission != null) {
                                    missingId = R.id.ll_screen_overlay_perm
                                    if (view.findViewById<LinearLayout>(R.id.ll_screen_overlay_perm) != null) {
                                        // Only four of the seven checked views are kept. The
                                        // title, the description and the overlay button only have
                                        // to exist.
                                        binding = PermissionBinding(
                                            btnAccessibilityPerm,
                                            btnNotificationPerm,
                                            llAccessibilityPerm,
                                            llNotificationPermission
                                        )
                                        refreshPermissionState()
                                        return
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // If btn_notification_perm is absent, for example, missingId was last set to that id, so
        // the exception message names that resource.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }

    override fun onStart() {
        super.onStart()
        refreshPermissionState()
    }

    /**
     * True if an installed service of this app that requires BIND_ACCESSIBILITY_SERVICE also
     * appears in the enabled list, matched by package and class name; the enabled list is fetched
     * again for each installed service.
     */
    fun isAccessibilityServiceEnabled(): Boolean {
        val am = requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        var isEnabled = false
        // isEnabled is only ever set to true and the loop does not stop early, so the result is
        // the same as an any() over the installed services.
        for (installedService in am.installedAccessibilityServiceList) {
            val installedInfo = installedService.resolveInfo.serviceInfo
            val matches = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
                .any { enabledService ->
                    enabledService.resolveInfo.serviceInfo.packageName == installedInfo.packageName &&
                            enabledService.resolveInfo.serviceInfo.name == installedInfo.name &&
                            installedInfo.permission == Manifest.permission.BIND_ACCESSIBILITY_SERVICE &&
                            enabledService.resolveInfo.serviceInfo.packageName == requireContext().packageName
                }
            if (matches) {
                isEnabled = true
            }
        }
        return isEnabled
    }

    fun refreshPermissionState() {
        binding.apply {
            // The row is visible only on API 33 and above, where POST_NOTIFICATIONS is a runtime
            // permission, and only while that permission is not granted.
            llNotificationPermission.visibility =
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED &&
                    Build.VERSION.SDK_INT >= 33
                ) View.VISIBLE else View.GONE
            // Listeners are set again on every refresh; each new listener replaces the previous
            // one.
            btnNotificationPerm.setOnClickListener {
                resultLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
            llNotificationPermission.setOnClickListener {
                btnNotificationPerm.performClick()
            }

            llAccessibilityPerm.visibility = if (!isAccessibilityServiceEnabled()) View.VISIBLE else View.GONE
            btnAccessibilityPerm.setOnClickListener {
                // Opening settings returns no result, so the state is checked again by onStart
                // when the sheet comes back into view.
                requireContext().startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
            }
            llAccessibilityPerm.setOnClickListener {
                btnAccessibilityPerm.performClick()
            }

            // Uses the same rules as the two visibility checks, so the sheet closes only when both
            // rows would be hidden. For example, on API 30 with the service enabled, the
            // notification check is skipped and the sheet closes.
            if ((ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED ||
                        Build.VERSION.SDK_INT < 33) && isAccessibilityServiceEnabled()
            ) {
                dismiss()
            }
        }
    }
}
