package com.intuit.identity.network

/** Kinds of challenge the identity service can ask a user to pass. */
enum class AuthChallenge { SMS_OTP, VOICE_OTP, EMAIL_OTP, PASSWORD, FIDO, TOTP }
