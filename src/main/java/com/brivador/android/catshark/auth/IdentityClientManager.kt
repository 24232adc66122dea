package com.brivador.android.catshark.auth

import com.intuit.identity.AppToken
import com.intuit.identity.AssetAlias
import com.intuit.identity.AssetId
import com.intuit.identity.IdentityClient
import com.intuit.identity.IdentityConfiguration
import com.intuit.identity.IdentityEnvironment
import com.intuit.identity.IntuitAppGroup
import java.net.URL
import okhttp3.OkHttpClient

/**
 * Holds the kiosk's identity client. createIdentityClient runs once from the Application, after
 * the identity SDK is initialized.
 */
object IdentityClientManager {

    val environment = IdentityEnvironment.Production

    /** Placeholder: the kiosk's client id at the identity service is issued per deployment. */
    val PROD_APP_TOKEN = AppToken("catshark-kiosk-prod-app-token")

    private val assetAlias = AssetAlias("Intuit.timecapture.core.qbtimekioskandroid")

    /** Placeholder asset id, issued with the app token. */
    private val assetId = AssetId("0000000000000000000")

    /** HTTP client setup for the identity service; null = the SDK's default. */
    var okHttpClientBuilder: OkHttpClient.Builder? = null

    lateinit var identityClient: IdentityClient
        private set

    fun createIdentityClient() {
        identityClient = IdentityClient(
            IdentityConfiguration(
                environment = environment,
                appToken = PROD_APP_TOKEN,
                assetAlias = assetAlias,
                assetId = assetId,
                termsOfServiceUrl = URL("https://timeclock.vendor.example/terms"),
                // The kiosk's asset alias has no IntuitAppReference entry, so its app group is named here.
                intuitAppGroup = IntuitAppGroup.QuickBooksWorkforce,
                okHttpClientBuilder = okHttpClientBuilder,
            )
        )
    }
}
