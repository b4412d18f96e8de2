/*
 * Wraps a list of RecommendDishSession objects; the setter stores the given list reference itself,
 * and the field is null until then.
 */
package com.melbenia.degusta.android.model;

import java.util.List;

public class SessionModelRecommendDish {
    List<RecommendDishSession> sessions;

    public List<RecommendDishSession> getSessions() {
        return sessions;
    }

    public void setSessions(List<RecommendDishSession> sessions) {
        this.sessions = sessions;
    }
}
