package com.melbenia.degusta.android.lib.cybersource.Authorization.core

/**
 * One request to be signed for the Cybersource REST API: the merchant and API key that sign it
 * (secret in Base64), the host, method and target path, the JSON body and the GMT date sent in
 * its Date header.
 */
class MerchantConfig(
    val merchantID: String,
    val merchantKeyId: String,
    val merchantSecretKey: String,
    val requestHost: String,
    val requestType: String,
    val requestTarget: String,
    val requestJsonData: String,
    val requestDate: String
)
