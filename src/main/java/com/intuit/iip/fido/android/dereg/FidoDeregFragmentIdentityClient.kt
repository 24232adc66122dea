package com.intuit.iip.fido.android.dereg

import com.intuit.identity.IdentityClient
import com.intuit.identity.getIdentityClient

/** The identity client of the app token in use. */
internal fun FidoDeregFragmentIdentityClient(): IdentityClient = getIdentityClient(IdentityClient.appToken)
