/*
 * Watches edits in text fields and, when a field's text starts with "/gpt", waits three seconds
 * and then hands the rest of the text and the field's node to CompletionTask on the IO dispatcher.
 * All of this work runs in one supervisor scope. Each new "/gpt" edit cancels the scope's current
 * children, so only the latest edit outlives the wait, and onDestroy cancels the whole scope.
 * onServiceConnected sets up the registry, preferences and crash reporting. The companion posts a
 * Play Store rating notification that is gated on stored preference values.
 */
package io.japp.jaltarel

import android.Manifest
import android.accessibilityservice.AccessibilityService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.accessibility.AccessibilityEvent

import analytics.Analytics
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.preference.PreferenceManager

import completion.CompletionTask

import crash.CrashReporter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import prefs.PrefManager

import core.ServiceHub

class DraftAccessibilityService : AccessibilityService() {

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        val info = event?.source ?: return
        // The class names must match exactly, so events from any other widget class are ignored,
        // and so are nodes with no text.
        if ((event.className != "android.widget.EditText" && event.className != "android.widget.AutoCompleteTextView") || (info.text == null)) {
            return
        }
        val text = info.text
        if (text.startsWith("/gpt")) {
            // Drop requests still pending from earlier edits
            scope.coroutineContext[Job]?.children?.forEach { it.cancel() }

            // The handler keeps the node so that a failure in this job can write an error message
            // back into the same field.
            scope.launch(ExceptionHandler(info)) {
                // This works as a debounce: typing "/gpt hi" one key at a time restarts the
                // three-second timer on each key, so only the final text is sent.
                delay(3000L)
                // The node's text is read again after the wait rather than using the earlier
                // snapshot; "/gpt  hello " becomes "hello".
                val prompt = info.text.removePrefix("/gpt").trim()
                // Text such as "/gpt   " trims to nothing, so no completion is started.
                if (!prompt.isBlank()) {
                    withContext(Dispatchers.IO, CompletionTask(this@DraftAccessibilityService, prompt, info))
                }
            }
        }
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        // The registry must be initialized before CrashReporter is looked up, and
        // PrefManager.mPref set before anything reads preferences.
        ServiceHub.initialize(applicationContext)
        val pref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        PrefManager.mPref = pref

        ServiceHub.getInstance().get(CrashReporter::class.java).start()
    }

    companion object {
        @JvmField
        val defaultValue = 0

        @JvmStatic
        fun showFeedbackNotification(service: DraftAccessibilityService) {
            // The notification is posted only when the first counter is at least 4, the shown
            // count is still 0 and the boolean flag is false.
            if (PrefManager.getPreferences().getInt("g3jh6bg35kj6ghkj2hg513l45g2jk", defaultValue) >= 4 &&
                PrefManager.getPreferences().getInt("45lkj345lk34j5l43kj5435lk345j", defaultValue) == 0 &&
                !PrefManager.getPreferences().getBoolean("k34h5k3h6l4k5h3lk56h56lk5h36k56h", false)
            ) {
                // Intent opening the app's Play Store page
                val intentPlayStore = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("https://play.google.com/store/apps/details?id=io.japp.jaltarel")
                }
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent for request code 0, and
                // FLAG_IMMUTABLE stops the system from filling in the intent.
                val pendingIntent = PendingIntent.getActivity(service, 0, intentPlayStore, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                val channelId = "feedback_notification_channel_id"

                // Notification channels exist only from Android O onward; on older versions the
                // channel id passed to the builder is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(channelId, "Feedback Notification", NotificationManager.IMPORTANCE_HIGH)
                    channel.description = "This notification is shown for feedback of our product and to improve our services"
                    service.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
                }

                val notificationBuilder = NotificationCompat.Builder(service.applicationContext, channelId)
                    .setSmallIcon(R.drawable.app_icon_notification)
                    .setContentTitle("Are you enjoying JaltaRel?")
                    .setContentText("We would greatly appreciate it if you could rate us on the Play Store.")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent) // Run intent on click
                    .setAutoCancel(true) // Cancel notification on click

                val notificationManager = NotificationManagerCompat.from(service.applicationContext)
                val permission: String = Manifest.permission.POST_NOTIFICATIONS
                // Below Android 13, POST_NOTIFICATIONS is not a runtime permission, so posting
                // goes ahead without the check.
                if (ContextCompat.checkSelfPermission(service.applicationContext, permission) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    // The shown count goes from 0 to 1 here, and because the gate above requires
                    // 0, later calls post nothing.
                    val numberOfTimesShown = PrefManager.mPref.getInt("45lkj345lk34j5l43kj5435lk345j", defaultValue) + 1
                    PrefManager.mPref.edit {
                        putInt(
                            "45lkj345lk34j5l43kj5435lk345j", numberOfTimesShown
                        )
                    }
                    notificationManager.notify(101, notificationBuilder.build())
                    Analytics.logEvent("feedback_notification_shown")
                }
            }
        }
    }

    /**
     * With a SupervisorJob, a failed completion job does not cancel the scope, so later "/gpt"
     * edits can still start jobs.
     */
    val scope = CoroutineScope(SupervisorJob())

    override fun onInterrupt() {}

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        // Cancelling the scope stops any pending delay or completion once the service is torn
        // down.
        scope.cancel()
        super.onDestroy()
    }
}
