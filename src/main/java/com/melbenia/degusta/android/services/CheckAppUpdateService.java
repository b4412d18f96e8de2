/*
 * Turns each intent it receives into an app-internal broadcast that asks for the update-app
 * dialog, doing no other work.
 */
package com.melbenia.degusta.android.services;

import android.app.IntentService;
import android.content.Intent;

public class CheckAppUpdateService extends IntentService {

    public CheckAppUpdateService() {
        super("CheckAppUpdateService");
    }


    @Override
    protected void onHandleIntent(Intent workIntent) {
        Intent intent = new Intent("superbase.ACTION_DIALOG_UPDATE_APP");
        // Setting the package limits delivery to receivers inside this app's own package.
        intent.setPackage(this.getPackageName());
        this.sendBroadcast(intent);
    }

}
