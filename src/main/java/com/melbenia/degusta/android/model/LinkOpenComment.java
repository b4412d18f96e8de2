/*
 * Extends LinkBranch with the identifiers used to open a comment: city, restaurant, comment, two
 * user ids, the restaurant name and an origin string.
 */
package com.melbenia.degusta.android.model;

public class LinkOpenComment extends LinkBranch {
    /**
     * The id fields are ints that default to 0, so an unset id cannot be told apart from an
     * explicit 0.
     */
    int id_ciudad;
    int id_restaurant;
    int id_comment;
    int id_user_local;
    /**
     * The two user ids are independent fields, and no method relates or compares them.
     */
    int id_user_multi_sender;
    String name_rest;
    /**
     * origen is a free-form string and is not checked against any fixed set here.
     */
    String origen;

    public LinkOpenComment() {
    }

    public String getName_rest() {
        return name_rest;
    }

    public void setName_rest(String name_rest) {
        this.name_rest = name_rest;
    }

    public int getId_ciudad() {
        return id_ciudad;
    }

    public void setId_ciudad(int id_ciudad) {
        this.id_ciudad = id_ciudad;
    }

    public int getId_comment() {
        return id_comment;
    }

    public void setId_comment(int id_comment) {
        this.id_comment = id_comment;
    }

    public int getId_restaurant() {
        return id_restaurant;
    }

    public void setId_restaurant(int id_restaurant) {
        this.id_restaurant = id_restaurant;
    }

    public int getId_user_local() {
        return id_user_local;
    }

    public void setId_user_local(int id_user_local) {
        this.id_user_local = id_user_local;
    }

    public int getId_user_multi_sender() {
        return id_user_multi_sender;
    }

    public void setId_user_multi_sender(int id_user_multi_sender) {
        this.id_user_multi_sender = id_user_multi_sender;
    }

    public String getOrigen() {
        return origen;
    }

    public void setOrigen(String origen) {
        this.origen = origen;
    }
}
