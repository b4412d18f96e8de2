package com.melbenia.degusta.android.customviews;

/**
 * The four edges of the crop window, in the coordinates of CropOverlayView. The overlay sets them
 * when it is laid out; GalleryChooseActivity reads them to cut the picture.
 */
public enum Edge {

    LEFT, TOP, RIGHT, BOTTOM;

    private float mCoordinate;

    public void setCoordinate(float coordinate) {
        mCoordinate = coordinate;
    }

    public float getCoordinate() {
        return mCoordinate;
    }

    public static float getWidth() {
        return RIGHT.getCoordinate() - LEFT.getCoordinate();
    }

    public static float getHeight() {
        return BOTTOM.getCoordinate() - TOP.getCoordinate();
    }
}
