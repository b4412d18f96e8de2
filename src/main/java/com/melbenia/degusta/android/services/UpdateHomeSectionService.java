/*
 * Fetches a city's home sections in the background and, when the server's hash version differs
 * from the one stored in shared preferences, sends an in-app broadcast so the home screen can
 * refresh with the new JSON. A static flag makes any intent that arrives while one is being
 * handled return without doing work.
 */
package com.melbenia.degusta.android.services;

import android.app.IntentService;
import android.content.Intent;

import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.fragment.BuscarHomeFragment2;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.model.HomeSections;
import com.google.gson.Gson;

import org.json.JSONObject;

public class UpdateHomeSectionService extends IntentService {

    public final static String ID_CIUDAD = "id_ciudad";
    SessionCommonPref sessionCommonPref;

    /**
     * Static, so it is shared by every instance. It is set for the whole of one handling and
     * cleared at the end, so an intent that finds it set is dropped, not queued.
     */
    public static boolean RUNNING = false;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    public UpdateHomeSectionService() {
        super("UpdateHomeSectionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && !RUNNING) {
            RUNNING =true;
            sessionCommonPref = new SessionCommonPref(getApplicationContext());
            Gson gson = new Gson();
            // A missing extra reads as 0, which the next check treats as no city, so no request is
            // made.
            int id_ciudad = intent.getIntExtra(ID_CIUDAD, 0);

            if (id_ciudad > 0) {
                ApiDegustaPrivate api = new ApiDegustaPrivate(getApplicationContext(), id_ciudad, "UpdateHomeSectionService");
                api.setDont_show_errors(true);
                JSONObject request = api.get_home_sections();

                if (request != null) {
                    String json_home_section = request.toString();

                    if (api.getRequest_code() == 200) {
                        HomeSections cnf = gson.fromJson(json_home_section, HomeSections.class);

                        // No broadcast is sent when no hash is stored yet or when the hashes match
                        // ignoring case, so a stored "a1" and a server "A1" send nothing. The new
                        // hash is not stored here.
                        if (!sessionCommonPref.get_home_hash_version().isEmpty() && !sessionCommonPref.get_home_hash_version().equalsIgnoreCase(cnf.getHash_version())) {
                            Intent outIntent = new Intent(BuscarHomeFragment2.ACTION_REFRESH);
                            outIntent.putExtra("home_section_json", json_home_section);
                            outIntent.putExtra("id_ciudad", id_ciudad);
                            // Limits delivery to receivers inside this app.
                            outIntent.setPackage(getPackageName());
                            sendBroadcast(outIntent);
                        }
                    }
                }
            }

            RUNNING = false;
        }
    }

}
