/*
 * Holds one chat thread as a plain mutable bean: thread ids, date strings, three integer scores
 * with review text, state and title strings, an unread count, and arrays of nested records for the
 * restaurant, experiences, latest messages, commenting users, message dates and experience
 * purchases. Each accessor reads or writes exactly one field, with no checks, conversion or
 * copying, so arrays passed in or out are the very objects the thread holds. The nested types are
 * inner (non-static) classes, so Java code creating one needs an enclosing ChatThread, as in
 * thread.new LastChat(). Fields are package-private, so code in this package can skip the
 * accessors entirely.
 */
package com.melbenia.degusta.android.model;

public class ChatThread {
    /**
     * Until set, each int field reads 0 and each String, object or array field reads null, so a
     * getter returning 0 cannot tell an unset id from a real id of 0.
     */
    int id;
    int id_city;
    int id_restaurant;
    int id_comment;

    /**
     * Dates are held only as strings; nothing here parses them, and date, date_formatted and
     * published_date are set separately, so they can disagree.
     */
    String date;
    String date_formatted;
    String published_date;

    /**
     * food, service and decor are plain ints with no range check; any value given to a setter is
     * stored as is, including negatives.
     */
    int food;
    int service;
    int decor;
    String review;
    String review_date_formatted;

    /**
     * The state values differ in type: status, thread_type and thread_state are strings while
     * my_thread_state is an int, and none is checked against a set of allowed values.
     */
    String status;
    String thread_type;
    String thread_state;

    String thread_title;
    String thread_subtitle;
    String thread_picture;

    int my_thread_state;
    /**
     * The unread count is stored, not computed from last_chat or messages_dates, so changing those
     * arrays leaves this number as it was.
     */
    int no_read_chats;

    /**
     * restaurant is a single object while the related experience data is an array, so callers must
     * treat the two shapes differently and null-check each.
     */
    ChatRestaurant restaurant;
    /**
     * Any of these arrays may be null or empty; reading element 0 without checking length throws.
     */
    ChatExperience[] experience;

    /**
     * No ordering is imposed on these arrays here; any order comes from whoever set them.
     */
    LastChat[] last_chat;
    ChatUserComment[] user_comment;
    MessageDate[] messages_dates;

    /**
     * The owner values are ints, not booleans, and read 0 until set; callers decide which values
     * mean ownership.
     */
    int owner_restaurant;
    int owner_experience;

    ChatExperiencePurchase[] experience_purchase;

    /**
     * Returns the stored array itself, so writing into it changes this thread's data too.
     */
    public ChatExperiencePurchase[] getExperience_purchase() {
        return experience_purchase;
    }

    /**
     * Stores the caller's array reference; later changes the caller makes to that array show
     * through this thread.
     */
    public void setExperience_purchase(ChatExperiencePurchase[] experience_purchase) {
        this.experience_purchase = experience_purchase;
    }

    public String getReview_date_formatted() {
        return review_date_formatted;
    }

    public void setReview_date_formatted(String review_date_formatted) {
        this.review_date_formatted = review_date_formatted;
    }

    public int getOwner_restaurant() {
        return owner_restaurant;
    }

    public void setOwner_restaurant(int owner_restaurant) {
        this.owner_restaurant = owner_restaurant;
    }

    public int getOwner_experience() {
        return owner_experience;
    }

    public void setOwner_experience(int owner_experience) {
        this.owner_experience = owner_experience;
    }

    public MessageDate[] getMessages_dates() {
        return messages_dates;
    }

    public void setMessages_dates(MessageDate[] messages_dates) {
        this.messages_dates = messages_dates;
    }

    public String getThread_title() {
        return thread_title;
    }

    public void setThread_title(String thread_title) {
        this.thread_title = thread_title;
    }

    public String getThread_subtitle() {
        return thread_subtitle;
    }

