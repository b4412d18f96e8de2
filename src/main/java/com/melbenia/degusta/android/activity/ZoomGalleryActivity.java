/*
 * Shows a swipeable, zoomable gallery of pictures and lets a signed-in user toggle two kinds of
 * likes or delete their own picture. Pictures arrive as a JSON array in the launch extras, or,
 * when the empty_pictures flag is set, are loaded by GetPicturesTask from the Reservoir cache or
 * the API. The shared pictures array is indexed by pager position. It feeds both the adapter and
 * populate_info_picture, which rebinds the header, counters and button listeners to the page being
 * shown. A like click updates the local counts first, then runs a CommonLikeTask that is queued
 * per kind. likeCallBack applies the server counts, clears cached photo pages and broadcasts
 * refresh intents. A confirmed delete runs DeletePictureTask, whose success path calls
 * updateDeletePicture to shrink the array, move the pager or finish, and do the same cache and
 * broadcast cleanup.
 */
package com.melbenia.degusta.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.AsyncTask.CommonLikeTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.ZoomGalleryAdapter;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Picture;
import com.melbenia.degusta.android.model.Pictures;
import com.melbenia.degusta.android.model.ResponseLikeModel;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

/**
 * Extends DegustaBaseActivity, which supplies the session helpers, baseCreate, actual_activity and
 * the likeCallBack hook overridden below.
 */
public class ZoomGalleryActivity extends DegustaBaseActivity {

    /**
     * Array position equals pager page. It is replaced by GetPicturesTask and by
     * updateDeletePicture, and listeners read it through a captured position, so they see
     * whichever array is current when they fire.
     */
    private Picture[] pictures;

    /**
     * id_picture_selected picks the starting page. actual_offset is the highest cache page index
     * cleared after a like or delete. id_menu_item > 0 switches both fetching and cache clearing
     * to the menu-item key. id_user_local > 0 switches cache clearing to the other-profile keys.
     */
    int id_picture_selected = 0, id_restaurant, actual_offset, id_menu_item, id_ciudad, id_user_multi, id_user_local;
    /**
     * rest_pic_selected limits the start-page match to restaurant pictures. flag_user_photos shows
     * the restaurant rather than the author in the header and picks the cache key family.
     * empty_pictures means the list must be fetched.
     */
    boolean rest_pic_selected, flag_user_photos, empty_pictures;
    /**
     * Picture ids used both to build the cache key and as the argument of the group request in
     * GetPicturesTask.
     */
    int[] ids_empty_pictures;

    /**
     * Each of the two actions makes its receiver press the matching button, as if the user had
     * tapped it on the page last populated.
     */
    public static final String ACTION_BUENAFOTO = "zoom_gallery.ACTION_BUENAFOTO";
    public static final String ACTION_DELICIOSO = "zoom_gallery.ACTION_DELICIOSO";
    private BuenaFotoReceiver buenaFotoReceiver;
    private DeliciosoReceiver deliciosoReceiver;

    ZoomGalleryAdapter adapter;

    View header_info,bottom_info, shadow_bottom;
    RoundedImageView riv_owner_picture;
    TextView tw_owner_desc, tw_owner_picture, tw_title_picture,
            tw_count_buenafoto, tw_count_delicioso;
    Button btn_buenafoto, btn_delicioso;
    View btn_nav_back,btn_delete_picture;
    ViewPager viewPager;

    ProgressBar loading;
    View holder_favs_tw;
    /**
     * Assigned only inside GetPicturesTask. The like handlers and updateDeletePicture delete it
     * only when empty_pictures is true, which is the only case where that task runs.
     */
    String key_cache_empty_photos;
    String origen_galeria;

