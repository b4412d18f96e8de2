/*
 * A tabbed pager of user rankings: each page shows a ranking list together with the current user's
 * row for that ranking and a kind string. Positions 0 to 4 map to the yearly, 30-day, general,
 * reviews and pictures rankings. The number of pages follows the titles array, and the title
 * "anual" is shown as "Ranking" followed by the current year.
 */
package com.melbenia.degusta.android.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melbenia.degusta.android.fragment.UsersRankFragment;
import com.melbenia.degusta.android.model.UserRankRow;

import java.util.Calendar;
import java.util.List;

public class RankinUsersPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Titles must follow the order of getItem's switch, because position 0 is the yearly ranking,
     * 1 the 30-day ranking and so on; setTabs changes only the labels, not this mapping.
     */
    private String[] titulos = {"anual","Últimos 30 días","Ranking General","Top Calificadores","Top Fotógrafos"};

    /**
     * Each ranking's list and the matching current-user row are kept as separate fields and paired
     * by position in getItem.
     */
    List<UserRankRow> userRankRows30;
    List<UserRankRow> userRankRows;
    List<UserRankRow> userRankRowsReviews;
    List<UserRankRow> userRankRowsPictures;
    List<UserRankRow> userRankYear;
    UserRankRow currentUser30;
    UserRankRow currentUser;
    UserRankRow currentUserReviews;
    UserRankRow currentUserPictures;
    UserRankRow currentUserYear;


    public RankinUsersPagerAdapter(FragmentManager fm,
                                   List<UserRankRow> userRankRows30,List<UserRankRow> userRankRows,
                                   List<UserRankRow> userRankRowsReviews, List<UserRankRow> userRankRowsPictures,
                                   List<UserRankRow> userRankYear, UserRankRow currentUser30,UserRankRow currentUser,
                                   UserRankRow currentUserReviews, UserRankRow currentUserPictures,UserRankRow currentUserYear) {
        super(fm);
        this.userRankRows30 = userRankRows30;
        this.userRankRows = userRankRows;
        this.userRankRowsReviews = userRankRowsReviews;
        this.userRankRowsPictures = userRankRowsPictures;
        this.userRankYear = userRankYear;

        this.currentUser30 = currentUser30;
        this.currentUser = currentUser;
        this.currentUserReviews = currentUserReviews;
        this.currentUserPictures = currentUserPictures;
        this.currentUserYear = currentUserYear;
    }

    public void setTabs(String[] titulos){
        this.titulos = titulos;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The match ignores case, so "Anual" also works; the year comes from the device calendar
        // at the moment the title is asked for.
        if (titulos[position].equalsIgnoreCase("anual")){
            return "Ranking "+ Calendar.getInstance().get(Calendar.YEAR) +"";
        }
        return titulos[position];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: // current year
                return UsersRankFragment.newInstance(userRankYear,currentUserYear,"general");
            case 1: // last 30 days
                return UsersRankFragment.newInstance(userRankRows30,currentUser30,"general");
            case 2: // general ranking
                return UsersRankFragment.newInstance(userRankRows,currentUser,"general");
            case 3:
                return UsersRankFragment.newInstance(userRankRowsReviews,currentUserReviews,"reviews");
            case 4:
                return UsersRankFragment.newInstance(userRankRowsPictures,currentUserPictures,"pictures");
            // Reached only when the titles array has more than five entries; such pages get null
            // data and an empty kind.
            default:
                return UsersRankFragment.newInstance(null,null,"");
        }
    }



    @Override
    public int getCount() {
        // The count follows the titles, so more than five titles leads to pages from the default
        // branch, and fewer than five hides the later rankings.
        return titulos.length;
    }
}
