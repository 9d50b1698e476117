/*
 * Builds Handlers whose messages are posted asynchronously, which lets them skip synchronization
 * barriers in the looper's queue. It picks the approach by Android version and falls back to a
 * plain Handler.
 */
package mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.asCoroutineDispatcher

object HandlerFactory {
    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // Builds a main-looper dispatcher once when the object loads. The result is discarded and
        // any failure is swallowed.
        runCatching {
            createHandler(Looper.getMainLooper()).asCoroutineDispatcher()
        }
    }

    // Creates a Handler on the given looper whose messages are posted asynchronously
    @JvmStatic
    fun createHandler(looper: Looper): Handler {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val m = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            // The null receiver works because createAsync is static.
            m(null, looper) as Handler
        } else {
            try {
                // Before Android P, this uses the constructor with an async flag; if that
                // constructor is missing, the Handler posts ordinary messages.
                val c = Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.java)
                c.newInstance(looper, null, true)
            } catch (ignored: NoSuchMethodException) {
                Handler(looper)
            }
        }
    }
}
