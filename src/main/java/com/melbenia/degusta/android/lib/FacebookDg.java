/*
 * Drives a Facebook login and turns it into an app session, keeping the callback manager,
 * permissions, current activity, parsed profile and access token in static fields shared by all
 * instances. The expected order is init_fb once, then init_login_manager with the hosting
 * activity, forwarding its activity results to activity_result, then login_fb_call. A successful
 * login fetches the user's Graph profile. If the profile has an email, IniciarSessionFb posts it
 * to the backend and acts on the response code; otherwise a registration dialog opens. The
 * per-instance action fields travel unchanged into those dialogs and the post-login action.
 */
package com.melbenia.degusta.android.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.FacebookShareActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsFacebookLoginModel;
import com.melbenia.degusta.android.dialogFragment.LoginFormsDialog;
import com.melbenia.degusta.android.dialogFragment.RegistrateDialog;
import com.melbenia.degusta.android.dialogFragment.YaTienesCuentaDialog;
import com.melbenia.degusta.android.model.ShareModel;
import com.melbenia.degusta.android.services.UpdateFavoritesService;
import com.melbenia.degusta.android.services.UpdateUserDataService;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookDg {

    private static final String EMAIL = "email";
    private static final String USER_FRIENDS = "user_friends";
    private static final String PUBLIC_PROFILE = "public_profile";
    private static final String USER_BIRTHDAY = "user_birthday";
    /**
     * Static so the static activity_result can reach the manager created in init_login_manager;
     * while it is null, activity results are dropped.
     */
    private static CallbackManager callbackManager;
    /**
     * Only grows: each init_fb call appends both permissions again.
     */
    private static List<String> permissions = new ArrayList<String>();
    /**
     * Shared by the login callback, the background task and track_login_event; replaced on every
     * init_login_manager call.
     */
    private static DegustaBaseActivity actual_activity;
    private static GraphMeModel userFbData;
    private static String actual_token;
    /**
     * Action, object id, restaurant id and restaurant name are passed unchanged to
     * RegistrateDialog, YaTienesCuentaDialog and LoginFormsDialog.trigger_action_login.
     */
    String action_login;
    int id_object;
    int id_restaurant;
    String name_rest;

    public String getName_rest() {
        return name_rest;
    }

    public void setName_rest(String name_rest) {
        this.name_rest = name_rest;
    }

    public void setAction_login(String action_login) {
        this.action_login = action_login;
    }

    public void setId_restaurant(int id_restaurant) {
        this.id_restaurant = id_restaurant;
    }

    public void setId_object(int id_object) {
        this.id_object = id_object;
    }

    /**
     * Must run before login_fb_call, because the static permission list starts empty.
     */
    public static void init_fb(DegustaApplication context){
        AppEventsLogger.activateApp(context);
        permissions.add(PUBLIC_PROFILE);
        permissions.add(EMAIL);
    }

    /**
     * Each call creates a new CallbackManager and registers a new callback on the shared
     * LoginManager; the activity given here is the one every later step uses.
     */
    public void init_login_manager(DegustaBaseActivity activity){
        actual_activity = activity;
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request;
                Log.d("facebook","succes");
                // The token is kept separately because the Graph JSON does not contain it; it is
                // attached to the parsed profile and sent to the backend.
                actual_token = AccessToken.getCurrentAccessToken().getToken();
                request = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try{
                                    // The DegustaException is caught below and recorded in
                                    // Crashlytics, with the response text stored under a custom
                                    // key when a response exists.
                                    if(object == null){
                                        throw new DegustaException("Null en la respuesta de facebook");
                                    }

                                    UtilsDegusta.hide_loading_dialog();

                                    Gson gson = new Gson();
                                    userFbData = gson.fromJson(object.toString(), GraphMeModel.class);
                                    userFbData.setToken(actual_token);
                                    // With an email the backend login starts; without one, the
                                    // registration dialog receives the profile JSON and the
                                    // pending action data.
                                    if(userFbData.getEmail() != null){
                                        (new IniciarSessionFb()).execute("");
                                    }else{
                                        Bundle args = new Bundle();
                                        args.putString("json_param_fb", gson.toJson(userFbData));
                                        args.putString("login.action", action_login);
                                        args.putInt("login.action.id_object", id_object);
                                        args.putInt("id_restaurant", id_restaurant);

                                        DialogFragment registrateDialog = new RegistrateDialog();
                                        registrateDialog.setArguments(args);

                                        // commitAllowingStateLoss allows adding the dialog after
                                        // the activity saved its state; an IllegalStateException
                                        // is recorded rather than propagated.
                                        try {
                                            actual_activity.getSupportFragmentManager().beginTransaction()
                                                    .add(registrateDialog, "dialog_registrate")
                                                    .commitAllowingStateLoss();
                                        }catch(IllegalStateException e){
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                    }
                                }catch(DegustaException e){

                                    FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
                                    instance.recordException(e);
                                    if(response != null){
                                        instance.setCustomKey("null_facebook", response.toString());
                                    }
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                // Requests exactly the fields GraphMeModel holds, so Gson fills id, name, email,
                // gender and birthday from the response.
                parameters.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(parameters);
                // The loading dialog opened here is hidden when a non-null profile arrives.
                UtilsDegusta.show_loading_dialog(actual_activity, "Conectando a Facebook");
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d("facebook","cancelado");
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                Log.d("facebook","error");
            }
        });
    }

    /**
     * Acts only when a session already exists, running login_city on a separate thread; when
     * logged out it does nothing.
     */
    public void track_login_event(){
        SessionManager sessionManager = new SessionManager(actual_activity);
        if(sessionManager.isLoggedIn()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(actual_activity != null){
                        actual_activity.login_city();
                        actual_activity.getSessionCiudad().isLoggedIn();
                    }
                }
            }).start();

        }
    }

    /**
     * Must be called from the host activity's onActivityResult so the callback manager can deliver
     * the login result to the registered callback.
     */
    public static void activity_result(int requestCode, int resultCode, Intent data) {
        if(callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void login_fb_call(Activity activity){
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    public static void callFacebookLogout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Posts the Facebook profile to the backend off the main thread and handles the reply in
     * onPostExecute; it reads the static profile and token, so it must start only after both are
     * set.
     */
    class IniciarSessionFb extends AsyncTask<String, Integer, String> {
        Gson gson;
        ParamsFacebookLoginModel json_model_params;
        ApiDegustaPrivate apiRequest;

        IniciarSessionFb(){
            gson = new Gson();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(actual_activity, "Conectando a Degusta");
        }

        @Override
        protected String doInBackground(String... params) {
            apiRequest = new ApiDegustaPrivate(actual_activity);

            // Names come from splitting the Facebook display name; see get_last_name and
            // get_first_name.
            String last_name = userFbData.get_last_name();
            String first_name = userFbData.get_first_name();

            json_model_params = new ParamsFacebookLoginModel(userFbData.getId(),
                    actual_token, first_name, last_name, userFbData.getGender(), userFbData.getEmail(),"movil",
                    "ANDROID", UtilsDegusta.getDeviceString(), UtilsDegusta.getVersionName(actual_activity), 1, 0);
            
            String json_params = gson.toJson(json_model_params);
            Log.d("params_enpoint_fb", json_params);
            String result = null;
            try {
                // result stays null when the call returns no JSON or the parameters fail to parse;
                // onPostExecute then only hides the loading dialog.
                JSONObject jsonObject = apiRequest.call_login_fb(new JSONObject(json_params));
                if(jsonObject != null)
                    result = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if(actual_activity != null && result != null){
                try{
                    // The status code is read from apiRequest after the call: 200 logs in, 409
                    // opens YaTienesCuentaDialog with the parameters that were sent, and any other
                    // code shows the backend message.
                    int request_code = apiRequest.getRequest_code();
                    if(request_code == 200) {
                        // The session is stored before identify and track_login_event run;
                        // track_login_event acts only when isLoggedIn is true, so this order
                        // matters.
                        SessionManager sessionManager = new SessionManager(actual_activity.getApplicationContext());
                        sessionManager.createLoginSession(result);

                        if(actual_activity instanceof DegustaBaseActivity){
                            sessionManager.identify(result, actual_activity);
                            track_login_event();
                        }

                        //se corren los servicios
                        if(actual_activity instanceof DegustaBaseActivity){
                            actual_activity.login_city();

                            // The city id is read after login_city and passed to both services.
                            int id_ciudad = actual_activity.getSessionCiudad().getCiudadInstance().getId();

                            Intent intent = new Intent(actual_activity, UpdateFavoritesService.class);
                            intent.putExtra("id_ciudad", id_ciudad);
                            actual_activity.startService(intent);

                            intent = new Intent(actual_activity, UpdateUserDataService.class);
                            intent.putExtra("id_ciudad", id_ciudad);
                            actual_activity.startService(intent);
                        }


                        // Closes the main login dialog, if it is shown, before running the pending
                        // action.
                        DialogFragment inicioDialog = (DialogFragment) actual_activity.getSupportFragmentManager().findFragmentByTag("dialog_main_login");
                        if(inicioDialog != null){
                            inicioDialog.dismissAllowingStateLoss();
                        }
                        LoginFormsDialog.trigger_action_login(actual_activity, id_restaurant, action_login, id_object, name_rest);
                    }else if (request_code == 409){
                        Bundle args = new Bundle();
                        args.putString("json_model_params", gson.toJson(json_model_params));
                        args.putString("login.action", action_login);
                        args.putInt("login.action.id_object", id_object);
                        args.putInt("id_restaurant", id_restaurant);

                        DialogFragment yaTienesCuentaDialog = new YaTienesCuentaDialog();
                        yaTienesCuentaDialog.setArguments(args);

                        actual_activity.getSupportFragmentManager().beginTransaction()
                                .add(yaTienesCuentaDialog, "dialog_ya_tienes_acc")
                                .commitAllowingStateLoss();

                    }else{
                        apiRequest.mostrar_user_msg(actual_activity, result);
                    }

                    UtilsDegusta.hide_loading_dialog();
                    Log.d("logindg_facebook", result);


                }catch(IllegalStateException e){
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    UtilsDegusta.hide_loading_dialog();
                }
            }else{
                if(actual_activity != null)
                    UtilsDegusta.hide_loading_dialog();   
            }
        }
    }

    /**
     * Opens FacebookShareActivity with the model serialized as JSON under request code 2; a null
     * model does nothing.
     */
    public static void share_link_fb(ShareModel shareModel, Activity activity) {
        if(shareModel != null){
            Gson gson = new Gson();
            Intent intent = new Intent(activity.getApplicationContext(), FacebookShareActivity.class);
            intent.putExtra("json_share_model", gson.toJson(shareModel));
            activity.startActivityForResult(intent, 2);
        }
    }

    /**
     * Gson target for the Graph "me" response; the token is not part of that JSON and is set
     * afterwards.
     */
    public class GraphMeModel {
        String token = null;

        String id, birthday, gender, email, name;

        GraphMeModel(String id,String birthday,String gender,String email,String name){
            this.id = id;
            this.birthday = birthday;
            this.gender = gender;
            this.email = email;
            this.name = name;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        /**
         * Maps the Facebook gender to one letter: null or "male" gives "M", and any other value,
         * such as "female", gives "F".
         */
        public String getGender() {
            if(gender == null) {
                return "M";
            }else if(gender.equals("male")) {
                return "M";
            }
            return "F";
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Splits on single spaces, so name must be non-null.
         */
        public String[] get_explode_name() {
            return name.split(" ");
        }

        /**
         * Reads the static userFbData rather than this instance: a name "x y z" yields "y", and a
         * one-word name or no stored profile yields "".
         */
        public String get_last_name() {
            String[] explode_name = null;
            if(userFbData != null)
                explode_name = userFbData.get_explode_name();
            return (explode_name != null && explode_name.length > 1)?explode_name[1]:"";
        }

        /**
         * Returns the first token, or the whole name when it has no space; returns "" when no
         * profile is stored.
         */
        public String get_first_name() {
            return userFbData != null?userFbData.get_explode_name()[0]:"";
        }
    }
}
