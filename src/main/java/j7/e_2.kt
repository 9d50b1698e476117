package j7

import kotlinx.coroutines.flow.FlowCollector

/**
 * A collector that only fails: every emit throws the throwable it holds.
 */
class e_2(@JvmField val a: Throwable) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        throw a
    }
}
