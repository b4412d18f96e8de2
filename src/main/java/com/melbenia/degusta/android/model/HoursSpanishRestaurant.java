/*
 * Carries a restaurant's opening hours as display strings: a week of per-day entries plus the
 * current day, today's text, the open status and a search tag. Every value, even the open-soon
 * timestamp, is a String, so callers must parse any number themselves. The week nests seven Day
 * subclasses that add no members of their own, so a day's type is the only thing that tells them
 * apart.
 */
package com.melbenia.degusta.android.model;

/**
 * Opening hours as texts to show, and the open state at the time of the request.
 */
public class HoursSpanishRestaurant {
    WeekRestaurant week;
    String current_day;
    String today;
    String open_status;
    String text_to_show;
    /**
     * Held as text rather than a long; it is null when unset and must be parsed before it can be
     * used as a time.
     */
    String open_soon_timestamp;
    String open_tag_for_search_results;

    public WeekRestaurant getWeek() {
        return week;
    }

    public String getCurrent_day() {
        return current_day;
    }

    public String getToday() {
        return today;
    }

    public String getOpen_status() {
        return open_status;
    }

    public String getText_to_show() {
        return text_to_show;
    }

    public String getOpen_soon_timestamp() {
        return open_soon_timestamp;
    }

    public String getOpen_tag_for_search_results() {
        return open_tag_for_search_results;
    }

    /**
     * Each weekday has its own Day subclass, named after the day, so a Day can be matched against
     * current_day by its class name.
     */
    public class WeekRestaurant {
        /**
         * One field per weekday, each typed by its own subclass; a missing day stays null.
         */
        Monday monday;
        Tuesday tuesday;
        Wednesday wednesday;
        Thursday thursday;
        Friday friday;
        Saturday saturday;
        Sunday sunday;

        public Monday getMonday() {
            return monday;
        }

        public Tuesday getTuesday() {
            return tuesday;
        }

        public Wednesday getWednesday() {
            return wednesday;
        }

        public Thursday getThursday() {
            return thursday;
        }

        public Friday getFriday() {
            return friday;
        }

        public Saturday getSaturday() {
            return saturday;
        }

        public Sunday getSunday() {
            return sunday;
        }

        /**
         * Shared shape of every weekday, with a day label and its hours text, both display
         * strings.
         */
        public class Day {
            String day;
            String hours;

            public String getDay() {
                return day;
            }

            public String getHours() {
                return hours;
            }
        }

        public class Monday extends Day {
        }

        public class Tuesday extends Day {
        }

        public class Wednesday extends Day {
        }

        public class Thursday extends Day {
        }

        public class Friday extends Day {
        }

        public class Saturday extends Day {
        }

        public class Sunday extends Day {
        }
    }
}
