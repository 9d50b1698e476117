package app.flow.channels

import kotlinx.coroutines.flow.FlowCollector

/**
 * A collector that only fails: every emit throws the throwable it holds.
 */
class ThrowingCollector(@JvmField val error: Throwable) : FlowCollector<Any?> {
    /**
     * Every call throws; no value is ever accepted.
     */
    override suspend fun emit(value: Any?) {
        throw error
    }
}
