/*
 * Groups the three strings used when sharing: a restaurant name, a photo title and the URL to
 * share.
 */
package com.melbenia.degusta.android.model;

public class InfoShare {
    /**
     * The fields are private and reachable only through the getters and setters below. Each stays
     * null until set.
     */
    private String nombre_restaurante;
    private String titulo_foto;
    private String url_to_share;

    public InfoShare() {

    }

    public String getUrl_to_share() {
        return url_to_share;
    }

    public void setUrl_to_share(String url_to_share) {
        this.url_to_share = url_to_share;
    }

    public String getNombre_restaurante() {
        return nombre_restaurante;
    }

    public void setNombre_restaurante(String nombre_restaurante) {
        this.nombre_restaurante = nombre_restaurante;
    }

    public String getTitulo_foto() {
        return titulo_foto;
    }

    public void setTitulo_foto(String titulo_foto) {
        this.titulo_foto = titulo_foto;
    }
}
