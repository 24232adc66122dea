package com.intuit.identity

import com.intuit.identity.appfabric.IntuitIdentityPerformanceInteraction
import com.intuit.identity.telemetry.logging.TaggedIdentityLogger
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import java.net.URL
import kotlin.reflect.KProperty
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.DurationUnit
import okhttp3.OkHttpClient

/**
 * A class that contains information necessary for Identity to run and perform network requests on behalf of an app.
 *
 * @param environment Identity [IdentityEnvironment] to operate in.
 *
 * @param appToken Token representing your app.
 *
 * @param assetAlias Alias of your app's asset.
 *
 * @param assetId Id of your app's asset.
 *
 * @param termsOfServiceUrl The [URL] of the terms of service document to display for your app.
 *
 * @param intuitAppGroup (Optional) The app group for [assetAlias].
 * Required if no default app group is known for [assetAlias].
 *
 * @param scopes (Optional) The desired scopes to be granted during authentication.
 *
 * @param intendedSecurityCategory (Optional) The intended security category.
 *
 * @param sessionPolicy (Optional) The session sharing policy
 *
 * @param windowManagerSecureFlag (Optional) Defines whether the screen will be sensitive or not.
 *
 * @param signInConfigurationProvider (Optional) A function which, given an environment, provides a [SignInConfiguration].
 *
 * @param signUpConfigurationProvider (Optional) A function which, given an environment, provides a [SignUpConfiguration].
 *
 * @param appearanceConfigurationProvider (Optional) A function which, given an environment, provides an [AppearanceConfiguration].
 *
 * @param experimentConfigurationProvider (Optional) A function which, given an environment, provides an [ExperimentConfiguration].
 *
 * @param authorizationConfiguration (Optional) A data class that defines app environment specific networking and authentication parameters
 *
 * @param okHttpClientBuilder (Optional) An [OkHttpClient.Builder]. null by default.
 *
 * @param testingConfiguration (Optional) An instance of testing configuration details.
 */
