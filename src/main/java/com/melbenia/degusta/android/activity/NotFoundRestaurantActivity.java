/*
 * Shows a restaurant-not-found screen with two exits: one returns to HomeActivity2, clearing
 * activities above it and finishing this one, and the other behaves like the back button.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melbenia.degusta.android.R;

public class NotFoundRestaurantActivity extends DegustaBaseActivity {
    //buttons
    Button btn_volver; //voluver
    Button btn_regresar; //regresar
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_not_found);

        baseCreate(savedInstanceState, "NotFoundRestaurantActivity");

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("");
        alignTitleCenter(0);

        //buttons
        btn_volver = findViewById(R.id.btn_volver);
        btn_regresar = findViewById(R.id.btn_regresar);

        btn_volver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotFoundRestaurantActivity.this,HomeActivity2.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing HomeActivity2 in
                // the task; finish() also removes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        btn_regresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the normal back behavior, returning to whichever screen opened this one.
                onBackPressed();
            }
        });
    }
}
