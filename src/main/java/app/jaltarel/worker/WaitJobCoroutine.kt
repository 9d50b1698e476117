package app.jaltarel.worker

import android.os.Bundle
import android.view.accessibility.AccessibilityNodeInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.waitJobCoroutine(nodeToEdit: AccessibilityNodeInfo) {
    var displayText = "Please wait" // Set the initial text
    val maxDots = 3 // Max number of dots to display

    // Runs until the caller cancels it. delay also throws on cancellation, so the loop ends at the
    // next tick.
    while (this.coroutineContext.isActive) {
        delay(500) // 500ms per dot

        // Adding dots one by one to the initial display text
        displayText += "."

        // Create the arguments bundle
        val arguments = Bundle().apply {
            putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, displayText)
        }

        // Perform the accessibility action with the updated text
        nodeToEdit.performAction(
            AccessibilityNodeInfo.ACTION_SET_TEXT,
            arguments
        )

        // If the number of dots reaches 3, reset the text
        if (displayText.count { it == '.' } >= maxDots) {
            if (this.coroutineContext.isActive){
                displayText = "Please wait" // Reset the text before adding new dots
            }
        }
    }
}
