package com.brivador.android.catshark.tasks

import android.os.AsyncTask
import android.util.Base64

/**
 * Turns the JPEG bytes of a picture into base64 (no line breaks) off the UI thread and hands the
 * result to [completed] on the UI thread.
 */
@Suppress("DEPRECATION")
class ProcessImageTask(private val completed: ProcessImageCompleted) : AsyncTask<ByteArray, Void, String>() {

    interface ProcessImageCompleted {
        fun imageFinishedProcessing(base64image: String)
    }

    override fun doInBackground(vararg imageBytes: ByteArray): String =
        Base64.encodeToString(imageBytes[0], Base64.NO_WRAP)

    override fun onPostExecute(base64image: String) = completed.imageFinishedProcessing(base64image)
}
