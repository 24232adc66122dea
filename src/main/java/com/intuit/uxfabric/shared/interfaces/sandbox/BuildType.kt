/*
 * Build variants known to the sandbox package: debug and release.
 */
package com.intuit.uxfabric.shared.interfaces.sandbox

enum class BuildType {
    DEBUG,
    RELEASE,
}
