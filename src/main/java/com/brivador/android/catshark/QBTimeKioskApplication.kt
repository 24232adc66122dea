/*
 * Application subclass that, at process start, stores itself for global access, sets up the
 * identity SDK with AuthLogListener receiving both logs and metric events, then creates the
 * identity client and the sandbox.
 */
package com.brivador.android.catshark

import android.app.Application

import com.intuit.identity.IdentityLogLevel
import com.intuit.identity.initializeIntuitIdentity
import com.brivador.android.catshark.appshell.AppFabricManager
import com.brivador.android.catshark.auth.IdentityClientManager

/**
 * Main application class for QBTime Kiosk
 */
class QBTimeKioskApplication : Application() {

    companion object {
        /**
         * Reference to the application instance
         */
        lateinit var appInstance: QBTimeKioskApplication
            private set
    }

    override fun onCreate() {
        super.onCreate()

        // Assigned first, so everything called below can already read appInstance.
        appInstance = this

        initializeIntuitIdentity(this, AuthLogListener, IdentityLogLevel.Info, AuthLogListener)
        IdentityClientManager.createIdentityClient()

        AppFabricManager.initializeSandbox(this)
    }
}
