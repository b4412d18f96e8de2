/*
 * Static factory methods that build a notification channel and a typeface span by calling the
 * platform constructors and returning the new object.
 */
package com.melbenia.degusta.android.activity;

import android.app.NotificationChannel;
import android.graphics.Typeface;
import android.text.style.TypefaceSpan;

public final class ApiModelHelper {

    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static TypefaceSpan createTypefaceSpan(Typeface typeface) {
        return new TypefaceSpan(typeface);
    }
}
