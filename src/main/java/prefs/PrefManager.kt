package prefs

import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * Holds the app's shared preferences; whoever starts first assigns mPref.
 */
object PrefManager {
    /**
     * Any access before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var mPref: SharedPreferences

    @JvmStatic
    fun getPreferences(): SharedPreferences = mPref

    /**
     * Reads false when the key is absent.
     */
    var isDonor: Boolean
        get() = mPref.getBoolean("fdaslfjAalfjlgLJ$#Ojflskafjal", false)
        set(value) = mPref.edit { putBoolean("fdaslfjAalfjlgLJ$#Ojflskafjal", value) }

    var isSubscribed: Boolean
        get() = mPref.getBoolean("klaejrledj&(34398HSFkejsfl324h", false)
        set(value) = mPref.edit { putBoolean("klaejrledj&(34398HSFkejsfl324h", value) }
}
