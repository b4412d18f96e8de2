/*
 * Extends LinkBranch with the data needed to open a list: city id, list id, list name, a picture
 * string and a no_list_type string.
 */
package com.melbenia.degusta.android.model;

public class LinkOpenList extends LinkBranch {
    /**
     * The ids default to 0, which cannot be told apart from a real 0.
     */
    int id_ciudad;
    int id_list;
    String name_list;
    /**
     * The picture and type strings stay null until set and are not validated here.
     */
    String list_picture;
    String no_list_type;

    public LinkOpenList() {
    }

    public String getList_picture() {
        return list_picture;
    }

    public void setList_picture(String list_picture) {
        this.list_picture = list_picture;
    }

    public String getNo_list_type() {
        return no_list_type;
    }

    public void setNo_list_type(String no_list_type) {
        this.no_list_type = no_list_type;
    }

    public int getId_ciudad() {
        return id_ciudad;
    }

    public void setId_ciudad(int id_ciudad) {
        this.id_ciudad = id_ciudad;
    }

    public int getId_list() {
        return id_list;
    }

    public void setId_list(int id_list) {
        this.id_list = id_list;
    }

    public String getName_list() {
        return name_list;
    }

    public void setName_list(String name_list) {
        this.name_list = name_list;
    }
}
