/*
 * Lists the saved ParamsInsertComment entries from SessionCommonPref that belong to the current
 * session city, or shows the empty-state views when there are none. onCreate registers a broadcast
 * receiver, builds the filtered list and starts a background analytics screen event. The inner
 * receiver rebuilds the list from the same store when an ACTION_UPDATE broadcast arrives and
 * pushes it into the existing adapter. onStop unregisters the receiver, and only onCreate
 * registers it.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.BorradoresAdapter;
import com.melbenia.degusta.android.degustaSDK.ParamsInsertComment;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BorradoresActivity extends DegustaBaseActivity {
    ListView lw_borradores;
    TextView tw_vacio;
    ImageView iw_empty;
    SessionCommonPref sessionCommonPref;
    /**
     * Stays 0 when the session has no city, so then only keys whose prefix parses to 0 are shown.
     */
    int id_ciudad=0;
    BorradoresAdapter adapter;
    /**
     * Holds the filtered entries handed to the adapter; each reload replaces it with a new list.
     */
    List<ParamsInsertComment> list;

    UpdateReceiver updateReceiver;
    /**
     * The receiver is registered as not exported, so only broadcasts sent from inside the app
     * reach it.
     */
    public static final String ACTION_UPDATE="borradores.UPDATE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_borradores);
        baseCreate(savedInstanceState, BorradoresActivity.class.getSimpleName());

        IntentFilter dataFilter=new IntentFilter(ACTION_UPDATE);
        updateReceiver=new UpdateReceiver();
        ContextCompat.registerReceiver(this, updateReceiver, dataFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Borradores");
        alignTitleStart();
        activeDisplayBack();

        lw_borradores = findViewById(R.id.lw_borradores);
        tw_vacio = findViewById(R.id.tw_vacio);
        iw_empty = findViewById(R.id.iw_empty);
        // The session city must be loaded before it is read below to set id_ciudad.
        login_city();

        if(getSessionCiudad()!=null && getSessionCiudad().getCiudadInstance()!=null){
            id_ciudad=getSessionCiudad().getCiudadInstance().getId();
        }

        sessionCommonPref = new SessionCommonPref(this);
        HashMap<String, ParamsInsertComment> hashMap=sessionCommonPref.getHasMapComments();

        list = new ArrayList<>();
        for (String key : hashMap.keySet()) {
            // Keys carry the city id before the first underscore. For example, "15_200" splits to
            // "15" and matches when id_ciudad is 15. A non-numeric prefix throws
            // NumberFormatException and aborts onCreate.
            if(Integer.parseInt(key.split("_")[0])==id_ciudad){
                list.add(hashMap.get(key));// Add items into base list to filter
            }
        }

        // Both "nothing stored" and "nothing for this city" show the same empty views and leave
        // adapter null.
        if(hashMap!=null && hashMap.size()>0){
            if(list.size()>0){
                adapter = new BorradoresAdapter(this, list, id_ciudad);
                lw_borradores.setAdapter(adapter);
            }else {
                tw_vacio.setVisibility(View.VISIBLE);
                iw_empty.setVisibility(View.VISIBLE);
            }
        }else {
            tw_vacio.setVisibility(View.VISIBLE);
            iw_empty.setVisibility(View.VISIBLE);
        }

        screen_borradores();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check plus nulling the field stops a second onStop from unregistering again,
        // which would throw IllegalArgumentException.
        if(updateReceiver!=null){
            unregisterReceiver(updateReceiver);
            updateReceiver=null;
        }
    }

    class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // adapter is non-null only when onCreate found entries, so a screen that opened empty
            // ignores every update broadcast.
            if (intent.getAction().equals(ACTION_UPDATE) && adapter!=null && list!=null && list.size()>0) {

                HashMap<String, ParamsInsertComment> hashMap=sessionCommonPref.getHasMapComments();

                if(hashMap!=null){
                    // The reload applies the same city-prefix filter as onCreate.
                    list = new ArrayList<>();
                    for (String key : hashMap.keySet()) {
                        if(Integer.parseInt(key.split("_")[0])==id_ciudad){
                            list.add(hashMap.get(key));
                        }
                    }
                    // Switches between the list and the empty text according to the reloaded
                    // count.
                    if(list.size()>0){
                        lw_borradores.setVisibility(View.VISIBLE);
                        tw_vacio.setVisibility(View.GONE);
                    }else {
                        lw_borradores.setVisibility(View.GONE);
                        tw_vacio.setVisibility(View.VISIBLE);
                    }
                    // The adapter gets the new list object before being told to redraw, because
                    // the old reference was replaced.
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void screen_borradores(){
        // Sends the analytics screen event off the main thread, reloading the session city there
        // before reading it.
        new Thread(
            new Runnable(){
                @Override
                public void run() {
                    login_city();

                    if(getSessionCiudad()!=null && getSessionCiudad().getCiudadInstance()!=null){

                        // Numeric ids are turned into strings with +"" before being put in the
                        // event properties.
                        Analytics.with(BorradoresActivity.this).screen("","Borradores",
                            new Properties()
                                .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId()+"")
                                .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int()+"")
                                .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                .putValue("pais_id", getSessionCiudad().getPaisInstance().getId()+"")
                        );

                    }

                }
            }
        ).start();
    }
}
