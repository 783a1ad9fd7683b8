package com.bradavex.billing

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object Security {
    /**
     * The app's licence key from its store console (base64 X.509 RSA). This project does not have
     * it, so it stays empty and no purchase verifies.
     */
    const val BASE_64_ENCODED_PUBLIC_KEY = ""

    /**
     * True only when [signature] (base64) is a SHA1withRSA signature of [signedData] under the
     * base64 X.509 RSA key; false for empty or malformed input.
     */
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) {
            return false
        }
        return try {
            val key = KeyFactory.getInstance("RSA")
                    .generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(key)
            verifier.update(signedData.toByteArray())
            verifier.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: Exception) {
            false
        }
    }
}
