/*
 * Lets the user write a restaurant review with a per-person price, then sends it as a new comment
 * or as an edit of an existing one. onCreate reads the restaurant data and an optional prefilled
 * ParamsInsertComment from the intent extras and picks the full or simple layout. It then fills
 * the fields from a saved draft or from the comment being edited. Leaving by back or home stores a
 * draft through SessionCommonPref, keyed by city and restaurant. The menu button checks word count
 * and price, CalificarTask posts the data off the main thread, and onPostExecute leads to a
 * confirmation screen or a message dialog while broadcasting updates to other screens.
 */
package com.melbenia.degusta.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ErrorApiModel;
import com.melbenia.degusta.android.degustaSDK.ParamsInsertComment;
import com.melbenia.degusta.android.lib.GPSTracker;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.CommentRestaurant;
import com.melbenia.degusta.android.model.ResponseInsertComment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CalificarActivityTwo extends SlideBaseActivity {
    /**
     * Restaurant being rated; it is half of the draft key and is passed on in broadcasts and to
     * the confirmation screen.
     */
    int id_restaurant;
    EditText et_comentario;
    TextView tw_count_words;
    TextView tw_cuisines, tw_name_rest;
    ImageView iw_rest;
    /**
     * Word count of the review, refreshed on every text change; the submit check compares this
     * stored value with MIN_WORDS_COUNT instead of recounting.
     */
    int count_words = 0;
    /**
     * Starts true and is only set to false in save_comment_preview, once the price or review field
     * holds text; a draft is stored only while it is false.
     */
    boolean comentario_vacio = true;
    static final int MIN_WORDS_COUNT = 20;
    SessionCommonPref sessionCommonPref;
    /**
     * True when opened to edit an existing comment; then no draft is loaded or saved, and the
     * request goes to edit_comment instead of insert_comment.
     */
    boolean edit_flag = false;
    String json_edit_comment = null;
    /**
     * The comment being edited, parsed from the json_edit extra; its id tells the server which
     * comment to change.
     */
    CommentRestaurant pendingComment = null;
    String name_rest, photo_rest, cuisines_rest;
    /**
     * Stays false until the first failed submit, so the remaining-words label stays hidden while
     * the user first types.
     */
    boolean ver_min_words = false;
    /**
     * Request body passed in from the previous screen as JSON; without it nothing is sent and no
     * draft is stored.
     */
    ParamsInsertComment paramsInsertComment;
    /**
     * True unless both photo and cuisines are non-empty; it chooses the layout, the title style
     * and the menu button colour.
     */
    boolean is_simple_view = true;
    GPSTracker gpsTracker;
    TextView tw_price_caption;
    EditText et_price;
    /**
     * City id from the session, left at 0 when the session has no city; together with the
     * restaurant id it forms the draft key.
     */
    int id_ciudad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gson gson = new Gson();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            id_restaurant = extras.getInt("id_restaurant");
            name_rest = extras.getString("name_rest");
            edit_flag = extras.getBoolean("edit_flag");
            photo_rest = extras.getString("photo_rest", "");
            cuisines_rest = extras.getString("cuisines_rest", "");
            json_edit_comment = extras.getString("json_edit");
            String json_paramsInsertComment = extras.getString("params_insert_comment", null);
            // The params extra is optional; when it is absent or empty, paramsInsertComment stays
            // null.
            if (json_paramsInsertComment != null && !json_paramsInsertComment.isEmpty()) {
                paramsInsertComment = gson.fromJson(json_paramsInsertComment, ParamsInsertComment.class);
            }
        }
        // The header with photo and cuisines needs both values, so if either is empty the simple
        // layout is used; getString with a default gives an empty string when the key is missing.
        if (!photo_rest.isEmpty() && !cuisines_rest.isEmpty()) {
            is_simple_view = false;
            setContentView(R.layout.activity_calificar_two);
        } else {
            is_simple_view = true;
            setContentView(R.layout.activity_calificar_two_simple);
        }
        baseCreate(savedInstanceState, "CalificarActivityTwo");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        alignTitleStart();
        activeDisplayBack();
        // The simple layout shows the restaurant name in the action bar, while the full layout
        // shows it in its header and leaves the title blank.
        if (is_simple_view) {
            setActionbarTitle(name_rest);
        } else {
            setActionbarTitle("");
            changeBackButtonColor(R.color.white);
        }
        login_city();

        if(getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() != null) {
            id_ciudad = getSessionCiudad().getCiudadInstance().getId();
        }
        et_comentario = findViewById(R.id.et_comentario);
        tw_count_words = findViewById(R.id.tw_count_words);
        iw_rest = findViewById(R.id.iw_rest);
        tw_cuisines = findViewById(R.id.tw_cuisines);
        tw_name_rest = findViewById(R.id.tw_name_rest);
        tw_price_caption = (TextView) findViewById(R.id.tw_price_caption);
        et_price = (EditText) findViewById(R.id.et_price);
        sessionCommonPref = new SessionCommonPref(this);
        // Header views exist only in the full layout, so they are filled only under the same
        // condition that chose that layout.
        if (!photo_rest.isEmpty() && !cuisines_rest.isEmpty()) {
            PicassoCache.getPicassoInstance(this)
                    .load(photo_rest)
                    .placeholder(R.drawable.placeholder_no_rest_picture)
                    .into(iw_rest);

            tw_cuisines.setText(cuisines_rest);
            tw_name_rest.setText(name_rest);
        }
        // The counter stays hidden until a failed submit sets ver_min_words.
        tw_count_words.setVisibility(View.GONE);

        // The price hint uses the city's reference medium price, and the caption is shown only
        // when the country defines a non-empty one.
        if(getSessionCiudad() != null && getSessionCiudad().getPaisInstance() != null) {
            if (getSessionCiudad().getCiudadInstance() != null) {
                et_price.setHint("Ej.: " + getSessionCiudad().getCiudadInstance().getReference_price_medium_formatted());
            }
            if (getSessionCiudad().getPaisInstance().getPrice_caption() != null &&
                    !getSessionCiudad().getPaisInstance().getPrice_caption().isEmpty()) {
                tw_price_caption.setText(getSessionCiudad().getPaisInstance().getPrice_caption());
                tw_price_caption.setVisibility(View.VISIBLE);
            } else {
                tw_price_caption.setVisibility(View.GONE);
            }
        } else {
            tw_price_caption.setVisibility(View.GONE);
        }
        et_comentario.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Recounts the whole text on every change. Example: with 14 words, remaining_words is
            // 6 and the label reads "Te faltan 6 palabras" in red; at 20 or more words it reads
            // "Listo!" in green.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                count_words = UtilsDegusta.countWords(et_comentario.getText().toString());
                int remaining_words = Math.abs((MIN_WORDS_COUNT) - count_words);
                if (count_words >= MIN_WORDS_COUNT) {
                    tw_count_words.setText("Listo!");
                    tw_count_words.setTextColor(ContextCompat.getColor(CalificarActivityTwo.this, R.color.verde));
                    // Visibility changes only after a failed submit; before that the label text
                    // updates while the label itself stays hidden.
                    if (ver_min_words) {
                        tw_count_words.setVisibility(View.VISIBLE);
                    }
                } else {
                    tw_count_words.setTextColor(ContextCompat.getColor(CalificarActivityTwo.this, R.color.rojo));

                    if (remaining_words > 1) {
                        tw_count_words.setText(Html.fromHtml("Te faltan <b>" + remaining_words + "</b> palabras"));
                    } else {
                        tw_count_words.setText(Html.fromHtml("Te faltan <b>" + remaining_words + "</b> palabras"));
                    }
                    if (ver_min_words) {
                        tw_count_words.setVisibility(View.VISIBLE);
                    }

                }
            }

            public void afterTextChanged(Editable s) {
            }

        });
        // Starting label before any typing, which matches a count of zero words.
        tw_count_words.setText(Html.fromHtml("Te faltan <b>" + MIN_WORDS_COUNT + "</b> palabras"));
        // A new review restores any draft and reports the screen view. An edit loads the existing
        // comment and retitles the action bar, but only when the json_edit extra is present.
        if (!edit_flag) {
            populate_saved_comment();
            screen_calificar_comentario();
        } else {
            if (json_edit_comment != null && !json_edit_comment.isEmpty()) {
                pendingComment = gson.fromJson(json_edit_comment, CommentRestaurant.class);
                populate_edit_comment();
                setActionbarTitle("Editar comentario");
            }
        }
    }

    /**
     * Sends the Segment screen event on a separate thread, and only when the session city reports
     * a logged-in state.
     */
    public void screen_calificar_comentario() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                login_city();
                if (getSessionCiudad().isLoggedIn()) {
                    Analytics.with(CalificarActivityTwo.this).screen("Calificar Comentario", new Properties()
                                    .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId() + "")
                                    .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                                    .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + "")
                                    .putValue("id_rest", id_restaurant + "")
                                    .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", id_restaurant + "")
                                    .putValue("nombre_restaurante", name_rest)
                    );
                }
            }
        });
        t.start();
    }

    /**
     * Stores the typed review and price as a draft for this city and restaurant; it runs before
     * leaving by back or home and never in edit mode.
     */
    public void save_comment_preview() {
        if (!edit_flag) {
            int price = 0;
            if (!et_price.getText().toString().isEmpty()) {
				comentario_vacio = false;
                // A price that cannot be parsed is recorded to Crashlytics and saved as 0, and the
                // review text is still stored.
                try {
                    price = Integer.parseInt(et_price.getText().toString());
                } catch (NumberFormatException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            if (!et_comentario.getText().toString().isEmpty()) {
				comentario_vacio = false;
            }
            // Writes the current fields into the shared paramsInsertComment object before handing
            // it to SessionCommonPref; without that object nothing is stored.
            if (!comentario_vacio && sessionCommonPref != null && paramsInsertComment != null) {
                paramsInsertComment.setId_restaurant(id_restaurant);
                paramsInsertComment.setReview(et_comentario.getText().toString());
                paramsInsertComment.setPrice(price);
                paramsInsertComment.setName_rest(name_rest);
                sessionCommonPref.save_comment_preview(id_restaurant, id_ciudad, paramsInsertComment);
            }
        }
	}

    /**
     * Looks up a draft under the key made of city id, an underscore and restaurant id. For
     * example, city 3 and restaurant 42 give "3_42", the same key that remove_preview_comment
     * clears after a successful send.
     */
    public void populate_saved_comment() {
        HashMap<String, ParamsInsertComment> hasmap_com;
        hasmap_com = sessionCommonPref.getHasMapComments();
        if (hasmap_com != null && hasmap_com.size() > 0) {
            if (hasmap_com.get(id_ciudad + "_" + id_restaurant) != null) {
                Log.v("comment_preview", "Find");
                ParamsInsertComment comment = hasmap_com.get(id_ciudad + "_" + id_restaurant);
				// Restores only non-empty text, with the cursor placed at its end, and only a
				// positive price, so a draft saved with price 0 leaves the price field empty.
				if (comment.getReview() != null && !comment.getReview().isEmpty()) {
					et_comentario.setText(comment.getReview());
					et_comentario.setSelection(comment.getReview().length());
				}
				if (comment.getPrice()>0) {
					et_price.setText(comment.getPrice()+"");
				}
            }
        }
    }

    /**
     * Fills the fields from the comment being edited; the price is copied only when the review
     * text is non-empty.
     */
    public void populate_edit_comment() {
        if (edit_flag && pendingComment != null) {
            if (pendingComment.getReview() != null && !pendingComment.getReview().isEmpty()
                    && pendingComment.getReview() != null && !pendingComment.getReview().isEmpty()) {
                et_comentario.setText(pendingComment.getReview());
                et_comentario.setSelection(pendingComment.getReview().length());
                et_price.setText(pendingComment.getPrice()+"");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Saves the draft first, before the default back handling runs.
        save_comment_preview();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_calificar, menu);
        final MenuItem calificar = menu.findItem(R.id.btn_menu_calificar);
        MenuItemCompat.setActionView(calificar, R.layout.layout_menuitem_calificar);
        // The custom action view forwards its clicks to the menu item handler
        MenuItemCompat.getActionView(calificar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // The click runs the same handler as a menu selection, but only when
                // UtilsDegusta.isFirstClick() returns true.
                if (UtilsDegusta.isFirstClick())
                    onOptionsItemSelected(calificar);
            }
        });

        // Only the simple layout tints the button text.
        if (is_simple_view) {
            Button btn_calificar = ((Button)MenuItemCompat.getActionView(calificar));
            btn_calificar.setTextColor(ContextCompat.getColor(this, R.color.foodieblue));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Validation collects every problem into one message instead of stopping at the first.
            // Example: an empty review with an empty price gives "Debes escribir un comentario,
            // escribir el precio por persona".
            case R.id.btn_menu_calificar:
                String msg = null;
                if (et_comentario.getText().toString().isEmpty()) {
                    msg = "Debes escribir un comentario";
                } else if (count_words < MIN_WORDS_COUNT) {
                    msg = "Tu comentario debe contener al menos " + MIN_WORDS_COUNT + " palabras";
                }

				int price = 0;
				if (et_price.getText().toString().isEmpty()) {
					if (msg==null) {
						msg = "Debes escribir el precio por persona";
					} else {
						msg += ", escribir el precio por persona";
					}

				} else {
					// A non-numeric price leaves price at 0 and gets the integer error below, just
					// as 0 or a negative number does.
					try {
						price = Integer.parseInt(et_price.getText().toString());
					} catch (NumberFormatException e) {}
					if (price>0){
                        login_city();
                        if (getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() != null
								&& getSessionCiudad().getCiudadInstance().getGlobal_price_range() != null){
							// Both bounds reject a value equal to them: with min 5 and max 500, a
							// price of 5 or 500 is refused and 6 to 499 pass. The range check is
							// skipped when the session city has no global price range.
							if (price>=getSessionCiudad().getCiudadInstance().getGlobal_price_range().getMax()){
								if (msg==null) {
									msg = getSessionCiudad().getCiudadInstance().getGlobal_price_range().getError_max();
								} else {
									msg += ". " + getSessionCiudad().getCiudadInstance().getGlobal_price_range().getError_max();
								}
							}
							if (price<=getSessionCiudad().getCiudadInstance().getGlobal_price_range().getMin()){
								if (msg==null) {
									msg = getSessionCiudad().getCiudadInstance().getGlobal_price_range().getError_min();
								} else {
									msg += ", " + getSessionCiudad().getCiudadInstance().getGlobal_price_range().getError_min();
								}
							}
						}
					} else {
						if (msg==null) {
							msg = "El precio debe ser un numero entero.";
						} else {
							msg += ", el precio debe ser un numero entero.";
						}
					}
				}

                // Any message, or missing request params, shows the dialog and turns on the word
                // counter for all later typing; only a fully valid form with params starts the
                // upload.
                if (msg != null || paramsInsertComment==null) {
                    ver_min_words = true;
                    tw_count_words.setVisibility(View.VISIBLE);
                    UtilsDegusta.show_accept_msg(CalificarActivityTwo.this, msg);
                } else {
                    if(paramsInsertComment != null){
                        // The review and price are written into the same paramsInsertComment
                        // object that the draft uses, just before the task sends it.
                        paramsInsertComment.setReview(et_comentario.getText().toString());
                        paramsInsertComment.setPrice(price);
                        CalificarTask calificarTask = new CalificarTask(paramsInsertComment);
                        calificarTask.execute("");
                    }
                }
                return true;
            // The action bar back arrow saves the draft in the same way as the hardware back
            // button.
            case android.R.id.home:
                save_comment_preview();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the comment on a background thread and handles the reply on the main thread, showing a
     * loading dialog until the reply arrives.
     */
    class CalificarTask extends AsyncTask<String, Integer, String> {
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        ParamsInsertComment paramsInsertComment;

        public CalificarTask(ParamsInsertComment paramsInsertComment) {
            this.paramsInsertComment = paramsInsertComment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(CalificarActivityTwo.this, "Calificando..");
        }

        @Override
        protected String doInBackground(String... params) {
            // Adds the app version and device fields, serializes the params with Gson and converts
            // them to a JSONObject. Edit mode with a loaded comment calls edit_comment with that
            // comment's id, and all other cases call insert_comment; a JSONException leaves the
            // response null.
            apiRequest = new ApiDegustaPrivate(CalificarActivityTwo.this);
            apiRequest.setOwn_error_dialog(true);
            paramsInsertComment.setApp_version(UtilsDegusta.getVersionName(CalificarActivityTwo.this));
            paramsInsertComment.setDevice_name("ANDROID");
            paramsInsertComment.setDevice_string(UtilsDegusta.getDeviceString());
            paramsInsertComment.setDevice_type("mobile");
            String comment_json = gson.toJson(paramsInsertComment);
            JSONObject json = null;
            try {
                if (edit_flag && pendingComment != null) {
                    json = apiRequest.edit_comment(new JSONObject(comment_json), pendingComment.getId());
                } else {
                    json = apiRequest.insert_comment(new JSONObject(comment_json));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String response = null;
            if (json != null) {
                response = json.toString();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            UtilsDegusta.hide_loading_dialog();
            if (response != null) {
                Log.v("resp_comment", response);
            }

            // Used for the two listed error codes: dismissing the dialog broadcasts
            // calificar_one.ACTION_CLOSE and finishes this screen.
            final DialogInterface.OnClickListener cerrarClickImpl = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent clearIntent = new Intent("calificar_one.ACTION_CLOSE");
                    // setPackage limits the broadcast to receivers in this app.
                    clearIntent.setPackage(getPackageName());
                    sendBroadcast(clearIntent);
                    finish();
                }
            };

            // Success is judged by the request code stored in apiRequest, not by the response
            // body.
            if (apiRequest.getRequest_code() == 200) {

                // Gson returns null for a null response, so every use of respInsertComment below
                // checks for null.
                ResponseInsertComment respInsertComment = gson.fromJson(response, ResponseInsertComment.class);

                track_calificado(paramsInsertComment);
                boolean send_close = true;
                // When activation is required and a message is present, the confirmation screen is
                // skipped. The dialog's button then closes this flow and also broadcasts
                // superbase.ACTION_NO_VALID_EMAIL.
                if (respInsertComment != null && respInsertComment.getActivation_required() > 0 && respInsertComment.getUser_msg() != null && !respInsertComment.getUser_msg().isEmpty()) {
                    send_close = false;
                    apiRequest.mostrar_user_msg(actual_activity, respInsertComment.getUser_msg(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent clearIntent = new Intent("calificar_one.ACTION_CLOSE");
                            clearIntent.setPackage(getPackageName());
                            sendBroadcast(clearIntent);
                            finish();

                            Intent intent = new Intent("superbase.ACTION_NO_VALID_EMAIL");
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);
                        }
                    }, false);
                } 

                // A positive restaurant_visited value tells listeners to mark the restaurant as
                // visited.
                if (respInsertComment != null && respInsertComment.getRestaurant_visited() > 0) {
                    Intent intent = new Intent("restaurant.ACTION_VISITAR");
                    intent.putExtra("id_restaurant", id_restaurant);
                    intent.putExtra("action", "set");
                    intent.putExtra("type", "visited");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
                // These steps run on every 200 reply, whatever dialog or screen follows: the draft
                // for this city and restaurant is deleted, and the drafts list and the restaurant
                // comments are told to refresh.
                sessionCommonPref.set_engagement();
				sessionCommonPref.remove_preview_comment(id_ciudad + "_" + id_restaurant);

                Intent intent = new Intent("borradores.UPDATE");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                Intent intentUpdate = new Intent("restaurant.ACTION_UPDATE_COMMENTS");
                intentUpdate.setPackage(getPackageName());
                sendBroadcast(intentUpdate);

                // Opens the confirmation screen with the points and texts from the reply, then
                // closes the first rating screen and this one; when the parsed reply is null, this
                // screen stays open.
                if (send_close && respInsertComment != null) {
                    Intent confirmIntent = new Intent(CalificarActivityTwo.this, CalificarActivityConfirmada.class);
                    confirmIntent.putExtra("id_restaurant", id_restaurant);
                    confirmIntent.putExtra("name_rest", name_rest);
                    confirmIntent.putExtra("points", respInsertComment.getPoints());
                    confirmIntent.putExtra("confirmation_title", respInsertComment.getConfirmation_title());
                    confirmIntent.putExtra("confirmation_msg", respInsertComment.getConfirmation_msg());
                    confirmIntent.putExtra("disclaimer_msg", respInsertComment.getDisclaimer_msg());

                    startActivity(confirmIntent);

                    Intent clearIntent = new Intent("calificar_one.ACTION_CLOSE");
                    clearIntent.setPackage(getPackageName());
                    sendBroadcast(clearIntent);
                    finish();
                }
            } else {
                // Replies other than 200 are parsed as ErrorApiModel. The two listed codes show
                // the server's user message and close the flow when dismissed, and any other error
                // shows the raw response.
                ErrorApiModel errorApi = new Gson().fromJson(response, ErrorApiModel.class);

                if (errorApi != null && errorApi.getError_code() != null && ((errorApi.getError_code().equalsIgnoreCase("0017") || errorApi.getError_code().equalsIgnoreCase("0019")))) {
                    apiRequest.mostrar_user_msg(actual_activity, errorApi.getUser_msg(), cerrarClickImpl, false);
                } else {
                    apiRequest.mostrar_user_msg(actual_activity, response);
                }
            }
        }
    }

    /**
     * Sends the Segment "Restaurante Calificado" event on its own thread, only when the session
     * city reports a logged-in state. The event carries city, country and restaurant data plus the
     * food, service and decor scores from the given params.
     */
    public void track_calificado(final ParamsInsertComment paramsInsertComment) {
        if (paramsInsertComment != null) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    if (CalificarActivityTwo.this != null) {
                        login_city();
                        if (getSessionCiudad().isLoggedIn()) {
                            Properties properties = new Properties();
                            properties.putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId() + "")
                                    .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                                    .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + "")
                                    .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", id_restaurant + "")
                                    .putValue("nombre_restaurante", name_rest)
                                    .putValue("id_rest", id_restaurant + "")
                                    .putValue("comida", paramsInsertComment.getFood() + "")
                                    .putValue("servicio", paramsInsertComment.getService() + "")
                                    .putValue("ambiente", paramsInsertComment.getDecor() + "");

                            Analytics.with(CalificarActivityTwo.this).track("Restaurante Calificado", properties);
                            if (getSessionDg() != null && getSessionDg().isLoggedIn()) {
                                if (getSessionDg().getUserInstance() != null) {
                                    String user_type = "Foodie Degusta";
                                    if (getSessionDg().getUserInstance().getUser_data().getFoodie() > 0) {
                                        user_type = "Foodie Degusta";
                                    }
                                }
                            }

						}
                    }
                }
            });
            t.start();
        }
    }
}
