/*
 * Shows the maintenance-error screen and offers a retry button and an exit button. Retry, when
 * UtilsDegusta.isFirstClick() allows it and the application is a DegustaApplication, calls
 * retry_last_call() and closes this screen without sending any broadcast. Exit and back both start
 * HomeActivity2 with FLAG_ACTIVITY_CLEAR_TOP, broadcast a close-app action limited to this
 * package, and finish, so back never retries.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.UtilsDegusta;

public class ErrorMantenimientoActivity extends DegustaBaseActivity {

  Button btn_retry;
  Button btn_salir;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mantenimiento);
    baseCreate(savedInstanceState, "ErrorMantenimientoActivity");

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
        // If isFirstClick() returns false, or the application is some other type, the click does
        // nothing and the screen stays open.
        if (UtilsDegusta.isFirstClick()) {
          if (getApplication() instanceof DegustaApplication) {
            ((DegustaApplication) getApplication()).retry_last_call();
            // Cerrar la activity de error después de reintentar
            finish();
          }
        }
      }
    });

    btn_salir.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(ErrorMantenimientoActivity.this, HomeActivity2.class);
        // With CLEAR_TOP, if HomeActivity2 is already in the task, the activities above it are
        // removed instead of a new copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Intent intentClose = new Intent("home.ACTION_CLOSE_APP");
        intentClose.setPackage(getPackageName());
        // The close request goes only to receivers in this app's package.
        sendBroadcast(intentClose);
        finish();
      }
    });
  }

  /**
   * super.onBackPressed() is not called, so the default back behavior is replaced entirely.
   */
  @Override
  public void onBackPressed() {
    // Al presionar el botón atrás, volver a HomeActivity2 limpiando las activities
    // superiores y pedir el cierre de la app
    Intent intent = new Intent(this, HomeActivity2.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    Intent intentClose = new Intent("home.ACTION_CLOSE_APP");
    intentClose.setPackage(getPackageName());
    sendBroadcast(intentClose);
    // Cerrar la activity de error
    finish();
  }
}
