/*
 * Wraps a Kotlin lambda as a Play services OnSuccessListener that receives untyped results.
 */
package app.jaltarel.worker

import com.google.android.gms.tasks.OnSuccessListener

class ResultCallback(val callback: (Any?) -> Unit) : OnSuccessListener<Any?> {

    override fun onSuccess(result: Any?) = callback(result)
}
