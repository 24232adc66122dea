/*
 * Origin of a sandbox; APP is the only value declared.
 */
package com.intuit.uxfabric.shared.interfaces.sandbox

enum class SandboxSource {
    APP,
}
