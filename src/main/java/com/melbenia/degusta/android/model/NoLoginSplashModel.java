package com.melbenia.degusta.android.model;

/**
 * One page of the splash carousel. circle_dw and main_picture are drawable resource ids.
 */
public class NoLoginSplashModel {
    String titulo;
    String desc;
    int circle_dw;
    int main_picture;

    public String getTitulo() {
        return titulo;
    }

    public String getDesc() {
        return desc;
    }

    public int getCircle_dw() {
        return circle_dw;
    }

    public int getMain_picture() {
        return main_picture;
    }
}
