package com.melbenia.degusta.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.InfoShare;
import com.melbenia.degusta.android.model.ShareModel;
import com.google.gson.Gson;

/**
 * Shares the link of an uploaded photo on Facebook. Started for a result by
 * FacebookDg.share_link_fb with the ShareModel as "json_share_model"; it has no screen of its own
 * and returns the share app's result code.
 */
public class FacebookShareActivity extends DegustaBaseActivity {

    private static final int REQUEST_SHARE = 1;
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;

        ShareModel shareModel = null;
        if (getIntent().getExtras() != null) {
            String json = getIntent().getExtras().getString("json_share_model", null);
            if (json != null && !json.isEmpty()) {
                shareModel = new Gson().fromJson(json, ShareModel.class);
            }
        }

        InfoShare infoShare = shareModel != null ? shareModel.getInfoShare() : null;
        if (infoShare == null || infoShare.getUrl_to_share() == null || infoShare.getUrl_to_share().isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, infoShare.getUrl_to_share());
        // Facebook takes the link and builds the preview itself; without the app the user picks
        // another one.
        if (UtilsDegusta.isPackageInstalled(FACEBOOK_PACKAGE, this)) {
            sendIntent.setPackage(FACEBOOK_PACKAGE);
        } else {
            sendIntent = Intent.createChooser(sendIntent, "Compartir en");
        }

        try {
            startActivityForResult(sendIntent, REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHARE) {
            setResult(resultCode);
            finish();
        }
    }
}
