/*
 * Builds FidoAuthViewModel from the owning fragment's identity client and metrics context, and
 * rejects any other requested class.
 */
package com.intuit.iip.fido.android.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class FidoAuthViewModelFactory(
    private val fragment: FidoAuthFragment
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True when the requested class is FidoAuthViewModel or one of its supertypes, which makes
        // the unchecked cast hold.
        if (modelClass.isAssignableFrom(FidoAuthViewModel::class.java)) {
            return FidoAuthViewModel(fragment.identityClient, fragment.metricsContext) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
