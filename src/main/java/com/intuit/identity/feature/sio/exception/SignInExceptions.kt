package com.intuit.identity.feature.sio.exception

import android.content.Context
import com.intuit.identity.IntuitIdentityException
import com.intuit.spc.authorization.R

/** The identity service denied the sign-in; [code] is the service's reason code. */
class AccessDeniedException(context: Context, val code: String) :
    IntuitIdentityException("${context.getString(R.string.intuit_identity_access_denied)} ($code)")

/** The user's digital identity is locked until [lockedUntil] (as the service wrote it). */
class DigitalIdentityLockedException(val lockedUntil: String, context: Context) :
    IntuitIdentityException(context.getString(R.string.intuit_identity_digital_identity_locked, lockedUntil))
