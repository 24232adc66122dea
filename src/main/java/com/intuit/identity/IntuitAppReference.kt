/*
 * Catalogues the known apps: each entry ties together an app group, an asset alias, a package
 * name, a display name and an optional icon resource. The companion builds two maps once from
 * values(), so callers can look an entry up by asset alias or by package name. Lazily computed
 * properties then derive per-entry data (the identity tenant, the sign-in tenants and the brand)
 * by matching on the constant itself.
 */
package com.intuit.identity

import com.intuit.spc.authorization.R

/**
 * applicationIcon is a drawable resource id, or null for entries that carry no icon.
 */
enum class IntuitAppReference(
    val intuitAppGroup: IntuitAppGroup,
    val assetAlias: String,
    val packageName: String,
    val displayName: String,
    val applicationIcon: Int?) {

    ExampleApp(IntuitAppGroup.Identity, "Intuit.tax.ctodevdemoapps.ctodevdemoapp-android", "com.intuit.spc.authorization.demo", "IdentityClient Example App", R.drawable.authclient_app_sso_demo_icon),
    Testing(IntuitAppGroup.Identity, "Intuit.tax.ctodevdemoapps.ctodevdemoapp-android", "com.intuit.spc.authorization.test", "IdentityClient Example App", R.drawable.authclient_app_sso_demo_icon),
    OneIntuitReferenceApp(IntuitAppGroup.Identity, "Intuit.app.shell.oneintuitandroidreferencea", "com.intuit.android.oneintuitreferenceapp", "One Intuit Reference App", null),

    TurboTaxUnitedStates(IntuitAppGroup.TurboTax, "intuit.cg.turbotax_universal_android", "com.intuit.turbotax.mobile", "TurboTax", R.drawable.ic_authclient_app_sso_turbotax_icon),
    TurboTaxCanada(IntuitAppGroup.TurboTax, "Intuit.filing.turbotaxcanadaandroid", "ca.intuit.tto.mobile", "TurboTax", R.drawable.ic_authclient_app_sso_turbotax_icon),

    QuickBooksAccounting(IntuitAppGroup.QuickBooksOnline, "Intuit.sbg.qbm.qbmandroid", "com.intuit.quickbooks", "QuickBooks", R.drawable.ic_authclient_app_sso_quickbooks_icon),
    QuickBooksSelfEmployed(IntuitAppGroup.QuickBooksSelfEmployed, "Intuit.smallbusiness.qbself-employed.qbse.android", "com.intuit.qbse", "QuickBooks Self-Employed", R.drawable.ic_authclient_app_sso_qbse_icon),

    QuickBooksWorkforce(IntuitAppGroup.QuickBooksWorkforce, "Intuit.qbshared.brivador.android", "com.brivador.android.hammerhead", "QuickBooks Workforce", null),
    QuickBooksGoPayment(IntuitAppGroup.QuickBooksGoPayment, "Intuit.sbg.gp.gpandroid", "com.intuit.intuitgopayment", "QuickBooks GoPayment", R.drawable.ic_authclient_app_sso_go_payment_icon),
    QuickBooksMoney( IntuitAppGroup.QuickBooksMoney, "Intuit.payments.apps.qbmoneyandroid", "com.intuit.qbmoney", "QuickBooks Money", null),

    CreditKarma(IntuitAppGroup.CreditKarma, "Intuit.identity.authn.ckandroid", "", "Credit Karma", R.drawable.ic_authclient_credit_karma),

    // Uses the VirtualExpertPlatform app group.
    ExpertPlatform(IntuitAppGroup.VirtualExpertPlatform, "Intuit.expertnetwrk.portal.iepandroid", "com.intuit.iep_android_app", "Intuit Expert Platform", null),

    IntuitInsight(IntuitAppGroup.IntuitInsight, "Intuit.peoplemgmt.wfmgmt.insightandroidapp", "com.intuit.android.insightandroidapp", "Insight", null);

    companion object {
        /**
         * This map is built once, when the companion initialises. associateBy keeps the last entry
         * for a repeated key, and ExampleApp and Testing share one asset alias, so fromAssetAlias
         * returns Testing for that alias.
         */
        private val assetAliasMap = values().associateBy { it.assetAlias }

        /**
         * Tries to find the IntuitApp associated with an asset alias.
         */
        fun fromAssetAlias(assetAlias: String) = assetAliasMap[assetAlias]

        /**
         * Determines the list of IntuitApps we're enrolled in.
         */
        val appAppSsoEnrolledApps = listOf(ExampleApp, OneIntuitReferenceApp, QuickBooksAccounting, QuickBooksSelfEmployed)

        /**
         * Keyed by packageName, so a lookup only matches the exact package string.
         */
        private val packageMap = values().associateBy { it.packageName }

        /**
         * Unlike fromAssetAlias, this does not return null for an unknown package name:
         * requireNotNull throws IllegalArgumentException instead.
         */
        fun fromPackageName(packageName: String): IntuitAppReference {
            return requireNotNull(packageMap[packageName])
        }
    }

    /**
     * The IdentityTenant associated with this IntuitAppReference.
     */
    val identityTenant: IdentityTenant by lazy {
        // Only IntuitInsight and ExpertPlatform map to the workforce tenant, and every other entry
        // falls through else to the customer tenant. Because of lazy, the value is computed once
        // per constant, on first read.
        when(this) {
            IntuitInsight, ExpertPlatform -> IdentityTenant.IntuitWorkforce
            else -> IdentityTenant.IntuitCustomer
        }
    }

    /**
     * The list of identity tenants that this IntuitApp can sign-in with.
     */
    val identityTenantsSignIn: List<IdentityTenant> by lazy {
        // Each list holds exactly the tenant that identityTenant returns for the same entry.
        // Changing one of these two when branches without the other makes the properties disagree.
        when(this) {
            IntuitInsight, ExpertPlatform -> listOf(IdentityTenant.IntuitWorkforce)
            else -> listOf(IdentityTenant.IntuitCustomer)
        }
    }

    /**
     * Provides the appropriate [AppearanceConfiguration.IntuitBrand] for any IntuitApps that provide automatic
     * branding.
     *
     * For any other IntuitApp this value is null.
     */
    val intuitBrand: AppearanceConfiguration.IntuitBrand? by lazy {
        // Several constants map to the same brand value. Any constant not listed, such as
        // ExampleApp, Testing, OneIntuitReferenceApp, ExpertPlatform or IntuitInsight, yields
        // null, which means it gets no automatic branding.
        when(this) {
            TurboTaxUnitedStates -> AppearanceConfiguration.IntuitBrand.TurboTax
            TurboTaxCanada -> AppearanceConfiguration.IntuitBrand.TurboTax

            QuickBooksAccounting -> AppearanceConfiguration.IntuitBrand.QuickBooks
            QuickBooksSelfEmployed -> AppearanceConfiguration.IntuitBrand.QuickBooks
            QuickBooksWorkforce -> AppearanceConfiguration.IntuitBrand.QuickBooks
            QuickBooksGoPayment -> AppearanceConfiguration.IntuitBrand.QuickBooks
            QuickBooksMoney -> AppearanceConfiguration.IntuitBrand.QuickBooks

            CreditKarma -> AppearanceConfiguration.IntuitBrand.CreditKarma

            else -> null
        }
    }
}
