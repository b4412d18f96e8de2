/*
 * Builds the Signature header value for a MerchantConfig. It writes the signed header lines into
 * one newline-joined string, signs that string through PayloadUtility with the merchant secret,
 * and wraps the result with the key id and the matching header-name list. The getter recomputes
 * the value on every read, so each access signs again.
 */
package com.melbenia.degusta.android.lib.cybersource.Authorization.http

import com.melbenia.degusta.android.lib.cybersource.Authorization.core.MerchantConfig
import com.melbenia.degusta.android.lib.cybersource.Authorization.util.PayloadUtility

/**
 * HTTP Signature header value of a request: keyid, algorithm, the signed header names and the
 * HMAC-SHA256 of those headers' lines. token is null when the secret cannot sign (not Base64).
 */
class HttpSignatureToken(private val merchantConfig: MerchantConfig) {

    /**
     * Any exception thrown while digesting or signing yields null instead of propagating, so
     * callers must check for null.
     */
    val token: String?
        get() = try {
            signatureHeader()
        } catch (e: Exception) {
            null
        }

    private fun signatureHeader(): String {
        val payloadUtility = PayloadUtility()
        val method = merchantConfig.requestType.lowercase()
        // Only these three methods add a digest line; a GET signs "host date (request-target)
        // v-c-merchant-id".
        val withBody = method == "post" || method == "put" || method == "patch"

        val headers = if (withBody) "host date (request-target) digest v-c-merchant-id"
                      else "host date (request-target) v-c-merchant-id"

        val signatureString = StringBuilder()
        signatureString.append("host: ").append(merchantConfig.requestHost).append('\n')
        signatureString.append("date: ").append(merchantConfig.requestDate).append('\n')
        // The method is lowercased here, so a POST to /flex/v2/sessions signs as "post
        // /flex/v2/sessions". The line order must match the order in headers.
        signatureString.append("(request-target): ").append(method).append(' ').append(merchantConfig.requestTarget).append('\n')
        if (withBody) {
            signatureString.append("digest: ").append(payloadUtility.getDigest(merchantConfig.requestJsonData)).append('\n')
        }
        // The last line has no trailing newline.
        signatureString.append("v-c-merchant-id: ").append(merchantConfig.merchantID)

        val signature = payloadUtility.getSignedSignature(signatureString.toString(), merchantConfig.merchantSecretKey)

        return "keyid=\"" + merchantConfig.merchantKeyId + "\", algorithm=\"HmacSHA256\", headers=\"" +
                headers + "\", signature=\"" + signature + "\""
    }
}
