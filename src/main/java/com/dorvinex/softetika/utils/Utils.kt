/*
 * Small helpers shared by the app: debug logging under one tag, short toasts, a one-shot LiveData
 * observer, a text-change shortcut, and a suspending wrapper that turns a Retrofit Call into a
 * Result. awaitResult runs the blocking execute() on Dispatchers.IO, so a main-thread coroutine
 * can await it, and HTTP errors and exceptions both come back as Result.Error.
 */
package com.dorvinex.softetika.utils

import android.content.Context
import android.util.Log
import android.widget.EditText
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call

private const val TAG = "Softetika"

fun log(msg: String) {
    Log.d(TAG, msg)
}

fun toast(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

/**
 * Both toast functions would compile to the same static toast(Context, String). The JvmName gives
 * the extension its own JVM name so the two don't clash.
 */
@JvmName("toastContext")
fun Context.toast(text: String) = toast(this, text)

/**
 * Delivers the first non-null value, then stops observing; a null value, such as a cleared
 * result, is skipped.
 */
fun <T> LiveData<T>.observeOnce(owner: LifecycleOwner, observer: Observer<T>) {
    observe(owner, object : Observer<T> {
        override fun onChanged(value: T) {
            if (value == null) return
            // The wrapper removes itself before it delivers, so it is already detached if the
            // observer itself sets a new value.
            removeObserver(this)
            observer.onChanged(value)
        }
    })
}

/**
 * The Editable is turned into a String; a null Editable becomes the text "null".
 */
fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    doAfterTextChanged { afterTextChanged(it.toString()) }
}

/**
 * Runs the call off the main thread (named apart from Call.request(), which a member would shadow). A 2xx reply gives its body, any other status
 * "<code>: <message>", and a failure its exception's message.
 */
suspend fun <T> Call<T>.awaitResult(): Result<T> = withContext(Dispatchers.IO) {
    try {
        val response = execute()
        // isSuccessful covers codes 200..299. A reply with no body, such as a 204, gives
        // Success(null).
        if (response.isSuccessful) Result.Success(response.body())
        else Result.Error("${response.code()}: ${response.message()}")
    } catch (e: Exception) {
        // An exception with a null message falls back to toString(), which at least names the
        // exception class.
        Result.Error(e.message ?: e.toString())
    }
}
