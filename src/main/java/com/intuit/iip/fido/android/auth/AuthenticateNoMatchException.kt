package com.intuit.iip.fido.android.auth

/** No FIDO registration of this device matches the authentication. */
class AuthenticateNoMatchException : Exception("No FIDO registration on this device matches")
