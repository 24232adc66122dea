/*
 * Outcome reported with a completed timed customer interaction.
 */
package com.intuit.identity.appfabric.models

enum class InteractionStatus { SUCCESS, FAILURE, INCOMPLETE }
