package app.jaltarel.worker

import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton

/**
 * One button and one row for accessibility, and one of each for notification permission.
 */
class PermissionBinding(
    val btnAccessibilityPerm: MaterialButton,
    val btnNotificationPerm: MaterialButton,
    val llAccessibilityPerm: LinearLayout,
    val llNotificationPermission: LinearLayout
)
