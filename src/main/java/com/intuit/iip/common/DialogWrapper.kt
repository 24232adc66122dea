package com.intuit.iip.common

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/** Dialogs of the FIDO screens: alert builders and a progress dialog bound to a LiveData. */
class DialogWrapper(val context: Context) {

    @Suppress("DEPRECATION")
    private var progressDialog: ProgressDialog? = null

    fun getDialogBuilder(title: String, message: String?): AlertDialog.Builder =
        AlertDialog.Builder(context).setTitle(title).setMessage(message)

    /** Shows the progress dialog while [inProgress] is true, as long as [lifecycle] is active. */
    fun showProgressWhen(lifecycle: LifecycleOwner, inProgress: LiveData<Boolean>) {
        inProgress.observe(lifecycle) { if (it == true) showProgressDialog() else dismissProgressDialog() }
    }

    @Suppress("DEPRECATION")
    private fun showProgressDialog() {
        if (progressDialog?.isShowing == true) return
        progressDialog = ProgressDialog(context).apply {
            isIndeterminate = true
            setCancelable(false)
            show()
        }
    }

    fun dismissProgressDialog() {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        progressDialog = null
    }
}
