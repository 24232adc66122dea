package com.intuit.iip.fido.android

import androidx.fragment.app.Fragment
import com.intuit.identity.IdentityClient
import com.intuit.identity.getIdentityClient
import com.intuit.iip.common.LiveEvent
import com.intuit.iip.fido.FidoClient
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.IFidoClient

/** Events of a FIDO authentication or registration screen, for the screen's host. */
interface IFidoAuthRegEvents {
    val promptShown: LiveEvent<Unit>
    val fidoCompleted: LiveEvent<FidoResult>
}

/** The app-wide FIDO client, looked up on first use. */
@Suppress("UnusedReceiverParameter")
fun Fragment.applicationFidoClient(): Lazy<IFidoClient> = lazy { FidoClient.of(getIdentityClient(IdentityClient.appToken)) }
