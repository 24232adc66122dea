/*
 * Returns the signing certificates of an installed package, using the package manager call that
 * fits the device's API level.
 */
package com.intuit.iip.common.util

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build

object AppSignatureHelper {
    /** The signing certificates of [packageName] (empty when the package is unknown). */
    @Suppress("DEPRECATION")
    fun getSignatures(packageManager: PackageManager, packageName: String): List<Signature> = try {
        // On API 28 and later, signingInfo is read; a missing signingInfo or signer array gives an
        // empty list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo
                ?.apkContentsSigners?.toList().orEmpty()
        } else {
            // Before API 28, the deprecated GET_SIGNATURES flag is used; a null array becomes an
            // empty list.
            packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures?.toList().orEmpty()
        }
    } catch (e: PackageManager.NameNotFoundException) {
        // An unknown package name gives an empty list instead of an exception.
        emptyList()
    }
}
