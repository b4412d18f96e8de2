/*
 * Lists the user's notifications, or asks the user to log in when there is no session. For a
 * logged-in user call_rx fetches the notifications on the io scheduler, and onNext parses a
 * successful response, fills the ListView through populate_notifications and clears the stored
 * notifications and badge. A logged-out user sees buttons for Facebook login, registration and
 * sign-in, each tagged with the "degusta.notificaciones" action. screen_notificaciones tracks the
 * screen on a separate thread in both cases. The gear menu item appears only for logged-in users
 * and opens the notification settings dialog; the single request subscription is disposed in
 * onDestroy.
 */
package com.melbenia.degusta.android.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.UserNotificationsAdapter;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.dialogFragment.ConfigNotificacionesDialog;
import com.melbenia.degusta.android.dialogFragment.IniciaSesionDialog;
import com.melbenia.degusta.android.dialogFragment.RegistrateDialog;
import com.melbenia.degusta.android.lib.FacebookDg;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.UserNotifications;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class NotificacionesActivity extends DegustaBaseActivity {
    //layouts
    ListView lw_notifications; //lista de notificaciones
    ProgressBar loading; //loading progress bar
    /**
     * Shown when the list has nothing to display, on success with no items or after an error.
     */
    View holder_no_elements; //no tiene elementos en la lista
    TextView tw_no_elements; //no elementos text
    /**
     * Login prompt, shown only when there is no logged-in session.
     */
    View holder_need_login; //necesita iniciar session

    //data
    UserNotificationsAdapter adapter; //lista

    //api
    ApiDegustaPrivate apiRequest; //api
    /**
     * Shared by the onNext callback to parse the notifications body.
     */
    Gson gson = new Gson(); //serializador json
    /**
     * Only call_rx assigns this, from onSubscribe; onDestroy disposes it if it was set.
     */
    Disposable disposable; //peticion en curso

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaciones);
        baseCreate(savedInstanceState,"NotificacionesActivity");

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("Notificaciones");
        activeDisplayBack();

        //layouts
        loading = findViewById(R.id.loading);
        lw_notifications = findViewById(R.id.lw_notifications);
        holder_no_elements = findViewById(R.id.holder_no_elements);
        tw_no_elements = findViewById(R.id.tw_no_elements);
        holder_need_login = findViewById(R.id.holder_need_login);

        tw_no_elements.setText("No tienes notificaciones");

        //session
        init_session();

        // A null session is handled like a logged-out one.
        if (getSessionDg()!=null && getSessionDg().isLoggedIn()){
            holder_need_login.setVisibility(View.GONE);
            call_rx();
        }else{
            lw_notifications.setVisibility(View.GONE);
            holder_no_elements.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            holder_need_login.setVisibility(View.VISIBLE);

            findViewById(R.id.btn_entrar_con_fb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button acts only when UtilsDegusta.isFirstClick() returns true.
                    if (UtilsDegusta.isFirstClick()) {
                        FacebookDg fb = new FacebookDg();
                        // The same "degusta.notificaciones" tag is passed as "login.action" to the
                        // two dialogs below.
                        fb.setAction_login("degusta.notificaciones");
                        fb.init_login_manager(NotificacionesActivity.this);
                        fb.login_fb_call(NotificacionesActivity.this);
                    }
                }
            });

            findViewById(R.id.btn_registrate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilsDegusta.isFirstClick()) {
                        Bundle args_login = new Bundle();
                        RegistrateDialog frag_login = new RegistrateDialog();
                        args_login.putString("login.action", "degusta.notificaciones");
                        frag_login.setArguments(args_login);
                        // commitAllowingStateLoss avoids the IllegalStateException a plain commit
                        // throws after state is saved, at the cost of the dialog being lost if
                        // state is restored.
                        getSupportFragmentManager().beginTransaction().add(frag_login, "dialog_registrate").commitAllowingStateLoss();
                    }
                }
            });

            findViewById(R.id.btn_inicia_session).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilsDegusta.isFirstClick()) {
                        Bundle args_login = new Bundle();
                        IniciaSesionDialog frag_login = new IniciaSesionDialog();
                        args_login.putString("login.action", "degusta.notificaciones");
                        frag_login.setArguments(args_login);
                        getSupportFragmentManager().beginTransaction().add(frag_login, "dialog_inicia_session").commitAllowingStateLoss();
                    }
                }
            });
        }

        // Runs whether or not the user is logged in.
        screen_notificaciones();
    }

    /**
     * Request
     */

    public void call_rx(){
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // This field is assigned on the io thread and read in onNext on the main thread,
                // after the request has finished and the result is emitted.
                apiRequest = new ApiDegustaPrivate(NotificacionesActivity.this);
                apiRequest.setRx_java(true);
                JSONObject jsonObject = apiRequest.get_my_notifications();

                // A null JSON result becomes an empty string, which onNext treats as having no
                // data.
                String serverResult = "";
                if(jsonObject!=null){
                    serverResult = jsonObject.toString();
                }

                if (!emitter.isDisposed()) {
                    // Only onNext is emitted; onComplete is never called from here.
                    emitter.onNext(serverResult);
                }
            }
        })
        .subscribeOn(Schedulers.io()) //ejecuta ya sea en un scheduler o thread
        .observeOn(AndroidSchedulers.mainThread())//observa en el scheduler android compatible
        .subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(String value) {
                // Null-checked before use, in this callback and in onError.
                if(loading!=null) {
                    loading.setVisibility(View.GONE);
                }

                // The payload is parsed only for a non-empty body with status 200. Any other
                // outcome just hides the spinner.
                if (value!=null && !value.isEmpty() && apiRequest.getRequest_code() == 200){
                    Log.d("r_user_notifications", value);
                    UserNotifications notifications = gson.fromJson(value, UserNotifications.class);
                    populate_notifications(notifications);

                    // Stored notifications and the badge are cleared only after a list loads with
                    // status 200.
                    SessionCommonPref sessionCommonPref = new SessionCommonPref(NotificacionesActivity.this);
                    sessionCommonPref.clear_notifications();
                    sessionCommonPref.clear_badge(); //limpiar badge de notificaciones
                }
            }

            @Override
            public void onError(Throwable e) {
                // An error, unlike a non-200 reply, shows the empty-list message through
                // populate_notifications(null).
                if(loading!=null) {
                    loading.setVisibility(View.GONE);
                }
                populate_notifications(null);
            }

            @Override
            public void onComplete() {

            }
        });


    }

    @Override
    protected void onDestroy() {
        // Null when call_rx never ran, as for a logged-out user.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Calls login_city on a new plain thread and sends the analytics screen event only if the city
     * session is then logged in, with city name, both city ids, country name and country id as
     * strings. The thread is not tied to the disposable, so onDestroy does not stop it.
     */
    public void screen_notificaciones(){
        Thread thread = new Thread(new
           Runnable() {
               @Override
               public void run() {
                       //iniciar session ciudad
                       login_city();

                       //ver si se inicio session ciudad para mandar tracking
                       if(getSessionCiudad().isLoggedIn()){
                           //track screen
                           Analytics.with(NotificacionesActivity.this).screen("", "Notificaciones",
                                   new Properties()
                                           .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                           .putValue("ciudad_id_ext", ""+getSessionCiudad().getCiudadInstance().getId())
                                           .putValue("ciudad_id_int", ""+getSessionCiudad().getCiudadInstance().getId_city_int())
                                           .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                           .putValue("pais_id", ""+getSessionCiudad().getPaisInstance().getId())
                           );
                       }
               }
           }
        );

        thread.start(); //start thread
    }


    public void populate_notifications(UserNotifications userNotifications){
        if (userNotifications!=null && userNotifications.getNotifications() != null && userNotifications.getNotifications().length > 0){
            // The array is copied through a CopyOnWriteArrayList into a new array, so the adapter
            // gets its own array rather than the model's.
            List<UserNotifications.Notification> itemList = new CopyOnWriteArrayList<>(Arrays.asList(userNotifications.getNotifications()));
            UserNotifications.Notification[] notifications = itemList.toArray(new UserNotifications.Notification[itemList.size()]);

            if (notifications.length>0){
                holder_no_elements.setVisibility(View.GONE);
                lw_notifications.setVisibility(View.VISIBLE);

                // A new adapter is built on each call and replaces any earlier one.
                adapter = new UserNotificationsAdapter(NotificacionesActivity.this,notifications);
                lw_notifications.setAdapter(adapter);
            }else{
                holder_no_elements.setVisibility(View.VISIBLE);
                lw_notifications.setVisibility(View.GONE);
            }
        }else{
            // A null result, a null array or an empty array all show the no-elements message.
            holder_no_elements.setVisibility(View.VISIBLE);
            lw_notifications.setVisibility(View.GONE);
        }
    }

    /**
     * Menu actionbar
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate( R.menu.menu_config_notif, menu);
        final MenuItem engrane = menu.findItem(R.id.btn_menu_config_notif);

        // An item with a custom action view does not route its clicks to onOptionsItemSelected, so
        // this listener forwards them, also gated by isFirstClick.
        MenuItemCompat.setActionView(engrane, R.layout.layout_menuitem_engrane);
        View viewActionBar = MenuItemCompat.getActionView(engrane);
        viewActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()){
                    onOptionsItemSelected(engrane);
                }
            }
        });

        // Visibility is set only when the menu is created, from the session state at that time.
        if(getSessionDg()!=null){
            if (getSessionDg().isLoggedIn()){
                engrane.setVisible(true);
            }else{
                engrane.setVisible(false);
            }
        }else{
            engrane.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // The gear item opens the settings dialog and returns true to consume the event; any
            // other item goes to the superclass.
            if (id == R.id.btn_menu_config_notif){
                ConfigNotificacionesDialog notificacionesDialog = new ConfigNotificacionesDialog();
                getSupportFragmentManager().beginTransaction().add(notificacionesDialog,"dialog_config_notificaciones").commitAllowingStateLoss();

                return true;
            }
            return super.onOptionsItemSelected(item);
    }

}
