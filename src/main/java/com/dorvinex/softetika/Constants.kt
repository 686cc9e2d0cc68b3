/*
 * Names the shared preferences file and the keys that the repositories read and write.
 */
package com.dorvinex.softetika

const val PREFS_FILE = "prefs_file"

const val PREFS_KEY_VERSION = "version"

const val PREFS_KEY_REWARD = "reward"

const val PREFS_KEY_SKIP_COUNT = "skip_count"
