package com.intuit.identity

import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns each emitted key into an IdentityUser built from the client's shared dependencies and HTTP
 * builder.
 */
internal class IdentityClientUserCollector<T>(
        private val collector: FlowCollector<IdentityUser?>,
        private val client: IdentityClient
) : FlowCollector<T> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        // The cast is still checked at runtime, so any other type throws ClassCastException. A
        // null key emits a null user.
        val userChangeKey = value as IdentityClient.UserChangeKey?

        collector.emit(
                userChangeKey?.let { changeKey ->
                    IdentityUser(
                            userIdPseudonym = changeKey.userIdPseudonym,
                            username = changeKey.username,
                            identityDependencies = client.identityDependencies,
                            hydrationFeature = client.hydrationFeature,
                            authorizationState = changeKey.authorizationState,
                            okHttpClientBuilder = client.configuration.okHttpClientBuilder
                    )
                }
        )
    }
}
