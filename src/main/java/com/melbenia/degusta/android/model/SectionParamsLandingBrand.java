/*
 * Holds a single array of SearchParamsSectionExperiences, read and replaced whole through a getter
 * and a setter; the array is null until set.
 */
package com.melbenia.degusta.android.model;

public class SectionParamsLandingBrand {
    SearchParamsSectionExperiences[] search_params;

    public SearchParamsSectionExperiences[] getSearch_params() {
        return search_params;
    }

    public void setSearch_params(SearchParamsSectionExperiences[] search_params) {
        this.search_params = search_params;
    }
}
