/*
 * Works out where a bitmap lands when it is centered inside a view without ever being enlarged. A
 * bitmap that overflows the view on either axis is shrunk, keeping its aspect ratio; one that fits
 * keeps its own size. Both public overloads delegate to one helper: one takes a Bitmap and a View,
 * the other takes raw dimensions.
 */
package com.melbenia.degusta.android.customviews;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class ImageViewUtil {
    /***
     * Returns the area the bitmap occupies inside the view when it is
     * centered: a bitmap larger than the view on one or more axes is
     * scaled down, keeping its aspect ratio, until it fits; a smaller
     * bitmap keeps its own size.
     *
     * @return Rect relative to the view's top-left corner.
     */

    public static Rect getBitmapRectCenterInside(Bitmap map, View view) {
        int vwidth = view.getWidth();
        int vheight = view.getHeight();
        int intrinsicWidth = map.getWidth();
        int intrinsicHeight = map.getHeight();
        return getBitmapRectCenterInsideHelper(intrinsicWidth, intrinsicHeight, vwidth, vheight);
    }

    /**
     * Gives the same result as the Bitmap/View overload when only the four sizes are known, for
     * example before a view has been laid out.
     */
    public static Rect getBitmapRectCenterInside(int intrinsicWidth, int intrinsicHeight, int vwidth, int vheight) {
        return getBitmapRectCenterInsideHelper(intrinsicWidth, intrinsicHeight, vwidth, vheight);
    }

    private static Rect getBitmapRectCenterInsideHelper(int intrinsicWidth, int intrinsicHeight, int vwidth, int vheight) {
        final int MULTIPLIER_X = vwidth;
        final int MULTIPLIER_Y = vheight;

        // Each scale is the factor that shrinks one axis to the view's size. Infinity marks an
        // axis that already fits, including an equal size, so it never wins the comparison below.
        // For a 200x100 view and a 400x100 bitmap, widthScale is 0.5 and heightScale is infinity.
        double widthScale = vwidth < intrinsicWidth ? (double) MULTIPLIER_X / (double) intrinsicWidth : Double.POSITIVE_INFINITY;

        double heightScale = vheight < intrinsicHeight ? (double) MULTIPLIER_Y / (double) intrinsicHeight : Double.POSITIVE_INFINITY;


        double actualWidth;
        double actualHeight;

        // Neither axis overflows, so the bitmap keeps its size and is centered on both axes by the
        // last branch below.
        if (widthScale == Double.POSITIVE_INFINITY && heightScale == Double.POSITIVE_INFINITY) {
            actualWidth = intrinsicWidth;
            actualHeight = intrinsicHeight;
        } else if (widthScale <= heightScale) {
            actualWidth = MULTIPLIER_X;
            actualHeight = actualWidth * (double) intrinsicHeight / (double) intrinsicWidth;
        } else {
            actualHeight = MULTIPLIER_Y;
            actualWidth = actualHeight * (double) intrinsicWidth / (double) intrinsicHeight;

        }

        double left;
        double top;

        // The axis that was fitted to the view gets offset 0 and the other axis is centered. In
        // the example, top = round((100-50)/2) = 25, so the rect is (0,25,200,75).
        if (actualWidth == MULTIPLIER_X) {
            left = 0;
            top = Math.round(((double) MULTIPLIER_Y - actualHeight) / 2);
        } else if (actualHeight == MULTIPLIER_Y) {
            left = Math.round(((double) MULTIPLIER_X - actualWidth) / 2);
            top = 0;
        } else {
            left = Math.round(((double) MULTIPLIER_X - actualWidth) / 2);
            top = Math.round(((double) MULTIPLIER_Y - actualHeight) / 2);
        }

        Rect bitmapRect = new Rect();
        bitmapRect.left = (int) left;
        bitmapRect.top = (int) top;
        // Fractional sizes are rounded up with ceil and added to the offset already cast to int,
        // so the right and bottom edges are whole pixels.
        bitmapRect.right = (int) Math.ceil(actualWidth) + (int) left;
        bitmapRect.bottom = (int) Math.ceil(actualHeight) + (int) top;

        return bitmapRect;
    }
}
