/*
 * Suspends while routing each view-model event to a collector bound to this activity.
 */
package support

import io.japp.jaltarel.support.SupportActivity

internal suspend fun SupportActivity.initListenersCoroutine() {
    viewModel.eventFlow.collect(BillingStateCollector(this))
}
