/*
 * Signs a fixed JSON string with a fresh RSA key pair and checks that verify accepts only that
 * key, data and signature, and refuses empty or malformed input and the key from getKey.
 */
package com.melrovel.recoveryphoto.photobackup.bill

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64

/**
 * Robolectric supplies a working android.util.Base64, which verify uses to decode.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseVerifierTest {
    private fun keyPair() = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
    private fun base64(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)

    @Test
    fun verifiesOnlyASignatureThatTheKeyMade() {
        val pair = keyPair()
        val key = base64(pair.public.encoded)
        val data = """{"productId":"sub_paid"}"""
        val signature = base64(Signature.getInstance("SHA1withRSA").run {
            initSign(pair.private)
            update(data.toByteArray())
            sign()
        })
        assertTrue(PurchaseVerifier.verify(key, data, signature))
        // A trailing space changes the signed bytes, so the signature no longer matches.
        assertFalse(PurchaseVerifier.verify(key, "$data ", signature))
        assertFalse(PurchaseVerifier.verify(base64(keyPair().public.encoded), data, signature))
        assertFalse(PurchaseVerifier.verify("", data, signature))
        assertFalse(PurchaseVerifier.verify(key, data, ""))
        assertFalse(PurchaseVerifier.verify("not a key", data, signature))
        assertFalse(PurchaseVerifier.verify(key, data, "%%%"))
        // getKey is empty, so this fails on the empty check before any decoding.
        assertFalse(PurchaseVerifier.verify(PurchaseVerifier.getKey(), data, signature))
    }
}
