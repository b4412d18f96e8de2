package com.melbenia.degusta.android.lib;

import android.view.View;

import com.melbenia.degusta.android.model.UserRankRow;

/**
 * One row of the users ranking, carried from the background inflation to onProgressUpdate: the
 * inflated view and the ranking entry it shows.
 */
public class ProgressDataRankRow {

    View row_user;
    UserRankRow userRankRow;

    public View getRow_user() {
        return row_user;
    }

    public void setRow_user(View row_user) {
        this.row_user = row_user;
    }

    public UserRankRow getUserRankRow() {
        return userRankRow;
    }

    public void setUserRankRow(UserRankRow userRankRow) {
        this.userRankRow = userRankRow;
    }
}
