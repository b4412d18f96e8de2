/*
 * Holds a like-action result: a status string, the id of the object acted on, and an array of
 * Picture.Like entries. The array is stored and returned by reference, is null until set, and is
 * not checked against id_object.
 */
package com.melbenia.degusta.android.model;

public class ResponseLikeModel {
    String status;
    int id_object;
    Picture.Like [] likes;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Picture.Like[] getLikes() {
        return likes;
    }

    public void setLikes(Picture.Like[] likes) {
        this.likes = likes;
    }

    public int getId_object() {
        return id_object;
    }

    public void setId_object(int id_object) {
        this.id_object = id_object;
    }

}
