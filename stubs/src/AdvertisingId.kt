/*
 * Stand-in for the advertising id service: [a] is the id, all zeros when the user opted out.
 * This one hands out one id made on this machine for the process.
 */
package a2

import android.content.Context
import java.util.UUID

class a_2(@JvmField val a: String) {
    companion object {
        private val id by lazy { UUID.randomUUID().toString() }

        fun a(context: Context) = a_2(id)
    }
}
