package app.flow.channels

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits every element received from [channel] into this collector until the channel is closed.
 * When [consume] is set, the channel is cancelled afterwards, also when the collector fails.
 */
public suspend fun <T> FlowCollector<T>.emitAll(channel: ReceiveChannel<T>, consume: Boolean) {
    // A collector of that type is rejected before the channel is read.
    if (this is ThrowingCollector) throw NullPointerException()
    try {
        while (true) {
            val result = channel.receiveCatching()
            if (result.isClosed) {
                // A close with a cause rethrows that cause, so the catch below still cancels the
                // channel.
                result.exceptionOrNull()?.let { throw it }
                break
            }
            emit(result.getOrThrow())
        }
    } catch (e: Throwable) {
        if (consume) {
            // A cancellation is passed on unchanged. Any other failure is wrapped, so the channel
            // is cancelled with the original error as its cause.
            var cancellation = e as? CancellationException
            if (cancellation == null) {
                cancellation = CancellationException("Channel was consumed, consumer had failed")
                cancellation.initCause(e)
            }
            channel.cancel(cancellation)
        }
        throw e
    }
    if (consume) {
        channel.cancel()
    }
}
