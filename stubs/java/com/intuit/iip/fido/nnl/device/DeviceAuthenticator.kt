// Stand-in for the device's FIDO UAF authenticator (the UAF client that the nnl package drives),
// which is part of the phone and can't be had here. Plain stand-in: one EC key per authenticator
// type, kept in the app's preferences; its "prompt" tells the listener that it shows and closes; the
// user counts as verified unless a cancel was asked for (cancelNextPrompt).
package com.intuit.iip.fido.nnl.device

import android.app.Activity
import android.content.Context
import android.util.Base64
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.IFidoPromptListener
import com.intuit.iip.fido.nnl.transaction.INnlInitFinishTransaction
import org.json.JSONObject
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.util.UUID

/** A UAF status other than success: the user cancelled, or no key matches the request. */
class UafException(val status: Status, message: String) : Exception(message) {
    enum class Status { USER_CANCELLED, NO_MATCH }
}

class DeviceAuthenticator(context: Context) {
    private val keys = context.applicationContext.getSharedPreferences("uaf_device_authenticator", Context.MODE_PRIVATE)

    fun hasKey(type: FidoAuthenticatorType) = keys.contains("$type.keyId")

    /** init -> user verification -> new key signs the service's challenge -> finish; keeps the key on success. */
    suspend fun register(type: FidoAuthenticatorType, tx: INnlInitFinishTransaction, listener: IFidoPromptListener, activity: Activity): String {
        val request = JSONObject(tx.init(JSONObject().put("op", "Reg").toString()))
        prompt(listener, activity)
        val pair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val keyId = UUID.randomUUID().toString()
        val challenge = request.getString("challenge")
        val answer = tx.finish(
            JSONObject().put("op", "Reg").put("keyId", keyId).put("challenge", challenge)
                .put("publicKey", b64(pair.public.encoded)).put("signature", sign(pair.private, challenge)).toString()
        )
        keys.edit().putString("$type.keyId", keyId).putString("$type.key", b64(pair.private.encoded)).apply()
        return answer
    }

    /** init -> the request must name this type's key -> user verification -> signed challenge -> finish. */
    suspend fun authenticate(type: FidoAuthenticatorType, tx: INnlInitFinishTransaction, listener: IFidoPromptListener, activity: Activity): String {
        val keyId = keys.getString("$type.keyId", null) ?: throw UafException(UafException.Status.NO_MATCH, "No $type key")
        val request = JSONObject(tx.init(JSONObject().put("op", "Auth").toString()))
        val accepted = request.getJSONArray("keyIds")
        if ((0 until accepted.length()).none { accepted.getString(it) == keyId }) {
            throw UafException(UafException.Status.NO_MATCH, "The service accepts no key of this device")
        }
        prompt(listener, activity)
        val challenge = request.getString("challenge")
        return tx.finish(
            JSONObject().put("op", "Auth").put("keyId", keyId).put("challenge", challenge)
                .put("signature", sign(privateKey(type), challenge)).toString()
        )
    }

    /** User verification only (no key, no service). */
    fun verifyUser(listener: IFidoPromptListener, activity: Activity) = prompt(listener, activity)

    /** Deletes the key of [type] that the service's deregistration [message] names. */
    fun deregister(type: FidoAuthenticatorType, message: String) {
        if (JSONObject(message).optString("keyId") == keys.getString("$type.keyId", null)) {
            keys.edit().remove("$type.keyId").remove("$type.key").apply()
        }
    }

    private fun prompt(listener: IFidoPromptListener, activity: Activity) {
        listener.promptShown()
        val cancelled = cancelNextPrompt || activity.isFinishing
        cancelNextPrompt = false
        listener.promptDismissed()
        if (cancelled) throw UafException(UafException.Status.USER_CANCELLED, "User cancelled")
    }

    private fun privateKey(type: FidoAuthenticatorType): PrivateKey = KeyFactory.getInstance("EC")
        .generatePrivate(PKCS8EncodedKeySpec(Base64.decode(keys.getString("$type.key", null), Base64.NO_WRAP)))

    private fun sign(key: PrivateKey, challenge: String) = b64(
        Signature.getInstance("SHA256withECDSA").run { initSign(key); update(challenge.toByteArray()); sign() }
    )

    private fun b64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    companion object {
        /** The user cancels the next prompt (then this resets). */
        @Volatile
        var cancelNextPrompt = false
    }
}
