package com.melbenia.degusta.android.lib.cybersource;

/**
 * Result of CaptureContextHelper.createCaptureContext, delivered on the main thread: the capture
 * context JWT the Flex SDK tokenises the card with, or the error that prevented it.
 */
public interface CaptureContextEvent {

    void onCaptureContextResponse(String captureContext);

    void onCaptureContextError(Exception e);
}
