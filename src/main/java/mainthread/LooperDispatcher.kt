package mainthread

import android.os.Handler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Runnable
import kotlin.coroutines.CoroutineContext

abstract class LooperDispatcher : CoroutineDispatcher()

/**
 * Runs each dispatched block on the given Handler's looper.
 */
class LooperHandlerContext(private val handler: Handler) : LooperDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }
}
