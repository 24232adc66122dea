/*
 * Adapts a stream of user-change keys into a stream of IdentityUser values for a downstream
 * collector. Each key becomes a new IdentityUser built from the key's pseudonym, username and
 * authorization state, plus the client's dependencies, hydration feature and HTTP client builder.
 */
package com.intuit.identity

import kotlinx.coroutines.flow.FlowCollector

internal class IdentityClientUserCollector(
        private val collector: FlowCollector<IdentityUser?>,
        private val client: IdentityClient
) : FlowCollector<IdentityClient.UserChangeKey?> {

    override suspend fun emit(value: IdentityClient.UserChangeKey?) {
        // A null key emits a null user.
        collector.emit(
                value?.let { changeKey ->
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
