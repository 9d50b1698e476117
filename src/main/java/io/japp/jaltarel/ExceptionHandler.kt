/*
 * Handles an uncaught failure in a completion coroutine by logging it, replacing the text of the
 * edited field with an error message and passing the exception to ErrorReporter.
 */
package io.japp.jaltarel

import android.os.Bundle
import android.util.Log
import android.view.accessibility.AccessibilityNodeInfo

import kotlinx.coroutines.CoroutineExceptionHandler

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import reporting.ErrorReporter

class ExceptionHandler(val info: AccessibilityNodeInfo) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.d("DraftAccessibilityService", "onAccessibilityEvent: $exception")
        val arguments = Bundle()
        arguments.putCharSequence(
            AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE,
            "Something went wrong, please try again later"
        )
        // The field's whole text is overwritten, so the user's "/gpt" prompt is replaced by the
        // message.
        info.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments)
        ErrorReporter.getInstance().recordException(exception)
    }
}
