package com.intuit.iip.fido.nnl.transaction

/**
 * A two-message exchange, where each call suspends until its response message returns.
 */
interface INnlInitFinishTransaction {
    /**
     * Sends the initial [message] of the transaction and returns the response message.
     */
    suspend fun init(message: String): String

    /**
     * Sends the final [message] of the transaction and returns the response message.
     */
    suspend fun finish(message: String): String
}
