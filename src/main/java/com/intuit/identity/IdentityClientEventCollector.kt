/*
 * Turns internal sign-in, sign-up, FIDO challenge and sign-out events into public identity events
 * on the client's _identityEvents stream. As a FlowCollector, it receives each event from a
 * collected flow through emit, which matches on the event type. Failures, bailouts, cancels and
 * back-button presses become a canceled sign-in result. Successes become a success result carrying
 * the current user, and a completed sign-out becomes SignedOut. Any other event is only logged at
 * debug level.
 */
package com.intuit.identity

import com.intuit.identity.telemetry.metrics.MetricsEventBroadcaster
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsEventName
import kotlinx.coroutines.flow.FlowCollector

/**
 * Keeps the client to read its current user, context, configuration and event stream on each
 * emitted event.
 */
internal class IdentityClientEventCollector(private val client: IdentityClient) :
        FlowCollector<InternalEvent> {

    /**
     * A success event with no current user is never reported as success; it broadcasts a sign-in
     * failure metric naming the event's class, then emits SignedOut instead.
     */
    override suspend fun emit(value: InternalEvent) {
        @Suppress("KotlinConstantConditions")
        when (value) {
            is InternalEvent.Fido.Challenge.FailureSignOut,
            is InternalEvent.SignIn.Failure,
            is InternalEvent.SignUp.Bailout ->
                client._identityEvents.emit(IdentityEvent.SignIn(SignInUpResult.Canceled))
            is InternalEvent.Fido.Challenge.Passed,
            is InternalEvent.SignUp.Success,
            is InternalEvent.SignIn.Success -> {
                    // This should never be null after the SignIn Result Success
                    // but to be sure, if it is null, we emit the SignedOut event.
                    client.getCurrentUser()?.also { user ->
                        client._identityEvents.emit(
                                IdentityEvent.SignIn(SignInUpResult.Success(user))
                        )
                    }
                            ?: run {
                                // The metric records the event's class name and a localized error
                                // text, tagged with the configured asset alias.
                                MetricsEventBroadcaster.broadcastEvent(
                                        MetricsEventName.SIGN_IN_FAILURE.value,
                                        mapOf(
                                                MetricsAttributeName
                                                        .INTERNAL_EVENT_TYPE to
                                                        value.javaClass.name,
                                                MetricsAttributeName.ERROR_DESCRIPTION to
                                                        client
                                                                .context
                                                                .getString(
                                                                        R.string
                                                                                .intuit_identity_user_null_after_signed_in
                                                                )
                                        ),
                                        client.configuration.assetAlias.value,
                                        true
                                )
                                // Runs after the metric broadcast, so observers of the event
                                // stream see the sign-out only once the failure has been recorded.
                                client._identityEvents.emit(IdentityEvent.SignedOut)
                            }
                }
            is InternalEvent.SignIn.Cancel,
            is InternalEvent.SignIn.BackButton,
            is InternalEvent.SignUp.Cancel,
            is InternalEvent.SignUp.BackButton ->
                client._identityEvents.emit(IdentityEvent.SignIn(SignInUpResult.Canceled))
            is InternalEvent.SignOutCompleted ->
                    client._identityEvents.emit(IdentityEvent.SignedOut)
            else -> Logger.getInstance().logDebug("Received Event $value")
        }
    }
}
