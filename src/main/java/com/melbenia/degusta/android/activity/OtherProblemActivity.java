/*
 * Form for reporting an "other_problem" case about a restaurant whose id and name arrive as intent
 * extras. The email field is prefilled from the logged-in user. Sending builds ParamsReportProblem
 * with app version, device string and fixed device fields, adds the comment and email only when
 * they are non-empty, and runs ReportProblemTask with the restaurant id.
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

public class OtherProblemActivity extends DegustaBaseActivity {
    //layouts
    EditText et_comentario;
    EditText et_email;
    Button btn_enviar;

    //ids
    String name_rest;
    int id_restaurant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_problem);
        baseCreate(savedInstanceState, "OtherProblemActivity");

        //intent data
        Bundle extras = getIntent().getExtras();
        // Without extras id_restaurant stays 0 and name_rest stays null, and both are used as they
        // are for the title and the report.
        if (extras!=null){
            id_restaurant = extras.getInt("id_restaurant");
            name_rest = extras.getString("name_rest");
        }

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle(name_rest);
        alignTitleStart();
        activeDisplayBack();

        //layouts
        et_comentario = findViewById(R.id.et_comentario);
        et_email = findViewById(R.id.et_email);

        //iniciar session
        init_session();

        // Prefilled only when the user is logged in, has a user instance and has an email.
        if (getSessionDg().isLoggedIn() && getSessionDg().getUserInstance()!=null && getSessionDg().getUserInstance().getUser_data().getEmail() != null){
            et_email.setText(getSessionDg().getUserInstance().getUser_data().getEmail());

            //mover cursor
            et_email.setSelection(et_email.getText().length());
        }

        //button enviar
        btn_enviar = findViewById(R.id.btn_enviar);
        btn_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A send happens only when UtilsDegusta.isFirstClick() returns true.
                if (UtilsDegusta.isFirstClick()){
                    ParamsReportProblem paramsReportProblem = new ParamsReportProblem();
                    paramsReportProblem.setCase_problem("other_problem");
                    paramsReportProblem.setApp_version(UtilsDegusta.getVersionName(OtherProblemActivity.this));
                    paramsReportProblem.setDevice_name("ANDROID");
                    paramsReportProblem.setDevice_string(UtilsDegusta.getDeviceString());
                    paramsReportProblem.setDevice_type("mobile");

                    //llenar formulario
                    if(et_comentario.getText()!=null && !et_comentario.getText().toString().isEmpty()){
                        paramsReportProblem.setOther_problem(et_comentario.getText().toString());
                    }

                    if(et_email.getText()!=null && !et_email.getText().toString().isEmpty()){
                        paramsReportProblem.setEmail(et_email.getText().toString());
                    }

                    //task
                    ReportProblemTask reportProblemTask = new ReportProblemTask(OtherProblemActivity.this, paramsReportProblem, id_restaurant);
                    // The restaurant id goes to the task separately from the params; the string
                    // argument is an empty string.
                    reportProblemTask.execute("");
                }
            }
        });

    }
}
