/*
 * Produces three independent strings: a Base64 HMAC-SHA256 signature of caller text under a
 * Base64-encoded key, a SHA-256 digest of a body prefixed with its algorithm name, and the current
 * GMT time in RFC 1123 form. The methods share no state, so they can be called in any order.
 */
package com.melbenia.degusta.android.lib.cybersource.Authorization.util

import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64

import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
* generates digest,signature,date
*/
class PayloadUtility {
    /**
     * generate signature based on key provide by caller
     * @return signature
     */
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun getSignedSignature(signatureStr: String, merchantSecretKey: String): String {
        val crypto = "HmacSHA256"
        // The key must be Base64 text, or the decoder throws IllegalArgumentException; the decoded
        // bytes become the HMAC key.
        val decodedsecretKey = Base64.getDecoder().decode(merchantSecretKey)
        val keySpec = SecretKeySpec(decodedsecretKey, crypto)
        val mac = Mac.getInstance(crypto)
        mac.init(keySpec)
        // Kotlin's toByteArray defaults to UTF-8.
        mac.update(signatureStr.toByteArray())
        return Base64.getEncoder().encodeToString(mac.doFinal())

    }

    /**
     * generate digest based on string sent
     * @return digest
     */
    @Throws(NoSuchAlgorithmException::class)
    fun getDigest(messageBody: String): String {
        val digest= MessageDigest.getInstance("SHA-256")
        val hash=digest.digest(messageBody.toByteArray())
        // The 32-byte hash encodes to 44 Base64 characters after the prefix.
        return "SHA-256=" +Base64.getEncoder().encodeToString(hash)
    }

    /**
     * generate GMT date in RFC 1123 format
     */
    fun getNewDate(): String {
        val zonedDateTime = ZonedDateTime.now(ZoneId.of("GMT"))
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(zonedDateTime)
    }
}
