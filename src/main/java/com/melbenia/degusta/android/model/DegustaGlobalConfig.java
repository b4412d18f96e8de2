/*
 * Holds three global settings: an int experiences flag, a CDN base string, and a reservations
 * system version kept as a double.
 */
package com.melbenia.degusta.android.model;

public class DegustaGlobalConfig {
    /**
     * An int rather than a boolean, reading 0 until set; callers decide which values count as
     * enabled.
     */
    int experiences_enabled;
    String core_cdn;
    /**
     * As a double, a version written 1.10 equals 1.1 and so compares below 1.9.
     */
    double reservations_system_version;

    public int getExperiences_enabled() {
        return experiences_enabled;
    }


    public void setExperiences_enabled(int experiences_enabled) {
        this.experiences_enabled = experiences_enabled;
    }

    public String getCore_cdn() {
        return core_cdn;
    }

    public void setCore_cdn(String core_cdn) {
        this.core_cdn = core_cdn;
    }

    public double getReservations_system_version() {
        return reservations_system_version;
    }

    public void setReservations_system_version(double reservations_system_version) {
        this.reservations_system_version = reservations_system_version;
    }
}
