/*
 * Checks how identity data types convert to and from their external forms: ChallengeOption through
 * an Android Parcel, configuration and result classes through kotlinx.serialization JSON, and the
 * lookups on IntuitAppReference, IdentityProvider and SecurityCategory. Values are built and
 * compared directly, with no network or client.
 */
package com.intuit.identity

import android.os.Parcel
import com.intuit.identity.config.CapabilityStatusSet
import com.intuit.identity.config.CapabilityStatusSet.AvailabilityStatus
import com.intuit.identity.config.ResolvedAuthClientConfiguration
import com.intuit.identity.feature.profilevalidation.ValidateEmailResult
import com.intuit.identity.network.AuthChallenge
import com.intuit.identity.transactions.dataobjects.ChallengeOption
import com.intuit.spc.authorization.handshake.internal.http.responses.validate.EmailStatusType
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Parcel and JSON forms of the identity data types, app references, partner ids, security categories. */
@RunWith(RobolectricTestRunner::class)
class IdentityDataTest {
    @Test
    fun challengeOptionSurvivesAParcelRoundTrip_withoutDigitalIdentities() {
        // Every constructor field is filled, and digitalIdentities is an empty list.
        val option = ChallengeOption(AuthChallenge.SMS_OTP, true, "+1 555 0100", "US",
            ChallengeOption.TokenFormat("numeric", 6, 8), 30_000, "opt-1", emptyList())
        val parcel = Parcel.obtain()
        option.writeToParcel(parcel, 0)
        // Rewinds to the start; otherwise createFromParcel would read from the end of the written
        // data.
        parcel.setDataPosition(0)
        // The parcel form does not keep digitalIdentities, so the empty list comes back as null,
        // and the comparison uses a copy with null there.
        assertEquals(option.copy(digitalIdentities = null), ChallengeOption.createFromParcel(parcel))
        parcel.recycle()
    }

    @Test
    fun jsonForms_defaultsAndSerialNames() {
        // Lower-case "degraded" maps to Degraded, and omitted fields keep their defaults.
        assertEquals(CapabilityStatusSet(emailVerification = AvailabilityStatus.Degraded),
            Json.decodeFromString<CapabilityStatusSet>("""{"emailVerification":"degraded"}"""))
        // Four sections the type requires, each an empty object; without them decoding throws
        // SerializationException, as checked below.
        val sections = """"authMetrics":{},"fido":{},"privacyStatementAnnouncement":{},"quickbase":{}"""
        val resolved = Json.decodeFromString<ResolvedAuthClientConfiguration>(
            """{"remoteConfigurationFileVersion":3,"minimumRequiredLibraryVersion":"9.1",$sections}""")
        // With no capabilityStatusSet key, the default set is used.
        assertEquals(CapabilityStatusSet(), resolved.capabilityStatusSet)
        assertThrows(SerializationException::class.java) {
            Json.decodeFromString<ResolvedAuthClientConfiguration>("""{"remoteConfigurationFileVersion":3,"minimumRequiredLibraryVersion":"9.1"}""")
        }
        // The JSON key "suggested" fills suggestedEmail.
        val email = Json.decodeFromString<ValidateEmailResult>("""{"statusType":"suggested","suggested":"kiosk@mail.example"}""")
        assertEquals(EmailStatusType.Suggested to "kiosk@mail.example", email.statusType to email.suggestedEmail)
    }

    @Test
    fun appReferencesPartnerIdsAndSecurityCategories() {
        assertEquals(IntuitAppReference.Testing, IntuitAppReference.fromAssetAlias("Intuit.tax.ctodevdemoapps.ctodevdemoapp-android"))
        // An unknown alias gives null, whereas an unknown package name throws
        // IllegalArgumentException.
        assertNull(IntuitAppReference.fromAssetAlias("Intuit.no.such.alias"))
        val insight = IntuitAppReference.fromPackageName("com.intuit.android.insightandroidapp")
        assertEquals(listOf(IdentityTenant.IntuitWorkforce), insight.identityTenantsSignIn)
        assertEquals(IdentityTenant.IntuitCustomer, IntuitAppReference.QuickBooksMoney.identityTenant)
        assertEquals(AppearanceConfiguration.IntuitBrand.QuickBooks, IntuitAppReference.QuickBooksWorkforce.intuitBrand)
        assertNull(IntuitAppReference.ExampleApp.intuitBrand)
        assertThrows(IllegalArgumentException::class.java) { IntuitAppReference.fromPackageName("com.example.unknown") }

        // partnerId values differ from the enum names and are compared as exact strings.
        assertEquals(listOf("google", "eiam_hire", "creditkarma"),
            listOf(IdentityProvider.Google, IdentityProvider.IntuitWorkforce, IdentityProvider.CreditKarma).map { it.partnerId })
        assertEquals(listOf("ORANGE", "irn:intuit::identity:remediation/session-can-access-orange"),
            listOf(SecurityCategory.Orange.text, SecurityCategory.Orange.remediationId))
    }
}
