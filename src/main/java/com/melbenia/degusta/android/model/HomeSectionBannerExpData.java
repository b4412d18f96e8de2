/*
 * Bundles three separate arrays for a banner section; each getter returns the stored array itself,
 * and an unset array is null rather than empty.
 */
package com.melbenia.degusta.android.model;

/**
 * Content of an experiences banner section: images by id, texts and the search to run.
 */
public class HomeSectionBannerExpData {
    Images[] images;
    Texts[] texts;
    SearchParamsSectionExperiences[] search_params;

    public Images[] getImages() {
        return images;
    }

    public Texts[] getTexts() {
        return texts;
    }

    public SearchParamsSectionExperiences[] getSearch_params() {
        return search_params;
    }

    /**
     * Non-static inner classes, so each Images or Texts instance belongs to an enclosing banner
     * data instance.
     */
    public class Images {
        String id;
        String url;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }

    public class Texts {
        String content;

        public String getContent() {
            return content;
        }
    }
}
