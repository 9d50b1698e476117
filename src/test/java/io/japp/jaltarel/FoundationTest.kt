package io.japp.jaltarel

import android.os.Looper
import android.os.Message
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuItemWrapperICS
import app.flow.channels.ThrowingCollector
import app.flow.channels.emitAll
import crash.CrashReporter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import mainthread.HandlerFactory
import menu.MenuWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.fakes.RoboSubMenu
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FoundationTest {

    /**
     * Capacity equals the item count, so every trySend succeeds. The channel is then closed, with
     * cause when one is given.
     */
    private fun channelOf(vararg items: Int, cause: Throwable? = null) =
        Channel<Int>(items.size).apply { items.forEach { trySend(it) }; close(cause) }

    @Test
    fun emitAllEmitsUntilClosedAndConsumes() = runBlocking {
        val got = mutableListOf<Int>()
        val channel = channelOf(1, 2, 3)
        // true consumes the channel, so it ends closed for receive.
        FlowCollector<Int> { got += it }.emitAll(channel, true)
        assertEquals(listOf(1, 2, 3), got)
        assertTrue(channel.isClosedForReceive)
    }

    @Test
    fun emitAllErrorPaths() = runBlocking {
        val cause = IllegalStateException("closed")
        // The closing cause is rethrown as the same object.
        assertSame(cause, runCatching { FlowCollector<Int> {}.emitAll(channelOf(1, cause = cause), false) }.exceptionOrNull())

        val failure = IllegalArgumentException("collector")
        val consumed = Channel<Int>(2).apply { trySend(1); trySend(2) }
        // With consume set, the collector's failure cancels the channel. A later receive fails,
        // and its cause chain holds that failure.
        runCatching { FlowCollector<Int> { throw failure }.emitAll(consumed, true) }
        val cancelled = runCatching { consumed.receive() }.exceptionOrNull()
        assertTrue(cancelled is CancellationException && generateSequence<Throwable>(cancelled) { it.cause }.contains(failure))

        val untouched = channelOf(1)
        // With a ThrowingCollector, emitAll fails with NullPointerException before receiving, so
        // the element stays.
        assertTrue(runCatching { ThrowingCollector(failure).emitAll(untouched, true) }.exceptionOrNull() is NullPointerException)
        assertEquals(1, untouched.receive())
    }

    @Test
    fun createdHandlerSendsAsynchronousMessages() {
        val handler = HandlerFactory.createHandler(Looper.getMainLooper())
        val message = Message.obtain(handler) {}
        handler.sendMessage(message)
        // Asynchronous messages are not held back by sync barriers.
        assertTrue(message.isAsynchronous)
    }

    @Test
    fun menuWrapperCachesCompatWrappers() {
        val context = RuntimeEnvironment.getApplication()
        val wrapper = object : MenuWrapper(context) {}
        val menu = MenuBuilder(context)
        val item = menu.add("item")
        val subMenu = menu.addSubMenu("sub")
        assertTrue(wrapper.wrapMenuItem(item) is MenuItemWrapperICS)
        // The same compat item always gives back the same wrapper.
        assertSame(wrapper.wrapMenuItem(item), wrapper.wrapMenuItem(item))
        assertSame(wrapper.wrapSubMenu(subMenu), wrapper.wrapSubMenu(subMenu))
        val plain = RoboMenuItem()
        // Items and submenus that are not compat types come back as they are.
        assertSame(plain, wrapper.wrapMenuItem(plain))
        val plainSub = RoboSubMenu()
        assertSame(plainSub, wrapper.wrapSubMenu(plainSub))
    }

    @Test
    fun crashReporterRecordsThenHandsOn() {
        val original = Thread.getDefaultUncaughtExceptionHandler()
        val handedOn = mutableListOf<Throwable>()
        // The recording handler is installed first so CrashReporter chains onto it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn += e }
        try {
            // Starting twice must still hand each crash on exactly once.
            CrashReporter().apply { start(); start() }
            val crash = RuntimeException("crash")
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
            assertEquals(listOf(crash), handedOn)
            assertEquals(listOf(crash), ShadowLog.getLogsForTag("ErrorReporter").map { it.throwable })
        } finally {
            // Restores the JVM's handler for other tests.
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }
}
