/* Stand-in for the analytics service: logs each event with its parameter. */
package analytics

import android.util.Log

object Analytics {
    fun logEvent(event: String, param: Pair<String, String>? = null) {
        Log.d("Analytics", "$event ${param ?: ""}")
    }
}
