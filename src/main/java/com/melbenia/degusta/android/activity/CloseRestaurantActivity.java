/*
 * Lets the user report a restaurant as closed. onCreate reads the restaurant id and name from the
 * launching intent's extras and shows the name as the action-bar title. Each accepted click on the
 * send button builds a ParamsReportProblem with case "delete", app and device details and an
 * optional comment, then hands it to ReportProblemTask together with the restaurant id.
 */
package com.melbenia.degusta.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melbenia.degusta.android.AsyncTask.ReportProblemTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ParamsReportProblem;
import com.melbenia.degusta.android.lib.UtilsDegusta;

public class CloseRestaurantActivity extends DegustaBaseActivity {

    int id_restaurant;
    String name_rest;
    EditText et_comentario;
    Button btn_enviar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_close);
        baseCreate(savedInstanceState, "CloseRestaurantActivity");

        Bundle extras = this.getIntent().getExtras();
        if(extras != null)
        {
            // If the intent carries no extras, id_restaurant stays 0 and name_rest stays null, and
            // both values are still passed on to setActionbarTitle and ReportProblemTask.
            id_restaurant = extras.getInt("id_restaurant");
            name_rest = extras.getString("name_rest");
        }

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle(name_rest);
        alignTitleStart();
        activeDisplayBack();

        et_comentario = (EditText)findViewById(R.id.et_comentario);

        btn_enviar = (Button)findViewById(R.id.btn_enviar);
        btn_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only clicks for which UtilsDegusta.isFirstClick returns true build and send a
                // report; other clicks do nothing.
                if(UtilsDegusta.isFirstClick())
                {
                    ParamsReportProblem params = new ParamsReportProblem();
                    params.setCase_problem("delete");
                    params.setApp_version(UtilsDegusta.getVersionName(CloseRestaurantActivity.this));
                    params.setDevice_name("ANDROID");
                    params.setDevice_string(UtilsDegusta.getDeviceString());
                    params.setDevice_type("mobile");
                    // The report text is set only when the field has non-empty text, so an empty
                    // comment leaves the report field unset rather than sending "".
                    if(et_comentario.getText() != null && !et_comentario.getText().toString().isEmpty())
                    {
                        params.setReport(et_comentario.getText().toString());
                    }
                    // The restaurant id travels as a constructor argument, separately from the
                    // params object.
                    new ReportProblemTask(CloseRestaurantActivity.this, params, id_restaurant)
                            .execute("");
                }

            }
        });
    }
}
