/*
 * Holds the reply to a comment submission. It carries a status string, the new id, int flags for
 * restaurant_visited and activation_required, user, confirmation-title, confirmation and
 * disclaimer messages, and a points count. The fields are independent, and nothing ties status to
 * which messages are filled or to points. Callers must therefore handle any of the strings being
 * null.
 */
package com.melbenia.degusta.android.model;

public class ResponseInsertComment {
    /**
     * Int flag without a range check, like activation_required.
     */
    int restaurant_visited;
    int id;
    String status;
    int activation_required;
    String user_msg;
    String confirmation_msg;
    String confirmation_title;
    String disclaimer_msg;
    /**
     * Stored as given; zero is also the value when it was never set.
     */
    int points;

    public String getConfirmation_msg() {
        return confirmation_msg;
    }

    public void setConfirmation_msg(String confirmation_msg) {
        this.confirmation_msg = confirmation_msg;
    }

    public String getConfirmation_title() {
        return confirmation_title;
    }

    public void setConfirmation_title(String confirmation_title) {
        this.confirmation_title = confirmation_title;
    }

    public String getDisclaimer_msg() {
        return disclaimer_msg;
    }

    public void setDisclaimer_msg(String disclaimer_msg) {
        this.disclaimer_msg = disclaimer_msg;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }


    public int getRestaurant_visited() {
        return restaurant_visited;
    }

    public void setRestaurant_visited(int restaurant_visited) {
        this.restaurant_visited = restaurant_visited;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }



    public int getActivation_required() {
        return activation_required;
    }

    public void setActivation_required(int activation_required) {
        this.activation_required = activation_required;
    }

    public String getUser_msg() {
        return user_msg;
    }

    public void setUser_msg(String user_msg) {
        this.user_msg = user_msg;
    }
}
