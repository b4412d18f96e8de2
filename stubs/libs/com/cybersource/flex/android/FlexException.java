// Stand-in for the Cybersource Flex Android SDK (com.cybersource.flex.android), not served here.
package com.cybersource.flex.android;

public class FlexException extends Exception {
    public FlexException(String message) {
        super(message);
    }
}
