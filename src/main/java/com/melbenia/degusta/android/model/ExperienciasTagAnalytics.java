package com.melbenia.degusta.android.model;

import com.melbenia.degusta.android.lib.UtilsDegusta;

/**
 * UTM tags of the link that opened the experiences, kept for days_expire days from time.
 */
public class ExperienciasTagAnalytics {
    String utm_source;
    String utm_campaign;
    String utm_medium;
    long time;
    int days_expire;

    /**
     * Works like ExperienciasInfluencerData.is_expire: false only while days_expire and time are
     * positive and at most days_expire days have passed since time.
     */
    public boolean is_expire() {
        boolean res_exp = true;
        if (days_expire > 0 && time > 0) {
            long timestamp_now = UtilsDegusta.get_actual_timestamp();
            int days_passed = UtilsDegusta.getDaysBetween(time, timestamp_now);
            if (days_passed <= days_expire) {
                res_exp = false;
            }
        }
        return res_exp;
    }

    public String getUtm_source() {
        return utm_source;
    }

    public void setUtm_source(String utm_source) {
        this.utm_source = utm_source;
    }

    public String getUtm_campaign() {
        return utm_campaign;
    }

    public void setUtm_campaign(String utm_campaign) {
        this.utm_campaign = utm_campaign;
    }

    public String getUtm_medium() {
        return utm_medium;
    }

    public void setUtm_medium(String utm_medium) {
        this.utm_medium = utm_medium;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDays_expire(int days_expire) {
        this.days_expire = days_expire;
    }
}
