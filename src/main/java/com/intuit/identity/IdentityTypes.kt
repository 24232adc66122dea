package com.intuit.identity

/** Identity environments; each one names its identity service. */
enum class IdentityEnvironment(val identityServiceUrl: String) {
    Production("https://accounts.vendor.example"),
    E2E("https://accounts-e2e.vendor.example"),
}

/** Token representing an app at the identity service (its client id). */
data class AppToken(val value: String)

data class AssetAlias(val value: String)

data class AssetId(val value: String)

enum class IntuitAppGroup {
    Identity, TurboTax, QuickBooksOnline, QuickBooksSelfEmployed, QuickBooksWorkforce, QuickBooksGoPayment,
    QuickBooksMoney, CreditKarma, VirtualExpertPlatform, IntuitInsight,
}

enum class IdentityTenant { IntuitWorkforce, IntuitCustomer }

class SessionPolicy

class SignInConfiguration

class SignUpConfiguration

class ExperimentConfiguration

class AppearanceConfiguration {
    enum class IntuitBrand { TurboTax, QuickBooks, CreditKarma }
}

class AuthorizationConfiguration

/** Whether a user is signed in. */
enum class AuthorizationState { SignedOut, SignedIn }

open class IntuitIdentityException(message: String) : Exception(message)

/** Wraps an unexpected failure of the identity SDK. */
class IntuitIdentityWrappedException(cause: Throwable) : Exception(cause.message, cause)

/** Public events of an [IdentityClient]. */
sealed class IdentityEvent {
    data class SignIn(val result: SignInUpResult) : IdentityEvent()
    data object SignedOut : IdentityEvent()
}

sealed class SignInUpResult {
    data object Canceled : SignInUpResult()
    data class Success(val user: IdentityUser) : SignInUpResult()
}

/** Events of the SDK's own flows; IdentityClientEventCollector maps them to [IdentityEvent]s. */
sealed class InternalEvent {
    sealed class Fido : InternalEvent() {
        sealed class Challenge : Fido() {
            data object Passed : Challenge()
            data object FailureSignOut : Challenge()
        }
    }

    sealed class SignIn : InternalEvent() {
        data object Success : SignIn()
        data class Failure(val throwable: Throwable? = null) : SignIn()
        data object Cancel : SignIn()
        data object BackButton : SignIn()
    }

    sealed class SignUp : InternalEvent() {
        data object Success : SignUp()
        data object Bailout : SignUp()
        data object Cancel : SignUp()
        data object BackButton : SignUp()
    }

    data object SignOutCompleted : InternalEvent()
}

interface HydratedWebSessionProvider {
    suspend fun hydrateWebSession(targetUrl: String, realmId: String?)
}
