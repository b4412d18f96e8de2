/*
 * Collects notification records in a lazily created list and reports whether any of them has a
 * given creator_user_id; notification_id is stored beside the list.
 */
package com.melbenia.degusta.android.model;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationStorage {

    /**
     * Null until the first add_data call, so getAddedData returns null on a fresh instance.
     */
    List<NotificationCommonData> addedData;

    public List<NotificationCommonData> getAddedData() {
        return addedData;
    }

    public void add_data(NotificationCommonData data) {
        if (addedData == null)
            addedData = new CopyOnWriteArrayList<>();                               // Lista segura para modificar mientras se recorre
        addedData.add(data);
    }

    int notification_id;

    public int getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(int notification_id) {
        this.notification_id = notification_id;
    }

    /**
     * With creators 5 and 9 stored, exist_creator(9) returns true at the second item;
     * exist_creator(7) returns false, as does any call on a null or empty list.
     */
    public boolean exist_creator(int id) {
        if (addedData != null && addedData.size() > 0) {
            Iterator<NotificationCommonData> iterator = addedData.iterator();
            while (iterator.hasNext()) {                                         // Si ya existe el creador
                if (iterator.next().getCreator_user_id() == id)
                    return true;
            }
        }

        return false;
    }

}
