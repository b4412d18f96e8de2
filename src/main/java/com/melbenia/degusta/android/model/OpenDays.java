package com.melbenia.degusta.android.model;

/**
 * Open days of a restaurant. The app reads the hours through hours_in_spanish, so no field is
 * needed here.
 */
public class OpenDays {
}
