/*
 * Draws a rating bar as a row of star bitmaps in place of the platform drawing: the whole-number
 * part of the rating picks one colour for all filled stars and the rest are grey.
 */
package com.melbenia.degusta.android.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.melbenia.degusta.android.R;

public class RatingBarProm extends AppCompatRatingBar{

    public RatingBarProm(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public RatingBarProm(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RatingBarProm(Context context)
    {
        super(context);
    }

    protected synchronized void onDraw(Canvas canvas)
    {
        // The cast drops the fraction, so a rating of 3.9 fills 3 stars.
        int ponderado = (int)getRating();

        int cantEstrellas= getNumStars();
        int res_star_draw;
        switch (ponderado){
            case 1:
                res_star_draw = R.drawable.comment_star_yellow;
                break;
            case 2:
                res_star_draw = R.drawable.comment_star_yellow_orange;
                break;
            case 3:
                res_star_draw = R.drawable.comment_star_orange;
                break;
            case 4:
                res_star_draw = R.drawable.comment_star_orange_red;
                break;
            // Reached for 0, for 5 and above and for negatives; at 0 or below no star is filled,
            // so red only shows from 5 up.
            default:
                res_star_draw = R.drawable.comment_star_red;
                break;
        }
        int offsetX=0;
        for(int i=1; i<=cantEstrellas; i++) {

            Bitmap bitmap;
            Resources r = getResources();
            Paint paiting = new Paint();

            // Stars 1..ponderado are coloured and later ones grey; rating 2 of 5 gives two
            // yellow-orange stars then three grey.
            if(ponderado>=i) {
                bitmap = BitmapFactory.decodeResource(r, res_star_draw);
            }else {
                bitmap = BitmapFactory.decodeResource(r, R.drawable.comment_star_gray);
            }
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeigth = bitmap.getHeight();

            // The first star sits at x 0 and each later one moves right by its own bitmap width,
            // so 40-pixel stars land at 0, 40 and 80.
            offsetX = i == 1 ? offsetX + 0: offsetX + bitmapWidth;

            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeigth,true);
            canvas.drawBitmap(scaled, offsetX, 0, paiting);
            canvas.save();
        }
    }

    @Override
    public void setRating(float rating) {
        super.setRating(rating);
        requestLayout();
    }
}
