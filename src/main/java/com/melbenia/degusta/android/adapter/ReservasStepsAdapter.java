package com.melbenia.degusta.android.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melbenia.degusta.android.fragment.ReservasTabFecha;
import com.melbenia.degusta.android.fragment.ReservasTabHora;
import com.melbenia.degusta.android.fragment.ReservasTabPersonas;

/**
 * The three reservation steps of ReservaOneActivity3: 0 date, 1 hour, 2 diners. Only the page on
 * screen is resumed, so each step loads its data when it is shown, with the choices of the steps
 * before it.
 */
public class ReservasStepsAdapter extends FragmentPagerAdapter {

    public ReservasStepsAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new ReservasTabHora();
            case 2:
                return new ReservasTabPersonas();
            case 0:
            default:
                return new ReservasTabFecha();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
