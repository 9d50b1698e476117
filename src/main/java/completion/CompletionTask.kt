package completion

import android.view.accessibility.AccessibilityNodeInfo
import app.jaltarel.worker.processingCoroutine
import io.japp.jaltarel.DraftAccessibilityService
import kotlinx.coroutines.CoroutineScope

/**
 * The block a completion runs in; it answers whether the node accepted the draft.
 */
class CompletionTask(
    private val service: DraftAccessibilityService,
    private val prompt: CharSequence,
    private val node: AccessibilityNodeInfo
) : suspend (CoroutineScope) -> Boolean {
    /**
     * The task runs in whatever scope invoke gets; it holds none of its own.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        scope.processingCoroutine(service, prompt, node)
}
