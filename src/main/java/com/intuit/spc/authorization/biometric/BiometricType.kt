package com.intuit.spc.authorization.biometric

/** Kind of biometric sensor a device offers by default. */
enum class BiometricType {
    FINGERPRINT,
    FACE,
    UNKNOWN,
}
