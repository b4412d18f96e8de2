/*
 * Carries the data for choosing a reservation date. It holds foodie, reservation and current-user
 * discount values, diner limits, conditions and clarification text, a status string, a UserInfo
 * block with points, and a list of DateReseva days. UserInfo and DateReseva are non-static inner
 * classes, so building them by hand needs an enclosing ReservationsDays (days.new DateReseva()).
 * No method relates the fields: current_user_discount is not computed from the other discounts or
 * user_info, and the three diner limits are not checked against each other.
 */
package com.melbenia.degusta.android.model;

public class ReservationsDays {

    /**
     * Three separate int discount values, each stored as given, with no rule here that one must be
     * the largest or the sum of the others.
     */
    int foodie_discount;
    int reservation_discount;
    int current_user_discount;
    /**
     * Not checked against max_diners, so it can be above or below the overall limit.
     */
    int max_diners_for_discount;
    String discount_conditions;
    int min_diners;
    int max_diners;
    String discount_clarification;
    /**
     * Free-form String; no set of allowed values is enforced here.
     */
    String status;
    UserInfo user_info;
    DateReseva[] dates;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getFoodie_discount() {
        return foodie_discount;
    }

    public void setFoodie_discount(int foodie_discount) {
        this.foodie_discount = foodie_discount;
    }

    public int getReservation_discount() {
        return reservation_discount;
    }

    public void setReservation_discount(int reservation_discount) {
        this.reservation_discount = reservation_discount;
    }

    public int getCurrent_user_discount() {
        return current_user_discount;
    }

    public void setCurrent_user_discount(int current_user_discount) {
        this.current_user_discount = current_user_discount;
    }

    public int getMax_diners_for_discount() {
        return max_diners_for_discount;
    }

    public void setMax_diners_for_discount(int max_diners_for_discount) {
        this.max_diners_for_discount = max_diners_for_discount;
    }

    public String getDiscount_conditions() {
        return discount_conditions;
    }

    public void setDiscount_conditions(String discount_conditions) {
        this.discount_conditions = discount_conditions;
    }

    public int getMin_diners() {
        return min_diners;
    }

    public void setMin_diners(int min_diners) {
        this.min_diners = min_diners;
    }

    public int getMax_diners() {
        return max_diners;
    }

    public void setMax_diners(int max_diners) {
        this.max_diners = max_diners;
    }

    public String getDiscount_clarification() {
        return discount_clarification;
    }

    public void setDiscount_clarification(String discount_clarification) {
        this.discount_clarification = discount_clarification;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    public DateReseva[] getDates() {
        return dates;
    }

    public void setDates(DateReseva[] dates) {
        this.dates = dates;
    }

    public class UserInfo{

        /**
         * Int flag, not a boolean, with no range check.
         */
        int foodie;
        int points;
        /**
         * Stored as given rather than derived from points, so the two can disagree if only one is
         * updated.
         */
        int remaining_points_to_become_foodie;

        public int getFoodie() {
            return foodie;
        }

        public void setFoodie(int foodie) {
            this.foodie = foodie;
        }

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public int getRemaining_points_to_become_foodie() {
            return remaining_points_to_become_foodie;
        }

        public void setRemaining_points_to_become_foodie(int remaining_points_to_become_foodie) {
            this.remaining_points_to_become_foodie = remaining_points_to_become_foodie;
        }
    }


    /**
     * One day entry in dates; its display pieces (day number, day names, month short name) are
     * stored separately from the date string and are never derived from it.
     */
    public class DateReseva{

        int day_number;
        String day_name;
        String day_short_name;
        String month_short_name;
        /**
         * Int flag with no range check; nothing here stops a blocked day from also having
         * has_discount set.
         */
        int blocked;
        String date;
        int has_discount;
        /**
         * Stored as a String while blocked and has_discount are ints, so callers compare it as
         * text.
         */
        String today;

        public String getToday() {
            return today;
        }

        public void setToday(String today) {
            this.today = today;
        }

        public void setDay_name(String day_name) {
            this.day_name = day_name;
        }

        public String getDay_name() {
            return day_name;
        }

        public String getDay_short_name() {
            return day_short_name;
        }

        public void setDay_short_name(String day_short_name) {
            this.day_short_name = day_short_name;
        }

        public int getDay_number() {
            return day_number;
        }

        public void setDay_number(int day_number) {
            this.day_number = day_number;
        }

        public String getMonth_short_name() {
            return month_short_name;
        }

        public void setMonth_short_name(String month_short_name) {
            this.month_short_name = month_short_name;
        }

        public int getBlocked() {
            return blocked;
        }

        public void setBlocked(int blocked) {
            this.blocked = blocked;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getHas_discount() {
            return has_discount;
        }

        public void setHas_discount(int has_discount) {
            this.has_discount = has_discount;
        }
    }
}
