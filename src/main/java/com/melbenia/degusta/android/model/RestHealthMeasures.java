package com.melbenia.degusta.android.model;

/**
 * Health measures a restaurant announces. id_menu holds the menus that detail them.
 */
public class RestHealthMeasures {
    int[] id_menu;
    HealthMeasure[] health_measures;

    public int[] getId_menu() {
        return id_menu;
    }

    public HealthMeasure[] getHealth_measures() {
        return health_measures;
    }

    public class HealthMeasure {
        int id;
        String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
