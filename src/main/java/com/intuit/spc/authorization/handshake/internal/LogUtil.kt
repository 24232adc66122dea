package com.intuit.spc.authorization.handshake.internal

import android.util.Log

/** Android log output of the SDK, written only while [LOG] is on. */
object LogUtil {
    @JvmStatic var LOG = false

    @JvmStatic @JvmOverloads fun e(tag: String, msg: String, tr: Throwable? = null) {
        if (LOG) Log.e(tag, msg, tr)
    }
    @JvmStatic fun w(tag: String, msg: String) { if (LOG) Log.w(tag, msg) }
    @JvmStatic fun i(tag: String, msg: String) { if (LOG) Log.i(tag, msg) }
    @JvmStatic fun d(tag: String, msg: String) { if (LOG) Log.d(tag, msg) }
    @JvmStatic fun v(tag: String, msg: String) { if (LOG) Log.v(tag, msg) }
}