    /**
     * In-flight like tasks per kind, so that a newer task for the same object can cancel older
     * ones. Created as CopyOnWriteArrayList so entries can be removed while the list is being
     * iterated.
     */
    List<CommonLikeTask> colaBuenaFoto, colaDelicioso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_gallery);
        baseCreate(savedInstanceState,"ZoomGalleryActivity");
        set_status_bar_color(R.color.black_dg,true);

        // Without extras, every field keeps its default and pictures stays null, so
        // populate_viewpager sets no adapter and the panel stays empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Gson gson = new Gson();
            String pictures_s = bundle.getString("list_pictures");
            id_picture_selected = bundle.getInt("id_picture",0);
            id_restaurant = bundle.getInt("id_restaurant",0);
            actual_offset = bundle.getInt("actual_offset",0);
            id_menu_item = bundle.getInt("id_menu_item",0);
            rest_pic_selected = bundle.getBoolean("rest_selected",false);
            flag_user_photos = bundle.getBoolean("flag_user_photos",false);
            id_user_multi = bundle.getInt("id_user_multi",0);
            id_user_local = bundle.getInt("id_user_local",0);
            empty_pictures  = bundle.getBoolean("empty_pictures",false);
            ids_empty_pictures  = bundle.getIntArray("ids_empty_pictures");
            origen_galeria = bundle.getString("origen","");
            // The pictures JSON is parsed last into the array the adapter will show. A missing
            // string leaves pictures null.
            pictures  = gson.fromJson(pictures_s, Picture[].class);
        }

        // A CopyOnWriteArrayList iterator walks a snapshot, so the remove calls inside the loops
        // of add_cola_task_* cannot throw ConcurrentModificationException.
        colaBuenaFoto = new java.util.concurrent.CopyOnWriteArrayList<>();
        colaDelicioso = new java.util.concurrent.CopyOnWriteArrayList<>();

        // login_city runs before the session city is read, so that id_ciudad can be taken from it.
        login_city();

        // Falls back to 0 when there is no session or no city. That 0 then becomes part of every
        // cache key and deep link built from id_ciudad.
        id_ciudad = (getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() != null) ?
                getSessionCiudad().getCiudadInstance().getId() : 0;

        btn_nav_back = findViewById(R.id.btn_nav_back);
        btn_nav_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both receivers are registered as not exported, so other apps cannot trigger them. They
        // are unregistered in onDestroy.
        IntentFilter i_buena = new IntentFilter(ACTION_BUENAFOTO);
        buenaFotoReceiver = new BuenaFotoReceiver();
        ContextCompat.registerReceiver(this, buenaFotoReceiver, i_buena, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter i_delicioso = new IntentFilter(ACTION_DELICIOSO);
        deliciosoReceiver = new DeliciosoReceiver();
        ContextCompat.registerReceiver(this, deliciosoReceiver, i_delicioso, ContextCompat.RECEIVER_NOT_EXPORTED);

        header_info = findViewById(R.id.header_info);
        bottom_info = findViewById(R.id.bottom_info_picture);
        shadow_bottom = findViewById(R.id.shadow_bottom);
        riv_owner_picture = (RoundedImageView) findViewById(R.id.riv_owner_picture);
        tw_owner_picture = (TextView) findViewById(R.id.tw_owner_picture);
        tw_owner_desc = (TextView) findViewById(R.id.tw_owner_desc);
        tw_title_picture = (TextView) findViewById(R.id.tw_title_picture);
        tw_count_buenafoto = (TextView) findViewById(R.id.tw_count_buenafoto);
        tw_count_delicioso = (TextView) findViewById(R.id.tw_count_delicioso);
        btn_buenafoto = (Button) findViewById(R.id.btn_buenafoto);
        btn_delicioso = (Button) findViewById(R.id.btn_delicioso);
        btn_delete_picture = findViewById(R.id.btn_delete_picture);
        holder_favs_tw = findViewById(R.id.holder_favs_tw);
        loading = (ProgressBar) findViewById(R.id.firstTimeLoading);
        viewPager = (ViewPager) findViewById(R.id.pictures_viewpager);

        // Adds a 10 dp transparent gap between neighbouring pages.
        int pixels_margin = (int) UtilsDegusta.convertDpToPixel(10, this);
        viewPager.setPageMargin(pixels_margin);
        viewPager.setPageMarginDrawable(android.R.color.transparent);

        // When pictures must be fetched, the info panels stay hidden and a spinner shows until
        // GetPicturesTask fills the array and calls populate_viewpager itself.
        if (empty_pictures) {
            header_info.setVisibility(View.GONE);
            bottom_info.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            GetPicturesTask getPictures = new GetPicturesTask();
            // Uses the thread pool executor, so the fetch does not wait behind other AsyncTasks on
            // the default serial executor.
            getPictures.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            header_info.setVisibility(View.VISIBLE);
            bottom_info.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            populate_viewpager();
        }


        screen_galeria();
    }

    /**
     * Sends a screen event only when an origin extra was given and the session is logged in. It
     * runs on a new thread so login_city and the analytics call stay off the UI thread.
     */
    public void screen_galeria() {
        if (origen_galeria != null && !origen_galeria.isEmpty()) {

            new Thread(new Runnable() {
                public void run() {
                    login_city();

                    if (getSessionCiudad().isLoggedIn()) {

                        Analytics.with(ZoomGalleryActivity.this).screen("", "Galeria Fotos",
                                new Properties().putValue("ciudad",
                                                getSessionCiudad().getCiudadInstance().getName())
                                        .putValue("ciudad_id_ext",getSessionCiudad().getCiudadInstance().getId()+"")
                                        .putValue("ciudad_id_int",getSessionCiudad().getCiudadInstance().getId_city_int()+"")
                                        .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                        .putValue("pais_id", getSessionCiudad().getPaisInstance().getId()+"")
                                        .putValue("origen", origen_galeria));
                    }
                }
            }).start();

        }
    }

    /**
     * Wires the page listener and adapter, then opens the page whose id matches
     * id_picture_selected. It does nothing beyond adding the listener when pictures is null or
     * empty.
     */
    public void populate_viewpager() {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Rebinds the header, counters and button listeners to the newly shown page.
                populate_info_picture(i);

                //reset state of the page ...
                ImageViewTouch imageViewTouch = (ImageViewTouch) viewPager.findViewWithTag("tiw_" + i);
                // Looks up the page view tagged "tiw_" plus its position. The lookup returns null
                // when that page is not among the pager's current child views, so the zoom reset
                // is skipped then.
                if (imageViewTouch != null) {
                    imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        if (pictures != null && pictures.length > 0) {
            adapter = new ZoomGalleryAdapter(this, pictures);
            viewPager.setAdapter(adapter);

            // The last match wins and the default is 0. For example, with ids [5, 9, 9],
            // id_picture_selected 9 and rest_pic_selected false, the result is page 2. With
            // rest_pic_selected true, only pictures flagged as restaurant pictures can match, so a
            // user picture with the same id is passed over.
            int position_selected = 0;
            for (int i = 0; i < pictures.length; i++) {
                if (rest_pic_selected) {
                    if (pictures[i].isRestaurant_pic()) {
                        if (pictures[i].getId() == id_picture_selected) {
                            position_selected = i;
                        }
                    }
                } else {
                    if (pictures[i].getId() == id_picture_selected) {
                        position_selected = i;
                    }
                }
            }

            // The panel is filled here directly instead of waiting for onPageSelected, so the
            // opening page gets its info even if no selection event is raised.
            viewPager.setCurrentItem(position_selected);
            populate_info_picture(position_selected);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(buenaFotoReceiver);
        unregisterReceiver(deliciosoReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            Log.v("orientation" , "land");
            shadow_bottom.setVisibility(View.GONE);
            header_info.setVisibility(View.GONE);
            bottom_info.setVisibility(View.GONE);
        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            Log.v("orientation" , "port");
            shadow_bottom.setVisibility(View.VISIBLE);
            header_info.setVisibility(View.VISIBLE);
            bottom_info.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The new task is appended first; older entries reported by more_than_one_element_cola_like for
     * the same object are then cancelled with interruption and removed.
     */
    public void add_cola_task_buenafoto(CommonLikeTask task){

        if(colaBuenaFoto != null){
            colaBuenaFoto.add(task);
        }

        if(colaBuenaFoto != null && colaBuenaFoto.size() > 0){
            // The new task is excluded by the identity check, so only older tasks for the same
            // object can be cancelled.
            for(CommonLikeTask c : colaBuenaFoto){
                if(c != task && UtilsDegusta.more_than_one_element_cola_like(colaBuenaFoto,c.getId_object())){
                    c.cancel(true);
                    colaBuenaFoto.remove(c);
                }
            }
        }

    }

    /**
     * Same queue-and-cancel steps as add_cola_task_buenafoto, applied to the delicioso list.
     */
    public void add_cola_task_delicioso(CommonLikeTask task){

        if(colaDelicioso != null){
            colaDelicioso.add(task);
        }

        if(colaDelicioso != null && colaDelicioso.size() > 0){
            for(CommonLikeTask c : colaDelicioso){
                if(c != task && UtilsDegusta.more_than_one_element_cola_like(colaDelicioso,c.getId_object())){
                    c.cancel(true);
                    colaDelicioso.remove(c);
                }
            }
        }

    }


    /**
     * Only called from the "set" branches, so removing a like is never tracked. It needs a
     * non-null picture and a non-empty tipo, and it sends the event from a new thread.
     */
    public void track_like(final Picture picture_obj, final String tipo){

        if(picture_obj != null && tipo != null && !tipo.isEmpty()) {

            new Thread(new Runnable() {
                public void run() {


                    if(ZoomGalleryActivity.this != null){

                        login_city();
                        SessionCiudad sessionCiudad = getSessionCiudad();

                        String url_intent_restaurant = "degusta://open/"+id_ciudad+
                                "/restaurant/"+picture_obj.getId_restaurant()+"/picture/"+picture_obj.getId();

                        if (getSessionCiudad().isLoggedIn()) {

                            // One property key is built from the lowercased country name followed
                            // by "_id_rest", so that key changes with the session's country.
                            Analytics.with(ZoomGalleryActivity.this).track("Foto Gustada",
                                    new Properties().putValue("ciudad", sessionCiudad.getCiudadInstance().getName())
                                            .putValue("ciudad_id_ext", sessionCiudad.getCiudadInstance().getId()+"")
                                            .putValue("ciudad_id_int", sessionCiudad.getCiudadInstance().getId_city_int()+"")
                                            .putValue("pais", sessionCiudad.getPaisInstance().getName())
                                            .putValue("pais_id", sessionCiudad.getPaisInstance().getId()+"")
                                            .putValue(sessionCiudad.getPaisInstance().getName().toLowerCase()+"_id_rest", picture_obj.getId_restaurant()+"")
                                            .putValue("nombre_restaurante", picture_obj.getRestaurant_name())
                                            .putValue("id_rest", picture_obj.getId_restaurant()+"")
                                            .putValue("tipo", tipo)
                                            .putValue("display_name", picture_obj.getDisplay_name())
                                            .putValue("id_user_local", picture_obj.getId_user_local()+"")
                                            .putValue("id_picture", picture_obj.getId()+"")
                                            .putValue("picture_url", picture_obj.getPicture_url())
                                            .putValue("user_picture_url", picture_obj.getUser_picture_url())
                                            .putValue("intent_url", url_intent_restaurant)

                            );
                        }
                    }

                }
            }).start();

        }

    }

    /**
     * For a user picture, shows and fills the whole panel and rebinds every listener to this
     * position. For a restaurant picture, or when the array is empty, hides the panel. It reads
     * getLikes()[0] directly, so each user picture is expected to carry at least one Like entry.
     */
    public void populate_info_picture(final int position) {

        if (pictures != null && pictures.length > 0 && pictures[position] != null && !pictures[position].isRestaurant_pic()) {

            tw_title_picture.setVisibility(View.VISIBLE);
            tw_owner_picture.setVisibility(View.VISIBLE);
            tw_owner_desc.setVisibility(View.VISIBLE);
            btn_buenafoto.setVisibility(View.VISIBLE);
            btn_delicioso.setVisibility(View.VISIBLE);
            riv_owner_picture.setVisibility(View.VISIBLE);
            holder_favs_tw.setVisibility(View.VISIBLE);

            tw_title_picture.setText(pictures[position].getTitle());

            if(flag_user_photos){
                tw_owner_picture.setText(pictures[position].getRestaurant_name());
            }else{
                tw_owner_picture.setText(pictures[position].getDisplay_name());
            }

            tw_owner_desc.setText(pictures[position].getPublished_formatted_date());

            init_session();
            // Delete is offered only to a logged-in user and only for a picture whose erasable
            // value is above 0.
            if (getSessionDg().isLoggedIn()) {
                if(pictures[position].getErasable() > 0){

                    // Any old listener is replaced so that the confirm dialog deletes the picture
                    // at this position.
                    btn_delete_picture.setOnClickListener(null);
                    btn_delete_picture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            new AlertDialog.Builder(ZoomGalleryActivity.this)
                                    .setTitle("Degusta")
                                    .setMessage("¿Desea eliminar la imagen?")
                                    .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            // The position is passed along so that
                                            // updateDeletePicture can remove the right entry and
                                            // choose the next page.
                                            DeletePictureTask deletePictureTask = new DeletePictureTask(pictures[position].getId(),position,ZoomGalleryActivity.this);
                                            deletePictureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                                        }
                                    })
                                    .setNegativeButton("NO", null)
                                    .show();

                        }
                    });

                    btn_delete_picture.setVisibility(View.VISIBLE);

                }else{
                    btn_delete_picture.setVisibility(View.GONE);
                }
            } else {
                btn_delete_picture.setVisibility(View.GONE);
            }

            // Counters show only when above zero. For example, a count of 3 shows "3 Se ve
            // delicioso".
            if(pictures[position].getLikes()[0].getSeVeDelicioso().getCount() > 0){
                tw_count_delicioso.setText(pictures[position].getLikes()[0].getSeVeDelicioso().getCount()+" Se ve delicioso");
                tw_count_delicioso.setVisibility(View.VISIBLE);
            }else{
                tw_count_delicioso.setVisibility(View.GONE);
            }

            if(pictures[position].getLikes()[0].getBuenaFoto().getCount() > 0){
                tw_count_buenafoto.setText(pictures[position].getLikes()[0].getBuenaFoto().getCount()+" Buena foto");
                tw_count_buenafoto.setVisibility(View.VISIBLE);
            }else{
                tw_count_buenafoto.setVisibility(View.GONE);
            }

            // The activated state mirrors the active flag. The click handlers below read
            // isActivated to choose between "set" and "reset", so this must stay in step with the
            // model.
            if(pictures[position].getLikes()[0].getBuenaFoto().getActive() > 0){
                btn_buenafoto.setActivated(true);
            }else{
                btn_buenafoto.setActivated(false);
            }

            if(pictures[position].getLikes()[0].getSeVeDelicioso().getActive() > 0){
                btn_delicioso.setActivated(true);
            }else{
                btn_delicioso.setActivated(false);
            }

            // The listener is rebound on every populate so that it acts on this position.
            btn_buenafoto.setOnClickListener(null);
            btn_buenafoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Picture.Like[] likes = pictures[position].getLikes();
                    init_session();
                    if(getSessionDg().isLoggedIn()){

                        // A like changes counts stored in the fetched group, so that cache entry
                        // is dropped and the next fetch goes to the API.
                        if(empty_pictures){
                            try {
                                Reservoir.delete(key_cache_empty_photos);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Optimistic toggle. For example, count 4 and inactive becomes count 5 and
                        // active, and setLikesObject repopulates the panel if this page is
                        // current. The task is queued before it is executed, so older tasks for
                        // the same picture are cancelled first.
                        if (btn_buenafoto.isActivated()) {

                            likes[0].getBuenaFoto().setCount(likes[0].getBuenaFoto().getCount() - 1);
                            likes[0].getBuenaFoto().setActive(0);
                            setLikesObject(position, likes, "buenaFoto");
                            CommonLikeTask commonLikeTask = new CommonLikeTask("pictures", pictures[position].getId(), position, "reset", "buenaFoto", ZoomGalleryActivity.this);
                            add_cola_task_buenafoto(commonLikeTask);
                            commonLikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                        } else {

                            likes[0].getBuenaFoto().setCount(likes[0].getBuenaFoto().getCount() + 1);
                            likes[0].getBuenaFoto().setActive(1);
                            setLikesObject(position, likes, "buenaFoto");
                            CommonLikeTask commonLikeTask = new CommonLikeTask("pictures", pictures[position].getId(), position, "set", "buenaFoto", ZoomGalleryActivity.this);
                            add_cola_task_buenafoto(commonLikeTask);
                            commonLikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                            track_like(pictures[position],"buenaFoto");

                        }

                    }else{
                        // Signed-out users get the login dialog. It is passed the picture id and
                        // an action string that reflects the button state at the moment of the
                        // click.
                        DialogFragment dialog_main_login = new MainLoginDialog();

                        Bundle args = new Bundle();
                        args.putInt("login.action.id_object", pictures[position].getId());
                        if (btn_buenafoto.isActivated()) {
                            args.putString("login.action", "degusta.buenafoto.reset");
                        } else {
                            args.putString("login.action", "degusta.buenafoto.set");
                        }

                        dialog_main_login.setArguments(args);

                        // commitAllowingStateLoss does not throw if the activity's state has
                        // already been saved, but the dialog may then be lost.
                        getSupportFragmentManager().beginTransaction()
                                .add(dialog_main_login, "dialog_main_login")
                                .commitAllowingStateLoss();

                    }

                }
            });

            btn_delicioso.setOnClickListener(null);
            // Mirrors the buenafoto handler for the seVeDelicioso like kind and its own task list.
            btn_delicioso.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Picture.Like[] likes = pictures[position].getLikes();
                    init_session();
                    if(getSessionDg().isLoggedIn()) {

                        if(empty_pictures){
                            try {
                                Reservoir.delete(key_cache_empty_photos);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (btn_delicioso.isActivated()) {

                            likes[0].getSeVeDelicioso().setCount(likes[0].getSeVeDelicioso().getCount() - 1);
                            likes[0].getSeVeDelicioso().setActive(0);
                            setLikesObject(position, likes, "seVeDelicioso");
                            CommonLikeTask commonLikeTask = new CommonLikeTask("pictures", pictures[position].getId(), position, "reset", "seVeDelicioso", ZoomGalleryActivity.this);
                            add_cola_task_delicioso(commonLikeTask);
                            commonLikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                        } else {

                            likes[0].getSeVeDelicioso().setCount(likes[0].getSeVeDelicioso().getCount() + 1);
                            likes[0].getSeVeDelicioso().setActive(1);
                            setLikesObject(position, likes, "seVeDelicioso");
                            CommonLikeTask commonLikeTask = new CommonLikeTask("pictures", pictures[position].getId(), position, "set", "seVeDelicioso", ZoomGalleryActivity.this);
                            add_cola_task_delicioso(commonLikeTask);
                            commonLikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                            track_like(pictures[position],"seVeDelicioso");

                        }
                    }else{
                        DialogFragment dialog_main_login = new MainLoginDialog();

                        Bundle args = new Bundle();
                        args.putInt("login.action.id_object", pictures[position].getId());
                        if (btn_delicioso.isActivated()) {
                            args.putString("login.action", "degusta.delicioso.reset");
                        } else {
                            args.putString("login.action", "degusta.delicioso.set");
                        }

                        dialog_main_login.setArguments(args);

                        getSupportFragmentManager().beginTransaction()
                                .add(dialog_main_login, "dialog_main_login")
                                .commitAllowingStateLoss();

                    }
                }
            });

            // Restaurant galleries show the restaurant photo with a placeholder. Otherwise the
            // author's photo is shown, and both the avatar and the name open PerfilAjenoActivity
            // for that author. Both images are resized to 200x200 and center-cropped.
            if (flag_user_photos) {
                PicassoCache.getPicassoInstance(this).load(pictures[position].getRestaurant_picture_url()).placeholder(R.drawable.rest_sin_foto).resize(200, 200).centerCrop().into(riv_owner_picture);
            } else {
                PicassoCache.getPicassoInstance(this).load(pictures[position].getUser_picture_url()).resize(200, 200).centerCrop().into(riv_owner_picture);

                View.OnClickListener linkToPerfilAjeno = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // UtilsDegusta.isFirstClick guards the launch, so PerfilAjenoActivity
                        // opens only when that helper allows the click.
                        if(UtilsDegusta.isFirstClick()){
                            Intent intent = new Intent(getApplicationContext(), PerfilAjenoActivity.class);
                            intent.putExtra("id_user_local",pictures[position].getId_user_local());
                            startActivity(intent);
                        }
                    }
                };

                riv_owner_picture.setOnClickListener(linkToPerfilAjeno);
                tw_owner_picture.setOnClickListener(linkToPerfilAjeno);
            }


        } else {
            // Restaurant pictures and an empty array leave only the image visible.
            tw_title_picture.setVisibility(View.GONE);
            tw_owner_picture.setVisibility(View.GONE);
            tw_owner_desc.setVisibility(View.GONE);
            tw_count_delicioso.setVisibility(View.GONE);
            tw_count_buenafoto.setVisibility(View.GONE);
            btn_buenafoto.setVisibility(View.GONE);
            btn_delicioso.setVisibility(View.GONE);
            btn_delete_picture.setVisibility(View.GONE);
            riv_owner_picture.setVisibility(View.GONE);

            holder_favs_tw.setVisibility(View.GONE);
        }
    }

    /**
     * Copies just one like kind into the stored picture: "seVeDelicioso" in any letter case
     * updates that kind, and any other tag, null included, updates buenaFoto. It then hands the
     * array to the adapter and refreshes the panel only if that page is the one on screen.
     */
    public void setLikesObject(int position, Picture.Like[] likes, String tag) {

        if (pictures != null && pictures.length > 0 && adapter != null && likes != null) {
            Log.v("update_likes","true");

            if(tag != null && tag.equalsIgnoreCase("seVeDelicioso")){
                // From the click handlers, likes is the same array as
                // pictures[position].getLikes(), so this copy is a no-op there. From likeCallBack
                // it brings in the server's counts.
                pictures[position].getLikes()[0].setSeVeDelicioso(likes[0].getSeVeDelicioso());
            }else{
                pictures[position].getLikes()[0].setBuenaFoto(likes[0].getBuenaFoto());
            }

            adapter.setPictures(pictures);
            adapter.notifyDataSetChanged();

            if(viewPager.getCurrentItem() == position){
                populate_info_picture(position);
            }

        }
    }

    @Override
    public void likeCallBack(int request_code, final int position, final ResponseLikeModel responseLike, final String tag) {

        // Nothing happens unless the request code is 200 and a response body exists, so a failed
        // request keeps the optimistic local counts.
        if (request_code == 200 && responseLike != null) {
            setLikesObject(position, responseLike.getLikes(), tag);

            // Clears cached photo pages. With id_menu_item set, one key is cleared. Otherwise
            // pages 0 through actual_offset inclusive are cleared, so an actual_offset of 2
            // removes the keys ending in _0, _1 and _2. The key family is chosen by id_user_local
            // first, then by flag_user_photos.
            int max_offset = actual_offset;
            int offset_star = 0;
            if(id_menu_item > 0){
                try {
                    Reservoir.delete(CacheKeys.PERSONAL_USER_PHOTOS+"_"+id_ciudad+"_menu_item_"+id_menu_item);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else {

                for (int i = offset_star; i <= max_offset; i++) {
                    // Each delete has its own try, so one failure does not stop the rest of the
                    // loop.
                    try {
                        if(id_user_local > 0){
                            Reservoir.delete(CacheKeys.PERFIL_AJENO_FOTOS+"_"+id_ciudad+"_"+id_user_local+"_"+i);
                        }else{
                            Reservoir.delete(flag_user_photos ? CacheKeys.PERSONAL_USER_PHOTOS+"_"+id_ciudad+"_"+id_user_multi+"_"+i : CacheKeys.PHOTOS_USER_REST+"_"+id_restaurant+"_"+i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // setPackage limits each refresh broadcast to this app's own receivers.
            Intent intent = new Intent("feed_fotos.UPDATE");
            intent.putExtra("id_object", responseLike.getId_object());
            intent.setPackage(getPackageName());
            sendBroadcast(intent);

            Intent intent1 = new Intent("my_fotos.UPDATE");
            intent1.setPackage(getPackageName());
            sendBroadcast(intent1);


            Intent intent2 = new Intent("perfil_ajeno_fotos.UPDATE");
            intent2.setPackage(getPackageName());
            sendBroadcast(intent2);
        }
    }

    /**
     * Removes the deleted picture, keeps the pager on the same index (which now shows the next
     * picture), and falls back to page 0 when the last page was deleted. For example, with 4
     * pictures, deleting index 1 shows the former index 2, while deleting index 3 goes to page 0.
     * The activity finishes when nothing is left or no adapter exists.
     */
    public void updateDeletePicture(int id_pic_deleted, int position_pick_deleted) {

        // ArrayUtils.removeElement returns a new array without the first element equal to the one
        // at that position.
        pictures = ArrayUtils.removeElement(pictures, pictures[position_pick_deleted]);
        if (pictures.length > 0) {
            if (adapter != null) {

                adapter.setPictures(pictures);
                adapter.notifyDataSetChanged();
                if (pictures.length > position_pick_deleted) {
                    viewPager.setCurrentItem(position_pick_deleted);
                    populate_info_picture(position_pick_deleted);
                } else {
                    viewPager.setCurrentItem(0);
                    populate_info_picture(0);
                }

            } else {
                finish();
            }

        } else {
            finish();
        }

        // The cache and broadcast cleanup below still runs after finish(), because finish() does
        // not stop this method.
        int max_offset = actual_offset;
        int offset_star = 0;
        if(id_menu_item > 0){
            try {
                Reservoir.delete(CacheKeys.PERSONAL_USER_PHOTOS+"_"+id_ciudad+"_menu_item_"+id_menu_item);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else {

            for (int i = offset_star; i <= max_offset; i++) {
                try {
                    if(id_user_local > 0){
                        Reservoir.delete(CacheKeys.PERFIL_AJENO_FOTOS+"_"+id_ciudad+"_"+id_user_local+"_"+i);
                    }else{
                        Reservoir.delete(flag_user_photos ? CacheKeys.PERSONAL_USER_PHOTOS+"_"+id_ciudad+"_"+id_user_multi+"_"+i : CacheKeys.PHOTOS_USER_REST+"_"+id_restaurant+"_"+i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Feeds are told which picture changed while pictures remain. Once the gallery is empty,
        // they get the close action instead.
        if (pictures.length > 0) {

            Intent intent = new Intent("feed_fotos.UPDATE");
            intent.putExtra("id_object", id_pic_deleted);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);

        } else {

            Intent intent = new Intent("feed_fotos.ACTION_CLOSE");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        Intent intent1 = new Intent("restaurant.ACTION_UPDATE_PICTURES");
        intent1.setPackage(getPackageName());
        sendBroadcast(intent1);

        if(empty_pictures){
            try {
                Reservoir.delete(key_cache_empty_photos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent2 = new Intent("my_reviews.UPDATE");
        intent2.setPackage(getPackageName());
        sendBroadcast(intent2);

        Intent intent3 = new Intent("my_fotos.UPDATE");
        intent3.setPackage(getPackageName());
        sendBroadcast(intent3);

        Intent intent4 = new Intent("perfil_ajeno_fotos.UPDATE");
        intent4.setPackage(getPackageName());
        sendBroadcast(intent4);

    }

    /**
     * Turns the ACTION_DELICIOSO broadcast into a click on the delicioso button. The click goes
     * through the listener bound to the page last populated, and shows the login dialog when
     * signed out.
     */
    class DeliciosoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.v("receiver", "delicioso");
            if (intent.getAction().equals(ACTION_DELICIOSO)) {

                if(btn_delicioso != null){
                    btn_delicioso.performClick();
                }

            }
        }
    }

    /**
     * Same as DeliciosoReceiver, for ACTION_BUENAFOTO and the buenafoto button.
     */
    class BuenaFotoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ACTION_BUENAFOTO)) {
                if(btn_buenafoto != null){
                    btn_buenafoto.performClick();
                }
            }
        }
    }

    /**
     * Fetches the picture group when none was passed in. doInBackground returns JSON from a cache
     * entry that has not expired, or else from the API. onPostExecute caches a fresh result,
     * installs the pictures and builds the pager.
     */
    public class GetPicturesTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        boolean cached_pictures = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // The work runs only when the base class's actual_activity is set. Otherwise the task
            // returns null and only the spinner is hidden.
            if (actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(ZoomGalleryActivity.this);

                if(id_menu_item > 0){
                    key_cache_empty_photos = CacheKeys.PERSONAL_USER_PHOTOS+"_"+id_ciudad+"_menu_item_"+id_menu_item;
                }else{
                    // Joins the ids with commas into the key suffix. For example, [12, 15, 20]
                    // gives "12,15,20". A null or empty array gives an empty suffix.
                    String ids_photos = "";
                    if(ids_empty_pictures != null && ids_empty_pictures.length > 0){
                        for(int i = 0; i < ids_empty_pictures.length;i++){
                            ids_photos += (i == 0) ? ids_empty_pictures[i] : ",".concat(""+ids_empty_pictures[i]);
                        }
                    }
                    key_cache_empty_photos = CacheKeys.PERSONAL_USER_PHOTOS+"_"+id_ciudad+"_"+ids_photos;
                }



                try {
                    //check if we have cached it
                    Pictures cached_group_of_pictures = Reservoir.get(key_cache_empty_photos, Pictures.class);
                    if (cached_group_of_pictures != null && !CacheKeys.is_expire(cached_group_of_pictures.getExpire_time())) {

                        String json_r = gson.toJson(cached_group_of_pictures);
                        cached_pictures = true;
                        return json_r;
                    } else {
                        Reservoir.delete(key_cache_empty_photos);
                        // missing or expired cache: fall back to the API request below
                        throw new Exception();
                    }

                } catch (Exception e) {
                    // Reached both on a forced miss and on any error while reading the cache.
                    // Menu-item photos and grouped photos use different API calls.
                    JSONObject r = null;
                    if(id_menu_item > 0){
                        r = apiRequest.get_menu_item_photos(id_menu_item);
                    }else {
                        r = apiRequest.get_group_of_pictures(ids_empty_pictures);
                    }

                    return (r != null) ? r.toString() : null;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if(loading != null){
                loading.setVisibility(View.GONE);
            }

            if (response != null) {

                Log.d("r_user_pictures", response);
                // Cached results are accepted without a request code. Fresh ones need a 200 from
                // the API.
                if (apiRequest.getRequest_code() == 200 || cached_pictures) {

                    Pictures pictures_response = gson.fromJson(response, Pictures.class);
                    try {
                        // Only a result fresh from the server is stamped to expire in two minutes
                        // and written. A cached group keeps its original expiry.
                        if (!cached_pictures) {
                            pictures_response.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                            Reservoir.put(key_cache_empty_photos, pictures_response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Only a non-empty list replaces pictures and shows the panels. Otherwise the
                    // screen keeps only the hidden spinner and no pager content.
                    if(pictures_response != null && pictures_response.getPictures() != null && pictures_response.getPictures().length > 0){

                        pictures = pictures_response.getPictures();
                        header_info.setVisibility(View.VISIBLE);
                        bottom_info.setVisibility(View.VISIBLE);

                        populate_viewpager();
                    }

                }
            }
        }

    }

    /**
     * Static and holding only a weak reference, so a running delete does not keep the activity
     * alive. The success path casts that activity to ZoomGalleryActivity to call
     * updateDeletePicture.
     */
    public static class DeletePictureTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        int id_picture;
        int position;

        WeakReference<DegustaBaseActivity> weakActivity;

        public DeletePictureTask(int id, int position, DegustaBaseActivity activity) {
            this.id_picture = id;
            this.position = position;
            this.weakActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A loading dialog stays up until onPostExecute hides it.
            UtilsDegusta.show_loading_dialog(weakActivity.get(),"Borrando..");
        }

        @Override
        protected String doInBackground(String... strings) {

            DegustaBaseActivity activity = weakActivity.get();
            if (activity != null) {

                apiRequest = new ApiDegustaPrivate(activity);
                JSONObject r = apiRequest.delete_picture(id_picture);
                return (r != null) ? r.toString() : null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {

            // The dialog is hidden first, even when the activity is gone or the response is null.
            UtilsDegusta.hide_loading_dialog();

            Activity activity = weakActivity.get();
            if (activity != null) {

                if (response != null) {

                    Log.v("delete_resp", response);

                    // A 200 removes the picture locally. Any other code shows the server's message
                    // through the API helper.
                    if (apiRequest.getRequest_code() == 200) {

                        ((ZoomGalleryActivity) activity).updateDeletePicture(id_picture, position);

                    }else{
                        apiRequest.mostrar_user_msg(activity,response);
                    }
                }
            }
        }

    }

}
