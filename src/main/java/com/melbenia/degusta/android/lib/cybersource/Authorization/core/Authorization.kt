package com.melbenia.degusta.android.lib.cybersource.Authorization.core

import com.melbenia.degusta.android.lib.cybersource.Authorization.http.HttpSignatureToken

/**
* optional step: pass the jwt request body in SDK
*/
class Authorization {
    private var jwtRequestBody : String? = null
    fun setJWTRequestBody(jwtrequest:String){
        jwtRequestBody=jwtrequest
    }

    /**
     * This function is used to initiate authentication token
     * @param merchantConfig - MercahntConfigObject which send by caller
     * @return String - gives token back
     */
       fun getToken(merchantConfig: MerchantConfig):String{
        var token = HttpSignatureToken(merchantConfig).token
        // Throws NullPointerException when HttpSignatureToken yields a null token, so callers
        // never receive null.
        return token!!
    }
}
