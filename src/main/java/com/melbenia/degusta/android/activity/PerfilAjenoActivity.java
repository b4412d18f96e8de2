/*
 * Shows another user's public profile and that user's most recent reviews in the current city, and
 * lets the viewer block, unblock or report that user. onCreate registers a broadcast receiver,
 * reads the target id_user_local from the intent and starts UserInfoTask. UserInfoTask loads the
 * profile from the Reservoir cache or the API and passes it to populate_view. Unless the user is
 * blocked, populate_view calls get_comments, and UserReviewsTask feeds populate_comments, which
 * inflates one row per review tagged "tag_comment_<id>". Like callbacks and broadcasts later find
 * those rows by that tag to repaint them, clear the comment cache or reload the list.
 */
package com.melbenia.degusta.android.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.AsyncTask.BlockUserTask;
import com.melbenia.degusta.android.AsyncTask.CommonLikeTask;
import com.melbenia.degusta.android.AsyncTask.ReportUserTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsBlockUser;
import com.melbenia.degusta.android.degustaSDK.ParamsReportUser;
import com.melbenia.degusta.android.dialogFragment.ExpandPictureDialog;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.dialogFragment.OptionCommentDialog;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.ExpandableTextView;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.RatingBarProm;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.CommentRestaurant;
import com.melbenia.degusta.android.model.ResponseLikeComment;
import com.melbenia.degusta.android.model.ResultComments;
import com.melbenia.degusta.android.model.User;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class PerfilAjenoActivity extends DegustaBaseActivity implements PopupMenu.OnMenuItemClickListener{

    /**
     * Spinner inside the comments area; UserReviewsTask hides it when it finishes, and blocking
     * the user hides it too.
     */
    ProgressBar loadingComments;
    /**
     * Full-screen spinner shown by UserInfoTask from onPreExecute until its result arrives.
     */
    ProgressBar firstLoading;
    /**
     * Container that populate_comments appends comment rows to. Every path that reloads comments
     * empties it first, because populate_comments only adds rows and never removes old ones.
     */
    LinearLayout holder_last_comments;
    LinearLayout holder_comments_btns;
    /**
     * Pending like tasks for comments. A CopyOnWriteArrayList lets the queue methods cancel and
     * remove entries while iterating over the same list.
     */
    List<CommonLikeTask> colaMegusta = new CopyOnWriteArrayList<>();
    List<CommonLikeTask> colaMuyutil = new CopyOnWriteArrayList<>();
    /**
     * Last non-empty comment page shown. LikeCommentReceiver uses it to check whether a broadcast
     * object id belongs to a comment on this screen.
     */
    ResultComments resultComments;
    /**
     * Target user's local id, read from the "id_user_local" extra and 0 when no extras were
     * passed; it is part of every cache key and API call here.
     */
    int id_user_local;

    Button btn_more_comments;
    /**
     * One Intent shared by every thumbnail in the list. Each click writes its own scroll_id into
     * it before starting FeedFotosActivity, and it stays null when no comment has pictures, so
     * thumbnail clicks then do nothing.
     */
    Intent i_zoom;
    Gson gson;

    /**
     * Whether the viewed user is blocked on this device, as reported by
     * UtilsDegusta.is_user_blocked. It decides the popup title, the state sent by BlockUserTask
     * and whether comments are loaded.
     */
    boolean user_is_blocked = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired.
     */
    private LikeCommentReceiver likeCommentReceiver;
    /**
     * Colour passed to UtilsDegusta.setBackgroundAlpha when the toolbar fades in while scrolling.
     * It is assigned partway through onCreate.
     */
    int mToolbarBackgroundColor;
    ScrollView scrollView;
    View holder_perfil_ajeno;
    /**
     * Window decor root, assigned at the end of onCreate; likeCallBack searches it by tag for the
     * comment row to repaint.
     */
    View main_view;

    private LinearLayout ll_empty_comments;
    private TextView tw_top_calificadores;
    private TextView tw_count_reviews_country;
    private TextView tw_empty_comments;
    private TextView tw_user_locked;
    private View tabs_user_content;



    /**
     * Broadcast action that makes the receiver clear the cached first comment page and reload it;
     * it is registered together with ACTION_UPDATE_BLOCKED in onCreate.
     */
    public static String ACTION_REFRESH_COMMENTS = "PerfilAjenoActivity.ACTION_REFRESH_COMMENTS";
    public static String ACTION_UPDATE_BLOCKED = "PerfilAjenoActivity.ACTION_UPDATE_BLOCKED";

    /**
     * Profile currently shown, set at the start of populate_view; the menu, the comment list and
     * the blocking receiver all do nothing while it is null.
     */
    User.UserData userData;


    // Cola de tareas megusta
    public void add_cola_task_megusta(CommonLikeTask task){
        // Iterating a CopyOnWriteArrayList walks a snapshot, so removing entries inside the loop
        // does not throw. Any older queued task whose object id the helper reports more than once
        // is cancelled and removed. The new task is appended before the loop and skipped by it, so
        // this pass never cancels it.
        if(colaMegusta!=null)
            colaMegusta.add(task);

        // A single entry never matches here, so the size check guards only the loop. The new task
        // itself is excluded, so at most older duplicates for the same comment are cancelled.
        if(colaMegusta!=null && colaMegusta.size()>0){
            for (CommonLikeTask t: colaMegusta){
                if(t != task && UtilsDegusta.more_than_one_element_cola_like(colaMegusta,t.getId_object())){
                    t.cancel(true);
                    colaMegusta.remove(t);
                }
            }
        }
    }

    // Cola de tareas muyutil
    public void add_cola_task_muyutil(CommonLikeTask task){
        // Unlike the me-gusta queue, this method de-duplicates before the new task is appended, so
        // the check sees only the earlier entries. Any of them whose object id occurs more than
        // once is cancelled and removed, and then the new task is added at the end.
        if(colaMuyutil!=null && colaMuyutil.size()>0){
            for (CommonLikeTask t: colaMuyutil){
                if(UtilsDegusta.more_than_one_element_cola_like(colaMuyutil,t.getId_object())){
                    t.cancel(true);
                    colaMuyutil.remove(t);
                }
            }
        }

        if(colaMuyutil!=null)
            colaMuyutil.add(task);
    }



    /**
     * Inflates the three-dots menu and tints the toolbar overflow icon black with SRC_ATOP, which
     * keeps the icon's shape and replaces its colour.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_three_dots, menu);
        if (mToolbar.getOverflowIcon() != null) {
            mToolbar.getOverflowIcon().setColorFilter(ContextCompat.getColor(this,R.color.black), PorterDuff.Mode.SRC_ATOP);
        }

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Builds the popup anchored at the given view, with this activity as click listener. The block
     * item's visibility and title are set after show(); this works because the popup reads its
     * menu items when it draws them.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(this);
        inflater.inflate(R.menu.menu_perfil_ajeno, popup.getMenu());
        popup.show();

        MenuItem item = popup.getMenu().findItem(R.id.btn_block);


        // With no profile loaded yet, the block item keeps its default state from the menu
        // resource.
        if(userData!=null) {
            // Refreshes the session before the login check so a login made elsewhere is seen here.
            init_session();

            // Mostrar opcion solo si el usuario visitado es distinto al usuario actualmente logueado
            if (!getSessionDg().isLoggedIn() || (getSessionDg().isLoggedIn() && getSessionDg().getUserInstance().getUser_data().getId_user_multi() == userData.getId_user_multi())) {
                // Hidden for anonymous viewers and when the viewed id_user_multi equals the
                // logged-in user's, so nobody can block themselves.
                item.setVisible(false);
            }else{
                item.setVisible(true);
                // The title follows user_is_blocked, so after a block it reads "Desbloquear
                // usuario" and after an unblock "Bloquear usuario".
                if (user_is_blocked) {
                    item.setTitle("Desbloquear usuario");
                } else {
                    item.setTitle("Bloquear usuario");
                }
            }

        }
    }

    /**
     * Handles the popup entries. Block toggles the block state through BlockUserTask, and report
     * asks for a reason and sends ReportUserTask. Both return true whether or not an action
     * started, so the click is always consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == R.id.btn_block) {

            if(userData!=null) {
                // Only proceeds when UtilsDegusta.isFirstClick() returns true; otherwise the tap
                // is ignored but still consumed.
                if (UtilsDegusta.isFirstClick()) {

                    // Crear y lanzar task de bloqueo de usuario
                    ParamsBlockUser params = new ParamsBlockUser();
                    // The requested state is the opposite of the current flag: "unlocked" when
                    // blocked, "block" when not.
                    if (user_is_blocked) {
                        params.setState("unlocked");
                    } else {
                        params.setState("block");
                    }
                    params.setId_user_multi(userData.getId_user_multi());

                    // The two callbacks update this screen. On success the task calls one of them,
                    // which switches between blockUserViews and unlockUserViews and so flips
                    // user_is_blocked.
                    BlockUserTask task = new BlockUserTask(PerfilAjenoActivity.this, params, null, new OptionCommentDialog.OnCommentBlocked() {
                        @Override
                        public void onCommentBlocked() {
                            blockUserViews();
                        }
                    }, new OptionCommentDialog.OnCommentUnlocked() {
                        @Override
                        public void onCommentUnlocked() {
                            unlockUserViews();
                        }
                    });
                    task.execute("");

                }
            }

            return true;
        }

        if (itemId == R.id.btn_report) {

            if(userData!=null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The EditText is final so the positive-button listener can read what was typed
                // when the button is pressed.
                final EditText edittext = new EditText(this);
                edittext.setHint("Motivo de reporte");
                builder.setMessage("");
                builder.setTitle("Reportar Usuario");
                builder.setView(edittext);

                builder.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when "Enviar" is pressed and sent as typed, even if
                        // empty.
                        String complain = edittext.getText().toString();
                        if (UtilsDegusta.isFirstClick()) {
                            // Report user
                            ParamsReportUser params = new ParamsReportUser();
                            // Besides the complaint and the target id_user_multi, the report
                            // carries the app version name and device details.
                            params.setApp_version(UtilsDegusta.getVersionName(PerfilAjenoActivity.this));
                            params.setDevice_name("ANDROID");
                            params.setDevice_string(UtilsDegusta.getDeviceString());
                            params.setDevice_type("mobile");
                            params.setComplain(complain);
                            params.setId_user_multi(userData.getId_user_multi());
                            ReportUserTask task_report_user = new ReportUserTask(PerfilAjenoActivity.this, params);
                            task_report_user.execute("");
                        }

                    }
                });


                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();
            }

            return true;
        }

        return false;

    }

    /**
     * The three-dots action opens the custom popup anchored at the item's action view; every other
     * item, including the back arrow, goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        if (id == R.id.btn_dots) {
            showPopup(menuItem.getActionView());
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }




    /**
     * Order matters in onCreate. The layout is set before baseCreate, the receiver is registered
     * before any task can broadcast, and id_user_local is read before UserInfoTask builds its
     * cache key from it. screen_perfil_ajeno then logs the screen on its own thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_perfil_ajeno);
        baseCreate(savedInstanceState,"PerfilAjenoActivity");


        // Me gusta and Muy util
        IntentFilter f = new IntentFilter();
        // The two "superbase." actions deliver like and "muy util" taps for a comment id; the
        // other two refresh comments or the block state.
        f.addAction("superbase.ACTION_ME_GUSTA");
        f.addAction("superbase.ACTION_MUY_UTIL");
        f.addAction(ACTION_REFRESH_COMMENTS);
        f.addAction(ACTION_UPDATE_BLOCKED);

        likeCommentReceiver = new LikeCommentReceiver();
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to the receiver.
        ContextCompat.registerReceiver(this,likeCommentReceiver,f,
                ContextCompat.RECEIVER_NOT_EXPORTED);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id_user_local = extras.getInt("id_user_local",0);
        }

        // Titulo actionbar
        if (getSupportActionBar() != null) {
            // The title starts empty and transparent; populate_view later sets the user's display
            // name, and the scroll listener fades it in.
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("");
        alignTitleCenter(56);
        activeDisplayBack();

        // Alpha 0 makes the toolbar fully transparent over the header until the user scrolls.
        float alpha = 0;
        UtilsDegusta.setBackgroundAlpha(mToolbar,alpha,mToolbarBackgroundColor);
        setAlphaToolbarTitle(alpha);

        set_status_bar_color(0,true);


        gson = new Gson();

        mToolbarBackgroundColor = (getResources().getColor(R.color.white));

        login_city();
        firstLoading = (ProgressBar)findViewById(R.id.firstTimeLoading);
        holder_perfil_ajeno = findViewById(R.id.holder_perfil_ajeno);
        loadingComments = (ProgressBar)findViewById(R.id.loadingComments);
        holder_last_comments = (LinearLayout)findViewById(R.id.holder_last_comments);
        holder_comments_btns = (LinearLayout)findViewById(R.id.holder_comment_btns);
        btn_more_comments = (Button)findViewById(R.id.btn_more_comments);
        scrollView = (ScrollView)findViewById(R.id.holder_perfil_ajeno);

        ll_empty_comments = (LinearLayout)findViewById(R.id.ll_empty_comments);
        tw_count_reviews_country = (TextView)findViewById(R.id.tw_count_reviews_country);
        tw_top_calificadores = (TextView)findViewById(R.id.tw_top_calificadores);
        tw_empty_comments = (TextView)findViewById(R.id.tw_empty_comments);
        tabs_user_content = findViewById(R.id.tabs_user_content);

        tw_user_locked = (TextView)findViewById(R.id.tw_user_locked);

        if(scrollView!=null) {
            // Scroll distance over which the toolbar fades in: the pixel value of 150 dp from
            // convertDpToPixel.
            final int top_riv = (int)UtilsDegusta.convertDpToPixel(150,this);

            final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int scrollY = scrollView.getScrollY(); // For ScrollView

                    // Past the threshold the toolbar and title stay fully opaque. Below it alpha =
                    // scrollY / top_riv; with top_riv at 300 px, scrollY 150 gives 150 * 100 / 300
                    // = 50, then 0.5.
                    if (scrollY >= top_riv) {
                        UtilsDegusta.setBackgroundAlpha(mToolbar,1, mToolbarBackgroundColor);
                        setAlphaToolbarTitle(1);
                    } else {
                        float alpha = (scrollY*100f)/top_riv;
                        alpha = alpha/100;
                        // An alpha of 0 or less (scrollY 0) goes to the explicit zero branch,
                        // which sets exactly 0.
                        if(alpha>0) {
                            UtilsDegusta.setBackgroundAlpha(mToolbar,alpha, mToolbarBackgroundColor);
                            setAlphaToolbarTitle(alpha);
                        }else{
                            UtilsDegusta.setBackgroundAlpha(mToolbar,0, mToolbarBackgroundColor);
                            setAlphaToolbarTitle(0);
                        }
                    }
                }

            };

            // The scroll listener is attached only once the user touches the ScrollView. Removing
            // it before adding keeps a single registration however many touch events arrive.
            scrollView.setOnTouchListener(new View.OnTouchListener(){

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    scrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
                    scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
                    // Returning false leaves the touch unconsumed, so the ScrollView still
                    // scrolls.
                    return false;
                }

            });

        }


        // Runs on the thread pool executor so the profile load does not wait behind other
        // AsyncTasks on the serial executor.
        UserInfoTask task_users = new UserInfoTask();
        task_users.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");

        screen_perfil_ajeno();

        // Set last in onCreate. likeCallBack uses it, which only runs after a like task started
        // from a rendered comment has finished.
        main_view = getWindow().getDecorView().getRootView();


    }


    /**
     * Fades only the toolbar_title TextView, not the whole toolbar; it does nothing when the
     * toolbar or that view is missing.
     */
    @Override
    public void setAlphaToolbarTitle(float alpha){
        if(mToolbar!=null) {
            TextView tw_toolbar_title = mToolbar.findViewById(R.id.toolbar_title);
            if(tw_toolbar_title!=null)
                tw_toolbar_title.setAlpha(alpha);
        }
    }


    /**
     * Binds the profile to the header, counters, rating bars, links and ranking buttons, then
     * either shows the blocked notice or starts loading comments. A null profile leaves the screen
     * unchanged. If the photo view is missing it returns before the profile holder is made
     * visible.
     */
    public void populate_view(final User.UserData userData){

        this.userData = userData;

        if(userData!=null){

            // The block flag is re-read here so the popup title, BlockUserTask params and the
            // comment area all match what is stored locally.
            user_is_blocked = UtilsDegusta.is_user_blocked(this,userData.getId_user_multi());


            final RoundedImageView imagenViewPerfilRounderAjeno = (RoundedImageView)findViewById(R.id.riv_perfilajeno_photo);
            if(imagenViewPerfilRounderAjeno==null)
                return;

            setActionbarTitle(userData.getDisplay_name());

            Target mTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    imagenViewPerfilRounderAjeno.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // Picasso keeps only a weak reference to a Target. Storing it as the view's tag keeps
            // it alive until the bitmap arrives; otherwise it could be collected and the photo
            // would never be set.
            imagenViewPerfilRounderAjeno.setTag(mTarget);
            imagenViewPerfilRounderAjeno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the larger photo in ExpandPictureDialog with both the normal and the
                    // large URL. commitAllowingStateLoss lets the add go through even after the
                    // activity state was saved.
                    if (UtilsDegusta.isFirstClick()) {
                        DialogFragment expand_picture_dialog = new ExpandPictureDialog();
                        Bundle argumentos = new Bundle();
                        argumentos.putString("title_picture", userData.getDisplay_name());
                        argumentos.putString("picture_url", userData.getPicture_url());
                        argumentos.putString("picture_url_large", userData.getPicture_url_large());
                        expand_picture_dialog.setArguments(argumentos);
                        getSupportFragmentManager().beginTransaction()
                                .add(expand_picture_dialog, "expand_picture_dialog")
                                .commitAllowingStateLoss();
                    }
                }
            });


            PicassoCache.getPicassoInstance(this).load(userData.getPicture_url())
                    .resize(200,200)
                    .centerCrop()
                    .into(mTarget);
            TextView tw_displayname = (TextView) findViewById(R.id.tw_perfil_displayname);
            TextView tw_level = (TextView) findViewById(R.id.tw_level_name_perfil);
            ExpandableTextView tw_about_me = (ExpandableTextView)findViewById(R.id.tw_about_me);
            TextView tw_blog = (TextView)findViewById(R.id.tw_blog);

            RatingBar rb_level_n = (RatingBar) findViewById(R.id.perfil_rating_bar_lvl_n);
            RatingBar rb_level_f = (RatingBar) findViewById(R.id.perfil_rating_bar_lvl_f);
            RatingBar rb_level_d = (RatingBar) findViewById(R.id.perfil_rating_bar_lvl_d);
            RatingBar rb_level_d_pro = (RatingBar) findViewById(R.id.perfil_rating_bar_lvl_d_pro);

            TextView tw_points = (TextView)findViewById(R.id.tw_user_points);

            TextView tw_rank_month = (TextView)findViewById(R.id.tw_rank_month);
            TextView tw_rank_total = (TextView)findViewById(R.id.tw_rank_total);

            Button btn_num_reviews = (Button)findViewById(R.id.btn_reviews);
            Button btn_num_fotos = (Button)findViewById(R.id.btn_fotos);
            Button btn_num_visitados = (Button)findViewById(R.id.btn_visitados);
            TextView tw_miembro_foodie = (TextView)findViewById(R.id.tw_miembro_foodie);
            ImageView iw_badge_level = (ImageView)findViewById(R.id.iw_lvl_badge);
            TextView tw_more_info = (TextView)findViewById(R.id.tw_more_info);

            // Any foodie value above 0 shows the "miembro foodie" label.
            if(userData.getFoodie()>0){
                tw_miembro_foodie.setVisibility(View.VISIBLE);
            }else
                tw_miembro_foodie.setVisibility(View.GONE);


            tw_level.setTextColor(UtilsDegusta.get_user_badge_color(this,userData.getLevel()));

            tw_level.setVisibility(View.VISIBLE);

            // Badges start at level 5. Levels 5 to 7 keep the foodie badge, 8 to 11 each have
            // their own drawable, and every level above 11 uses the level 12 badge; levels 4 and
            // below hide it.
            if(userData.getLevel()>4) {
                Drawable badge = AppCompatResources.getDrawable(this, R.drawable.ic_svg_badge_foodie);
                if(userData.getLevel()==8)
                    badge = AppCompatResources.getDrawable(this, R.drawable.ic_svg_badge_degustador);
                if(userData.getLevel()==9)
                    badge = AppCompatResources.getDrawable(this, R.drawable.ic_svg_badge_d_9);
                if(userData.getLevel()==10)
                    badge = AppCompatResources.getDrawable(this, R.drawable.ic_svg_badge_d_10);
                if(userData.getLevel()==11)
                    badge = AppCompatResources.getDrawable(this, R.drawable.ic_svg_badge_d_11);
                if(userData.getLevel()>11)
                    badge = AppCompatResources.getDrawable(this, R.drawable.ic_svg_badge_d_12);
                iw_badge_level.setImageDrawable(badge);
                iw_badge_level.setVisibility(View.VISIBLE);
            }else
                iw_badge_level.setVisibility(View.GONE);


            // Only the first extra_info entry is used; with none, the about-me and blog rows are
            // hidden.
            if( userData.getExtra_info()!=null && userData.getExtra_info().length>0){

                // About me
                if(userData.getExtra_info()[0].getAbout_me()!=null && !userData.getExtra_info()[0].getAbout_me().isEmpty()){

                    tw_about_me.setTrim(true);
                    tw_about_me.setText(userData.getExtra_info()[0].getAbout_me());
                    tw_about_me.setVisibility(View.VISIBLE);

                }else
                    tw_about_me.setVisibility(View.GONE);


                // More info
                if(userData.getExtra_info()[0].has_info()){
                    tw_more_info.setVisibility(View.VISIBLE);
                    tw_more_info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(UtilsDegusta.isFirstClick()){
                                Intent intent_sobre_mi = new Intent(PerfilAjenoActivity.this, SobreMiActivity.class);
                                intent_sobre_mi.putExtra("display_name",userData.getDisplay_name());
                                intent_sobre_mi.putExtra("extra_info",gson.toJson(userData.getExtra_info()[0]));

                                startActivity(intent_sobre_mi);
                            }
                        }
                    });
                }else{
                    tw_more_info.setVisibility(View.GONE);
                }

                // BLOG TEXT: instagram, blog o vacio
                if(userData.getExtra_info()[0].getBlog_to_show()!=null && !userData.getExtra_info()[0].getBlog_to_show().isEmpty()){

                    // The blog row prefers blog_to_show over the Instagram handle. It clears any
                    // Instagram icon and padding left on the TextView, because the same view
                    // serves both cases.
                    tw_blog.setText(userData.getExtra_info()[0].getBlog_to_show());
                    tw_blog.setVisibility(View.VISIBLE);
                    tw_blog.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    tw_blog.setCompoundDrawablePadding(0);

                    // The row is tappable only when a blog URL exists; otherwise any old listener
                    // is removed and the text is shown as plain.
                    if( userData.getExtra_info()[0].getBlog()!=null && !userData.getExtra_info()[0].getBlog().isEmpty()){

                        tw_blog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(userData.getExtra_info()[0].getBlog()));
                                // With no app able to open the URL, the exception is caught and
                                // only logged.
                                try {
                                    startActivity(i);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else{
                        tw_blog.setOnClickListener(null);
                    }

                }else if( userData.getExtra_info()[0].getInstagram()!=null && !userData.getExtra_info()[0].getInstagram().isEmpty()){

                    // The Instagram handle is shown with its icon, and a tap opens the Instagram
                    // profile address with the handle appended.
                    tw_blog.setText(userData.getExtra_info()[0].getInstagram());
                    tw_blog.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this,R.drawable.ic_instagram_blue), null, null, null);
                    tw_blog.setCompoundDrawablePadding((int)UtilsDegusta.convertDpToPixel(4,this));
                    tw_blog.setVisibility(View.VISIBLE);
                    tw_blog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = "https://instagram.com/"+userData.getExtra_info()[0].getInstagram();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                    });

                }else
                    tw_blog.setVisibility(View.GONE);


            }else{
                tw_about_me.setVisibility(View.GONE);
                tw_blog.setVisibility(View.GONE);
            }



            // tw_points is the guard for the whole stats block; if the layout lacks it, counters,
            // ratings, level text and name all keep their layout defaults.
            if(tw_points!=null) {

                tw_points.setText(userData.getPoints() + "");

                // Rankings
                if(userData.getNew_ranking()!=null && userData.getNew_ranking().length>0){
                    // Ranks come from the first new_ranking entry: the partial value for the month
                    // column and all_time for the total column.
                    tw_rank_month.setText(userData.getNew_ranking()[0].getPoints().getPartial().getRank());
                    tw_rank_total.setText(userData.getNew_ranking()[0].getPoints().getAll_time().getRank());
                }

                String num_reviews = "";
                // Zero counts leave the button text empty; for example 12 reviews gives "(12)".
                if(userData.getNumber_of_reviews()>0){
                    num_reviews="("+userData.getNumber_of_reviews()+")";
                }

                String num_fotos = "";
                if(userData.getNumber_of_photos()>0){
                    num_fotos="("+userData.getNumber_of_photos()+")";
                }
                String num_visitados = "";
                if(userData.getVisited_restaurants()>0){
                    num_visitados="("+userData.getVisited_restaurants()+")";
                }

                btn_num_reviews.setText(num_reviews);
                btn_num_fotos.setText(num_fotos);
                btn_num_visitados.setText(num_visitados);



                // Ratings
                if (userData.getLevel() <= 4) {
                    rb_level_n.setRating(userData.getLevel_stars().getNum());
                    rb_level_n.setVisibility(View.VISIBLE);
                    rb_level_f.setVisibility(View.GONE);
                    rb_level_d.setVisibility(View.GONE);
                    rb_level_d_pro.setVisibility(View.GONE);
                } else if (userData.getLevel() <= 7) {
                    rb_level_f.setRating(userData.getLevel_stars().getNum());
                    rb_level_n.setVisibility(View.GONE);
                    rb_level_f.setVisibility(View.VISIBLE);
                    rb_level_d.setVisibility(View.GONE);
                    rb_level_d_pro.setVisibility(View.GONE);
                } else if (userData.getLevel() == 8) {
                    rb_level_d.setRating(userData.getLevel_stars().getNum());
                    rb_level_n.setVisibility(View.GONE);
                    rb_level_f.setVisibility(View.GONE);
                    rb_level_d.setVisibility(View.VISIBLE);
                    rb_level_d_pro.setVisibility(View.GONE);
                } else if (userData.getLevel() > 8) {
                    rb_level_d_pro.setRating(userData.getLevel_stars().getNum());
                    rb_level_n.setVisibility(View.GONE);
                    rb_level_f.setVisibility(View.GONE);
                    rb_level_d.setVisibility(View.GONE);
                    rb_level_d_pro.setVisibility(View.VISIBLE);
                } else {
                    rb_level_n.setRating(userData.getLevel_stars().getNum());
                    rb_level_n.setVisibility(View.VISIBLE);
                    rb_level_f.setVisibility(View.GONE);
                    rb_level_d.setVisibility(View.GONE);
                    rb_level_d_pro.setVisibility(View.GONE);
                }


                tw_level.setText(userData.getLevel_name_show());
                tw_displayname.setText(userData.getDisplay_name());

            }


            // Cols rankings
            View btn_col_month_rank = findViewById(R.id.btn_col_month_rank);
            // Both ranking columns open RankingUsersActivity. Only the total column adds
            // flag_alltime=true, so the month column opens it without that extra.
            View btn_col_total_rank = findViewById(R.id.btn_col_total_rank);

            btn_col_month_rank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UtilsDegusta.isFirstClick()){
                        Intent intent_ranking_user = new Intent(PerfilAjenoActivity.this, RankingUsersActivity.class);
                        startActivity(intent_ranking_user);
                    }
                }
            });

            btn_col_total_rank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UtilsDegusta.isFirstClick()){
                        Intent intent_ranking_user = new Intent(PerfilAjenoActivity.this, RankingUsersActivity.class);
                        intent_ranking_user.putExtra("flag_alltime",true);
                        startActivity(intent_ranking_user);
                    }
                }
            });


            // Reviews del usuario
            btn_num_reviews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilsDegusta.isFirstClick()) {

                        // Opens the review list for this user, passing the local id, the name and
                        // the whole profile as JSON.
                        Intent i_reviews_ajeno = new Intent(getApplicationContext(), PerfilAjenoReviewsActivity.class);
                        i_reviews_ajeno.putExtra("id_user_local", userData.getId_user_local());
                        i_reviews_ajeno.putExtra("display_name", userData.getDisplay_name());
                        i_reviews_ajeno.putExtra("json_user", gson.toJson(userData));
                        startActivity(i_reviews_ajeno);

                    }
                }
            });


            // Visitados del usuario
            btn_num_visitados.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilsDegusta.isFirstClick()) {

                        // The visited-restaurants screen gets only the id and the name, not the
                        // profile JSON.
                        Intent i_visitados_ajeno = new Intent(getApplicationContext(), PerfilAjenoVisitados.class);
                        i_visitados_ajeno.putExtra("id_user_local", userData.getId_user_local());
                        i_visitados_ajeno.putExtra("display_name", userData.getDisplay_name());
                        startActivity(i_visitados_ajeno);

                    }
                }
            });


            // Fotos del usuario
            btn_num_fotos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilsDegusta.isFirstClick()) {

                        // Same extras as the reviews screen, including the profile serialised with
                        // this activity's Gson.
                        Intent i_fotos_ajeno = new Intent(getApplicationContext(), PerfilAjenoFotosActivity.class);
                        i_fotos_ajeno.putExtra("id_user_local", userData.getId_user_local());
                        i_fotos_ajeno.putExtra("display_name", userData.getDisplay_name());
                        i_fotos_ajeno.putExtra("json_user", gson.toJson(userData));
                        startActivity(i_fotos_ajeno);

                    }
                }
            });


            // View de populate terminado
            holder_perfil_ajeno.setVisibility(View.VISIBLE);

            // A blocked user never triggers get_comments here; the notice replaces the tabs and
            // comment list until unlockUserViews runs.
            if(user_is_blocked){

                tabs_user_content.setVisibility(View.GONE);
                loadingComments.setVisibility(View.GONE);
                tw_user_locked.setVisibility(View.VISIBLE);
                holder_last_comments.setVisibility(View.GONE);

            }else{
                tabs_user_content.setVisibility(View.VISIBLE);
                tw_user_locked.setVisibility(View.GONE);
                get_comments();
            }


        }

    }


    /*
     * User Interfaz
     */
    public void blockUserViews(){
        // Runs as the BlockUserTask success callback and from the receiver. Besides setting the
        // flag, it hides every view populate_comments may have shown, including the ranking line,
        // the count and the more-comments button.
        user_is_blocked = true;

        tabs_user_content.setVisibility(View.GONE);
        loadingComments.setVisibility(View.GONE);
        tw_user_locked.setVisibility(View.VISIBLE);
        holder_last_comments.setVisibility(View.GONE);
        tw_top_calificadores.setVisibility(View.GONE);
        tw_count_reviews_country.setVisibility(View.GONE);
        btn_more_comments.setVisibility(View.GONE);

    }


    /**
     * Reverses blockUserViews and reloads comments. The holder is emptied first because
     * populate_comments appends rows and would otherwise duplicate any kept from before the block.
     */
    public void unlockUserViews(){
        user_is_blocked = false;

        tabs_user_content.setVisibility(View.VISIBLE);
        tw_user_locked.setVisibility(View.GONE);

        if(holder_last_comments!=null)
            holder_last_comments.removeAllViews();

        get_comments();

    }


    /**
     * Sends an analytics screen event on a new thread with the city, country and target id.
     * Nothing is sent when no city session is logged in.
     */
    public void screen_perfil_ajeno() {

        Thread logScreen = new Thread(new Runnable() {
            @Override
            public void run() {
                login_city();
                if (getSessionCiudad().isLoggedIn()) {

                    Analytics.with(PerfilAjenoActivity.this).screen("", "Perfil Ajeno", new Properties()
                            .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                            .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                            .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                            .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                            .putValue("pais_id", "" + getSessionCiudad().getPaisInstance().getId())
                            .putValue("id_user_local", "" + id_user_local)
                    );

                }
            }
        });
        logScreen.start();


    }


    /*
     * Mostrar comentarios
     */
    public void get_comments(){

        // Each call starts a new UserReviewsTask; callers clear holder_last_comments first when
        // rows may already be shown.
        UserReviewsTask task_user_comments = new UserReviewsTask();
        task_user_comments.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");

    }


    /*
     * User info task
     */
    public class UserInfoTask extends AsyncTask<String, Integer, String> {

        /**
         * Profile loader: cache first, API on a miss, then populate_view on the main thread.
         */
        ApiDegustaPrivate apiRequest;
        String key_cache;
        Gson gson = new Gson();
        boolean cached = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(firstLoading!=null){
                firstLoading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... arg0) {

            String result_cnn = null;
            // actual_activity comes from the base class; when it is null the task returns null and
            // onPostExecute only hides the spinner.
            if (actual_activity == null)
                return result_cnn;


            apiRequest = new ApiDegustaPrivate(PerfilAjenoActivity.this);

            // Key = PERFIL_AJENO prefix, city id and user id; for city 3 and user 57 that gives
            // "<prefix>_3_57", so each city keeps its own cached copy of a profile.
            key_cache = CacheKeys.PERFIL_AJENO +"_"+getSessionCiudad().getCiudadInstance().getId()+"_"+id_user_local;

            try {
                // A missing entry, an expired entry or any exception from Reservoir goes to the
                // catch block, which loads from the API; the deliberate throw sends the expired
                // case down that same path.
                User.UserData result = Reservoir.get(key_cache, User.UserData.class);

                if(result==null || CacheKeys.is_expire(result.getExpire_time())){
                    Reservoir.delete(key_cache);
                    throw new Exception();
                }else {
                    result_cnn = gson.toJson(result);
                    cached = true;
                }

            }catch(Exception e){
                // A null API response leaves result_cnn null, so onPostExecute does nothing beyond
                // hiding the spinner.
                JSONObject user = apiRequest.get_user_data(id_user_local);
                if(user!=null)
                    result_cnn = user.toString();
            }

            return result_cnn;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(firstLoading!=null){
                firstLoading.setVisibility(View.GONE);
            }

            /*
             * Respuesta al server
             */
            if(result!=null){

                Log.v("r_user_ajeno",result);
                // cached marks data that came from the cache, which has no HTTP code of its own.
                // Only a result fresh from the server is stored, with a two-minute expiry; a
                // profile served from the cache keeps its original expiry.
                if (apiRequest.getRequest_code() == 200 || cached) {
                    // The cached path also goes through JSON, because doInBackground passes a
                    // string to onPostExecute.
                    User.UserData userData = gson.fromJson(result, User.UserData.class);

                    // Guardar en cache
                    try {
                        if (!cached) {
                            userData.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                            Reservoir.put(key_cache, userData);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    populate_view(userData);
                }else{
                    // A 404 closes the screen. Any other failing code leaves the spinner hidden
                    // and the profile holder not shown.
                    if (apiRequest.getRequest_code() == 404){
                        finish();
                    }
                }


            }

        }
    }


    /**
     * Lit only when the count is above 0 and active is above 0; for example count 0 with active 1
     * stays unlit, so a stale active flag cannot light an empty count.
     */
    public void paint_active_megusta(Button btn_megusta, CommentRestaurant.Like.LikeModel meGusta){

        if( btn_megusta!=null && meGusta!=null){
            if( meGusta.getCount()>0 ){
                if(meGusta.getActive()>0){
                    btn_megusta.setActivated(true);
                }else{
                    btn_megusta.setActivated(false);
                }
            }else{
                btn_megusta.setActivated(false);
            }

        }

    }

    /**
     * Same rule as paint_active_megusta, applied to a "muy util" button.
     */
    public void paint_active_muyutil(Button btn_muyutil, CommentRestaurant.Like.LikeModel muyutil){

        if(btn_muyutil!=null && muyutil!=null) {
            if (muyutil.getCount() > 0) {
                if (muyutil.getActive() > 0) {
                    btn_muyutil.setActivated(true);
                } else {
                    btn_muyutil.setActivated(false);
                }
            } else {
                btn_muyutil.setActivated(false);
            }
        }

    }


    /**
     * Called when a like task finishes. It drops both cached first pages of this user's comments
     * so the next load reflects the change. It then repaints the row tagged tag from the server's
     * counts and tells restaurant screens to update their comments.
     */
    @Override
    public void likeCallBack(int id, String tag, ResponseLikeComment likesComment, String action){

        View comment_selected = main_view.findViewWithTag(tag);


        try {
            // Both keys end in offset 0. The "_pocos_" key matches UserReviewsTask's key when its
            // offset is 0; the other key uses the same parts without "_pocos".
            String key_cache_pocos = CacheKeys.PERFIL_AJENO_COMMENTS + "_pocos_"+ getSessionCiudad().getCiudadInstance().getId() + "_" + id_user_local + "_" + 0;
            String key_cache_muchos = CacheKeys.PERFIL_AJENO_COMMENTS+"_"+getSessionCiudad().getCiudadInstance().getId()+"_"+id_user_local+"_"+0;

            Reservoir.delete(key_cache_pocos);
            Reservoir.delete(key_cache_muchos);
        }catch(Exception e){
            e.printStackTrace();
        }



        if(comment_selected!=null){

            Button btn_megusta = (Button)comment_selected.findViewById(R.id.btn_megusta);
            TextView tw_megusta = (TextView)comment_selected.findViewById(R.id.tw_megusta);

            LinearLayout ll_likes_count_holder = (LinearLayout)comment_selected.findViewById(R.id.ll_likes_count_holder);


            if(likesComment!=null && likesComment.getLikes()!=null && likesComment.getLikes().length>0){

                CommentRestaurant.Like.LikeModel meGusta = likesComment.getLikes()[0].getMeGusta();
                CommentRestaurant.Like.LikeModel muyutil = likesComment.getLikes()[0].getMuyUtil();

                // Only the me-gusta button is repainted here; the count area is redrawn from the
                // server's first likes entry.
                UtilsDegusta.like_comment_count_view_controller(likesComment.getLikes()[0],tw_megusta,ll_likes_count_holder);

                if(btn_megusta!=null && meGusta!=null) {
                    if (meGusta.getCount() > 0) {
                        if (meGusta.getActive() > 0) {
                            btn_megusta.setActivated(true);
                        } else {
                            btn_megusta.setActivated(false);
                        }
                    } else {
                        btn_megusta.setActivated(false);
                    }
                }

            }


        }


        // Comunicar al comentario que se actualizo su informacion

        Intent i = new Intent("restaurant.ACTION_UPDATE_COMMENTS");
        // setPackage limits the broadcast to this app's own receivers.
        i.setPackage(getPackageName());
        sendBroadcast(i);

    }


    /*
    * Populate comments of user
    */
    public void populate_comments(final ResultComments resultComments){

        // Needs at least one comment and a loaded profile, since the ranking line and
        // more-comments button read userData; otherwise the empty-state texts are shown instead.
        if(resultComments!=null && resultComments.getComments()!=null && resultComments.getComments().length>0 && userData!=null){

            // Saved before inflating so the receiver can match later broadcasts to these comments.
            this.resultComments = resultComments;


            LayoutInflater layoutInflater = getLayoutInflater();

            if(ll_empty_comments!=null)
                ll_empty_comments.setVisibility(View.GONE);

            if(userData.getRank_main_country()!=null && userData.getRank_main_country().length>0
                    && userData.getRank_main_country()[0].getReviews()!=null){

                // Top calficador del usuario
                Drawable image_cal_bubble = ContextCompat.getDrawable(this, R.drawable.ic_comment_yellow_bubble);
                // The server message carries placeholders: !#rank#! becomes the rank wrapped in a
                // font tag with color #ffb71c, and !#country#! becomes the country name;
                // Html.fromHtml then renders the colour.
                String html_ranking = userData.getRank_main_country()[0].getReviews().getMessage().replace("!#rank#!","<font color=#ffb71c>"+userData.getRank_main_country()[0].getReviews().getRank()+"<strong></strong></font>");
                html_ranking = html_ranking.replace("!#country#!",userData.getRank_main_country()[0].getReviews().getCountry());

                tw_top_calificadores.setText(Html.fromHtml(html_ranking));
                tw_top_calificadores.setCompoundDrawablesWithIntrinsicBounds(image_cal_bubble, null, null, null);
                tw_top_calificadores.setVisibility(View.VISIBLE);


            }


            // Num comentarios en ciudad
            tw_count_reviews_country.setText(resultComments.getCount()+" comentarios en "+getSessionCiudad().getCiudadInstance().getCity_display_name());
            tw_count_reviews_country.setVisibility(View.VISIBLE);

            // Four thumbnails fit per row. A 1080 px wide screen, where 10 dp is 30 px, gives 1080
            // / 4 - 30 = 240 px per side.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int ancho_pantalla = size.x;
            final int picture_size = ancho_pantalla/4 - (int)UtilsDegusta.convertDpToPixel(10,this);

            // Set intent to zoom for zoom images
            final List<Integer> ids_empty = new ArrayList<>();
            // Collects the ids of every picture of every comment, in list order, so
            // FeedFotosActivity can page across all of them and start at the tapped one.
            for(int k=0;k<resultComments.getComments().length;k++) {
                CommentRestaurant comment = resultComments.getComments()[k];
                if(comment!=null && comment.getPictures()!=null && comment.getPictures().length>0) {
                    for (int j = 0; j < comment.getPictures().length; j++) {
                        ids_empty.add(comment.getPictures()[j].getId());
                    }
                }
            }
            int[] ids_empty_pictures = null;
            if(ids_empty.size()>0) {
                ids_empty_pictures = new int[ids_empty.size()];
                for (int n = 0; n < ids_empty.size(); n++)
                    ids_empty_pictures[n] = ids_empty.get(n);
                i_zoom = new Intent(getApplicationContext(), FeedFotosActivity.class);
                i_zoom.putExtra("ids_empty_pictures", ids_empty_pictures);
                i_zoom.putExtra("origen", "Perfil Ajeno");
            }


            // Each comment gets one inflated row. Inflating with attachToRoot false applies the
            // holder's layout params without adding the row; it is added at the end of the loop
            // after its tag is set.
            for(int i=0; i < resultComments.getComments().length; i++) {

                final CommentRestaurant commentData = resultComments.getComments()[i];
                View comment_in_holder = layoutInflater.inflate(R.layout.layout_comment_user,holder_last_comments,false);

                // The same tag format is used by likeCallBack and LikeCommentReceiver to find this
                // row later.
                String tag_comment = "tag_comment_"+commentData.getId();

                TextView tw_restaurant_name   = (TextView)comment_in_holder.findViewById(R.id.tw_rest_comment_name);
                TextView tw_restaurant_zone     = (TextView)comment_in_holder.findViewById(R.id.tw_rest_zone);
                TextView tw_comment_date      = (TextView)comment_in_holder.findViewById(R.id.tw_rest_comment_publish_date);
                ExpandableTextView tw_comment_text      = (ExpandableTextView)comment_in_holder.findViewById(R.id.tw_user_comment_review);
                RoundedImageView rv_restaurant_picture  = (RoundedImageView)comment_in_holder.findViewById(R.id.riv_rest_comment_picture);
                RatingBarProm rb_food           = (RatingBarProm)comment_in_holder.findViewById(R.id.rb_user_comment_food);
                RatingBarProm rb_service        = (RatingBarProm)comment_in_holder.findViewById(R.id.rb_user_comment_service);
                RatingBarProm rb_decor          = (RatingBarProm)comment_in_holder.findViewById(R.id.rb_user_comment_decor);
                LinearLayout ll_pics_of_comment = (LinearLayout)comment_in_holder.findViewById(R.id.pictures_of_comment);
                View header_comment_row = comment_in_holder.findViewById(R.id.header_comment_row);

                // Only the first restaurant entry is read, for the name, zone, photo and
                // restaurant id.
                tw_restaurant_name.setText(commentData.getRestaurant()[0].getName());
                tw_restaurant_zone.setText(commentData.getRestaurant()[0].getNeighborhood());
                tw_comment_date.setText(commentData.getPublished_date_spanish());
                tw_comment_text.setTrim(true);
                tw_comment_text.setText(commentData.getReview().trim());
                rb_food.setRating(commentData.getFood());
                rb_service.setRating(commentData.getService());
                rb_decor.setRating(commentData.getDecor());

                LinearLayout ll_likes = (LinearLayout)comment_in_holder.findViewById(R.id.ll_likes);
                Button btn_megusta = (Button)comment_in_holder.findViewById(R.id.btn_megusta);
                Button btn_share = (Button)comment_in_holder.findViewById(R.id.btn_share);
                TextView tw_megusta = (TextView)comment_in_holder.findViewById(R.id.tw_megusta);
                LinearLayout ll_likes_count_holder = (LinearLayout)comment_in_holder.findViewById(R.id.ll_likes_count_holder);

                // Comments without a likes array hide the whole likes bar, and no like or share
                // listener is attached.
                if(commentData.getLikes()!=null && commentData.getLikes().length>0) {
                    ll_likes.setVisibility(View.VISIBLE);
                    UtilsDegusta.like_comment_count_view_controller(commentData.getLikes()[0],tw_megusta,ll_likes_count_holder);
                    CommentRestaurant.Like.LikeModel meGusta = commentData.getLikes()[0].getMeGusta();
                    CommentRestaurant.Like.LikeModel muyutil = commentData.getLikes()[0].getMuyUtil();

                    paint_active_megusta(btn_megusta,meGusta);

                    // Updates the local counts at once, then sends the change. A new set or reset
                    // task is queued (which cancels duplicates for the comment) and run on the
                    // thread pool, and likeCallBack later corrects the row from the server's
                    // reply.
                    btn_megusta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommentRestaurant.Like[] likes = commentData.getLikes();
                            actual_activity.init_session();
                            if(actual_activity.getSessionDg().isLoggedIn()) {
                                // The button's activated state decides the direction: unlit adds
                                // one and marks it active with "set"; lit subtracts one and clears
                                // it with "reset". For example count 4 unlit becomes 5 lit.
                                if (!btn_megusta.isActivated()) {
                                    likes[0].getMeGusta().setCount((likes[0].getMeGusta().getCount() + 1));
                                    likes[0].getMeGusta().setActive(1);
                                    UtilsDegusta.like_comment_count_view_controller(likes[0],tw_megusta,ll_likes_count_holder);
                                    paint_active_megusta(btn_megusta,likes[0].getMeGusta());

                                    CommonLikeTask mytask = new CommonLikeTask("comments", commentData.getId(),tag_comment, "set", "meGusta", actual_activity);
                                    add_cola_task_megusta(mytask);
                                    mytask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                                    UtilsDegusta.track_like_comment(actual_activity,commentData,"meGusta");
                                } else {
                                    likes[0].getMeGusta().setCount((likes[0].getMeGusta().getCount() - 1));
                                    likes[0].getMeGusta().setActive(0);
                                    UtilsDegusta.like_comment_count_view_controller(likes[0],tw_megusta,ll_likes_count_holder);
                                    paint_active_megusta(btn_megusta,likes[0].getMeGusta());

                                    CommonLikeTask mytask = new CommonLikeTask("comments", commentData.getId(),tag_comment, "reset", "meGusta", actual_activity);
                                    add_cola_task_megusta(mytask);
                                    mytask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                                }
                            }else{
                                // Anonymous users get the login dialog instead. The arguments
                                // carry the comment id and whether a set or a reset was intended.
                                DialogFragment login_dialog = new MainLoginDialog();
                                Bundle argumentos = new Bundle();
                                argumentos.putInt("login.action.id_object",commentData.getId());
                                if(btn_megusta.isActivated()) {
                                    argumentos.putString("login.action", "degusta.megusta.reset");
                                }else{
                                    argumentos.putString("login.action", "degusta.megusta.set");
                                }
                                login_dialog.setArguments(argumentos);
                                actual_activity.getSupportFragmentManager().beginTransaction()
                                        .add(login_dialog,"dialog_main_login")
                                        .commitAllowingStateLoss();
                            }

                        }
                    });

                    // COMPARTIR COMENTARIO
                    btn_share.setOnClickListener(UtilsDegusta.compartirComentario(actual_activity,commentData,"perfil_ajeno"));


                }else{
                    ll_likes.setVisibility(View.GONE);
                }




                // A freshly inflated row may already contain children from its layout, so the
                // pictures strip is emptied before thumbnails are added.
                ll_pics_of_comment.removeAllViews();

                //AGREGANDO FOTOS AL COMENTARIO
                if(commentData.getPictures()!=null && commentData.getPictures().length>0){


                    // At most four thumbnails; with 6 pictures the loop runs for k = 0 to 3.
                    int total_pics = commentData.getPictures().length<=4?commentData.getPictures().length:4;

                    for(int k=0;k<total_pics;k++) {

                        View pic_in_holder = layoutInflater.inflate(R.layout.layout_picture_of_comment, ll_pics_of_comment, false);
                        FrameLayout holder_picture_of_comment = (FrameLayout)pic_in_holder.findViewById(R.id.holder_picture_of_comment);
                        // Width and height are set on the existing layout params before the view
                        // is added, so the square size applies on first layout.
                        holder_picture_of_comment.getLayoutParams().width = picture_size;
                        holder_picture_of_comment.getLayoutParams().height = picture_size;

                        RoundedImageView rounded_image = (RoundedImageView) pic_in_holder.findViewById(R.id.riv_picture_of_comment);
                        TextView tw_pictures = (TextView) pic_in_holder.findViewById(R.id.tw_count_more_pictures);

                        Picasso.get().load(commentData.getPictures()[k].getThumbnail_url_square())
                                .config(Bitmap.Config.RGB_565)
                                .placeholder(R.drawable.placeholder_gallery_wait)
                                .resize(300, 300)
                                .centerCrop()
                                .into(rounded_image);

                        // Only the fourth thumbnail shows the overflow label; with 6 pictures it
                        // reads "+ 2 fotos".
                        if (k == 3 && commentData.getPictures().length > 4) {
                            tw_pictures.setText("+ " + (commentData.getPictures().length - 4) + " fotos");
                            tw_pictures.setVisibility(View.VISIBLE);
                        } else {
                            tw_pictures.setVisibility(View.GONE);
                        }


                        // Copied into a final local so each click listener keeps its own picture
                        // id.
                        final int id_picture = commentData.getPictures()[k].getId();

                        pic_in_holder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(UtilsDegusta.isFirstClick()){
                                    if (i_zoom != null) {

                                        // The shared Intent is changed on each click: scroll_id
                                        // tells FeedFotosActivity which of ids_empty_pictures to
                                        // open, and the title names the comment's author when
                                        // basic user data exists.
                                        i_zoom.putExtra("scroll_id", id_picture);
                                        if(commentData.getBasic_user_data()!=null && commentData.getBasic_user_data().length>0)
                                            i_zoom.putExtra("toolbar_title","Fotos en comentario de "+commentData.getBasic_user_data()[0].getDisplay_name());
                                        startActivity(i_zoom);
                                    }
                                }
                            }
                        });


                        ll_pics_of_comment.addView(pic_in_holder);
                    }


                }


                // Imagen del restaurante
                Picasso.get().load(commentData.getRestaurant()[0].getRestaurant_picture_url())
                        .config(Bitmap.Config.RGB_565)
                        .placeholder(R.drawable.rest_sin_foto)
                        .resize(300, 300)
                        .centerCrop()
                        .into(rv_restaurant_picture);


                // Tapping the row header opens the restaurant; FLAG_ACTIVITY_NEW_TASK is added
                // because the Intent is built with the application context.
                header_comment_row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(UtilsDegusta.isFirstClick()) {
                            Intent intentRestaurant = new Intent(getApplicationContext(), RestaurantActivity.class);
                            intentRestaurant.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentRestaurant.putExtra("id_restaurant", commentData.getRestaurant()[0].getId());
                            startActivity(intentRestaurant);
                        }
                    }
                });


                // The tag is set before the row is added so findViewWithTag can reach it once it
                // is attached.
                comment_in_holder.setTag(tag_comment);
                holder_last_comments.addView(comment_in_holder);

            }

            holder_last_comments.setVisibility(View.VISIBLE);


            // Buscar mas comentarios si hay mas de 3

            if(resultComments.getCount()>3) {
                // The task asks for 3 comments. When the total count is above 3, the button opens
                // the full review list with the same extras as the reviews button.
                holder_comments_btns.setVisibility(View.VISIBLE);
                btn_more_comments.setVisibility(View.VISIBLE);
                btn_more_comments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (UtilsDegusta.isFirstClick()) {

                            Intent i_reviews_ajeno = new Intent(getApplicationContext(), PerfilAjenoReviewsActivity.class);
                            i_reviews_ajeno.putExtra("id_user_local", userData.getId_user_local());
                            i_reviews_ajeno.putExtra("display_name", userData.getDisplay_name());
                            i_reviews_ajeno.putExtra("json_user", gson.toJson(userData));
                            startActivity(i_reviews_ajeno);

                        }
                    }
                });
            }else{
                holder_comments_btns.setVisibility(View.GONE);
            }

        }else{  // Usuario con resultados vacios

            // The empty state changes only the empty views and the count text; an old list in
            // holder_last_comments is left as it is.
            if(ll_empty_comments!=null){
                ll_empty_comments.setVisibility(View.VISIBLE);
            }

            if(tw_empty_comments!=null){
                tw_empty_comments.setText("Este usuario no tiene comentarios en "+getSessionCiudad().getCiudadInstance().getCity_display_name());
            }

            if(tw_count_reviews_country!=null){
                tw_count_reviews_country.setText("No tiene comentarios en "+getSessionCiudad().getCiudadInstance().getCity_display_name());
                tw_count_reviews_country.setVisibility(View.VISIBLE);
            }



        }


    }



    /**
     * Loads the first three comments of the user in the current city, with the same cache-then-API
     * pattern as UserInfoTask.
     */
    public class UserReviewsTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        String key_cache;
        Gson gson = new Gson();
        /**
         * Never assigned here, so it stays at 0; the keys cleared in likeCallBack and the receiver
         * use offset 0 for this reason.
         */
        int offset;
        boolean cached = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            String result_cnn = null;
            if (actual_activity == null)
                return result_cnn;


            apiRequest = new ApiDegustaPrivate(PerfilAjenoActivity.this);

            // The "_pocos_" part keeps this three-comment page apart from the key without it.
            key_cache = CacheKeys.PERFIL_AJENO_COMMENTS+"_pocos_"+getSessionCiudad().getCiudadInstance().getId()+"_"+id_user_local + "_" + offset;

            try {
                ResultComments result = Reservoir.get(key_cache, ResultComments.class);

                if(result==null || CacheKeys.is_expire(result.getExpire_time())){
                    Reservoir.delete(key_cache);
                    throw new Exception();
                }else {
                    result_cnn = gson.toJson(result);
                    cached = true;
                }

            }catch(Exception e){
                // Requests page offset with a page size of 3; a null response leaves the result
                // null, so only the spinner is hidden.
                JSONObject comments = apiRequest.get_user_comments(id_user_local,offset, 3);
                if(comments!=null)
                    result_cnn = comments.toString();
            }

            return result_cnn;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(loadingComments!=null)
                loadingComments.setVisibility(View.GONE);


            /*
             * Respuesta al server
             */
            if(result!=null){

                Log.d("r_user_comments",result);
                // As in UserInfoTask, cached bypasses the HTTP code check. A failed request
                // changes nothing else on screen.
                if (apiRequest.getRequest_code() == 200 || cached) {
                    ResultComments resultComments = gson.fromJson(result, ResultComments.class);

                    // Guardar en cache
                    try {
                        if (!cached) {
                            resultComments.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                            Reservoir.put(key_cache, resultComments);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    populate_comments(resultComments);
                }

            }

        }
    }


    /**
     * Unregisters the receiver registered in onCreate; calling this without the matching
     * registration throws IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(likeCommentReceiver);
    }


    /**
     * Inner class, so it reads and changes the activity's fields and views directly.
     */
    class LikeCommentReceiver extends BroadcastReceiver {

        /**
         * Checks each action in turn against the intent. Like actions replay a tap on a visible
         * comment row; refresh reloads the first page; the blocked action re-reads the stored
         * block state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.v("receiver","likecomment");
            int id_object;
            String action;
            if(intent.getExtras()!=null){
                // A missing id_object extra reads as 0, and an intent without extras also ends
                // with id 0; both skip the like branches.
                id_object = intent.getExtras().getInt("id_object");
                action = intent.getExtras().getString("action","set");
            }else{
                // No es posible mostrar control de like
                id_object = 0;
            }


            boolean pertenece_comentario = false;
            // PERTENECE A ALGUN COMENTARIO DE LA VISTA ACTUAL
            if(id_object>0 && resultComments!=null && resultComments.getComments().length>0){

                // The loop marks the id as belonging to this screen if any shown comment matches;
                // it does not stop at the first match.
                for(int u=0 ; u < resultComments.getComments().length ; u++){
                    // Si el id del comentario es igual al id_object del like ese comentario fue actualizado
                    if(resultComments.getComments()[u].getId()==id_object){
                        pertenece_comentario = true;
                    }
                }

            }

            // ########################### MEGUSTA ##############################


            if((intent.getAction().equals("superbase.ACTION_ME_GUSTA"))
                    && id_object > 0 ){

                // A me-gusta broadcast for a shown comment replays a tap on that row's button. The
                // click listener then toggles the count, or opens the login dialog for anonymous
                // users.
                Log.v("receiver","megusta_1");
                Button btn_megusta = null;
                if(pertenece_comentario && holder_last_comments!=null ){
                    Log.v("receiver","megusta_2");

                    // The search runs only inside the comments holder, so a row with the same tag
                    // elsewhere in the window is not matched.
                    View comment_selected = holder_last_comments.findViewWithTag("tag_comment_"+id_object);
                    if(comment_selected!=null)
                        btn_megusta = (Button)comment_selected.findViewById(R.id.btn_megusta);


                    if(btn_megusta!=null)
                        btn_megusta.performClick();
                }



            }


            // ########################### MUY UTIL ##############################

            if((intent.getAction().equals("superbase.ACTION_MUY_UTIL"))
                    && id_object > 0 ){

                // Same replay for "muy util"; nothing happens when the row has no btn_muyutil.
                Log.v("receiver","muyutil_1");

                Button btn_muyutil = null;
                if(pertenece_comentario && holder_last_comments!=null ){
                    Log.v("receiver","muyutil_2");

                    View comment_selected = holder_last_comments.findViewWithTag("tag_comment_"+id_object);
                    if(comment_selected!=null)
                        btn_muyutil = (Button)comment_selected.findViewById(R.id.btn_muyutil);

                    if(btn_muyutil!=null)
                        btn_muyutil.performClick();
                }



            }


            // ACTUALIZACION DE COMENTARIO

            if(intent.getAction().equals(ACTION_REFRESH_COMMENTS)){

                // Rows are removed before get_comments, because populate_comments appends and
                // would otherwise show each comment twice.
                if(holder_last_comments!=null){
                    holder_last_comments.removeAllViews();
                }

                try {
                    // Clearing both offset 0 keys makes UserReviewsTask miss the cache and fetch
                    // the comments again from the API.
                    String key_cache_pocos = CacheKeys.PERFIL_AJENO_COMMENTS + "_pocos_"+ getSessionCiudad().getCiudadInstance().getId() + "_" + id_user_local + "_" + 0;
                    String key_cache_muchos = CacheKeys.PERFIL_AJENO_COMMENTS+"_"+getSessionCiudad().getCiudadInstance().getId()+"_"+id_user_local+"_"+0;

                    Reservoir.delete(key_cache_pocos);
                    Reservoir.delete(key_cache_muchos);
                }catch(Exception e){
                    e.printStackTrace();
                }

                get_comments();
            }


            // ACTUALIZACION DE BLOQUEO

            if(intent.getAction().equals(ACTION_UPDATE_BLOCKED)){

                // The flag is re-read from local state. A blocked state hides the comment views;
                // a change from blocked to unblocked shows them again and reloads the comments.
                if(userData!=null) {

                    // Saved so an unblock only reloads comments on an actual change; a repeated
                    // broadcast while unblocked leaves the current list in place.
                    boolean was_blocked = user_is_blocked;
                    user_is_blocked = UtilsDegusta.is_user_blocked(PerfilAjenoActivity.this, userData.getId_user_multi());
                    if(user_is_blocked)
                        blockUserViews();
                    else if(was_blocked)
                        unlockUserViews();

                }
            }

        }
    }






}
