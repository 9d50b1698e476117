/* Stand-in for the analytics service: logs each event with its parameter. */
package androidx.activity

import android.util.Log

object m_2 {
    fun C(event: String, param: Pair<String, String>?, mask: Int) {
        Log.d("Analytics", "$event ${param ?: ""}")
    }
}
