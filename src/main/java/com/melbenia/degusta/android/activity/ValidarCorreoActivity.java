/*
 * Lets the user confirm or change the email address on their account. onCreate reads from the
 * intent whether the current address is valid and what it is, prefills the field, and chooses
 * which labels and button to show. Pressing the button sends the typed address to the API through
 * UpdateEmailTask, which shows a loading dialog while it works. On success it shows the server's
 * message and closes the screen once that message is accepted.
 */
package com.melbenia.degusta.android.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsChangeEmail;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actividad para validar un correo de usuario ya existente
 */
public class ValidarCorreoActivity extends DegustaBaseActivity {

	EditText et_email;
	TextView tw_email_is_valid, tw_email_no_valid;
	Button btn_validar;
	/**
	 * Taken from the "valid_email" extra. It is false when the extra is missing, which shows the
	 * invalid label and the button.
	 */
	boolean valid_email;
    String email = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validar_correo);
		baseCreate(savedInstanceState, "ValidarCorreoActivity");

		Bundle extras = this.getIntent().getExtras();
        if(extras != null){
            valid_email = extras.getBoolean("valid_email", false);
            email = extras.getString("email_user","");
        }

		if(getSupportActionBar()!=null){
			getSupportActionBar().setTitle("");
		}

		setActionbarTitle("Dirección de correo");
		alignTitleStart();
		activeDisplayBack();

		et_email = (EditText) findViewById(R.id.et_email);
		tw_email_is_valid = (TextView) findViewById(R.id.tw_email_is_valid);
		tw_email_no_valid = (TextView) findViewById(R.id.tw_email_no_valid);
		btn_validar = (Button) findViewById(R.id.btn_validar);

        //Si se recibió un correo, autocompletar en el EditText
        if(email != null && !email.isEmpty())
        {
            // The text is set before the TextWatcher is attached below, so prefilling does not
            // count as an edit. The cursor is placed at the end of the text.
            et_email.setText(email);
            et_email.setSelection(et_email.getText().length());
        }

		if(valid_email){
			tw_email_is_valid.setVisibility(View.VISIBLE);
			btn_validar.setVisibility(View.GONE);
			tw_email_no_valid.setVisibility(View.GONE);
			
			// For an address that is already valid, the button stays hidden until the user edits
			// the field. Any change hides the valid label and shows the button.
			et_email.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					tw_email_is_valid.setVisibility(View.GONE);
					btn_validar.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}else{
			tw_email_is_valid.setVisibility(View.GONE);
			btn_validar.setVisibility(View.VISIBLE);
			tw_email_no_valid.setVisibility(View.VISIBLE);
		}
		btn_validar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ParamsChangeEmail params = new ParamsChangeEmail();
				// Only an empty field is rejected here; the address format is not checked before
				// sending.
				if(!et_email.getText().toString().isEmpty()){
					params.setNew_email(et_email.getText().toString());
					new UpdateEmailTask(params).execute("");
				}else{
					UtilsDegusta.show_accept_msg(ValidarCorreoActivity.this, "Debe escribir un correo");
				}
			}
		});
	}
	
	 /**
	  * A non-static inner class, so it uses the activity directly for the loading dialog, the API
	  * client and finish().
	  */
	 public class UpdateEmailTask extends AsyncTask<String,Integer,String> {
         
         ApiDegustaPrivate apiRequest;
         Gson gson = new Gson();
         ParamsChangeEmail params;
         boolean json_error = false;

         public UpdateEmailTask(ParamsChangeEmail params) {
                 this.params = params;
         }

         @Override
         protected void onPreExecute() {
                 super.onPreExecute();
                 UtilsDegusta.show_loading_dialog(ValidarCorreoActivity.this, "Enviando..");
         }

         @Override
         protected String doInBackground(String... arg0) {
                 apiRequest = new ApiDegustaPrivate(ValidarCorreoActivity.this);
                 JSONObject resp = null;
                 String resp_json = null;
                 try {
                         // The params are serialized with Gson and parsed into a JSONObject for
                         // the request. A JSONException skips the call, leaves the response null
                         // and sets json_error.
                         resp = apiRequest.change_user_email(new JSONObject(gson.toJson(params)));
                 } catch (JSONException e) {
                         e.printStackTrace();
                         json_error = true;
                 }
                 if(resp!=null)
                         resp_json = resp.toString();
                 return resp_json;
         }

         @Override
         protected void onPostExecute(String json_resp) {
                 super.onPostExecute(json_resp);
                 UtilsDegusta.hide_loading_dialog();
                 // A JSON error shows a failure message. A null response without that error just
                 // closes the loading dialog and shows nothing.
                 if(json_error){
                         UtilsDegusta.show_accept_msg(ValidarCorreoActivity.this, "No se pudo cambiar el correo");
                 }
                 if(json_resp != null){
                         Log.v("r_user_email", json_resp);
                         if(apiRequest.getRequest_code() == 200){
                                 SuccessModel md_r = gson.fromJson(json_resp, SuccessModel.class);
                                 // The screen closes only when the status is "ok" in any letter
                                 // case and a user message is present; the activity finishes when
                                 // that message's button is pressed. Any other reply, including
                                 // non-200 codes, leaves the screen open with no message.
                                 if(md_r.getStatus().equalsIgnoreCase("ok") && md_r.getUser_msg() != null){
                                         apiRequest.mostrar_user_msg(ValidarCorreoActivity.this, md_r.getUser_msg(), new DialogInterface.OnClickListener() {
												
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												finish();
												
											}
										}, false);
                                 }
                         }
                 }
         }
 }

}
