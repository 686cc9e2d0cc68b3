/*
 * A plain dialog whose only content is an indeterminate spinner with no title bar, shown while
 * slow work runs.
 */
package com.dorvinex.softetika.utils

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.ProgressBar

/**
 * A small modal dialog with a spinner. Back cancels it, a touch outside does not.
 */
class ProgressDialog(activity: Activity) : Dialog(activity) {
    init {
        // requestWindowFeature has to come before setContentView, because the platform throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ProgressBar(context))
        setCanceledOnTouchOutside(false)
    }
}
