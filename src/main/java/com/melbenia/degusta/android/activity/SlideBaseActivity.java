package com.melbenia.degusta.android.activity;

import android.os.Bundle;

import com.melbenia.degusta.android.R;

/**
 * Base of the step screens (add restaurant, rate, reserve): each step slides in from the right
 * and slides back out to the right when it closes.
 */
public class SlideBaseActivity extends DegustaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_left_in, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }
}
