/*
 * Draws a segmented progress strip over the RatingBar, one bitmap per star slot. Each slot gets an
 * active or an off image depending on whether it is at or below the truncated rating. Unlike the
 * star bars, its constructors add nothing beyond the superclass setup. Slot 1 and slot 7 take
 * separate start and end images, so the end image appears only when getNumStars is at least 7.
 */
package com.melbenia.degusta.android.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.melbenia.degusta.android.R;

public class RatingBarUserProgress extends AppCompatRatingBar {

    public RatingBarUserProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public RatingBarUserProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }

    public RatingBarUserProgress(final Context context) {
        super(context);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        int stars = (int) getRating();
        int maxStars = getNumStars();

        Bitmap b;
        int drawableId;
        int gap = 0;
        for (int i = 1; i <= maxStars; i++) {

            Resources r = getResources();
            Paint p = new Paint();

            if (stars >= i) {

                // With a rating of 3 out of 7, slot 1 gets the active start piece and slots 2 and
                // 3 the active middle piece. Slots 4 to 6 get the off middle piece and slot 7 the
                // off end piece.
                if(i == 1)
                    drawableId = R.drawable.rb_user_progress_active_ini_r;
                else if(i == 7)
                    drawableId = R.drawable.rb_user_progress_active_end_r;
                else
                    drawableId = R.drawable.rb_user_progress_active;

                b = BitmapFactory.decodeResource(r, drawableId);
            } else {

                if(i == 1)
                    drawableId = R.drawable.rb_user_progress_off_ini_r;
                else if(i == 7)
                    drawableId = R.drawable.rb_user_progress_off_end_r;
                else
                    drawableId = R.drawable.rb_user_progress_off;

                b = BitmapFactory.decodeResource(r, drawableId);
            }

            int width = b.getWidth();
            int height = b.getHeight();
            // Segments sit edge to edge: each slot after the first shifts right by its own bitmap
            // width.
            gap += i == 1 ? 0 : width;
            b = Bitmap.createScaledBitmap(b, width, height, true);
            canvas.drawBitmap(b, gap, 0, p);
            canvas.save();
        }
    }
}
