/*
 * Picks the device's default biometric kind from package manager features.
 */
package com.intuit.spc.authorization.biometric

import android.content.Context
import android.content.pm.PackageManager

object BiometricUtils {
    /** The device's default biometric, from the package manager's features; fingerprint first. */
    fun getDefaultBiometricType(context: Context): BiometricType {
        val packageManager = context.packageManager
        // The order decides ties, so a device that has both fingerprint and face reports
        // FINGERPRINT.
        return when {
            packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) -> BiometricType.FINGERPRINT
            packageManager.hasSystemFeature(PackageManager.FEATURE_FACE) -> BiometricType.FACE
            else -> BiometricType.UNKNOWN
        }
    }
}
