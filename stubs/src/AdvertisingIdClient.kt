/*
 * Stand-in for Play services' advertising id client (an ad service that can't be had here):
 * [Info.id] is the id, all zeros when the user opted out. This one hands out one id made on this
 * machine for the process.
 */
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

class AdvertisingIdClient {
    class Info(val id: String)

    companion object {
        private val id by lazy { UUID.randomUUID().toString() }

        @JvmStatic
        fun getAdvertisingIdInfo(context: Context) = Info(id)
    }
}
