// Stand-in for the Cybersource Flex Android SDK (com.cybersource.flex.android), not served here.
package com.cybersource.flex.android;

public interface TransientTokenCreationCallback {
    void onSuccess(TransientToken token);

    void onFailure(FlexException error);
}
