/*
 * Draws a rating bar as a row of star bitmaps in place of the stock drawing, giving all filled
 * stars one color picked by the whole-number rating. Each constructor runs fixBugTouch after the
 * superclass setup. On API 24 and up, fixBugTouch uses reflection to write 1f into AbsSeekBar's
 * private mTouchProgressOffset. onDraw reads getRating and getNumStars on every pass, so a rating
 * change shows on the next redraw.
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

public class RatingBarBigStar extends AppCompatRatingBar {

    public RatingBarBigStar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fixBugTouch();
    }

    public RatingBarBigStar(Context context, AttributeSet attrs) {
        super(context, attrs);
        fixBugTouch();
    }

    public RatingBarBigStar(final Context context) {
        super(context);
        fixBugTouch();
    }

    /**
     * A reflection failure is only printed, and the field keeps its earlier value; below API 24
     * nothing is changed.
     */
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

        // The cast truncates, so 3.7 fills three stars. A rating of 0 or anything above 5 reaches
        // the red default, though at 0 no star uses it.
        int stars = (int) getRating();
        int maxStars = getNumStars();

        int bitmapId;

        switch (stars) {
            case 1:
                bitmapId = R.drawable.big_star_yellow;
                break;
            case 2:
                bitmapId = R.drawable.big_star_yellow_orange;
                break;
            case 3:
                bitmapId = R.drawable.big_star_orange;
                break;
            case 4:
                bitmapId = R.drawable.big_star_orange_red;
                break;
            case 5:
            default:
                bitmapId = R.drawable.big_star_red;
                break;
        }


        Bitmap b;
        int gap = 0;
        for (int i = 1; i <= maxStars; i++) {

            Resources r = getResources();
            Paint p = new Paint();

            if (stars >= i) {
                b = BitmapFactory.decodeResource(r, bitmapId);
            } else {
                b = BitmapFactory.decodeResource(r, R.drawable.big_star_gray);
            }

            int width = b.getWidth();
            int height = b.getHeight();
            // Star i starts at the sum of the widths of stars 2 through i. With 40-pixel bitmaps
            // the third star starts at x=80, and the first is always at x=0.
            gap += i == 1 ? 0 : width;
            b = Bitmap.createScaledBitmap(b, width, height, true);
            canvas.drawBitmap(b, gap, 0, p);
            canvas.save();
        }
    }
}
