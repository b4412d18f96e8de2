/*
 * Wraps a list of PlatoSession objects; the setter stores the given list reference itself, and the
 * field is null until then.
 */
package com.melbenia.degusta.android.model;

import java.util.List;

public class SessionModelPlato {
    List<PlatoSession> sessions;

    public List<PlatoSession> getSessions() {
        return sessions;
    }

    public void setSessions(List<PlatoSession> sessions) {
        this.sessions = sessions;
    }
}
