/*
 * Holds an influencer purchase record (purchase id, day limit, source string and start time), and
 * is_expire compares the days elapsed since that start time with the limit.
 */
package com.melbenia.degusta.android.model;

import com.melbenia.degusta.android.lib.UtilsDegusta;

public class ExperienciasInfluencerData {
    int id_purchase;
    int days_expire;
    String dgt_source;
    long time_influencer;

    public ExperienciasInfluencerData() {
        //Default constructor
    }

    public int getId_purchase() {
        return id_purchase;
    }

    public void setId_purchase(int id_purchase) {
        this.id_purchase = id_purchase;
    }

    public int getDays_expire() {
        return days_expire;
    }

    public void setDays_expire(int days_expire) {
        this.days_expire = days_expire;
    }

    public String getDgt_source() {
        return dgt_source;
    }

    public void setDgt_source(String dgt_source) {
        this.dgt_source = dgt_source;;
    }

    public long getTime_influencer() {
        return time_influencer;
    }

    public void setTime_influencer(long time_influencer) {
        this.time_influencer = time_influencer;
    }

    /**
     * Starts from "expired" and clears it only when days_expire and time_influencer are both
     * positive and the elapsed count is at most days_expire. A zero or negative value on either
     * field always yields true. Example: with a limit of 7, 7 days passed returns false and 8
     * returns true.
     */
    public boolean is_expire(){

        boolean res_exp = true;

        if(days_expire>0){
            if(time_influencer>0) {
                long timestamp_now = UtilsDegusta.get_actual_timestamp();
                // The day count comes from UtilsDegusta.getDaysBetween, applied to the stored time
                // and the current timestamp, so both values must use the unit that helper expects.
                int days_passed = UtilsDegusta.getDaysBetween(time_influencer,timestamp_now);
                if(days_passed <= days_expire){
                    res_exp = false;
                }
            }
        }

        return res_exp;
    }
}
