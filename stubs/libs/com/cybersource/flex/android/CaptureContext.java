// Stand-in for the Cybersource Flex Android SDK (com.cybersource.flex.android), not served here.
package com.cybersource.flex.android;

/**
 * The signed capture context (a JWT) that the merchant's server obtained for one card entry.
 */
public class CaptureContext {
    private final String jwt;

    private CaptureContext(String jwt) {
        this.jwt = jwt;
    }

    public static CaptureContext fromJwt(String jwt) {
        return new CaptureContext(jwt);
    }

    String getJwt() {
        return jwt;
    }
}
