/*
 * Plain data holder for one notification. Each value sits in a package-private field with a
 * matching getter and setter, and no method validates, converts or links fields to each other.
 * Unset int fields read as 0 and unset String fields as null. NotificationStorage collects
 * instances of this class and reads creator_user_id when checking for an existing creator.
 */
package com.melbenia.degusta.android.model;

public class NotificationCommonData {

    /**
     * Kept separate from the type field further down; setting one leaves the other unchanged.
     */
    String type_obj;

    public String getType_obj() {
        return type_obj;
    }

    public void setType_obj(String type_obj) {
        this.type_obj = type_obj;
    }

    int id_city_ext_obj;

    public int getId_city_ext_obj() {
        return id_city_ext_obj;
    }

    public void setId_city_ext_obj(int id_city_ext_obj) {
        this.id_city_ext_obj = id_city_ext_obj;
    }

    int id_obj;

    public int getId_obj() {
        return id_obj;
    }

    public void setId_obj(int id_obj) {
        this.id_obj = id_obj;
    }

    int id_notification;

    public int getId_notification() {
        return id_notification;
    }

    public void setId_notification(int id_notification) {
        this.id_notification = id_notification;
    }

    /**
     * NotificationStorage.exist_creator matches on this value with ==, so two notifications with
     * the same creator_user_id count as the same creator there.
     */
    int creator_user_id;

    public int getCreator_user_id() {
        return creator_user_id;
    }

    public void setCreator_user_id(int creator_user_id) {
        this.creator_user_id = creator_user_id;
    }

    /**
     * Like every field here, this is package-private, so code in the same package can write it
     * directly without going through the setter.
     */
    String from;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    String extra_data;

    public String getExtra_data() {
        return extra_data;
    }

    public void setExtra_data(String extra_data) {
        this.extra_data = extra_data;
    }

    /**
     * message, message_plural and message_singular are three independent fields; no method here
     * picks between them by a count.
     */
    String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    String message_plural;

    public String getMessage_plural() {
        return message_plural;
    }

    public void setMessage_plural(String message_plural) {
        this.message_plural = message_plural;
    }

    String message_singular;

    public String getMessage_singular() {
        return message_singular;
    }

    public void setMessage_singular(String message_singular) {
        this.message_singular = message_singular;
    }

    String notification_code;

    public String getNotification_code() {
        return notification_code;
    }

    public void setNotification_code(String notification_code) {
        this.notification_code = notification_code;
    }

    /**
     * Stored as given; nothing in this class computes it from id_notification or any other field.
     */
    int notification_id_hash;

    public int getNotification_id_hash() {
        return notification_id_hash;
    }

    public void setNotification_id_hash(int notification_id_hash) {
        this.notification_id_hash = notification_id_hash;
    }

    String string_id;

    public String getString_id() {
        return string_id;
    }

    public void setString_id(String string_id) {
        this.string_id = string_id;
    }

    /**
     * Held as a raw String and never parsed here, so malformed content passes through unchanged.
     */
    String tags_original_json;

    public String getTags_original_json() {
        return tags_original_json;
    }

    public void setTags_original_json(String tags_original_json) {
        this.tags_original_json = tags_original_json;
    }

    /**
     * Same as tags_original_json: an unparsed String, independent of it.
     */
    String tags_replace_json;

    public String getTags_replace_json() {
        return tags_replace_json;
    }

    public void setTags_replace_json(String tags_replace_json) {
        this.tags_replace_json = tags_replace_json;
    }

    String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
