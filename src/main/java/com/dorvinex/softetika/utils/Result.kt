/*
 * A two-case outcome of a server call: optional data on success, or a readable message on failure.
 */
package com.dorvinex.softetika.utils

/**
 * Success may carry null data, e.g. Success(null) for "checked, not owned".
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T?) : Result<T>()
    /**
     * Using Nothing as the type argument makes an Error assignable to every Result<T>.
     */
    data class Error(val message: String) : Result<Nothing>()
}
