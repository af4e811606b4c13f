package com.melrovel.recoveryphoto.photobackup.bill

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object PurchaseVerifier {
    /**
     * True only when the base64 X.509 RSA [base64Key] verifies the base64 SHA1withRSA [signature]
     * of [signedData]; empty or malformed input gives false.
     */
    fun verify(base64Key: String, signedData: String, signature: String): Boolean {
        if (base64Key.isEmpty() || signedData.isEmpty() || signature.isEmpty()) return false
        return try {
            val key = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)))
            Signature.getInstance("SHA1withRSA").run {
                initVerify(key)
                update(signedData.toByteArray())
                verify(Base64.decode(signature, Base64.DEFAULT))
            }
        } catch (e: Exception) {
            false
        }
    }

    /** The app's licence public key; these sources hold none, so every purchase is refused. */
    fun getKey(): String = ""
}
