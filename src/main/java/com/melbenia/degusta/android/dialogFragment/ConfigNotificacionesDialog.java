/*
 * Loads the user's notification settings from the private API, shows them as tabbed pages, and
 * saves the switch states back. onCreateView sets up the tabs and toolbar, sends a screen event on
 * a worker thread, and starts MisConfigNotifTask. On an HTTP 200 reply, that task parses the reply
 * into configuraciones and fills the pager. The save button reads each switch by tag, builds the
 * request payload and hashMapTraitConfig, and runs UpdateConfig. On a 200 reply, UpdateConfig
 * sends the traits to Segment and then dismisses, first showing any server message.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.adapter.PagerConfigNotificationAdapter;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsConfigNotifications;
import com.melbenia.degusta.android.degustaSDK.ParamsNotifStatus;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.SlidingTabLayout;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ConfigNotifications;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigNotificacionesDialog extends DialogFragment{


    /**
     * Parsed reply of the settings fetch; null until MisConfigNotifTask succeeds, and both
     * populate_view_pager and the save button check it first.
     */
    ConfigNotifications configuraciones;
    DegustaBaseActivity mActivity;
    PagerConfigNotificationAdapter pagerAdapter;

    /**
     * Rebuilt on each save, with keys "cf_push_<string_id>" or "cf_email_<string_id>" mapped to 1
     * or 0, and read by segment_trait_config.
     */
    HashMap<String,Integer> hashMapTraitConfig;


    ViewPager viewPager;
    SlidingTabLayout slidingTabLayout;
    /**
     * Hidden when the fetch finishes, whether or not it succeeded.
     */
    ProgressBar loading;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL);
        setHasOptionsMenu(true);
        mActivity = (DegustaBaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //noinspection ConstantConditions
      final View view = inflater.inflate(R.layout.dialog_fragment_config_notificaciones, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        loading = (ProgressBar)view.findViewById(R.id.loading);

        viewPager =(ViewPager) view.findViewById(R.id.viewpager);

        slidingTabLayout= (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setmColorLabelsOff(R.color.text_gray);
        slidingTabLayout.setmColorLabelsActive(R.color.text_gray2);
        slidingTabLayout.setTypeFace("OpenSans-Semibold.ttf");

        // The tab indicator uses text_gray2 and the dividers are transparent, so the tabs show no
        // separators.
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(mActivity, R.color.text_gray2);
            }

            @Override
            public int getDividerColor(int position) {
                return ContextCompat.getColor(mActivity, android.R.color.transparent);
            }
        });


        set_title(view,"Configuración");

        crear_toolbar(view);

        screen_config_notificaciones();

        // Started only after the views are bound, because onPostExecute uses loading and
        // viewPager.
        new MisConfigNotifTask().execute();

        return view;

    }

    public void screen_config_notificaciones(){
        // Runs on its own thread so login_city and the analytics call stay off the UI thread; the
        // screen event is sent only when the city session reports a login.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        mActivity.login_city();
                        if (mActivity.getSessionCiudad().isLoggedIn()) {

                            Analytics.with(mActivity)
                                    .screen("", "Configuración Notificaciones", new Properties().
                                            putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName()).
                                            putValue("ciudad_id_ext", "" + mActivity.getSessionCiudad().getCiudadInstance().getId()).
                                            putValue("ciudad_id_int", "" + mActivity.getSessionCiudad().getCiudadInstance().getId_city_int()).
                                            putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName()).
                                            putValue("pais_id", "" + mActivity.getSessionCiudad().getPaisInstance().getId())
                                    );
                        }
                    }
                }

        ).
                start();
    }

    public void populate_view_pager(){
        // With no groups the pager gets no adapter and stays empty, and the save button will then
        // do nothing.
        if(configuraciones!=null &&configuraciones.getGroups()!=null && configuraciones.getGroups().length>0) {

            pagerAdapter = new PagerConfigNotificationAdapter(mActivity, configuraciones);

            viewPager.setAdapter(pagerAdapter);

            // The tabs are attached only once the pager has its adapter.
            slidingTabLayout.setViewPager(viewPager);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;

        int dialogWidth = LayoutParams.MATCH_PARENT;
        int dialogHeight = LayoutParams.MATCH_PARENT;

        Dialog dialog = getDialog();
        dialog.getWindow().setLayout(dialogWidth, dialogHeight);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_slide_up);
    }

    @Override
    public void onDetach() {

        // Moves the activity's R.id.main view back to translationY 0 over 400 ms; both listener
        // overrides only call super.
        getActivity().findViewById(R.id.main).animate().translationY(0).setDuration(400).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        super.onDetach();
    }

    public void set_title(View v, String str){
        TextView tw_titulo=(TextView) v.findViewById(R.id.toolbar_title_dialog);
        tw_titulo.setText(str);
    }

    public void crear_toolbar(View v){
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar_degusta_dialog);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.close_popup_icon_black));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        toolbar.inflateMenu(R.menu.guardar_menu); //Menu
        MenuItem item_guardar = toolbar.getMenu().findItem(R.id.btn_menu_guardar);


        MenuItemCompat.setActionView(item_guardar, R.layout.layout_menuitem_gancho_ok);
        View item_guardar_view = MenuItemCompat.getActionView(item_guardar);

        //incluye btn guardar como view
        item_guardar_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()) {
                    // Nothing is saved until a configuration with at least one group has been
                    // loaded.
                    if (configuraciones != null && configuraciones.getGroups() != null && configuraciones.getGroups().length > 0) {


                        UtilsDegusta.show_loading_dialog(mActivity, "Guardando..");

                        ParamsConfigNotifications payload = new ParamsConfigNotifications();

                        List<ParamsNotifStatus> List_Params_Notifications=new CopyOnWriteArrayList<>();


                        hashMapTraitConfig= new HashMap<>();


                        for (ConfigNotifications.Group group : configuraciones.getGroups()) {
                            for (ConfigNotifications.Notification notification : group.getNotifications()) {

                                // Tags take the form group id, notification id and channel; for
                                // example, group 3 with notification 12 gives "3_12_push" and
                                // "3_12_email". A switch whose tag differs is not found.
                                String tag_switch_notif_push = group.getId() + "_" + notification.getId() + "_push";
                                String tag_switch_notif_email = group.getId() + "_" + notification.getId() + "_email";

                                // findViewWithTag searches only the views now inside the pager; a
                                // channel whose switch is not found is left out of the payload and
                                // the traits.
                                SwitchCompat cb_notif_push = (SwitchCompat) viewPager.findViewWithTag(tag_switch_notif_push);
                                SwitchCompat cb_notif_email = (SwitchCompat) viewPager.findViewWithTag(tag_switch_notif_email);


                                ParamsNotifStatus paramsNotifStatus = new ParamsNotifStatus();

                                if (cb_notif_push != null) {
                                    int valor_push = cb_notif_push.isChecked() ? 1 : 0;
                                    paramsNotifStatus.setPush_status(valor_push);

                                    // Traits are recorded only for notifications with a non-empty
                                    // string_id, but the status is still sent.
                                    if(notification.getString_id()!=null && !notification.getString_id().isEmpty()){

                                        hashMapTraitConfig.put("cf_push_" + notification.getString_id(), valor_push);
                                    }
                                }
                                if (cb_notif_email != null) {
                                    int valor_email = cb_notif_email.isChecked() ? 1 : 0;
                                    paramsNotifStatus.setEmail_status(valor_email);


                                    if(notification.getString_id()!=null && !notification.getString_id().isEmpty()){
                                        hashMapTraitConfig.put("cf_email_" + notification.getString_id(), valor_email);
                                    }
                                }

                                // A notification whose push and email switches were both not found
                                // is left out of the payload entirely.
                                if(cb_notif_email!=null || cb_notif_push!=null) {

                                    paramsNotifStatus.setId_notification(notification.getId());

                                    List_Params_Notifications.add(paramsNotifStatus);
                                }

                            }
                        }

                        ParamsNotifStatus[] toArrayParamsNotifstatus=new ParamsNotifStatus[List_Params_Notifications.size()];
                        payload.setNotifications(List_Params_Notifications.toArray(toArrayParamsNotifstatus));

                        new UpdateConfig(payload).execute("");
                    }
                }

            }
        });


    }

    /**
     * Fetches the settings in the background and returns the raw JSON text, or null when there is
     * no activity or no response; onPostExecute parses it on the UI thread.
     */
    public class MisConfigNotifTask extends AsyncTask<String, Integer, String>   {

        ApiDegustaPrivate apiRequest;

        Gson gson=new Gson();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... data) {

            if(mActivity!=null){
                apiRequest=new ApiDegustaPrivate(mActivity);
                JSONObject response= apiRequest.get_my_config_notifications();

                if(response!=null) {
                    return response.toString();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            loading.setVisibility(View.GONE);

            if (result != null) {
                Log.v("r_config_notif", result);

                // apiRequest is always set when result is non-null, because doInBackground assigns
                // it before it can return any text.
                if(apiRequest.getRequest_code()==200) {

                    configuraciones = gson.fromJson(result, ConfigNotifications.class);

                    populate_view_pager();

                }
            }

        }
    }

    /**
     * Sends each collected setting as a user trait through a Segment identify call on a worker
     * thread, only when the map has entries and the city session is logged in.
     */
    public void segment_trait_config(){

        if(hashMapTraitConfig!=null && hashMapTraitConfig.size()>0){
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null) {
                                mActivity.login_city();
                                if (mActivity.getSessionCiudad().isLoggedIn()) {

                                    Traits traits = new Traits();

                                    for (Map.Entry<String, Integer> entry : hashMapTraitConfig.entrySet()) {
                                        traits.put(entry.getKey(), entry.getValue());
                                    }
                                    Analytics.with(mActivity).identify(traits);
                                }
                            }
                        }
                    }

            ).
                    start();
        }

    }

    /**
     * Serializes the payload with Gson into a JSONObject and sends it. A JSONException or a null
     * response gives a null result, so the loading dialog hides and this dialog stays open.
     */
    public class UpdateConfig extends AsyncTask<String, Integer, String>   {

        ApiDegustaPrivate apiRequest;

        ParamsConfigNotifications params;

        Gson gson=new Gson();

        public UpdateConfig(ParamsConfigNotifications params) {
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... data) {

            if(mActivity!=null){
                apiRequest=new ApiDegustaPrivate(mActivity);

                try {
                    JSONObject payload;


                    payload=new JSONObject(gson.toJson(params));

                    JSONObject response= apiRequest.update_notif_config(payload);

                    if(response!=null) {
                        return response.toString();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Hidden first, so the "Guardando.." dialog goes away whatever the outcome.
            UtilsDegusta.hide_loading_dialog();

            if (mActivity != null) {

                if (result != null) {
                    Log.v("r_update_config", result);
                    if (apiRequest.getRequest_code() == 200) {

                        SuccessModel response = gson.fromJson(result, SuccessModel.class);

                        // Traits are sent for any 200 reply, before the message or the dismiss.
                        segment_trait_config();

                        // With status "ok" and a user message, the dialog closes when that message
                        // is confirmed; any other 200 reply closes it at once.
                        if (response.getStatus().equalsIgnoreCase("ok") && response.getUser_msg() != null) {
                            apiRequest.mostrar_user_msg(mActivity,
                                    response.getUser_msg(),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dismiss();
                                        }
                                    }, false);
                        } else {
                            dismiss();
                        }
                    }
                }

            }

        }
    }

}
