package com.melbenia.degusta.android;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has no render thread in native graphics mode, so a circular reveal would never end: here it runs as a
 * plain animation over the same radii, which ends after its duration and calls the app's listeners.
 */
@Implements(ViewAnimationUtils.class)
public class HostRenderThread {
    @Implementation
    protected static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius,
            float endRadius) {
        return ValueAnimator.ofFloat(startRadius, endRadius);
    }
}
