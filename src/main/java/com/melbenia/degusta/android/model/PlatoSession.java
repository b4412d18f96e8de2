package com.melbenia.degusta.android.model;

/**
 * A dish liked on this device, kept until expire_time so it cannot be liked twice. Dish ids are per
 * country.
 */
public class PlatoSession {
    int id;
    int id_pais;
    long expire_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_pais() {
        return id_pais;
    }

    public void setId_pais(int id_pais) {
        this.id_pais = id_pais;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }
}
