/* Stand-in for Google Play billing's internal warning log. */
package com.google.android.gms.internal.play_billing

import android.util.Log

object t_2 {
    fun e(tag: String, message: String) {
        Log.w(tag, message)
    }
}