    public void setThread_subtitle(String thread_subtitle) {
        this.thread_subtitle = thread_subtitle;
    }

    public String getThread_picture() {
        return thread_picture;
    }

    public void setThread_picture(String thread_picture) {
        this.thread_picture = thread_picture;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_city() {
        return id_city;
    }

    public void setId_city(int id_city) {
        this.id_city = id_city;
    }

    public int getId_restaurant() {
        return id_restaurant;
    }

    public void setId_restaurant(int id_restaurant) {
        this.id_restaurant = id_restaurant;
    }

    public int getId_comment() {
        return id_comment;
    }

    public void setId_comment(int id_comment) {
        this.id_comment = id_comment;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public int getFood() {
        return food;
    }

    public void setFood(int food) {
        this.food = food;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getDecor() {
        return decor;
    }

    public void setDecor(int decor) {
        this.decor = decor;
    }

    public String getPublished_date() {
        return published_date;
    }

    public void setPublished_date(String published_date) {
        this.published_date = published_date;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate_formatted() {
        return date_formatted;
    }

    public void setDate_formatted(String date_formatted) {
        this.date_formatted = date_formatted;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getThread_state() {
        return thread_state;
    }

    public void setThread_state(String thread_state) {
        this.thread_state = thread_state;
    }

    public int getMy_thread_state() {
        return my_thread_state;
    }

    public void setMy_thread_state(int my_thread_state) {
        this.my_thread_state = my_thread_state;
    }

    public int getNo_read_chats() {
        return no_read_chats;
    }

    public void setNo_read_chats(int no_read_chats) {
        this.no_read_chats = no_read_chats;
    }

    public String getThread_type() {
        return thread_type;
    }

    public void setThread_type(String thread_type) {
        this.thread_type = thread_type;
    }

    public ChatRestaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(ChatRestaurant restaurant) {
        this.restaurant = restaurant;
    }

    public LastChat[] getLast_chat() {
        return last_chat;
    }

    public void setLast_chat(LastChat[] last_chat) {
        this.last_chat = last_chat;
    }

    public ChatUserComment[] getUser_comment() {
        return user_comment;
    }

    public void setUser_comment(ChatUserComment[] user_comment) {
        this.user_comment = user_comment;
    }

    public ChatExperience[] getExperience() {
        return experience;
    }

    public void setExperience(ChatExperience[] experience) {
        this.experience = experience;
    }

    /**
     * Inner class holding an experience's id, name and host name; it keeps a hidden reference to
     * the ChatThread it was created from.
     */
    public class ChatExperience {
        int id;
        String name;
        String host_name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHost_name() {
            return host_name;
        }

        public void setHost_name(String host_name) {
            this.host_name = host_name;
        }
    }

    /**
     * Restaurant summary with id, name, plan letter, neighborhood and a picture URL string that is
     * stored without any format check.
     */
    public class ChatRestaurant {
        int id;

        String name;
        String plan_letter;
        String neighborhood;
        String restaurant_picture_url;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPlan_letter() {
            return plan_letter;
        }

        public void setPlan_letter(String plan_letter) {
            this.plan_letter = plan_letter;
        }

        public String getNeighborhood() {
            return neighborhood;
        }

        public void setNeighborhood(String neighborhood) {
            this.neighborhood = neighborhood;
        }

        public String getRestaurant_picture_url() {
            return restaurant_picture_url;
        }

        public void setRestaurant_picture_url(String restaurant_picture_url) {
            this.restaurant_picture_url = restaurant_picture_url;
        }

    }

    /**
     * Commenting user's record; every field is stored and returned unchanged, so name, email and
     * picture values are exactly what was set.
     */
    public class ChatUserComment {

        /**
         * An int id that, like every other int field here, reads 0 until set.
         */
        int id_user_local;
        String first_name;
        String last_name;
        String username;
        String email;
        String gender;
        String display_name;
        String user_picture_url;

        public int getId_user_local() {
            return id_user_local;
        }

        public void setId_user_local(int id_user_local) {
            this.id_user_local = id_user_local;
        }

        public String getFirst_name() {
            return first_name;
        }

        public void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public void setLast_name(String last_name) {
            this.last_name = last_name;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public String getUser_picture_url() {
            return user_picture_url;
        }

        public void setUser_picture_url(String user_picture_url) {
            this.user_picture_url = user_picture_url;
        }
    }

    /**
     * One message entry of the thread, with its own id, sender id, text, type, date strings and
     * status.
     */
    public class LastChat {
        int id;
        /**
         * id_thread is set on its own and is not tied to the enclosing ChatThread's id, so the two
         * can differ.
         */
        int id_thread;
        int id_user_multi_sender;
        String message;
        String type;
        String date;
        String date_formatted;
        String status;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId_thread() {
            return id_thread;
        }

        public void setId_thread(int id_thread) {
            this.id_thread = id_thread;
        }

        public int getId_user_multi_sender() {
            return id_user_multi_sender;
        }

        public void setId_user_multi_sender(int id_user_multi_sender) {
            this.id_user_multi_sender = id_user_multi_sender;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getDate_formatted() {
            return date_formatted;
        }

        public void setDate_formatted(String date_formatted) {
            this.date_formatted = date_formatted;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Purchase record for an experience, with display strings, a confirmation flag and status, an
     * amount and a guest count.
     */
    public class ChatExperiencePurchase {
        int id;
        String experience_name;
        String experience_picture;
        String date_formatted;
        String duration_formatted;
        /**
         * confirmation_required is a boolean, unlike the int-coded values in the outer class, so
         * it reads false until set.
         */
        boolean confirmation_required;
        String confirmation_status;
        String confirmation_status_message;
        /**
         * total_amount and total_amount_formatted are set separately; changing the number does not
         * update the display string, so they can disagree.
         */
        double total_amount;
        String total_amount_formatted;
        /**
         * guests_count has no range check; zero and negative values are stored as given.
         */
        int guests_count;

        public double getTotal_amount() {
            return total_amount;
        }

        public void setTotal_amount(double total_amount) {
            this.total_amount = total_amount;
        }

        public String getTotal_amount_formatted() {
            return total_amount_formatted;
        }

        public void setTotal_amount_formatted(String total_amount_formatted) {
            this.total_amount_formatted = total_amount_formatted;
        }

        /**
         * The boolean getter uses the is prefix instead of get, which property-name based tools
         * map to confirmation_required.
         */
        public boolean isConfirmation_required() {
            return confirmation_required;
        }

        public void setConfirmation_required(boolean confirmation_required) {
            this.confirmation_required = confirmation_required;
        }

        public String getConfirmation_status() {
            return confirmation_status;
        }

        public void setConfirmation_status(String confirmation_status) {
            this.confirmation_status = confirmation_status;
        }

        public String getConfirmation_status_message() {
            return confirmation_status_message;
        }

        public void setConfirmation_status_message(String confirmation_status_message) {
            this.confirmation_status_message = confirmation_status_message;
        }

        public String getExperience_picture() {
            return experience_picture;
        }

        public void setExperience_picture(String experience_picture) {
            this.experience_picture = experience_picture;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getExperience_name() {
            return experience_name;
        }

        public void setExperience_name(String experience_name) {
            this.experience_name = experience_name;
        }

        public String getDuration_formatted() {
            return duration_formatted;
        }

        public void setDuration_formatted(String duration_formatted) {
            this.duration_formatted = duration_formatted;
        }

        public String getDate_formatted() {
            return date_formatted;
        }

        public void setDate_formatted(String date_formatted) {
            this.date_formatted = date_formatted;
        }

        public int getGuests_count() {
            return guests_count;
        }

        public void setGuests_count(int guests_count) {
            this.guests_count = guests_count;
        }
    }

}
