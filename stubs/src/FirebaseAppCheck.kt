/*
 * Stand-in for Firebase App Check (a sign-in service that can't be had here): it hands out a
 * token made on this machine, through the served play-services-tasks Task.
 */
package com.google.firebase.appcheck

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class AppCheckTokenResult(val token: String)

class FirebaseAppCheck private constructor() {

    fun getAppCheckToken(forceRefresh: Boolean): Task<AppCheckTokenResult> =
        Tasks.forResult(AppCheckTokenResult(UUID.randomUUID().toString()))

    companion object {
        private val instance = FirebaseAppCheck()

        @JvmStatic
        fun getInstance() = instance
    }
}
