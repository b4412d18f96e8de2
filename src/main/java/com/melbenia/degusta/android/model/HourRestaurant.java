package com.melbenia.degusta.android.model;

/**
 * Element of a restaurant's hours array. The app reads the hours through hours_in_spanish, so no
 * field is needed here.
 */
public class HourRestaurant {
}
