/*
 * Draws a rating bar as a row of star bitmaps, using one orange-red image for every filled star
 * and a gray one for the rest, so the color never changes with the rating. Each constructor calls
 * fixBugTouch after the superclass setup. On API 24 and up it uses reflection to set AbsSeekBar's
 * private mTouchProgressOffset to 1f, and it only prints a reflection failure.
 */
package com.melbenia.degusta.android.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AbsSeekBar;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.melbenia.degusta.android.R;

import java.lang.reflect.Field;

public class RatingBarBigStarExperience extends AppCompatRatingBar {

    public RatingBarBigStarExperience(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fixBugTouch();
    }

    public RatingBarBigStarExperience(Context context, AttributeSet attrs) {
        super(context, attrs);
        fixBugTouch();
    }

    public RatingBarBigStarExperience(final Context context) {
        super(context);
        fixBugTouch();
    }

    public void fixBugTouch() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Field mTouchProgressOffsetField = AbsSeekBar.class.getDeclaredField("mTouchProgressOffset");
                mTouchProgressOffsetField.setAccessible(true);
                mTouchProgressOffsetField.set(this, 1f);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        // The cast truncates, so a rating of 2.5 fills two stars and a rating of 0 leaves every
        // star gray.
        int stars = (int) getRating();
        int maxStars = getNumStars();

        Bitmap b;
        int gap = 0;
        for (int i = 1; i <= maxStars; i++) {

            Resources r = getResources();
            Paint p = new Paint();

            if (stars >= i) {
                b = BitmapFactory.decodeResource(r, R.drawable.big_star_orange_red);
            } else {
                b = BitmapFactory.decodeResource(r, R.drawable.big_star_gray);
            }

            int width = b.getWidth();
            int height = b.getHeight();
            // Each star after the first moves right by its own bitmap width, so equal 40-pixel
            // images land at x = 0, 40, 80 and so on. The vertical position is always 0.
            gap += i == 1 ? 0 : width;
            b = Bitmap.createScaledBitmap(b, width, height, true);
            canvas.drawBitmap(b, gap, 0, p);
            canvas.save();
        }
    }
}
