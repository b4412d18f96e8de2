// Stand-in for the Cybersource Flex Android SDK (com.cybersource.flex.android), not served here.
package com.cybersource.flex.android;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Card tokenising. Cybersource's service can't be reached from here, so every request is
 * declined: the callback's onFailure runs on the main thread and no token is issued.
 */
public class FlexService {

    private static final FlexService INSTANCE = new FlexService();

    private FlexService() {
    }

    public static FlexService getInstance() {
        return INSTANCE;
    }

    public void createTokenAsyncTask(CaptureContext captureContext, Map<String, ?> paymentDetails,
                                     final TransientTokenCreationCallback callback) throws FlexException {
        if (captureContext == null || captureContext.getJwt() == null || captureContext.getJwt().isEmpty()) {
            throw new FlexException("Missing capture context");
        }
        if (paymentDetails == null || paymentDetails.isEmpty()) {
            throw new FlexException("Missing payment details");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new FlexException("Tokenisation declined: card service not available"));
            }
        });
    }
}