data class IdentityConfiguration(
    val environment: IdentityEnvironment,
    val appToken: AppToken,

    val assetAlias: AssetAlias,

    val assetId: AssetId,

    val termsOfServiceUrl: URL,

    val intuitAppGroup: IntuitAppGroup? = null,

    val scopes: List<String>? = null,

    val intendedSecurityCategory: SecurityCategory? = null,

    /**
     * The session sharing policy.
     */
    val sessionPolicy: SessionPolicy? = null,

    /**
     * Defines whether the screen will be sensitive or not. Defaults to true.
     */
    val windowManagerSecureFlag: Boolean = true,

    /**
     * A function which, given an environment, provides a [SignInConfiguration].
     */
    val signInConfigurationProvider: (suspend (IdentityEnvironment) -> SignInConfiguration)? = null,

    /**
     * A function which, given an environment, provides a [SignUpConfiguration].
     */
    val signUpConfigurationProvider: (suspend (IdentityEnvironment) -> SignUpConfiguration)? = null,

    /**
     * A function which, given an environment, provides an [AppearanceConfiguration].
     */
    val appearanceConfigurationProvider: ((IdentityEnvironment) -> AppearanceConfiguration?)? = null,

    /**
     * A function which, given an environment, provides an [ExperimentConfiguration].
     */
    val experimentConfigurationProvider: (suspend (IdentityEnvironment) -> ExperimentConfiguration)? = null,

    /**
     * A data class that defines app environment specific networking and authentication parameters
     */
    val authorizationConfiguration: AuthorizationConfiguration = AuthorizationConfiguration(),

    /**
     * An optional [OkHttpClient.Builder].
     */
    val okHttpClientBuilder: OkHttpClient.Builder? = null,

    val testingConfiguration: TestingConfiguration = TestingConfiguration(),

    ) {
    /**
     * The [URL] used to reach customer support.
     */
    var customerSupportUrl: URL? = null
        /**
         * This is declared in the class body, not in the primary constructor, so equals, hashCode,
         * toString and copy() ignore it, and a copy() always gets null here. The private setter
         * means only the secondary constructors can assign it.
         */
        private set

    /**
     * Used to measure performance of Identity's operations.
     */
    var identityPerformanceInteraction: IntuitIdentityPerformanceInteraction? = null
        /**
         * This has the same rules as customerSupportUrl: equality and copy() ignore it, and a
         * copy() resets it to null.
         */
        private set

    /**
     * The extra URL? parameter sits between termsOfServiceUrl and intuitAppGroup. Positional calls
     * therefore pick this overload or the primary one by the sixth argument's type.
     */
    constructor(
        environment: IdentityEnvironment,
        appToken: AppToken,
        assetAlias: AssetAlias,
        assetId: AssetId,
        termsOfServiceUrl: URL,
        customerSupportUrl: URL? = null,
        intuitAppGroup: IntuitAppGroup? = null,
        scopes: List<String>? = null,
        intendedSecurityCategory: SecurityCategory? = null,
        sessionPolicy: SessionPolicy? = null,
        windowManagerSecureFlag: Boolean = true,
        signInConfigurationProvider: (suspend (IdentityEnvironment) -> SignInConfiguration)? = null,
        signUpConfigurationProvider: (suspend (IdentityEnvironment) -> SignUpConfiguration)? = null,
        appearanceConfigurationProvider: ((IdentityEnvironment) -> AppearanceConfiguration?)? = null,
        experimentConfigurationProvider: (suspend (IdentityEnvironment) -> ExperimentConfiguration)? = null,
        authorizationConfiguration: AuthorizationConfiguration = AuthorizationConfiguration(),
        okHttpClientBuilder: OkHttpClient.Builder? = null,
        testingConfiguration: TestingConfiguration = TestingConfiguration(),
        identityPerformanceInteraction: IntuitIdentityPerformanceInteraction? = null,
    ) : this(
        environment,
        appToken,
        assetAlias,
        assetId,
        termsOfServiceUrl,
        intuitAppGroup,
        scopes,
        intendedSecurityCategory,
        sessionPolicy,
        windowManagerSecureFlag,
        signInConfigurationProvider,
        signUpConfigurationProvider,
        appearanceConfigurationProvider,
        experimentConfigurationProvider,
        authorizationConfiguration,
        okHttpClientBuilder,
        testingConfiguration,
    ) {
        // This runs only after the primary constructor and every property initializer have
        // finished. If resolvedIntuitAppGroup throws, these assignments never happen.
        this.customerSupportUrl = customerSupportUrl
        this.identityPerformanceInteraction = identityPerformanceInteraction
    }

    /**
     * This overload has no performance-interaction parameter, so identityPerformanceInteraction
     * stays null for configurations built through it.
     */
    constructor(
        environment: IdentityEnvironment,
        appToken: AppToken,
        assetAlias: AssetAlias,
        assetId: AssetId,
        termsOfServiceUrl: URL,
        customerSupportUrl: URL? = null,
        intuitAppGroup: IntuitAppGroup? = null,
        scopes: List<String>? = null,
        intendedSecurityCategory: SecurityCategory? = null,
        sessionPolicy: SessionPolicy? = null,
        windowManagerSecureFlag: Boolean = true,
        signInConfigurationProvider: (suspend (IdentityEnvironment) -> SignInConfiguration)? = null,
        signUpConfigurationProvider: (suspend (IdentityEnvironment) -> SignUpConfiguration)? = null,
        appearanceConfigurationProvider: ((IdentityEnvironment) -> AppearanceConfiguration?)? = null,
        experimentConfigurationProvider: (suspend (IdentityEnvironment) -> ExperimentConfiguration)? = null,
        authorizationConfiguration: AuthorizationConfiguration = AuthorizationConfiguration(),
        okHttpClientBuilder: OkHttpClient.Builder? = null,
        testingConfiguration: TestingConfiguration = TestingConfiguration(),
    ) : this(
        environment,
        appToken,
        assetAlias,
        assetId,
        termsOfServiceUrl,
        intuitAppGroup,
        scopes,
        intendedSecurityCategory,
        sessionPolicy,
        windowManagerSecureFlag,
        signInConfigurationProvider,
        signUpConfigurationProvider,
        appearanceConfigurationProvider,
        experimentConfigurationProvider,
        authorizationConfiguration,
        okHttpClientBuilder,
        testingConfiguration,
    ) {
        // identityPerformanceInteraction is deliberately not touched here and keeps its null
        // initializer.
        this.customerSupportUrl = customerSupportUrl
    }

    /**
     * The [IntuitAppGroup] passed in, or else the default one for [assetAlias].
     */
    internal val resolvedIntuitAppGroup: IntuitAppGroup = intuitAppGroup ?: IntuitAppReference
        .fromAssetAlias(assetAlias.value)
        ?.intuitAppGroup
        ?: throw IntuitIdentityException(
            message = "No intuitAppGroup provided and no default intuitAppGroup found for assetAlias: $assetAlias",
        )

    /**
     * This is a plain class, not a data class, so IdentityConfiguration equality compares it by
     * reference. copy() passes the same mutable instance along, so a change made through one copy
     * is seen by every copy.
     */
    class TestingConfiguration {
        /**
         * Logs changes to the testing configuration.
         */
        private val logger = TaggedIdentityLogger("Identity/Public/Test")

        /**
         * An [AccountReviewBehavior]. Set to default.
         */
        var accountReviewBehavior: AccountReviewBehavior by LoggedProperty(AccountReviewBehavior.Default)

        /**
         * An [AlternateSignInFlow]. Set to null.
         */
        var alternateSignInFlow: AlternateSignInFlow? by LoggedProperty(null)

        /**
         * An [AlternateSignUpFlow]. Set to null.
         */
        var alternateSignUpFlow: AlternateSignUpFlow? by LoggedProperty(null)

        /**
         * An [BiometricAuthSuggestionBehavior]. Set to default.
         */
        var biometricAuthSuggestionBehavior: BiometricAuthSuggestionBehavior by LoggedProperty(BiometricAuthSuggestionBehavior.Default)

        /**
         * Configuration that determines if test accounts should be created or not. Set to false.
         */
        var createTestAccounts: Boolean by LoggedProperty(false)

        /**
         * An [Boolean]. Set to false.
         */
        var forceDisplayMarketingPreferenceConsent: Boolean by LoggedProperty(false)

        /**
         * An [Boolean]. Set to false.
         * If set to true, this will force a risk profiling failure.
         */
        var forceRiskProfilingFailure: Boolean by LoggedProperty(false)

        /**
         * An [Boolean]. Set to false.
         */
        @Deprecated(message = "unused")
        var isEnterpriseDeveloperAccount: Boolean by LoggedProperty(false)

        /**
         * An [Boolean]. Set to false.
         */
        @Deprecated(message = "unused")
        var passwordAutofillEnabled: Boolean by LoggedProperty(false)

        /**
         * An [Boolean]. Set to false.
         */
        var shouldSuggestDuplicateAccountCreation: Boolean by LoggedProperty(false)

        /**
         * An [Boolean]. Enables the Intuit test request header. Set to false.
         */
        var enableIntuitTestRequestHeader: Boolean by LoggedProperty(false)

        /**
         * An [FidoTestRemediationType]. Set to null by default
         */
        var fidoTestRemediation: FidoTestRemediationType? by LoggedProperty(null)

        /**
         * Duration override. Set when the accessToken expires.
         */
        var accessTokenExpirationOverride: Duration? by LoggedProperty(null)

        /**
         * Duration override. Set when the refreshToken expires.
         */
        var refreshTokenExpirationOverride: Duration? by LoggedProperty(null)

        // These internal switches are reachable only from inside this module. Each one is logged
        // like the public ones when it is set.
        internal var alwaysSendClientContext: Boolean by LoggedProperty(false)
        internal var forceFullNameUpdate: Boolean by LoggedProperty(false)
        internal var forcePhoneUpdate: Boolean by LoggedProperty(false)
        internal var forceEmailUpdate: Boolean by LoggedProperty(false)

        internal var displayKeyHashOnFidoError: Boolean by LoggedProperty(false)
        var skipOneIntuitAnimation: Boolean by LoggedProperty(false)
        internal var forceDisplaySecretDebugButton: Boolean by LoggedProperty(false)
        internal var skipSignUpAsyncBackgroundTask: Boolean by LoggedProperty(false)
        internal var skipRecordContactInfo: Boolean by LoggedProperty(false)
        // The default is -1 rather than null, so readers compare against that value instead of
        // checking for absence.
        internal var passwordTimerOverride: Long by LoggedProperty(-1L)
        internal var skipSignIn: Boolean by LoggedProperty(false)

        internal var forceLocalBiometricOnNetworkFailure: Boolean by LoggedProperty(false)

        // Null means no override. LockDuration belongs to the handshake client's internal API.
        internal var defaultApplicationLockDuration: AuthorizationClientInternal.LockDuration? by LoggedProperty(null)

        // The default is 5 days expressed in minutes: 5 × 24 × 60 = 7200.
        internal var biometricRegistrationPromptFrequencyInMinutes: Int by LoggedProperty(
            5
                .days
                .toInt(DurationUnit.MINUTES),
        )

        internal var shouldFailStepUpUpdateUser: Boolean by LoggedProperty(false)
        internal var shouldFailStepUpCreatePassword: Boolean by LoggedProperty(false)
        internal var shouldFailStepUpPasswordOTP: Boolean by LoggedProperty(false)
        internal var shouldFailPasswordUpdate: Boolean by LoggedProperty(false)
        internal var shouldFailTokenExchangeAfterPasswordUpdate: Boolean by LoggedProperty(false)
        // Unlike passwordTimerOverride, this override uses null rather than a sentinel number when
        // unset.
        internal var passwordChallengeGracePeriodMillisOverride: Long? by LoggedProperty(null)
        internal var shouldSignUpAsTestAccount: Boolean by LoggedProperty(false)
        internal var requireFidoBiometricForMinimalSignUp: Boolean by LoggedProperty(false)

        internal var isWebContentsDebuggingEnabled: Boolean by LoggedProperty(false)
        internal var appLinksGroup: String? by LoggedProperty(null)

        /**
         * Defines how long local biometric authentication should last for. Set to [LocalBiometricTimeLimit.DEFAULT].
         */
        var localBiometricTimeLimit: LocalBiometricTimeLimit by LoggedProperty(LocalBiometricTimeLimit.DEFAULT)

        // The interface is sealed, so a `when` over a behavior is exhaustive across Default,
        // Suppress and Require. Adding a variant breaks such `when` expressions until they handle
        // it.
        sealed interface AccountReviewBehavior {
            /**
             * The default account review behavior.
             */
            object Default : AccountReviewBehavior

            /**
             * Suppress the Account Review UI from displaying
             */
            object Suppress : AccountReviewBehavior

            /**
             * Require the account review.
             *
             * @param fullNameUpdate Whether the user is required to update their Full Name
             *
             * @param emailUpdate Whether the user is required to update their Email Address
             *
             * @param phoneUpdate Whether the user is required to update their Phone Number
             *
             * @param phoneConfirmation Whether the user is required to confirm their Phone Number
             */
            data class Require(
                val fullNameUpdate: Boolean = true,
                val emailUpdate: Boolean = true,
                val phoneUpdate: Boolean = true,
                val phoneConfirmation: Boolean = false,
            ) : AccountReviewBehavior
        }

        /** Values that determine which sign in flow should be surfaced to the user. */
        enum class AlternateSignInFlow {
            /**
             * Only enum constant names are shown, so renaming one changes its name and anything
             * that matches on it.
             */
            Classic,
            IntuitWorkforce,
            Web,
        }

        /** Values that determine which sign up flow should be surfaced to the user. */
        enum class AlternateSignUpFlow {
            /**
             * The declaration order fixes each constant's ordinal, so inserting a constant shifts
             * the ordinals of those after it.
             */
            Classic,
            MinimalPhone,
            MinimalEmailAndPhone,
        }

        // Suppress and AlwaysIfEnrolled both differ from the Default constant, which is also the
        // initial value of biometricAuthSuggestionBehavior.
        enum class BiometricAuthSuggestionBehavior {
            Default,
            Suppress,
            AlwaysIfEnrolled,
        }

        // Each constant carries a separate string that is distinct from its Kotlin name, so
        // renaming a constant leaves getValue() unchanged.
        enum class FidoTestRemediationType(
            private val value: String,
        ) {
            /**
             * The trailing semicolon below is required because the enum declares a member after
             * its constants.
             */
            Captcha("recaptcha"),
            ReReg("digital-identity-has-recent-uaf-credential"),
            ;

            /**
             * This is a plain function rather than a property, so callers write getValue() and the
             * backing field stays private.
             */
            fun getValue(): String = value
        }

        // DEFAULT is the initial value of localBiometricTimeLimit.
        enum class LocalBiometricTimeLimit {
            DEFAULT,
            NEVER,
            WITHIN_TWENTY_SECONDS,
        }

        /** A property delegate that logs every change of the property it backs. */
        private inner class LoggedProperty<T>(
            private var backingField: T,
        ) {
            /**
             * Reads go straight to the stored value and are never logged.
             */
            operator fun getValue(
                thisRef: Any?,
                property: KProperty<*>,
            ): T = backingField

            /**
             * This is called only on assignment after construction. The initial values passed to
             * LoggedProperty are never logged.
             */
            operator fun setValue(
                thisRef: Any?,
                property: KProperty<*>,
                value: T,
            ) {
                // Every assignment is logged, including one that repeats the current value. The
                // value is rendered with its toString(), and the line is written before the value
                // is stored.
                logger.i("set TestingConfiguration.${property.name} = $value")
                // The delegate is an inner class so it can reach the enclosing logger. Each
                // delegated property gets its own LoggedProperty instance, so no state is shared
                // between properties.
                backingField = value
            }
        }
    }
}
