package com.intuit.uxfabric.shared.interfaces.sandbox

/**
 * Marker of everything a sandbox can hold.
 */
interface IDelegate
