/*
 * Holds the hours at which a table can be reserved on one day, as read-only data with getters and
 * no setters. Each Hours entry carries a shift id, a discount, a message, and a UsualHour with an
 * hour and a period.
 */
package com.melbenia.degusta.android.model;

/**
 * Hours a table can be reserved at on one day, in the first reservation system.
 */
public class ReservationsHours {
    Hours[] hours;

    public Hours[] getHours() {
        return hours;
    }

    public class Hours {
        String military_hour;
        UsualHour usual_hour;
        String id_shift;
        /**
         * An int field starts at 0, so discount is 0 whenever no value is put into it.
         */
        int discount;
        String message_no_discount;

        public String getMilitary_hour() {
            return military_hour;
        }

        public UsualHour getUsual_hour() {
            return usual_hour;
        }

        public String getId_shift() {
            return id_shift;
        }

        public int getDiscount() {
            return discount;
        }

        public String getMessage_no_discount() {
            return message_no_discount;
        }

        public class UsualHour {
            String hour;
            String period;

            public String getHour() {
                return hour;
            }

            public String getPeriod() {
                return period;
            }
        }
    }
}
