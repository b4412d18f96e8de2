/*
 * Shows the connection-error screen and offers two ways out: retry the last call or leave for the
 * home screen. Retry calls retry_last_call() on the DegustaApplication, broadcasts an in-app
 * action to hide the retry banner, and closes this screen. Exit starts HomeActivity2, broadcasts a
 * close-app action and finishes. Back retries the last call, finishes, and then broadcasts its own
 * callback action.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.UtilsDegusta;

public class ErrorConexionActivity extends DegustaBaseActivity {

  Button btn_retry;
  Button btn_salir;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_conexion_error);
    baseCreate(savedInstanceState, "ErrorConexionActivity");
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle("");
    }
    setActionbarTitle("");
    alignTitleCenter(0);

    btn_retry = (Button) findViewById(R.id.btn_reintentar);
    btn_salir = (Button) findViewById(R.id.btn_salir);

    btn_retry.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The click goes ahead only when UtilsDegusta.isFirstClick() returns true; if the
        // application is not a DegustaApplication, nothing happens and the screen stays open.
        if (UtilsDegusta.isFirstClick()) {
          if (getApplication() instanceof DegustaApplication) {
            ((DegustaApplication) getApplication()).retry_last_call();
            // Avisar para ocultar el banner de reintento
            Intent intent = new Intent("superbase.ACTION_HIDE_RETRY_BANNER");
            // setPackage limits delivery to receivers inside this app's package.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            // Cerrar la activity de error después de reintentar
            finish();
          }
        }
      }
    });

    btn_salir.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // HomeActivity2 is started before the close broadcast is sent and before finish().
        Intent intent = new Intent(ErrorConexionActivity.this, HomeActivity2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Intent intentClose = new Intent("home.ACTION_CLOSE_APP");
        intentClose.setPackage(getPackageName());
        sendBroadcast(intentClose);
        finish();
      }
    });
  }

  /**
   * Unlike the retry button, this path skips the isFirstClick() check and does not call
   * super.onBackPressed(); it always finishes, even when the retry cannot run.
   */
  @Override
  public void onBackPressed() {
    // Reintentar la última llamada y cerrar la activity al presionar atrás
    if (getApplication() instanceof DegustaApplication) {
      ((DegustaApplication) getApplication()).retry_last_call();
    }
    finish();
    Intent intent = new Intent("superbase.ACTION_CALLBACK_CLOSET_ERR_CON");
    intent.setPackage(getPackageName());
    sendBroadcast(intent);
  }
}
