/*
 * Animates the sweep angle of a Circle and asks it to redraw on each frame.
 */
package com.melbenia.degusta.android.customviews;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows the arc of a Circle from its angle at creation to newAngle.
 */
public class CircleAngleAnimation extends Animation {

    private final Circle circle;
    /**
     * The start angle is read once, in the constructor. An animation built while another is still
     * running starts from the angle the circle had at that moment.
     */
    private final float oldAngle;
    private final float newAngle;

    public CircleAngleAnimation(Circle circle, int newAngle) {
        this.circle = circle;
        this.oldAngle = circle.getAngle();
        this.newAngle = newAngle;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // This is a linear blend. Going from 0 to 360, an interpolated time of 0.25 gives 90
        // degrees.
        circle.setAngle(oldAngle + (newAngle - oldAngle) * interpolatedTime);
        circle.invalidate();
    }
}
