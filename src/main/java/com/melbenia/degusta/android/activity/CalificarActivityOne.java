/*
 * Collects the three star ratings (food, service, ambiance) for one restaurant and passes them as
 * JSON to CalificarActivityTwo. The launch extras decide the layout: a header with the restaurant
 * photo and cuisines when both are non-empty, a simple layout otherwise. For a new comment, draft
 * ratings are kept in SessionCommonPref under the key "cityId_restaurantId". They are restored on
 * open and saved again on back or home. In edit mode the ratings come from a CommentRestaurant
 * parsed from JSON, and building the menu jumps straight to the next step. A broadcast with
 * ACTION_CLOSE finishes the screen; its receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.RatingBarBigStar;
import com.melbenia.degusta.android.degustaSDK.ParamsInsertComment;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.CommentRestaurant;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.HashMap;

public class CalificarActivityOne extends DegustaBaseActivity {

    Button btn_down_next;
    /**
     * Ratings are read back with an int cast wherever they are stored or checked, so a fractional
     * value is truncated (3.5 becomes 3).
     */
    RatingBarBigStar rb_comida, rb_servicio, rb_ambiente;
    TextView tw_rating_desc_comida, tw_rating_desc_servicio, tw_rating_desc_ambiente;


    /**
     * id_ciudad stays 0 when the session has no city, and that 0 then becomes part of the draft
     * key.
     */
    int id_restaurant, id_ciudad;
    String photo_rest, cuisines_rest , name_rest;

    SessionCommonPref sessionCommonPref;
    ParamsInsertComment paramsInsertComment;
    /**
     * Any broadcast with this action finishes the screen; the receiver is registered as not
     * exported, so other apps cannot deliver it.
     */
    public static final String ACTION_CLOSE = "calificar_one.ACTION_CLOSE";
    private CloseReceiver closeReceiver;
    String utm_campaign;

    Gson gson;

    /**
     * edit_flag chooses between restoring a draft and prefilling an existing comment; first_create
     * makes the automatic jump to step two happen only once per instance.
     */
    boolean edit_flag = false;
    boolean first_create = true;
    String json_edit_comment = null;
    CommentRestaurant pendingComment = null;

    MenuItem next;
    TextView tw_price_caption;
    ImageView iw_rest;
    TextView tw_cuisines, tw_name_rest;

    /**
     * True whenever the photo or the cuisines text is empty; it also decides how the action bar
     * title and menu colors are set.
     */
    boolean is_simple_view = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Get the Intent that started this activity and extract the string
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            id_restaurant = extras.getInt("id_restaurant");
            name_rest = extras.getString("name_rest");
            edit_flag = extras.getBoolean("edit_flag");
            // The "" defaults let a launch without photo or cuisines keys fall through to the
            // simple layout below.
            photo_rest = extras.getString("photo_rest", "");
            cuisines_rest = extras.getString("cuisines_rest","");
            json_edit_comment = extras.getString("json_edit");
            utm_campaign = extras.getString("utm_campaign", "");
        }

        // Both values must be non-empty for the full layout; for example, a photo URL with
        // cuisines "" still gets the simple layout.
        if(!photo_rest.isEmpty() && !cuisines_rest.isEmpty()){
            is_simple_view = false;
            setContentView(R.layout.activity_calificar_one);
        } else {
            is_simple_view = true;
            setContentView(R.layout.activity_calificar_one_simple);
        }

        baseCreate(savedInstanceState, "CalificarActivityOne");

        IntentFilter filterClose = new IntentFilter(ACTION_CLOSE);
        closeReceiver = new CloseReceiver();
        // Must stay paired with unregisterReceiver in onDestroy; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        ContextCompat.registerReceiver(this, closeReceiver, filterClose, ContextCompat.RECEIVER_NOT_EXPORTED);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        alignTitleStart();

        activeDisplayBack();
        // The simple layout shows the restaurant name in the action bar. The full layout leaves
        // the bar empty, shows the name in tw_name_rest and turns the back button white.
        if(is_simple_view) {
            setActionbarTitle(name_rest);
        } else {
            setActionbarTitle("");
            changeBackButtonColor(R.color.white);
        }

        login_city();
        // Both the session and its city instance are checked before reading the id, so an empty
        // session leaves id_ciudad unchanged.
        if (getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() != null) {
            id_ciudad = getSessionCiudad().getCiudadInstance().getId();
        }

        gson = new Gson();
        rb_comida = findViewById(R.id.rb_comida);
        rb_servicio = findViewById(R.id.rb_servicio);
        rb_ambiente = findViewById(R.id.rb_ambiente);
        tw_price_caption = findViewById(R.id.tw_price_caption);

        iw_rest = findViewById(R.id.iw_rest);
        tw_cuisines = findViewById(R.id.tw_cuisines);
        tw_name_rest = findViewById(R.id.tw_name_rest);

        btn_down_next = findViewById(R.id.btn_down_next);

        tw_rating_desc_comida = findViewById(R.id.tw_rating_desc_comida);
        tw_rating_desc_servicio = findViewById(R.id.tw_rating_desc_servicio);
        tw_rating_desc_ambiente = findViewById(R.id.tw_rating_desc_ambiente);

        sessionCommonPref = new SessionCommonPref(this);


        // Same condition as the layout choice, so the header views are filled only for the full
        // layout.
        if(!photo_rest.isEmpty() && !cuisines_rest.isEmpty()) {
            PicassoCache.getPicassoInstance(this)
                    .load(photo_rest)
                    .placeholder(R.drawable.placeholder_no_rest_picture)
                    .into(iw_rest);
            tw_cuisines.setText(cuisines_rest);
            tw_name_rest.setText(name_rest);
        }

        // Builds mToast at the narrow width up front, so show_toast finds a non-null toast.
        recreate_toast(false);

        rb_comida.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // Each whole star count from 1 to 5 maps to a label; 0 leaves the label empty. For
                // example, 2.5 truncates to 2 and shows "Regular". The next button state is then
                // re-checked.
                int rating_int = (int) rating;
                String desc_rating = "";


                if (rating_int == 1) {
                    desc_rating = "Mala";
                } else if (rating_int == 2) {
                    desc_rating = "Regular";
                } else if (rating_int == 3) {
                    desc_rating = "Buena";
                } else if (rating_int == 4) {
                    desc_rating = "Muy buena";
                } else if (rating_int == 5) {
                    desc_rating = "Excelente";
                }

                tw_rating_desc_comida.setText(desc_rating);
                check_if_active_next();
            }
        });

        rb_servicio.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // Same mapping as the food bar, using the masculine label forms.
                int rating_int = (int) rating;
                String desc_rating = "";


                if (rating_int == 1) {
                    desc_rating = "Malo";
                } else if (rating_int == 2) {
                    desc_rating = "Regular";
                } else if (rating_int == 3) {
                    desc_rating = "Bueno";
                } else if (rating_int == 4) {
                    desc_rating = "Muy bueno";
                } else if (rating_int == 5) {
                    desc_rating = "Excelente";
                }

                tw_rating_desc_servicio.setText(desc_rating);

                check_if_active_next();
            }
        });

        rb_ambiente.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // Same mapping as the service bar.
                int rating_int = (int) rating;
                String desc_rating = "";


                if (rating_int == 1) {
                    desc_rating = "Malo";
                } else if (rating_int == 2) {
                    desc_rating = "Regular";
                } else if (rating_int == 3) {
                    desc_rating = "Bueno";
                } else if (rating_int == 4) {
                    desc_rating = "Muy bueno";
                } else if (rating_int == 5) {
                    desc_rating = "Excelente";
                }

                tw_rating_desc_ambiente.setText(desc_rating);

                check_if_active_next();
            }
        });


        // Routes through onOptionsItemSelected with the menu item, so the button and the menu item
        // share one validation and navigation path. isFirstClick filters rapid repeat taps, and a
        // disabled button is ignored.
        btn_down_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    // Previene múltiples clics en lapsos muy cortos
                if (UtilsDegusta.isFirstClick() && btn_down_next.isEnabled()) {
                    onOptionsItemSelected(next);
                }
            }
        });

        // A new comment restores any draft (setRating fires the listeners above, updating labels),
        // logs the analytics screen, then sets the button state explicitly for the case where
        // nothing was restored.
        if( !edit_flag ) {
            populate_saved_comment();
            screen_calificar_promedio();
            check_if_active_next();
        } else {
            // Without json_edit the bars stay at zero and the title is not changed.
            if (json_edit_comment != null && !json_edit_comment.isEmpty()) {
                pendingComment = gson.fromJson(json_edit_comment, CommentRestaurant.class);
                populate_edit_comment();
                setActionbarTitle("Editar comentario");
            }
        }
    }

    /**
     * Enabled only when all three bars are above zero; one unrated bar keeps it disabled.
     */
    public void check_if_active_next(){
        if(rb_comida.getRating() > 0 && rb_servicio.getRating() > 0 && rb_ambiente.getRating() > 0){
            btn_down_next.setEnabled(true);
        } else {
            btn_down_next.setEnabled(false);
        }
    }

    public void screen_calificar_promedio(){
        // Runs on a background thread and sends the event only for a logged-in session. One
        // property key is built from the country name, so country "Peru" gives the key
        // "peru_id_rest".
        new Thread(new Runnable() {
            @Override
            public void run() {
                login_city();
                if(getSessionCiudad().isLoggedIn()) {
                    Analytics.with(CalificarActivityOne.this).screen("", "Calificar Estrellas",
                            new Properties()
                                    .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                                    .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                                    .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", "" + getSessionCiudad().getPaisInstance().getId())
                                    .putValue("id_rest", id_restaurant + "")
                                    .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", id_restaurant + "")
                                    .putValue("nombre_restaurante", name_rest)
                    );
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(closeReceiver);
    }

    /**
     * Only new comments are drafted; edits are never written here. Saving needs at least one rated
     * bar, so a partial draft such as food 4, service 0, ambiance 0 is kept.
     */
    public void save_comment_preview(){

        if(!edit_flag) {
            if (rb_comida.getRating() > 0) {
                comentario_vacio = false;
            }
            if (rb_servicio.getRating() > 0) {
                comentario_vacio = false;
            }
            if (rb_ambiente.getRating() > 0) {
                comentario_vacio = false;
            }


            if (!comentario_vacio) {

                if (sessionCommonPref != null) {
                    HashMap<String, ParamsInsertComment> comments = sessionCommonPref.getHasMapComments();


                    ParamsInsertComment paramsInsertComment = null;
                    // An existing draft for the key is reused (city 5, restaurant 120 gives
                    // "5_120"), so any other fields it holds survive; only the ratings and the
                    // name are overwritten.
                    if (comments != null && comments.size() > 0 &&
                            comments.get(id_ciudad + "_" + id_restaurant) != null) {
                        paramsInsertComment = comments.get(id_ciudad + "_" + id_restaurant);

                    }

                    if (paramsInsertComment == null) {
                        paramsInsertComment = new ParamsInsertComment();
                    }

                    paramsInsertComment.setId_restaurant(id_restaurant);
                    paramsInsertComment.setFood((int) rb_comida.getRating());
                    paramsInsertComment.setService((int) rb_servicio.getRating());
                    paramsInsertComment.setDecor((int) rb_ambiente.getRating());
                    paramsInsertComment.setName_rest(name_rest);

                    // Persists the draft under the same city and restaurant pair that
                    // populate_saved_comment reads.
                    sessionCommonPref.save_comment_preview(id_restaurant, id_ciudad, paramsInsertComment);


                }
            }
        }
    }

    public void populate_edit_comment(){
        if(edit_flag) {
            // Prefill needs non-empty review text; a comment with ratings but an empty review
            // leaves the bars at zero.
            if (pendingComment != null && pendingComment.getReview() != null && !pendingComment.getReview().isEmpty()) {

                rb_comida.setRating( pendingComment.getFood() );
                rb_servicio.setRating( pendingComment.getService() );
                rb_ambiente.setRating( pendingComment.getDecor() );

            }
        }
    }

    public void populate_saved_comment(){

        HashMap<String, ParamsInsertComment> comments = sessionCommonPref.getHasMapComments();


        if(comments != null && comments.size() > 0 &&
                comments.get(id_ciudad + "_" + id_restaurant ) != null){
            Log.v("comment_preview", "Find");
            ParamsInsertComment paramsInsertComment = comments.get(id_ciudad + "_" + id_restaurant);

            // Only positive stored values are applied, so a zero in the draft leaves that bar
            // unrated.
            if(paramsInsertComment.getFood() > 0 ) {
                rb_comida.setRating( paramsInsertComment.getFood());
            }

            if(paramsInsertComment.getService() > 0 ) {
                rb_servicio.setRating( paramsInsertComment.getService() );
            }

            if(paramsInsertComment.getDecor() > 0 ) {
                rb_ambiente.setRating( paramsInsertComment.getDecor() );
            }

        }
    }

    @Override
    public void onBackPressed() {

        // The draft is saved before the default back handling finishes the screen.
        save_comment_preview();
        super.onBackPressed();
    }

    Toast mToast;
    /**
     * Inflates the custom toast layout and sets its root width to 310 dp when big, 195 dp
     * otherwise, converted to pixels.
     */
    public void recreate_toast(boolean big){

        mToast = null;

        // Inflate the Layout
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_toast_calificacion, null);

        mToast = new Toast(CalificarActivityOne.this);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setView(layout);

        LinearLayout ll_root = (LinearLayout) mToast.getView().findViewById(R.id.toast_layout_root);

        if(ll_root != null){
            if(big){
                ll_root.getLayoutParams().width =  (int) UtilsDegusta.convertDpToPixel(310, this);
            } else {
                ll_root.getLayoutParams().width =  (int) UtilsDegusta.convertDpToPixel(195, this);
            }
        }

    }
    public void show_toast(int rating_int, String desc_rating){

        // star1 is the default color, so a rating of 1 or any value outside 2–5 keeps it.
        int rating_color_id = R.color.star1;
        if(rating_int == 2) {
            rating_color_id = R.color.star2;
        } else if(rating_int == 3) {
            rating_color_id = R.color.star3;
        } else if(rating_int == 4) {
            rating_color_id = R.color.star4;
        } else if(rating_int == 5) {
            rating_color_id = R.color.star5;
        }

        // Non-positive ratings show nothing. Otherwise the previous toast is cancelled and a new
        // narrow one is built, so the text and the top line color are set on a fresh view.
        if(mToast != null && rating_int > 0){
            mToast.cancel();
            recreate_toast(false);

            View lineColor = mToast.getView().findViewById(R.id.toast_top_line);
            TextView tw_msg = mToast.getView().findViewById(R.id.tw_toast);

            if (tw_msg != null) {
                tw_msg.setText(desc_rating);
            }

            if (lineColor != null) {
                lineColor.setBackgroundColor(getResources().getColor(rating_color_id));
            }

            mToast.show();
        }

    }

    public void change_icons_options_color(){
        // The menu item's action view is a Button, because onCreateOptionsMenu set
        // layout_menuitem_review_next; it must run after that call. It is used only in the simple
        // view.
        Button viewMenu = (Button) MenuItemCompat.getActionView(next);
        viewMenu.setTextColor(ContextCompat.getColor(this, R.color.foodieblue));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_siguiente_calificacion, menu);

        next =  menu.findItem(R.id.btn_menu_next);
        // The custom action view replaces the standard item click. Its clicks are debounced and go
        // to onOptionsItemSelected, where missing stars are caught by validation, because this
        // path skips the enabled check.
        MenuItemCompat.setActionView(next, R.layout.layout_menuitem_review_next);
        View viewMenu = MenuItemCompat.getActionView(next);
        viewMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Previene múltiples clics en lapsos muy cortos
                if (UtilsDegusta.isFirstClick()) {
                    onOptionsItemSelected(next);
                }
            }
        });

        // In edit mode the first menu build runs Next at once, moving to step two with the
        // prefilled ratings. first_create stops this from repeating when the menu is rebuilt.
        if(edit_flag && first_create){
            if(next != null) {
                onOptionsItemSelected(next);
            }
            first_create = false;
        }

        if(is_simple_view){
            change_icons_options_color();
        }

        return true;
    }

    boolean comentario_vacio = true;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle navigation icon presses
        switch (item.getItemId()) {
            case android.R.id.home:

                // Home saves the draft the same way back does, then lets the default handling
                // navigate.
                save_comment_preview();
                return super.onOptionsItemSelected(item);

            case R.id.btn_menu_next:

                String error = null;

                // Each check sets the same message, so any bar at zero blocks moving on and shows
                // one dialog.
                if(rb_comida.getRating() <= 0){
                    error = "Debes seleccionar la cantidad de estrellas";
                }

                if( rb_servicio.getRating() <= 0){
                    error = "Debes seleccionar la cantidad de estrellas";

                }

                if( rb_ambiente.getRating() <= 0){
                    error = "Debes seleccionar la cantidad de estrellas";

                }


                if(error == null) {
                    this.hideSoftKeyboard();

                    /* Validación OK, vamos a Calificar 2 */
                    paramsInsertComment = new ParamsInsertComment();

                    paramsInsertComment.setId_restaurant(id_restaurant);
                    paramsInsertComment.setFood((int) rb_comida.getRating());
                    paramsInsertComment.setService((int) rb_servicio.getRating());
                    paramsInsertComment.setDecor((int) rb_ambiente.getRating());
                    paramsInsertComment.setName_rest(name_rest);
                    if(utm_campaign != null && !utm_campaign.isEmpty()) {
                        if(utm_campaign.equalsIgnoreCase("feedback_reserva")) {
                            paramsInsertComment.setReservation(1);
                        }
                    }


                    // The restaurant data and edit state are passed on; the ratings travel as
                    // JSON, and the edited comment is serialized again only in edit mode.
                    Intent intent = new Intent(this, CalificarActivityTwo.class);
                    intent.putExtra("id_restaurant", id_restaurant);
                    intent.putExtra("name_rest", name_rest);
                    intent.putExtra("photo_rest", photo_rest);
                    intent.putExtra("cuisines_rest", cuisines_rest);
                    intent.putExtra("params_insert_comment", gson.toJson(paramsInsertComment));
                    intent.putExtra("edit_flag", edit_flag);
                    if (edit_flag && pendingComment != null) {
                        intent.putExtra("json_edit", gson.toJson(pendingComment));
                    }
                    startActivity(intent);

                } else {
                    UtilsDegusta.show_accept_msg(CalificarActivityOne.this, error);
                }

                // Returns true on both the success and error paths, so the item is treated as
                // handled.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }


    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes only for the close action, even though the filter already limits delivery
            // to it.
            if (intent.getAction().equals(ACTION_CLOSE)) {
                finish();
            }
        }
    }
}
