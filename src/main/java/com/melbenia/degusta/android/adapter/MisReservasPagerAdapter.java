/*
 * Pages the user's reservations into three tabs for upcoming, cancelled and completed bookings.
 * Each tab is a MisReservasFragment built from its list and tab index. As a
 * FragmentStatePagerAdapter, it creates fragments on demand through getItem. Tab titles carry a
 * count only when their list has entries.
 */
package com.melbenia.degusta.android.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melbenia.degusta.android.fragment.MisReservasFragment;
import com.melbenia.degusta.android.model.RV2_Reservation;

import java.util.List;

public class MisReservasPagerAdapter extends FragmentStatePagerAdapter{

    private String titulos[] = new String[]{"Próximas" , "Canceladas", "Completadas"};
    List<RV2_Reservation> proximas, canceladas, completadas;

    public MisReservasPagerAdapter(FragmentManager fm, List<RV2_Reservation> proximas, List<RV2_Reservation> canceladas, List<RV2_Reservation> completadas) {
        super(fm);
        this.proximas = proximas;
        this.canceladas = canceladas;
        this.completadas = completadas;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Two upcoming reservations give "Próximas (2)"; an empty list falls through to the bare
        // title.
        if (position == 0 && proximas.size()>0){
            return titulos[position]+" ("+proximas.size()+")";
        }

        if (position == 1 && canceladas.size()>0){
            return titulos[position]+" ("+canceladas.size()+")";
        }

        if (position == 2 && completadas.size()>0){
            return titulos[position]+" ("+completadas.size()+")";
        }
        return titulos[position];
    }

    @Override
    public int getCount() {
        // The page count comes from the three titles, so getItem receives positions 0 to 2.
        return titulos.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return MisReservasFragment.newInstance(proximas, position);
            case 1:
                return MisReservasFragment.newInstance(canceladas, position);
            case 2:
                return MisReservasFragment.newInstance(completadas, position);
            // A position outside 0 to 2 gets the upcoming list with that position.
            default:
                return MisReservasFragment.newInstance(proximas, position);
        }
    }
}
