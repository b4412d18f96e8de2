package com.melbenia.degusta.android.model;

import com.melbenia.degusta.android.degustaSDK.ParamsSearchExperiences;

/**
 * Experience search given by a home or landing section. It keeps every search field the server
 * sends, so it can be sent back as it came.
 */
public class SearchParamsSectionExperiences extends ParamsSearchExperiences {
}
