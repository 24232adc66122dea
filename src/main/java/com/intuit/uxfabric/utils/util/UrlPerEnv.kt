/*
 * Holds one nullable URL per environment and returns the matching one; QA and E2E map directly,
 * while any other type, including null, gets PROD.
 */
package com.intuit.uxfabric.utils.util

import com.intuit.uxfabric.utils.EnvironmentType

class UrlPerEnv {
    @JvmField var QA: String? = null
    @JvmField var E2E: String? = null
    @JvmField var PROD: String? = null

    fun getUrlForEnvironment(envType: EnvironmentType?): String? {
        return when (envType) {
            EnvironmentType.QA -> QA
            EnvironmentType.E2E -> E2E
            else -> PROD
        }
    }
}
