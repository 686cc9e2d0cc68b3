/*
 * Keeps the last seen version code in shared preferences so that callers can detect an app update.
 */
package com.dorvinex.softetika

import android.content.SharedPreferences
import androidx.core.content.edit
import javax.inject.Inject

class MainRepository @Inject constructor(
    private val sharedPrefs: SharedPreferences
) {
    fun getAndUpdateVersionCode(newVersionCode: Int): Int {
        // Defaulting to the new code makes a first run report no change. For example, stored 3 and
        // new 4 returns 3 and saves 4.
        val oldVersionCode = sharedPrefs.getInt(PREFS_KEY_VERSION, newVersionCode)
        if(oldVersionCode != newVersionCode) {
            sharedPrefs.edit {
                putInt(PREFS_KEY_VERSION, newVersionCode)
            }
        }
        return oldVersionCode
    }
}
