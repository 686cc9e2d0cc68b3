/*
 * Persists the end time of an ad reward and an ad skip counter in shared preferences.
 */
package com.dorvinex.softetika.ads

import android.content.SharedPreferences
import androidx.core.content.edit
import com.dorvinex.softetika.PREFS_KEY_REWARD
import com.dorvinex.softetika.PREFS_KEY_SKIP_COUNT
import javax.inject.Inject

class AdsRepository @Inject constructor(
    private val sharedPrefs: SharedPreferences
) {
    /**
     * Returns 0 when no reward was ever saved or the saved one was cleared.
     */
    fun getReward(): Long {
        return sharedPrefs.getLong(PREFS_KEY_REWARD, 0)
    }

    fun saveReward(endTime: Long?) {
        sharedPrefs.edit {
            // A null end time removes the key instead of storing a value, so getReward falls back
            // to 0 again.
            if (endTime != null) putLong(PREFS_KEY_REWARD, endTime) else remove(PREFS_KEY_REWARD)
        }
    }

    fun getSkipCount(): Int {
        return sharedPrefs.getInt(PREFS_KEY_SKIP_COUNT, 0)
    }

    fun saveSkipCount(skipCount: Int) {
        sharedPrefs.edit {
            // Zero is removed rather than stored; because getSkipCount defaults to 0, both cases
            // read the same.
            if (skipCount != 0) putInt(PREFS_KEY_SKIP_COUNT, skipCount) else remove(PREFS_KEY_SKIP_COUNT)
        }
    }
}
