// Stand-in for the Cybersource Flex Android SDK (com.cybersource.flex.android), not served here.
package com.cybersource.flex.android;

/**
 * A token that stands for the card data. This stand-in never issues one (see FlexService).
 */
public class TransientToken {
    private final String encoded;

    TransientToken(String encoded) {
        this.encoded = encoded;
    }

    public String getEncoded() {
        return encoded;
    }
}
