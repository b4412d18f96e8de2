/*
 * Notification settings as groups, each holding an array of notifications; each notification
 * carries its available channels and, in a nested Config, the user's current choice. Access is
 * only through getters, so settings are not changed through these objects. The flags are ints
 * rather than booleans, so readers compare them with numbers.
 */
package com.melbenia.degusta.android.model;

/**
 * Notification settings of the user, grouped.
 */
public class ConfigNotifications {
    Group[] groups;

    public Group[] getGroups() {
        return groups;
    }

    public class Group {
        int id;
        String name;
        Notification[] notifications;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Notification[] getNotifications() {
            return notifications;
        }
    }

    /**
     * send_push and send_email tell whether the channel exists for this notification; config holds
     * the user's choice.
     */
    public class Notification {
        int id;
        String name;
        /**
         * string_id is a string key beside the int id, so a notification has two identifiers.
         */
        String string_id;
        int send_push;
        int send_email;
        Config config;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getString_id() {
            return string_id;
        }

        public int getSend_push() {
            return send_push;
        }

        public int getSend_email() {
            return send_email;
        }

        public Config getConfig() {
            return config;
        }

        public class Config {
            int push;
            int email;

            public int getPush() {
                return push;
            }

            public int getEmail() {
                return email;
            }
        }
    }
}
