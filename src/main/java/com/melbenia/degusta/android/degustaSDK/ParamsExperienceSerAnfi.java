/*
 * Holds the form values for a host application: host name, email, phone, city, experience and
 * restaurant descriptions, an attachment string, host type and theme, plus display names for the
 * city and the theme. Each of the twelve fields has a plain getter and setter with no validation
 * or trimming.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsExperienceSerAnfi {

    String host_name;
    String email;
    String phone;
    /**
     * The only numeric field; an unset city reads as 0, while the String fields read as null.
     */
    int id_city;
    String experience_name;
    String experience_description;
    String restaurant_description;
    /**
     * Stored as a String; the class does not read, load or size-check its content.
     */
    String attachment;
    String host_type;
    /**
     * experience_theme and exp_theme_display_name are independent fields; setting one never
     * updates the other, so both must be set for them to agree.
     */
    String experience_theme;
    /**
     * Likewise independent of id_city: the name is not looked up from the id.
     */
    String name_ciudad_anfi;
    String exp_theme_display_name;

    public String getName_ciudad_anfi() {
        return name_ciudad_anfi;
    }

    public void setName_ciudad_anfi(String name_ciudad_anfi) {
        this.name_ciudad_anfi = name_ciudad_anfi;
    }

    public String getExp_theme_display_name() {
        return exp_theme_display_name;
    }

    public void setExp_theme_display_name(String exp_theme_display_name) {
        this.exp_theme_display_name = exp_theme_display_name;
    }

    public String getHost_type() {
        return host_type;
    }

    public void setHost_type(String host_type) {
        this.host_type = host_type;
    }

    public String getExperience_theme() {
        return experience_theme;
    }

    public void setExperience_theme(String experience_theme) {
        this.experience_theme = experience_theme;
    }

    public String getHost_name() {
        return host_name;
    }

    public void setHost_name(String host_name) {
        this.host_name = host_name;
    }

    public int getId_city() {
        return id_city;
    }

    public void setId_city(int id_city) {
        this.id_city = id_city;
    }

    public String getExperience_name() {
        return experience_name;
    }

    public void setExperience_name(String experience_name) {
        this.experience_name = experience_name;
    }

    public String getExperience_description() {
        return experience_description;
    }

    public void setExperience_description(String experience_description) {
        this.experience_description = experience_description;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getRestaurant_description() {
        return restaurant_description;
    }

    public void setRestaurant_description(String restaurant_description) {
        this.restaurant_description = restaurant_description;
    }
}
