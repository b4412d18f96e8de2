/*
 * Shows one restaurant's detail screen. It loads the restaurant from a local cache or the API,
 * then fills the header, scores, hours, map, photos, offers and action buttons, and starts
 * background tasks that fill the remaining sections. onCreate reads the intent extras, registers
 * four broadcast receivers and calls get_restaurant_data. That method's AsyncRestaurantData result
 * drives the static populate_view, event_buttons and section helpers in a fixed order. Shared
 * state lives in activity fields: restaurantData, the user photo list and its counter, the
 * carousel page and timer, the toolbar icon scheme and the pending open_next action. Receivers and
 * task callbacks later update the same views for saves, visits, comment votes, rating and photo
 * uploads.
 */
package com.melbenia.degusta.android.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.AsyncTask.AppearInCollectionsTask;
import com.melbenia.degusta.android.AsyncTask.CommentsRestaurantTask;
import com.melbenia.degusta.android.AsyncTask.DgAsyncRX;
import com.melbenia.degusta.android.AsyncTask.FavoriteTask;
import com.melbenia.degusta.android.AsyncTask.HealthMeasuresTask;
import com.melbenia.degusta.android.AsyncTask.OtherRecommendationsRestTask;
import com.melbenia.degusta.android.AsyncTask.PhotoUsersTask;
import com.melbenia.degusta.android.AsyncTask.PlatosRecomendadosTask;
import com.melbenia.degusta.android.AsyncTask.RequestCertificateTask;
import com.melbenia.degusta.android.AsyncTask.RestaurantExperiencesTask;
import com.melbenia.degusta.android.AsyncTask.RestaurantMyReservationsTask;
import com.melbenia.degusta.android.AsyncTask.RestaurantSuperPromoTask;
import com.melbenia.degusta.android.AsyncTask.SimplePromotionsRestTask;
import com.melbenia.degusta.android.AsyncTask.SimplePromotionsRestV2Task;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.AdapterServicios;
import com.melbenia.degusta.android.adapter.HorarioRestExpandListAdapter;
import com.melbenia.degusta.android.adapter.PhotoUsersAdapter;
import com.melbenia.degusta.android.adapter.PicsRestAdapter;
import com.melbenia.degusta.android.adapter.PlatoRecomendadosAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.customviews.TextViewProxima;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsFavorite;
import com.melbenia.degusta.android.dialogFragment.LlamarReservaDialog;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.fragment.DegustaSupportMapFragment;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.EndlessRecyclerOnScrollListener;
import com.melbenia.degusta.android.lib.GPSTracker;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionVistos;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Appetito;
import com.melbenia.degusta.android.model.CommentRestaurant;
import com.melbenia.degusta.android.model.DeliveryProvider;
import com.melbenia.degusta.android.model.HoursSpanishRestaurant;
import com.melbenia.degusta.android.model.InfoShare;
import com.melbenia.degusta.android.model.Picture;
import com.melbenia.degusta.android.model.Pictures;
import com.melbenia.degusta.android.model.Promotion;
import com.melbenia.degusta.android.model.RV2_RestaurantDiscountBenefit;
import com.melbenia.degusta.android.model.ResponseLikeComment;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.ResultComments;
import com.melbenia.degusta.android.model.ShareModel;
import com.melbenia.degusta.android.model.UploadPhotoModel;
import com.melbenia.degusta.android.model.UserFavoritesModel;
import com.melbenia.degusta.android.services.UpdateFavoritesService;
import com.melbenia.degusta.android.services.UploadPhotoService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements the map callbacks so the embedded map can be set up once ready and swapped for a
 * still snapshot once its tiles are loaded. Many helpers are static and take the activity as an
 * argument, so AsyncRestaurantData and the receivers can drive the screen through them. Most of
 * those helpers look views up by id and skip their work when a view is missing, so a layout can
 * leave sections out.
 */
public class RestaurantActivity extends DegustaBaseActivity implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

	/**
	 * Replays like and useful votes on comments shown here; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private LikeCommentReceiver likeCommentReceiver;

	/**
	 * Read from the "id_restaurant" extra and stays 0 when there are no extras, in which case
	 * get_restaurant_data loads nothing. Upload and rating broadcasts compare their own id with
	 * it, so only the screen for that restaurant reacts.
	 */
	int id_restaurant;
	/**
	 * Optional comment ids from the "id_comments" extra; when non-empty, restaurant_comments uses
	 * the task constructor that receives them.
	 */
	int[] ids_comments;
	/**
	 * Broadcast actions handled by FavoriteReceiver; onCreate registers all seven in one
	 * IntentFilter, and the receiver dispatches on getAction().
	 */
	public static final String ACTION_GUARDAR = "restaurant.ACTION_GUARDAR";
	public static final String ACTION_VISITAR = "restaurant.ACTION_VISITAR";
	public static final String ACTION_LOADED_COMMENTS = "restaurant.ACTION_LOADED_COMMENTS";
	public static final String ACTION_UPDATE_COMMENTS = "restaurant.ACTION_UPDATE_COMMENTS";
	public static final String ACTION_MASTERCARD = "restaurant.ACTION_MASTERCARD";
	public static final String ACTION_TRIGGER_CALIFICAR = "restaurant.ACTION_TRIGGER_CALIFICAR";
    /**
     * Handled by UpdatePicturesReceiver instead, which clears the user photo strip and reloads it
     * from the first page.
     */
    public static final String ACTION_UPDATE_PICTURES = "restaurant.ACTION_UPDATE_PICTURES";
    public static final String ACTION_UPDATE_RECENT_RESERVATIONS = "restaurant.ACTION_UPDATE_RECENT_RESERVATIONS";
    /**
     * Request code that onRequestPermissionsResult answers by dialing the main number when the
     * permission is granted.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 2;

	private ScrollView scrollView;
	/**
	 * Set only in onDestroy, together with last_scrollY, and reported by getFlagScroll.
	 */
	private boolean flag_scrollY = false;
	/**
	 * Scroll offset saved in onDestroy; updateScrollPosition reapplies it to the toolbar, so
	 * before onDestroy it is 0 and the toolbar starts transparent.
	 */
	private int last_scrollY;
	/**
	 * Chosen in set_parallax_header; setBackgroundAlpha keeps its RGB part and replaces only the
	 * alpha byte on each scroll.
	 */
	private int mToolbarBackgroundColor;
	private GoogleMap mMap;
	SupportMapFragment mapFragment;
	View main_view;
	FavoriteReceiver favoriteReceiver;
    UpdatePicturesReceiver updatePicturesReceiver;
	View btnComentar;
	View btn_calificar_vacio;
	Button btn_comentar_header, btn_visitar_header;
	MenuItem opts_rest, opts_share_rest;
	public MenuItem opts_save_rest;
	private TextViewProxima tw_rest_name;
	View gradient_top;
	View v_status_bar_background;
	Toast mToast;
	/**
	 * open_next names a section to open once data arrives and is read by handler_open_next and by
	 * the comments-loaded branch of FavoriteReceiver. utm_campaign defaults to an empty string and
	 * is forwarded to the rating screen.
	 */
	String open_next, utm_campaign;

	/**
	 * Pending save and visit FavoriteTasks. The add_task_cola_* methods cancel whatever is queued
	 * before adding, so after any add each list holds at most one task.
	 */
	public List<FavoriteTask> colaGuardados, colaVisitados;
	ImageView transparent_image_map;
	View holder_vacation_banner;

	/**
	 * Icon scheme last applied to the toolbar, "white" or "black". update_toolbar_alpha compares
	 * against it so status bar and icon colors change only when the scheme flips, not on every
	 * scroll event.
	 */
	String current_color_icons = "white";
    /**
     * First city promotion that carries ride config, stored by populate_view and read by
     * populate_uber_button.
     */
    Promotion.PromotionsDetailsUber pUber;

    LinearLayoutManager layoutManager;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Photos shown in the horizontal strip, appended page by page by updateListPhotosUser; nulling
     * it forces a fresh list and adapter on the next page.
     */
    private List<Picture> listUserPictures;
    private PhotoUsersAdapter picturesUserAdapter;
    private RecyclerView recyclerPictureEndless;

    /**
     * Drives the picture carousel through RemindTask; replaced by pageSwitcher, and cancelled on
     * touch and in onDestroy.
     */
    public Timer timer;
    /**
     * Current carousel index. The page listener writes it on manual swipes and RemindTask writes
     * it on timed advances. RemindTask wraps back to 0 after the page MAX_VIEWPAGES - 1.
     */
    public int page = 0;
    /**
     * Number of carousel pages, set by pageSwitcher from the picture count. With 0 or 1 pages the
     * wrap test in RemindTask is always true, so page stays 0.
     */
    public int MAX_VIEWPAGES = 0;

    public ViewPager mFlexibleViewPager;

    /**
     * Created once by setMarginTopToolbar with the action bar height as its height, then reused so
     * only the top margin changes.
     */
    FrameLayout.LayoutParams params_toolbar;
    /**
     * Action bar height in pixels from the theme; stays 0 if the attribute does not resolve.
     */
    public int height_header_toolbar = 0;

    /**
     * Set once in onCreate by probing the package manager. They choose between an app deep link
     * and a web address on the ride and delivery buttons.
     */
    public boolean installed_uber;
    public boolean installed_appetito;
    public boolean installed_glovo;

    /**
     * Comments loaded for this screen; LikeCommentReceiver searches them to confirm that a voted
     * comment is shown here.
     */
    ResultComments resultComments;
    private Restaurant restaurantData;

    /**
     * These task fields are cancelled in onDestroy when non-null.
     */
    CommentsRestaurantTask commentsRestaurantTask;
    PlatosRecomendadosTask platosRecomendadosTask;
    PhotoUsersTask photoUsersTask;

    Gson gson;
    private CardLoading firstLoadingComments;
    GPSTracker gpsTracker;
    RelativeLayout holder_upload;
    View loadingView;

    Button btn_upload_retry, btn_upload_cancel;
    /**
     * Count of non-ad photos appended so far, raised for each picture whose getAd() is 0. It is
     * passed as the first argument of the next PhotoUsersTask when the strip scrolls to its end.
     * It is reset to 0 when an existing strip is cleared after an upload or an
     * ACTION_UPDATE_PICTURES broadcast.
     */
    int real_user_photo_c = 0;
    ProgressBar progressBar, progressWait, progressFail;
    TextView tw_cant_upload, tw_error_conexion;
    RoundedImageView riv_upload_photo;
	UploadPhotoReceiver mUploadPhotoReceiver;
	/**
	 * Body container padded at the bottom while the upload overlay is shown;
	 * dissmiss_progress_photo removes the padding and clears this reference.
	 */
	RelativeLayout body_rest_holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Registered with RECEIVER_NOT_EXPORTED, like the other three receivers here, so
        // broadcasts from other apps do not reach it; upload status arrives on this filter action.
        mUploadPhotoReceiver = new UploadPhotoReceiver();
		ContextCompat.registerReceiver(this, mUploadPhotoReceiver, new IntentFilter("com.melbenia.degusta.android.activity"), ContextCompat.RECEIVER_NOT_EXPORTED);

		Intent intent = getIntent();
		Bundle bundle;
		// Extras are optional; without them id_restaurant stays 0 and get_restaurant_data skips
		// the load.
		if ((bundle = intent.getExtras()) != null) {
			id_restaurant = bundle.getInt("id_restaurant");
			ids_comments = bundle.getIntArray("id_comments");
			open_next = bundle.getString("open_next");
			utm_campaign = bundle.getString("utm_campaign", "");
		}

		setContentView(R.layout.activity_restaurant);
		baseCreate(savedInstanceState, "RestaurantActivity", false);

		// Must run before setMarginTopToolbar further down, because the toolbar params created
		// there take this height.
		get_toolbar_header_height();
		set_status_bar_transparent();
		gson = new Gson();

		// Vote actions carry an "id_object" extra; LikeCommentReceiver clicks the matching button
		// on that comment.
		IntentFilter ifl = new IntentFilter();
		ifl.addAction("superbase.ACTION_ME_GUSTA");
		ifl.addAction("superbase.ACTION_MUY_UTIL");
		likeCommentReceiver = new LikeCommentReceiver();
		ContextCompat.registerReceiver(this, likeCommentReceiver, ifl, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter ifupdate = new IntentFilter(ACTION_UPDATE_PICTURES);
        updatePicturesReceiver = new UpdatePicturesReceiver();
        ContextCompat.registerReceiver(this, updatePicturesReceiver, ifupdate, ContextCompat.RECEIVER_NOT_EXPORTED);

		IntentFilter ifa = new IntentFilter();
		ifa.addAction(RestaurantActivity.ACTION_GUARDAR);
		ifa.addAction(RestaurantActivity.ACTION_VISITAR);
		ifa.addAction(RestaurantActivity.ACTION_UPDATE_COMMENTS);
		ifa.addAction(RestaurantActivity.ACTION_MASTERCARD);
		ifa.addAction(RestaurantActivity.ACTION_LOADED_COMMENTS);
		ifa.addAction(RestaurantActivity.ACTION_TRIGGER_CALIFICAR);
		ifa.addAction(RestaurantActivity.ACTION_UPDATE_RECENT_RESERVATIONS);
		favoriteReceiver = new FavoriteReceiver();
		ContextCompat.registerReceiver(this, favoriteReceiver, ifa, ContextCompat.RECEIVER_NOT_EXPORTED);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("");
		}
		
		setActionbarTitle("");
		activeDisplayBack();
		// Root view that receivers and photo callbacks use to find views by id or by tag.
		main_view = this.getWindow().getDecorView().getRootView();

		// use a linear layout manager
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

		recyclerPictureEndless = findViewById(R.id.listPictureEndless);
		recyclerPictureEndless.setLayoutManager(layoutManager);

		// When the strip nears its end, the next page is requested with real_user_photo_c as its
		// first argument, so ads mixed into earlier pages are left out of that count. Example: a
		// first page of 10 items with 2 ads leaves the count at 8 for the next request.
		endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
            	Log.v("load_more", "true");

                new PhotoUsersTask( real_user_photo_c, restaurantData.getId(), (RestaurantActivity) actual_activity, getWindow().getDecorView().getRootView()).execute("");
            }
        };
		recyclerPictureEndless.addOnScrollListener(endlessRecyclerOnScrollListener);
		
		try {
			scrollView = (ScrollView) findViewById(R.id.scroll);
			// Pauses the carousel while a finger is down and restarts it on release. Returning
			// false leaves the touch to the ScrollView, so scrolling still works. The restart uses
			// a 3-second period, while the first start in populate_view uses 2.
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();

					switch ( action ) {
						case MotionEvent.ACTION_DOWN:
							stopPageTimer();
							break;
						case MotionEvent.ACTION_UP:
							resetPageTimer();
							break;
						default:
							break;
					}

					return false;
				}
			});
		}catch (ClassCastException e){
			e.printStackTrace();
		}

		// Builds the toast at the wide 310dp width so mToast is non-null before show_toast_precio
		// runs.
		recreate_toast(true);

		mFlexibleViewPager = (ViewPager) findViewById(R.id.flexible_viewpager);
		gradient_top = findViewById(R.id.gradient_top);
		v_status_bar_background = findViewById(R.id.v_status_bar_background);

		// Before API 23 the separate status bar background is hidden and the toolbar keeps a zero
		// top margin.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			v_status_bar_background.setVisibility(View.GONE);
			setMarginTopToolbar(0);
		}

		// Keeps page in step with manual swipes, so the next timed advance continues from the page
		// the user left.
		mFlexibleViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				page = pos;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }

			@Override
			public void onPageScrollStateChanged(int arg0) { }
		});

		tw_rest_name = (TextViewProxima) findViewById(R.id.tw_rest_name);
		btn_visitar_header = (Button) findViewById(R.id.btn_visitar_header);
		btn_comentar_header = (Button) findViewById(R.id.btn_comentar_header);
		btn_calificar_vacio = findViewById(R.id.btn_calificar_vacio);
		btnComentar = findViewById(R.id.btn_comentar);
		holder_vacation_banner = findViewById(R.id.holder_vacation_banner);

		// Lists must exist before event_buttons wires the visit button, because
		// add_task_cola_visited records nothing in a null list.
		colaGuardados = new ArrayList<FavoriteTask>();
		colaVisitados = new ArrayList<FavoriteTask>();

		ListView lw_plato_recomendado = (ListView) findViewById(R.id.listview_plato_recomendado);
		PlatoRecomendadosAdapter pl_adapter = new PlatoRecomendadosAdapter(this, null, 3, id_restaurant);
		lw_plato_recomendado.setAdapter(pl_adapter);

		firstLoadingComments = (CardLoading) findViewById(R.id.firstTimeLoadingComments);

		if (resultComments != null) {
			firstLoadingComments.setVisibility(View.GONE);
		}

		// Each probe calls getPackageInfo, which throws NameNotFoundException for a package that
		// is not installed; the catch turns that into false.
		DegustaApplication degustaApp = (DegustaApplication) getApplication();
		try {
			getPackageManager().getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
			installed_uber = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed_uber = false;
		}

		try {
			getPackageManager().getPackageInfo("com.pedidosya", PackageManager.GET_ACTIVITIES);
			installed_appetito = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed_appetito = false;
		}

		try {
			getPackageManager().getPackageInfo("com.glovo", PackageManager.GET_ACTIVITIES);
			installed_glovo = true;
		} catch (PackageManager.NameNotFoundException e2) {
			installed_glovo = false;
		}

		// The header starts over photos, so the back arrow starts white; update_toolbar_alpha
		// turns it black once scrolling fills the toolbar.
		changeBackButtonColor(R.color.white);

        // Runs last, after every view reference and receiver above is ready for the callbacks of
        // AsyncRestaurantData.
        get_restaurant_data();
	}

    public Promotion.PromotionsDetailsUber getpUber() {
        return pUber;
    }

    public void setpUber(Promotion.PromotionsDetailsUber pUber) {
        this.pUber = pUber;
    }

    public List<FavoriteTask> getColaGuardados() {
		return colaGuardados;
	}

	public void setColaGuardados(List<FavoriteTask> colaGuardados) {
		this.colaGuardados = colaGuardados;
	}

	public List<FavoriteTask> getColaVisitados() {
		return colaVisitados;
	}

	public void setColaVisitados(List<FavoriteTask> colaVisitados) {
		this.colaVisitados = colaVisitados;
	}

	public List<Picture> getListUserPictures(){
		return listUserPictures;
	}

	public Restaurant getRestaurant() {
		return restaurantData;
	}

    /**
     * Looks up the restaurant in Reservoir under CacheKeys.RESTAURANT plus the id. An entry that
     * is missing or past its expire time is deleted and treated as absent. AsyncRestaurantData
     * then uses the cached object as is, or calls the API when it receives null. If the cache read
     * throws, the exception is printed and restaurantData keeps its earlier value, which is null
     * on a first load.
     */
    public void get_restaurant_data() {
        if (id_restaurant > 0) {
			try {
				String cache_key = CacheKeys.RESTAURANT + id_restaurant;
				restaurantData = Reservoir.get(cache_key, Restaurant.class);

				if (restaurantData == null || CacheKeys.is_expire(restaurantData.getExpire_time())) {
					Reservoir.delete(cache_key);
					restaurantData = null;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
            Log.v("rr", "empezo");
            new AsyncRestaurantData(this.id_restaurant, this.actual_activity, this.ids_comments, this.restaurantData).execute("");
        }
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Runs once from AsyncRestaurantData after the buttons are wired, and opens the section named
	 * by open_next. Nothing happens until restaurantData is set, and unknown values are ignored.
	 * For "calificar" the rate button is clicked only when already enabled. Otherwise open_next is
	 * left in place, and the comments-loaded branch of FavoriteReceiver clicks it once comments
	 * arrive.
	 */
	public void handler_open_next() {
		if (open_next != null && ! open_next.isEmpty() && restaurantData != null) {
			switch (open_next){
				case "mastercard":
					// The first case opens the card discount conditions only when the city enables
					// them and the restaurant has at least one entry; the first entry is passed as
					// JSON.
					if (getSessionCiudad().getCiudadInstance().getMastercard() > 0) {
						if (restaurantData.getMastercard() != null && restaurantData.getMastercard().length > 0) {
							Gson gson = new Gson();
							Intent intent = new Intent(RestaurantActivity.this, MasterCardDiscountActivity.class);
							intent.putExtra("mastercard_json", gson.toJson(restaurantData.getMastercard()[0]));
							intent.putExtra("title", "Condiciones");
							RestaurantActivity.this.startActivity(intent);
						}
					}
					break;
				case "calificar":
					if (btn_comentar_header.isEnabled()) {
						btn_comentar_header.performClick();
					}
					break;
				case "comments":
					Intent intent = new Intent(this, MasComentariosActivity.class);
					intent.putExtra("id_restaurant", this.restaurantData.getId());
					intent.putExtra("name_rest", this.restaurantData.getRestaurant_name());
					startActivity(intent);
					break;
                case "pictures_feed":
                    intent = new Intent(this, FeedFotosActivity.class);
                    intent.putExtra("id_restaurant", this.restaurantData.getId());
                    intent.putExtra("name_rest", this.restaurantData.getRestaurant_name());
                    startActivity(intent);
                    break;
				case "menus":
					View onlineMenu = findViewById(R.id.btn_ver_menu);
					// Clicks the menu button only when the restaurant has an online menu, because
					// event_buttons attaches its listener only in that case.
					if (this.restaurantData.getServices().getOnline_menu() > 0) {
						if (onlineMenu != null) {
							onlineMenu.performClick();
						}
					}
					break;
			}

		}
	}

	/**
	 * Builds a new toast from the custom layout on each call. The root width is 310dp when
	 * is_closed is true and 195dp otherwise, converted to device pixels.
	 */
	public void recreate_toast(boolean is_closed) {
		mToast = null;
		View layout;

        layout = getLayoutInflater().inflate(R.layout.layout_toast_calificacion, null);

		mToast = new Toast(RestaurantActivity.this);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setView(layout);
		LinearLayout toast_layout_root = (LinearLayout)mToast.getView().findViewById(R.id.toast_layout_root);

		if (toast_layout_root != null) {
			if (is_closed) {
				toast_layout_root.getLayoutParams().width = (int) UtilsDegusta.convertDpToPixel(310, this);
			} else {
				toast_layout_root.getLayoutParams().width = (int) UtilsDegusta.convertDpToPixel(195, this);
			}
		}
	}

	/**
	 * Cancels any toast still showing, rebuilds it at the wide width, colors its top line and
	 * fills the price explanation as HTML with a gray second part.
	 */
	public void show_toast_precio() {
		if (mToast != null) {
			mToast.cancel();
			recreate_toast(true);
			View v_top_line = mToast.getView().findViewById(R.id.toast_top_line);
			TextView tw = (TextView) mToast.getView().findViewById(R.id.tw_toast);
			v_top_line.setBackgroundColor(getResources().getColor(R.color.azul_dg));
			tw.setText(Html.fromHtml("<b>Precio por persona:</b> <font color=#989898>Entrada + Plato principal + bebida sin alcohol</font>"));
			mToast.show();
		}
	}

	/**
	 * Adds the tooltip layout to root_view and places its bubble above the tapped view once it has
	 * been laid out. Tapping outside the bubble removes the whole layout by its tag. Taps on the
	 * bubble itself are consumed so they do not close it.
	 */
	public void show_tooltip_precio(View view) {
		LayoutInflater inflater = getLayoutInflater();
		final FrameLayout root_view = (FrameLayout) findViewById(R.id.root_view);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		final int[] locationF = location;

		// Create the popup window
		View popupView = inflater.inflate(R.layout.layout_tooltip_precio, root_view, false);
		// The tag lets the dismiss handler find and remove this layout without keeping a reference
		// to it.
		popupView.setTag("tooltip_precio_tag");
		root_view.addView(popupView);
		final View tooltip_holder = popupView.findViewById(R.id.tooltip_holder);

		// Calculate the popup window position
		root_view.post(new Runnable() {
			// Runs after layout because tooltip_holder has no height before it is measured. The
			// bubble's bottom lands on the tapped view's on-screen top. Example: view top 900 px,
			// bubble 120 px tall gives y = 780, with x fixed at 10dp.
			public void run() {
				int height = tooltip_holder.getHeight();
				float x = UtilsDegusta.convertDpToPixel(10, RestaurantActivity.this);
				float y = locationF[1] - height;
				tooltip_holder.setX(x);
				tooltip_holder.setY(y);
				tooltip_holder.setVisibility(View.VISIBLE);
			}
		});

		// Hide the popup window
		popupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View old_tooltip = root_view.findViewWithTag("tooltip_precio_tag");

				if (old_tooltip != null) {
					root_view.removeView(old_tooltip);
				}
			}
		});

		// Consumes taps on the bubble so they never reach the dismiss listener on the surrounding
		// layout.
		tooltip_holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Do nothing
			}
		});
	}
	
	/**
	 * Sends one screen event from a background thread, after calling login_city, and only when the
	 * city session reports logged in. One key is built from the lowercased country name: a country
	 * named "Chile" yields "chile_id_rest".
	 */
	public void screen_restaurant() {
		if (this.restaurantData != null) {
			new Thread(new Runnable() {
				public void run() {

					if (RestaurantActivity.this != null) {
			    		login_city();

			    		if (getSessionCiudad().isLoggedIn()) {
			    			
			    			Analytics.with(RestaurantActivity.this).screen("", "Restaurante", 
								new Properties()
									.putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
									.putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId() + "")
									.putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int() + "")
									.putValue("nombre_restaurante", restaurantData.getRestaurant_name())
									.putValue("pais", getSessionCiudad().getPaisInstance().getName())
									.putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + "")
									.putValue("plan", restaurantData.getPlan_letter())
									.putValue("id_rest", "" + restaurantData.getId())
									.putValue("price_category", restaurantData.getScore().getPrice_category())
									.putValue( getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", "" + restaurantData.getId() )
			    			);
			    		}
					}
				}
			}).start();
		}
	}

	public void setRestaurantData(Restaurant restaurantData) {
		this.restaurantData = restaurantData;
	}

	public void setCurrentPage(int page) {
		this.page = page;
	}

	/**
	 * The same value is used as initial delay and period. Example: seconds 2 gives the first
	 * switch after 2000 ms and then one every 2000 ms. MAX_VIEWPAGES takes last_page_position, the
	 * page count; RemindTask wraps back to 0 after the last page.
	 */
	public void pageSwitcher(int seconds, int last_page_position) {
		timer = new Timer();
		// The task gets the activity only through a WeakReference and skips its tick once that
		// reference is cleared.
		RemindTask r_Task = new RemindTask(this);
		timer.scheduleAtFixedRate(r_Task, seconds * 1000, seconds * 1000); // delay in milliseconds

        MAX_VIEWPAGES = last_page_position;
    }

    /**
     * Cancels and drops the current timer, then starts a new one with a 3-second period over the
     * same page count; called when a touch is released.
     */
    public void resetPageTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		pageSwitcher(3, MAX_VIEWPAGES);
	}
    
    /**
     * Cancels without clearing the field. A cancelled Timer cannot schedule again, so restarting
     * goes through resetPageTimer, which creates a new one.
     */
    public void stopPageTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Timer task that advances the carousel. The page change is posted with runOnUiThread because
	 * the ViewPager must be changed on the UI thread, not on the timer's thread.
	 */
	private static class RemindTask extends TimerTask {
		private WeakReference<RestaurantActivity> weakReference;
		private RestaurantActivity restaurantActivity;

		RemindTask(RestaurantActivity mActivity) {
			weakReference = new WeakReference<RestaurantActivity>(mActivity);
		}

		@Override
		public void run() {
			// Skips the tick once the activity has been collected.
			if (weakReference.get() != null) {
				restaurantActivity = weakReference.get();

				restaurantActivity.runOnUiThread(new Runnable() {
					public void run() {
						// Wraps to the first page after the last picture, otherwise advances by
						// one. Example: with MAX_VIEWPAGES 4 the sequence is 2, 3, 0, 1.
						if (restaurantActivity.page >= restaurantActivity.MAX_VIEWPAGES - 1) {
							restaurantActivity.page = 0;
						} else {
							restaurantActivity.page++;
						}
						restaurantActivity.mFlexibleViewPager.setCurrentItem(restaurantActivity.page);
					}

				});

			}

		}
	}

    /**
     * Sets up the ride button from the first config entry of pUber. It does nothing unless the
     * restaurant, pUber, both views and both text variants exist. With the app installed the
     * registered text and size are used, otherwise the unregistered ones. The size is the
     * configured number minus 1 dip, so "14" becomes 13, and a non-numeric value makes
     * Float.parseFloat throw.
     */
    public void populate_uber_button(Restaurant r) {
        if (r != null && pUber != null) {
            LinearLayout btnUber = (LinearLayout) findViewById(R.id.btn_uber_custom);
            TextView uberTitle = (TextView) findViewById(R.id.tw_title_uber);

            if (btnUber != null && uberTitle != null && pUber.getConfig() != null && pUber.getConfig().length > 0) {
                final Promotion.PromotionsDetailsUber.ConfigUber uber = pUber.getConfig()[0];
                Promotion.PromotionsDetailsUber.ConfigUber.ConfigData unregUber = uber.getUnregistered();
                Promotion.PromotionsDetailsUber.ConfigUber.ConfigData regUber = uber.getRegistered();

                if (unregUber != null && regUber != null) {
                    if (installed_uber) {
                        uberTitle.setText(regUber.getText());
                        uberTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(regUber.getFont_size()) - 1);
                    } else {
                        uberTitle.setText(unregUber.getText());
                        uberTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(unregUber.getFont_size()) - 1);
                    }

                    uberTitle.setVisibility(View.VISIBLE);

                    // On tap, an installed app gets the registered link and other devices get the
                    // unregistered one. The literal "auto" in either field means the link is built
                    // here instead. The request is tracked after the intent has started.
                    btnUber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (installed_uber) {
                                try {
                                    login_city();
                                    String deep_link = regUber.getDeeplink();
                                    // The app's own restaurant link is URL-encoded so it travels
                                    // as one query parameter; for city 3 and restaurant 45 it
                                    // holds the path open/3/restaurant/45.
                                    String partnerUrl = URLEncoder.encode("degusta://open/" + getSessionCiudad().getCiudadInstance().getId() + "/restaurant/" + id_restaurant, "UTF-8");

                                    // Format the latitude
                                    NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
                                    // The US locale forces a dot as the decimal separator on any
                                    // device, and five fraction digits round 8.9823749 to 8.98237.
                                    nf.setMaximumFractionDigits(5);
                                    String formattedLat = nf.format(r.getContact_info().getLocation().getLat());
                                    String formattedLng = nf.format(r.getContact_info().getLocation().getLon());

                                    // For "auto" the link is built with the client id from
                                    // resources, a fixed promo code, pickup at the user's location
                                    // and the restaurant as dropoff.
                                    if (regUber.getDeeplink().equalsIgnoreCase("auto")) {
                                        deep_link = "uber://?client_id=" + getResources().getString(R.string.ub_client_id) + "&promo=DEGUSTA&action=setPickup&pickup=my_location&dropoff[latitude]=" + formattedLat + "&dropoff[longitude]=" + formattedLng + "&partner_deeplink=" + partnerUrl;
                                    }

                                    Log.v("deep_link", deep_link);

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(deep_link));
                                    startActivity(intent);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                String unreg_deeplink = unregUber.getDeeplink();

                                // For "auto" the sign-up page is built with the client id and
                                // promo code instead of the configured address.
                                if (unreg_deeplink.equalsIgnoreCase("auto")) {
                                    unreg_deeplink = "https://m.uber.com/sign-up?client_id=" + getResources().getString(R.string.ub_client_id) + "&promo=DEGUSTA";
                                }

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(unreg_deeplink));
                                startActivity(intent);
                            }

                            track_uber_solicitado(r.getRestaurant_name(), id_restaurant);
                        }
                    });
                }
            }
        }
    }
    /**
     * Sets the hours list height to the sum of its measured rows. It is called from the group
     * click listener before the list toggles the clicked group, so that group is measured in its
     * next state. Example: seven 40 px groups with 1 px dividers, clicking a collapsed Monday that
     * has two 30 px rows, gives 280 + 60 + 6 = 346 px. Totals under 10 px fall back to 200.
     */
    public void setListViewHeight(ExpandableListView listView, int group) {
        HorarioRestExpandListAdapter adapter = (HorarioRestExpandListAdapter) listView.getExpandableListAdapter();

        int totalHeight = 0;
        // Each row is measured at the list's current width with an unbounded height, which yields
        // its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View groupItem = adapter.getGroupView(i, false, null, listView);

            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            // Predicts the state after the click. Expanded groups other than the clicked one keep
            // their children, and the clicked group counts its children only when it is collapsed
            // now and about to open.
            if (((listView.isGroupExpanded(i)) && (i != group)) || (! listView.isGroupExpanded(i) && (i == group) )) {
                for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                    View listItem = adapter.getChildView(i, j, false, null, listView);

                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between groups, hence groupCount minus 1.
        int height = totalHeight + (listView.getDividerHeight() * (adapter.getGroupCount() - 1));
        params.height = height < 10 ? 200 : height;

        listView.setLayoutParams(params);
        listView.requestLayout();
    }

	/**
	 * Fills the header and info sections from restaurant_data: name, cuisines, scores, price,
	 * address, payment, services, holiday banner, hours and carousel. It also sets the visibility
	 * of the few-reviews warning and the empty rate prompt. It records the restaurant through
	 * SessionVistos for the current city and picks the ride promotion. Each view is looked up by
	 * id and skipped when absent.
	 */
	public static void populate_view(final RestaurantActivity activity, Restaurant restaurant_data) {
		if (restaurant_data != null && activity != null) {
			activity.login_city();
			new SessionVistos(activity.getApplicationContext(), activity).addRestaurant(restaurant_data, activity.getSessionCiudad().getCiudadInstance().getId());

			TextView cocina = (TextView) activity.findViewById(R.id.tw_cocina);
			TextView promFood = (TextView) activity.findViewById(R.id.tw_prom_food);
			TextView promService = (TextView) activity.findViewById(R.id.tw_prom_service);
			TextView promDecor = (TextView) activity.findViewById(R.id.tw_prom_decor);
			TextView promPrice = (TextView) activity.findViewById(R.id.tw_prom_price);
			TextView address = (TextView) activity.findViewById(R.id.tw_address);
			TextView referenceReviews = (TextView) activity.findViewById(R.id.tw_reference_reviews);
			ViewPager viewpager = (ViewPager) activity.findViewById(R.id.flexible_viewpager);
			TextView rest_name = (TextView) activity.findViewById(R.id.tw_rest_name);
			View holder_rest_hours = activity.findViewById(R.id.holder_rest_hours);
			View holder_vacation_banner = activity.findViewById(R.id.holder_vacation_banner);
			TextView tw_title_vacation = (TextView) activity.findViewById(R.id.tw_title_vacation);
			TextView tw_vacation_date = (TextView) activity.findViewById(R.id.tw_vacation_date);
			TextView tw_sucursales = (TextView) activity.findViewById(R.id.tw_sucursales);
			View btn_sucursales = activity.findViewById(R.id.btn_sucursales);
			TextView tw_warning_few_reviews = (TextView) activity.findViewById(R.id.tw_warning_few_reviews);
			View holder_btn_uber = activity.findViewById(R.id.holder_btn_uber);
			ExpandableListView elvListHorario = (ExpandableListView) activity.findViewById(R.id.EListViewHorario);
			TextView payMethod = (TextView) activity.findViewById(R.id.tw_pay_method);
			RecyclerView lw_servicios = (RecyclerView) activity.findViewById(R.id.lw_servicios);
			View holder_servicios = activity.findViewById(R.id.holder_servicios);
			View holder_promedios = activity.findViewById(R.id.holder_promedios);
			View btnCalificarVacio = activity.findViewById(R.id.btn_calificar_vacio);
			View holder_best_rest = activity.findViewById(R.id.holder_best_rest);
			ImageView iw_badge_best_rest = (ImageView) activity.findViewById(R.id.iw_badge_best_rest);
			TextView tw_best_rest_year = (TextView) activity.findViewById(R.id.tw_best_rest_year);

			// onCreateOptionsMenu hides the save item until data exists; once the menu exists it
			// is shown here.
			if (activity.opts_save_rest != null) {
				activity.opts_save_rest.setVisible(true);
			}

			if (tw_warning_few_reviews != null && referenceReviews != null) {
				// The warning shows only for restaurants flagged with few reviews that also have
				// at most 5; a flagged restaurant with 6 hides it. The scores block further down
				// may hide it again.
				if (restaurant_data.getScore().getHas_few_reviews() > 0 && restaurant_data.getScore().getReviews() <= 5) {
					tw_warning_few_reviews.setVisibility(View.VISIBLE);
				}else {
					tw_warning_few_reviews.setVisibility(View.GONE);
				}
			}

			if (holder_best_rest != null && iw_badge_best_rest != null && tw_best_rest_year != null) {
				// Any positive value shows the badge and is written as the label text; 0 hides the
				// holder.
				if (restaurant_data.getBest_restaurant() > 0) {
					PicassoCache.getPicassoInstance(activity).load(restaurant_data.getBestRestaurantIconUrl()).into(iw_badge_best_rest);
					tw_best_rest_year.setText("" + restaurant_data.getBest_restaurant());
					holder_best_rest.setVisibility(View.VISIBLE);
				}else {
					holder_best_rest.setVisibility(View.GONE);
				}
			}

            // Stores the first city promotion that carries ride config in pUber. The holder is
            // hidden when the city or its promotion list is missing or empty. When promotions
            // exist but none has ride config, the holder's visibility is left unchanged.
            if (holder_btn_uber != null ){
                if (activity.getSessionCiudad().getCiudadInstance() != null) {
                    if (activity.getSessionCiudad().getCiudadInstance().getPromotions() != null && activity.getSessionCiudad().getCiudadInstance().getPromotions().length > 0) {
                        Promotion.PromotionsDetailsUber pUber = null;

                        for (Promotion p : activity.getSessionCiudad().getCiudadInstance().getPromotions()) {
                            if (p.getUber() != null) {
                                pUber = p.getUber();
                                break;
                            }
                        }

                        if (pUber != null) {
                            activity.setpUber(pUber);
                        }
                    } else {
                        holder_btn_uber.setVisibility(View.GONE);
                    }
                } else {
                    holder_btn_uber.setVisibility(View.GONE);
                }
            }
			// Cash icon is the default. The card icon replaces it only when the icon field equals
			// "card", ignoring case. A missing text falls back to "Solo efectivo".
			Drawable payDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_pay_method_cash);

			if (payMethod != null) {
				if (restaurant_data.getPayment_methods_show() != null && restaurant_data.getPayment_methods_show().getText() != null) {
					payMethod.setText(restaurant_data.getPayment_methods_show().getText());

					if (restaurant_data.getPayment_methods_show().getIcon() != null && restaurant_data.getPayment_methods_show().getIcon().equalsIgnoreCase("card")) {
						payDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_pay_method_black);
					} else {
						payDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_pay_method_cash);
					}

				} else {
					payDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_pay_method_cash);
					payMethod.setText("Solo efectivo");
				}

				payMethod.setCompoundDrawablesWithIntrinsicBounds(payDrawable, null, null, null);
			}

			if (lw_servicios != null && holder_servicios != null) {
				AdapterServicios adapter_servicios;
				LinearLayoutManager layout = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

				// Services show as a horizontal list; an empty list hides the whole section.
				if (restaurant_data.getServices().getServicesData().size() > 0) {
					adapter_servicios = new AdapterServicios(activity, restaurant_data.getServices().getServicesData());
					lw_servicios.setLayoutManager(layout);
					lw_servicios.setAdapter(adapter_servicios);
					holder_servicios.setVisibility(View.VISIBLE);
				}else {
					holder_servicios.setVisibility(View.GONE);
				}
			}

			// A null holidays object leaves both the banner and the hours as they were. During
			// holidays the banner shows the localized title and range, or blank text when none is
			// given. Outside holidays the banner hides and the hours section shows.
			if (restaurant_data.getClosed_for_holidays() != null) {
				if (restaurant_data.getClosed_for_holidays().is_in_vacation()) {
					if (holder_vacation_banner != null) {
						holder_vacation_banner.setVisibility(View.VISIBLE);
					}

					if (restaurant_data.getClosed_for_holidays().getSpanish() != null) {
						if (tw_title_vacation != null) {
							tw_title_vacation.setText(restaurant_data.getClosed_for_holidays().getSpanish().getTitle());
						}

						if (tw_vacation_date != null) {
							tw_vacation_date.setText(restaurant_data.getClosed_for_holidays().getSpanish().getRange());
						}
					}else {
						if (tw_title_vacation != null) {
							tw_title_vacation.setText("");
						}

						if (tw_vacation_date != null) {
							tw_vacation_date.setText("");
						}
					}

					// The color is the hex value with "#" prefixed, so "FF8800" becomes "#FF8800";
					// a value that is not a color makes Color.parseColor throw.
					if (restaurant_data.getClosed_for_holidays().getBg_color() != null) {
						if (holder_vacation_banner != null) {
							holder_vacation_banner.setBackgroundColor(Color.parseColor("#" + restaurant_data.getClosed_for_holidays().getBg_color()));
						}
					}
				}else {
					if (holder_vacation_banner != null) {
						holder_vacation_banner.setVisibility(View.GONE);
					}

					if (holder_rest_hours != null) {
						holder_rest_hours.setVisibility(View.VISIBLE);
					}
				}
			}

			// The adapter gets every picture, and the timer starts with a 2-second period over
			// that many pages.
			if (viewpager != null) {
				viewpager.setAdapter(new PicsRestAdapter(activity, restaurant_data.getPictures()
                        , restaurant_data.getId()));
				activity.pageSwitcher(2, restaurant_data.getPictures().length);
			}

			if (rest_name != null) {
				Typeface degustaRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Degusta.ttf");
				Typeface openSansSemibold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans-Semibold.ttf");
				
				// Verified restaurants get the name in bold, followed by a colored glyph, and a
				// tap that shows a toast. Others get plain text, no click listener and the
				// semibold typeface.
				if (restaurant_data.getVerified() > 0) {
					// From API 28 the name carries a semibold TypefaceSpan, a constructor only
					// available there, while the trailing glyph keeps the first asset typeface set
					// on the view. Older versions draw the whole text with that first typeface.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						SpannableString str = new SpannableString(Html.fromHtml("<strong>" + restaurant_data.getRestaurant_name() + "</strong><font color=#759ed4>&#xf058;</font>", Html.FROM_HTML_MODE_LEGACY));
						rest_name.setTypeface(degustaRegular);
						// The span covers characters 0 to the name length, which is the name as it
						// appears in the parsed HTML; the glyph after it stays outside.
						str.setSpan(new TypefaceSpan(openSansSemibold), 0, restaurant_data.getRestaurant_name().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						rest_name.setText(str);
					}else {
						rest_name.setText(Html.fromHtml("<strong>" + restaurant_data.getRestaurant_name() + "</strong><font color=#759ed4>&#xf058;</font>"));
						rest_name.setTypeface(degustaRegular);
					}
					

					rest_name.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UtilsDegusta.showToast(activity, "Información del restaurante verificada por el dueño");
						}
					});
				}else {
					rest_name.setText(restaurant_data.getRestaurant_name());
					rest_name.setOnClickListener(null);
					rest_name.setTypeface(openSansSemibold);
				}
			}
			
			activity.setActionbarTitle(restaurant_data.getRestaurant_name());
			
			// Joins cuisines with ", ", so ["Italiana", "Pizza"] gives "Italiana, Pizza"; an empty
			// array hides the cuisine label.
			String cuisineImplode = "";
			for (int i = 0; i < restaurant_data.getCuisine().length; i++) {
				cuisineImplode += i == 0 ? restaurant_data.getCuisine()[i] : ", " + restaurant_data.getCuisine()[i];
			}
			
			if (cocina != null) {
				if (! cuisineImplode.isEmpty()) {
					cocina.setText(cuisineImplode);
				}else {
					cocina.setVisibility(View.GONE);
				}
			}
			
			if (promFood != null) {
				promFood.setText(restaurant_data.getScore().getFood() + "");
			}

			if (promService != null) {
				promService.setText(restaurant_data.getScore().getService() + "");
			}

			if (promDecor != null) {
				promDecor.setText(restaurant_data.getScore().getDecor() + "");
			}
			
			// Averages show only when food, service and decor are all nonzero. Otherwise the
			// averages, the few-reviews warning and the review count are hidden. In that case the
			// empty rate button appears unless the restaurant takes online reservations.
			if (holder_promedios != null && tw_warning_few_reviews != null && btnCalificarVacio != null) {
				if (restaurant_data.getScore().getFood() != 0 && restaurant_data.getScore().getService() != 0 && restaurant_data.getScore().getDecor() != 0) {
					btnCalificarVacio.setVisibility(View.GONE);
					holder_promedios.setVisibility(View.VISIBLE);
					
					if (referenceReviews != null) {
						referenceReviews.setVisibility(View.VISIBLE);
					}
				}else {
					holder_promedios.setVisibility(View.GONE);
					tw_warning_few_reviews.setVisibility(View.GONE);
					
					if (referenceReviews != null) {
						referenceReviews.setVisibility(View.GONE);
					}
					
					if (restaurant_data.getServices().getReservation_details().getOnline_reservation() > 0) {
						btnCalificarVacio.setVisibility(View.GONE);
					}else {
						btnCalificarVacio.setVisibility(View.VISIBLE);
					}
				}
			}
			
			if (referenceReviews != null) {
				referenceReviews.setText( restaurant_data.getScore().getReviews() + " Comentarios" );
			}
			
			// Runs after the block above, so the review count's final visibility depends only on
			// reviews being positive and overrides what the scores check set.
			if (referenceReviews != null) {
				if (restaurant_data.getScore().getReviews() > 0) {
					referenceReviews.setVisibility(View.VISIBLE);
				}else {
					referenceReviews.setVisibility(View.GONE);
				}
			}

			if (promPrice != null) {
				promPrice.setText(restaurant_data.getScore().getFormatted_price());
			}

			// Branches button and label show only for restaurants that belong to a group (id_group
			// > 0).
			if (tw_sucursales != null && btn_sucursales != null) {
				if (restaurant_data.getId_group() > 0) {
					tw_sucursales.setVisibility(View.VISIBLE);
					btn_sucursales.setVisibility(View.VISIBLE);
				}else {
					tw_sucursales.setVisibility(View.GONE);
					btn_sucursales.setVisibility(View.GONE);
				}
			}

			// Days are added Monday through Sunday, and the adapter shows them in that order.
			HoursSpanishRestaurant.WeekRestaurant weekHoras = restaurant_data.getHours_in_spanish().getWeek();
			List<HoursSpanishRestaurant.WeekRestaurant.Day> listHours = new ArrayList<HoursSpanishRestaurant.WeekRestaurant.Day>();

			listHours.add( weekHoras.getMonday() );
			listHours.add( weekHoras.getTuesday() );
			listHours.add( weekHoras.getWednesday() );
			listHours.add( weekHoras.getThursday() );
			listHours.add( weekHoras.getFriday() );
			listHours.add( weekHoras.getSaturday() );
			listHours.add( weekHoras.getSunday() );

			HorarioRestExpandListAdapter adapterHorario = new HorarioRestExpandListAdapter(activity, restaurant_data.getHours_in_spanish(), listHours);

			if (elvListHorario != null) {
				elvListHorario.setAdapter(adapterHorario);
			}
			
			if (elvListHorario != null) {
				// Returning false lets the list still expand or collapse the group after the
				// height has been recomputed.
				elvListHorario.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView listView, View v, int groupPosition, long id) {
						activity.setListViewHeight(listView, groupPosition);
						return false;
					}
				});
			}

			if (elvListHorario != null) {
				// Posted because the list has no width before layout; the indicator is then drawn
				// in the last 80 px of each row.
				elvListHorario.post(new Runnable() {
					@Override
					public void run() 	{
						elvListHorario.setIndicatorBounds(elvListHorario.getRight() - 80, elvListHorario.getWidth());

					}
				});
			}
            // The neighborhood is appended after " - " only when non-empty, e.g. "Main St 10 -
            // Centro".
            if (address != null) {
                if (restaurant_data.getContact_info().getNeighborhood() != null && !restaurant_data.getContact_info().getNeighborhood().isEmpty()) {
                    address.setText(restaurant_data.getContact_info().getAddress() + " - " + restaurant_data.getContact_info().getNeighborhood());
                } else {
                    address.setText(restaurant_data.getContact_info().getAddress());
                }
            }
		}
	}
	
	/**
	 * Cancels every queued save task with interruption, empties the list, then queues the new one,
	 * so repeated taps leave only the latest request pending. With a null list the task is not
	 * recorded, though the caller still executes it.
	 */
	public void add_task_cola_saved(FavoriteTask task) {
		if (colaGuardados != null && colaGuardados.size() > 0) {
			for (FavoriteTask a_task : colaGuardados) {
				a_task.cancel(true);
			}
			colaGuardados.clear();
		}

		if (colaGuardados != null) {
			colaGuardados.add(task);
		}
	}
	
	/**
	 * Same policy as add_task_cola_saved, applied to visit tasks.
	 */
	public void add_task_cola_visited(FavoriteTask task) {
		if (colaVisitados != null && colaVisitados.size() > 0) {
			for (FavoriteTask a_task : colaVisitados) {
				a_task.cancel(true);
			}
			colaVisitados.clear();
		}

		if (colaVisitados != null) {
			colaVisitados.add(task);
		}
	}

	/**
	 * Dials the main dial number and tracks the call with its origin; nothing happens before
	 * restaurantData is loaded.
	 */
	public void phone_dialog(DegustaBaseActivity activity, String origen) {
		if (this.restaurantData != null) {
				UtilsDegusta.make_dial(activity, this.restaurantData.getContact_info().getDial_phone() );
				track_llamado(this.restaurantData.getRestaurant_name(),  this.restaurantData.getPlan_letter(), origen);
		}
	}

    /**
     * Variant that dials a number chosen by the caller, such as the alternate number picked in the
     * phone dialog.
     */
    public void phone_dialog(DegustaBaseActivity activity, String phone, String origen) {
        if (this.restaurantData != null) {
            UtilsDegusta.make_dial(activity, phone );
            track_llamado(this.restaurantData.getRestaurant_name(),this.restaurantData.getPlan_letter(), origen);
        }
    }
	
	/**
	 * Tracks a call on a background thread, only when the city session is logged in. Besides the
	 * shared city and country fields it records origin and plan. The id sent is the activity's
	 * id_restaurant, not a parameter.
	 */
	public void track_llamado(final String name_rest, final String plan, final String origen) {
		new Thread(new Runnable() {
			public void run() {
				
				if (RestaurantActivity.this != null) {
		    		login_city();

		    		if (getSessionCiudad().isLoggedIn()) {
		    			Analytics.with( RestaurantActivity.this ).track("Restaurante Llamado",
	    				new Properties()
				    		.putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
				    		.putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId() + "")
				    		.putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int() + "")
				    		.putValue("nombre_restaurante", name_rest)
				    		.putValue("pais", getSessionCiudad().getPaisInstance().getName())
				    		.putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + "")
				    		.putValue("id_rest", id_restaurant + "")
							.putValue( getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", id_restaurant + "" )
							.putValue("origen", origen)
							.putValue("plan", plan)
				    	);
		    		}
				}
			}
		}).start();
	}

	/**
	 * Marks the save icon activated when a logged-in user's favorites include this restaurant. It
	 * only ever sets true; clearing is left to the click handler and favoriteCallback.
	 */
	public void populate_save_rest_toolbar() {
		if (this.opts_save_rest != null && this.restaurantData != null) {
			ImageButton btn_menu_save_rest = (ImageButton) opts_save_rest.getActionView();

			init_session();

			if (getSessionDg().isLoggedIn()) {
				UserFavoritesModel user_fav = getSessionDg().getFavorites();

				if (user_fav != null && btn_menu_save_rest != null && user_fav.is_saved(this.restaurantData.getId())) {
					btn_menu_save_rest.setActivated(true);
				}
			}
		}
	}
	
	/**
	 * Wires the screen's action buttons: price tooltip, call, report problem, branches, photo
	 * upload, more photos, comments, map, menu, the two delivery apps and the visit toggle. It
	 * returns at once when the price holder is missing, leaving every other button unwired. Most
	 * handlers check UtilsDegusta.isFirstClick() before acting.
	 */
	public static void event_buttons(final RestaurantActivity activity, final Restaurant restaurantData) {
        View title_price_holder = activity.findViewById(R.id.title_price_holder);

        if (title_price_holder == null) {
            return;
        }

        title_price_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.show_tooltip_precio(v);
            }
        });

		Button btnLLamar = (Button) activity.findViewById(R.id.btn_llamar_header);
		// With a dial number the call button follows one of three paths below. Without one the
		// button is styled activated and only shows a no-phone message.
		if (restaurantData.getContact_info().getDial_phone() != null && ! restaurantData.getContact_info().getDial_phone().isEmpty()) {
			btnLLamar.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (UtilsDegusta.isFirstClick()) {

                        // Online-reservation restaurants open LlamarReservaDialog. A discount is
                        // passed only when the global reservations version exceeds 1.0 and
                        // UtilsDegusta finds a discount. In that case the first discount's amount
                        // is sent, and foodie becomes true when its type is the foodie type.
                        if (restaurantData.getServices().getReservation_details().getOnline_reservation() > 0) {
                            DialogFragment newFragment = new LlamarReservaDialog();
                            Bundle args = new Bundle();
                            int discount = 0;
                            boolean foodie = false;
                            SessionCommonPref sessionCommonPref = new SessionCommonPref(activity);

                            if (sessionCommonPref.get_degusta_global_config() != null && sessionCommonPref.get_degusta_global_config().getReservations_system_version() > 1.0) {
                                if (UtilsDegusta.is_degusta_discount_found(restaurantData.getDiscounts())) {
                                    discount = restaurantData.getDiscounts()[0].getDiscount();
                                    switch (restaurantData.getDiscounts()[0].getDiscount_type()) {
                                        case "degusta_foodie":
                                            foodie = true;
                                            break;
                                    }
                                }
                            }

                            args.putInt("discount", discount);
                            args.putBoolean("foodie", foodie);
                            args.putInt("id_restaurant", restaurantData.getId());
                            args.putString("dial_phone", restaurantData.getContact_info().getDial_phone());
                            args.putString("name_rest", restaurantData.getRestaurant_name());
                            args.putString("plan", restaurantData.getPlan_letter());
                            args.putString("json_rest", new Gson().toJson(restaurantData));
                            newFragment.setArguments(args);
                            // commitAllowingStateLoss adds the dialog even after the activity
                            // state has been saved, where a plain commit would throw.
                            activity.getSupportFragmentManager().beginTransaction().add(newFragment, "dialog_llamar_reserva").commitAllowingStateLoss();
                        } else if (restaurantData.getContact_info().getAlt_phone() != null && !restaurantData.getContact_info().getAlt_phone().isEmpty()) {
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                            // Labels show the formatted main and alternate numbers, while
                            // phoneNumberAction holds the matching dial strings at the same
                            // indexes. The checked position therefore picks the number to dial,
                            // and item 0 is preselected.
                            String[] phone_options = new String[]{ restaurantData.getContact_info().getMain_phone(), restaurantData.getContact_info().getAlt_phone() };
                            final List phoneNumberAction = new ArrayList();
                            phoneNumberAction.add(restaurantData.getContact_info().getDial_phone());
                            phoneNumberAction.add(restaurantData.getContact_info().getDial_phone_alt());

                            alertDialogBuilder.setSingleChoiceItems(phone_options, 0, null);

                            alertDialogBuilder.setPositiveButton("Llamar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    dialogInterface.dismiss();

                                    // Read when the call button is pressed; it stays 0 unless the
                                    // user picked the other entry.
                                    int selectedPosition = ((AlertDialog)dialogInterface).getListView().getCheckedItemPosition();
                                    String phoneMake = (String) phoneNumberAction.get(selectedPosition);

                                    activity.phone_dialog(activity, phoneMake, "boton_principal");
                                }
                            });
                            alertDialogBuilder.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    dialogInterface.dismiss();
                                }
                            });

                            alertDialogBuilder.create().show();
                        } else {
                            activity.phone_dialog(activity, "boton_principal");
                        }
	                }
	            }
	        });
		}else {
			btnLLamar.setActivated(true);
			btnLLamar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UtilsDegusta.isFirstClick()) {
						UtilsDegusta.show_accept_msg(activity, "No tiene numero de teléfono");
					}
				}
			});
		}


		// Sends the whole restaurant as JSON to the problem report screen.
		activity.findViewById(R.id.btn_informar_problema).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    Intent intent = new Intent(activity, InformarProblemaActivity.class);
                    intent.putExtra("json_rest", new Gson().toJson(restaurantData));
                    activity.startActivity(intent);
                }
            }
        });

        activity.findViewById(R.id.btn_sucursales).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UtilsDegusta.isFirstClick()) {
					Intent intent = new Intent(activity.getApplicationContext(), SucursalesActivity.class);
					intent.putExtra("id_restaurant", restaurantData.getId());
					intent.putExtra("name_rest", restaurantData.getRestaurant_name());
					intent.putExtra("id_group", restaurantData.getId_group());

					activity.startActivity(intent);
				}
			}
		});
		
		Button btnSubirFoto = (Button) activity.findViewById(R.id.btn_subir_foto_header);

        // Stores an origin tag before opening the upload; track_foto_subida sends it with the
        // upload event and then clears it. Logged-out users get the login dialog, with the upload
        // action and restaurant id, instead.
        View.OnClickListener subir_foto_header_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    DegustaApplication.setLast_origen_foto("restaurant_icon");

                    activity.init_session();

                    if (activity.getSessionDg().isLoggedIn()) {
                        activity.openSubirFoto(restaurantData.getId());
                    }else {
                        DialogFragment newFragment = new MainLoginDialog();
                        Bundle args = new Bundle();
                        args.putString("login.action", "degusta.subirfoto");
                        args.putInt("id_restaurant", restaurantData.getId());
                        newFragment.setArguments(args);
                        activity.getSupportFragmentManager().beginTransaction().add(newFragment, "dialog_main_login").commitAllowingStateLoss();
                    }
                }
            }
        };

        // Same flow as the header listener, with its own origin tag.
        View.OnClickListener subir_foto_button_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    DegustaApplication.setLast_origen_foto("restaurant_button");

                    activity.init_session();

                    if (activity.getSessionDg().isLoggedIn()) {
                        activity.openSubirFoto(restaurantData.getId());
                    }else {
                        DialogFragment newFragment = new MainLoginDialog();
                        Bundle args = new Bundle();
                        args.putString("login.action", "degusta.subirfoto");
                        args.putInt("id_restaurant", restaurantData.getId());
                        newFragment.setArguments(args);
                        activity.getSupportFragmentManager().beginTransaction().add(newFragment, "dialog_main_login").commitAllowingStateLoss();
                    }
                }
            }
        };

		activity.findViewById(R.id.btn_mas_fotos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity.getApplicationContext(), FeedFotosActivity.class);
				intent.putExtra("id_restaurant", restaurantData.getId());
				intent.putExtra("name_rest", restaurantData.getRestaurant_name());

				activity.startActivity(intent);
			}
		});
		btnSubirFoto.setOnClickListener(subir_foto_header_click);

		View btn_more_comments = activity.findViewById(R.id.btn_more_comments);
		TextView tw_more_comments = (TextView) activity.findViewById(R.id.tw_more_comments);
		tw_more_comments.setText("Leer todos los comentarios (" + restaurantData.getScore().getReviews() + ")");
		
		View.OnClickListener btn_more_comments_click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UtilsDegusta.isFirstClick()) {
					Intent intent = new Intent(activity.getApplicationContext(), MasComentariosActivity.class);
        
					intent.putExtra("id_restaurant", restaurantData.getId());
					intent.putExtra("name_rest", restaurantData.getRestaurant_name());
        
					activity.startActivity(intent);
				}
			}
		};
		tw_more_comments.setOnClickListener(btn_more_comments_click);
		btn_more_comments.setOnClickListener(btn_more_comments_click);

		View btn_map_holder = activity.findViewById(R.id.map_holder);
		// Opens the full map with the coordinates and with cuisines joined by " / ", unlike the ",
		// " used in the header.
		btn_map_holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UtilsDegusta.isFirstClick()) {
					Intent intent = new Intent(activity.getApplicationContext(), MapRestaurantActivity.class);
					String cuisineImplode = "";

					for (int i = 0; i < restaurantData.getCuisine().length; i++) {
						cuisineImplode += i == 0 ? restaurantData.getCuisine()[i] : " / " + restaurantData.getCuisine()[i];
					}

					intent.putExtra("lat", restaurantData.getContact_info().getLocation().getLat());
					intent.putExtra("lon", restaurantData.getContact_info().getLocation().getLon());
					intent.putExtra("cuisine_implode", cuisineImplode);
					intent.putExtra("name_rest", restaurantData.getRestaurant_name());
					activity.startActivity(intent);
				}
			}
		});

		View btnVerMenu = activity.findViewById(R.id.btn_ver_menu);
		View holderBtnMenu = activity.findViewById(R.id.holder_btn_menu);

		// Without an online menu the button gets no listener and its holder is hidden;
		// handler_open_next checks the same flag before clicking it.
		if (restaurantData.getServices().getOnline_menu() > 0) {
			btnVerMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UtilsDegusta.isFirstClick()) {
						Intent intent = new Intent(activity.getApplicationContext(), MenuRestaurantActivity.class);

						intent.putExtra("id_restaurant", restaurantData.getId());
						intent.putExtra("name_rest", restaurantData.getRestaurant_name());

						activity.startActivity(intent);
					}
				}
			});
		} else {
			holderBtnMenu.setVisibility(View.GONE);
		}

		final View btn_appetito = activity.findViewById(R.id.btn_appetito);
		final View holderBtnAppetito = activity.findViewById(R.id.holder_btn_appetito);
		final TextView tw_appetito_delivery_cost = (TextView) activity.findViewById(R.id.tw_appetito_delivery_cost);

		// Shown only when the restaurant has at least one entry, and only the first is used. The
		// cost label shows only for a non-empty formatted cost.
		if (restaurantData.getAppetito() != null && restaurantData.getAppetito().length > 0) {
			final Appetito appetito = restaurantData.getAppetito()[0];

            if (appetito.getDelivery_cost_formatted() != null && !appetito.getDelivery_cost_formatted().isEmpty()) {
                tw_appetito_delivery_cost.setText(appetito.getDelivery_cost_formatted());
                tw_appetito_delivery_cost.setVisibility(View.VISIBLE);
            } else {
                tw_appetito_delivery_cost.setVisibility(View.GONE);
            }

			btn_appetito.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String appetito_url = "";

					if (activity.installed_appetito) {
						appetito_url = appetito.getDeeplink_a24();
					}else {
						appetito_url = "https://" + appetito.getUrl_a24();
					}

					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(appetito_url));
						activity.startActivity(intent);

						activity.track_appetito_solicitado(restaurantData.getRestaurant_name(), restaurantData.getId());
					} catch (ActivityNotFoundException e) {
						appetito_url = "https://www.pedidosya.com.pa/";

						if (activity.installed_appetito) {
							appetito_url =  "pedidosya://restaurantes";
						}

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(appetito_url));
						activity.startActivity(intent);
					}

				}
			});

			holderBtnAppetito.setVisibility(View.VISIBLE);
		}else {
			holderBtnAppetito.setVisibility(View.GONE);
		}


		final View btn_glovo = activity.findViewById(R.id.btn_glovo);
		final View holderBtnGlovo = activity.findViewById(R.id.holder_btn_glovo);
		Promotion.PromotionGlovo pGlovo = null;

		// Uses the first city promotion that carries this delivery config; without one the holder
		// is hidden.
		if (activity.getSessionCiudad().getCiudadInstance() != null && activity.getSessionCiudad().getCiudadInstance().getPromotions() != null && activity.getSessionCiudad().getCiudadInstance().getPromotions().length > 0) {
			for (Promotion p : activity.getSessionCiudad().getCiudadInstance().getPromotions()) {
				if (p.getGlovo() != null) {
					pGlovo = p.getGlovo();
					break;
				}
			}
		}

		if (pGlovo != null) {
			final Promotion.PromotionGlovo pFGlovo = pGlovo;

			btn_glovo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "";

					// An installed app gets the first config's deep link and other devices its web
					// address; the request is tracked after the intent starts.
					if (activity.installed_glovo) {
						url = pFGlovo.getConfig()[0].getDeeplink();
					} else {
						url = pFGlovo.getConfig()[0].getUrl();
					}

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					activity.startActivity(intent);

					activity.track_glovo_solicitado(restaurantData.getRestaurant_name(), restaurantData.getId());
				}
			});

			holderBtnGlovo.setVisibility(View.VISIBLE);
		} else {
			holderBtnGlovo.setVisibility(View.GONE);
		}

		Button btn_visitar_header = (Button) activity.findViewById(R.id.btn_visitar_header);

		final RestaurantActivity rest_activity = activity;
		// Syncs the save icon now that data exists, then sets the visit button from the session
		// favorites.
		activity.populate_save_rest_toolbar();
		activity.init_session();

		if (activity.getSessionDg().getFavorites() != null && activity.getSessionDg().getFavorites().is_visited(restaurantData.getId())) {
			btn_visitar_header.setActivated(true);
		}else {
			btn_visitar_header.setActivated(false);
		}

		// For a logged-in user, toggles the visit state. The FavoriteTask is queued through
		// add_task_cola_visited, which cancels any earlier one, and runs on the thread pool. The
		// button and the local session change at once, without waiting for the server, and
		// favoriteCallback later applies the server's answer. Logged-out users get the login
		// dialog with the visit action.
		btn_visitar_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.init_session();

				if (activity.getSessionDg().isLoggedIn()) {
					if (btn_visitar_header.isActivated()) {
						FavoriteTask favTask = new FavoriteTask(activity, restaurantData.getId(), "clear", "visited");
            
						if (rest_activity instanceof RestaurantActivity) {
							rest_activity.add_task_cola_visited(favTask);
						}
						
						favTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        btn_visitar_header.setActivated(false);
						activity.getSessionDg().remove_rest_favorite(restaurantData.getId(), "visited");
					} else {
						FavoriteTask favTask = new FavoriteTask(activity, restaurantData.getId(), "set", "visited");

						if (rest_activity instanceof RestaurantActivity) {
							rest_activity.add_task_cola_visited(favTask);
						}
						
						favTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        btn_visitar_header.setActivated(true);
						activity.getSessionDg().add_rest_favorite(restaurantData, "visited");
					}
                    
					// setPackage keeps the refresh broadcast inside this app.
					Intent intent = new Intent("visited.ACTION_LIST_REFRESH");
					intent.setPackage(activity.getPackageName());
					activity.sendBroadcast(intent);
				} else {
                    if (UtilsDegusta.isFirstClick()) {
                        DialogFragment newFragment = new MainLoginDialog();
                        Bundle args = new Bundle();
                        args.putString("login.action", "degusta.visitado");
                        args.putInt("id_restaurant", restaurantData.getId());
                        args.putString("name_rest", restaurantData.getRestaurant_name());
                        newFragment.setArguments(args);
                        activity.getSupportFragmentManager().beginTransaction().add(newFragment, "dialog_main_login").commitAllowingStateLoss();
                    }
				}
			}
		});
	}

    /**
     * Runs the save toggle as if the toolbar item had been tapped.
     */
    public void trigger_click_guardar(){
		onOptionsItemSelected(opts_save_rest);
	}

	/**
	 * Reloads the photo strip from the first page, passing 0 as the count, after dropping the list
	 * and adapter. It does this only when the strip exists and data is loaded.
	 */
	public void user_photos() {
		if ( (RecyclerView)findViewById(R.id.listPictureEndless) == null) {
			return;
		}

		if ( restaurantData != null) {
            resetPicutresAdapterData();
			new PhotoUsersTask( 0, restaurantData.getId(), this, this.getWindow().getDecorView().getRootView() ).execute("");
		}
	}

	/**
	 * Nulling both makes updateListPhotosUser build a new list and adapter on the next page;
	 * real_user_photo_c is not touched here.
	 */
	public void resetPicutresAdapterData() {
		listUserPictures = null;
		picturesUserAdapter = null;
	}
	
	public static void platos_recomendados(RestaurantActivity activity, Restaurant restaurant_data) {
		if (restaurant_data != null && activity != null) {
            // The flag passed to the task is true only when open_next equals "recommended_dishes",
            // ignoring case.
            boolean open_reco = activity.getOpen_next() != null && activity.getOpen_next().equalsIgnoreCase("recommended_dishes");
			new PlatosRecomendadosTask(restaurant_data.getId(), activity, activity.getWindow().getDecorView().getRootView(), open_reco).execute("");
		}
	}

	/**
	 * Starts both promotion task variants for the same restaurant and plan.
	 */
	public static void simple_promotions(RestaurantActivity activity, Restaurant restaurant_data) {
		if (restaurant_data != null && activity != null) {
			new SimplePromotionsRestTask( restaurant_data.getId(), restaurant_data.getId_plan(), activity, activity.getWindow().getDecorView().getRootView() ).execute("");
			new SimplePromotionsRestV2Task( restaurant_data.getId(), restaurant_data.getId_plan(), activity, activity.getWindow().getDecorView().getRootView() ).execute("");
		}
	}

	public static void get_my_reservations(RestaurantActivity activity, Restaurant restaurant_data) {
		if (restaurant_data != null && activity != null) {
			new RestaurantMyReservationsTask( restaurant_data.getId(), activity, activity.getWindow().getDecorView().getRootView(), restaurant_data).execute("");
		}
	}

	public static void get_superpromo(RestaurantActivity activity, Restaurant restaurant_data) {
		// Runs only when the common preferences enable super promos.
		if (restaurant_data != null && activity != null && activity.sessionCommonPref.is_super_promo()) {
			new RestaurantSuperPromoTask( restaurant_data.getId(), activity, activity.getWindow().getDecorView().getRootView(), restaurant_data).execute("");
		}
	}

	public static void get_experiences(RestaurantActivity activity, Restaurant restaurant_data) {
		if (restaurant_data != null && activity != null) {
			LinearLayout ll_experiences = (LinearLayout) activity.findViewById(R.id.ll_experiences);

			// The experiences task runs and its container shows only when the restaurant has
			// experiences; otherwise the container hides.
			if (restaurant_data.isExperiences()) {
				new RestaurantExperiencesTask( restaurant_data.getId(), activity, activity.getWindow().getDecorView().getRootView(), restaurant_data).execute("");

				if (ll_experiences != null) {
					ll_experiences.setVisibility(View.VISIBLE);
				}
			}else {
				if (ll_experiences != null) {
					ll_experiences.setVisibility(View.GONE);
				}
			}
		}
	}

	public static void other_recommendations(RestaurantActivity activity, Restaurant restaurant_data) {
		if (restaurant_data != null && activity != null) {
			new OtherRecommendationsRestTask( restaurant_data.getId(), activity, activity.getWindow().getDecorView().getRootView() ).execute("");
		}
	}

	public static void appear_in_collections(RestaurantActivity activity, Restaurant restaurant_data) {
		if (restaurant_data != null && activity != null) {
			new AppearInCollectionsTask( restaurant_data.getId(), activity, activity.getWindow().getDecorView().getRootView() ).execute("");
		}
	}

	public static void health_measures(RestaurantActivity activity, Restaurant restaurant_data) {
		if (restaurant_data != null && activity != null) {
			new HealthMeasuresTask( restaurant_data.getId(), activity, activity.getWindow().getDecorView().getRootView() ).execute("");
		}
	}

	/**
	 * Shows the first tour banner with its background image, a menu button that opens the tour
	 * menu and an optional disclaimer. It then sets up an optional delivery button from the same
	 * banner: text color and border come from the brand color, and the icon sits left or right
	 * according to the brand position. Sections whose views are missing are skipped.
	 */
	public static void banner_restaurant_tour(RestaurantActivity activity, Restaurant restaurant_data) {
		if (restaurant_data != null && activity != null) {
			RelativeLayout banner_restaurant_tour = (RelativeLayout) activity.findViewById(R.id.banner_restaurant_tour);
			ImageView iw_banner_rest_tour = (ImageView) activity.findViewById(R.id.iw_banner_rest_tour);
			Button btn_rest_tour_menu = (Button) activity.findViewById(R.id.btn_rest_tour_menu);
			TextView tw_disclaimer_rest_tour = (TextView) activity.findViewById(R.id.tw_disclaimer_rest_tour);

			if (banner_restaurant_tour != null && iw_banner_rest_tour != null && btn_rest_tour_menu != null && tw_disclaimer_rest_tour != null) {
				if (restaurant_data.getBanner_restaurant_tour() != null && restaurant_data.getBanner_restaurant_tour().length > 0) {
					PicassoCache.getPicassoInstance(activity).load(restaurant_data.getBanner_restaurant_tour()[0].getBackground_url()).into(iw_banner_rest_tour);

					btn_rest_tour_menu.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(activity.getApplicationContext(), MenuRestaurantTourActivity.class);

							intent.putExtra("id_restaurant", restaurant_data.getId());
							intent.putExtra("name_rest", restaurant_data.getRestaurant_name());
							intent.putExtra("background_url", restaurant_data.getBanner_restaurant_tour()[0].getBackground_menu_url());

							activity.startActivity(intent);
						}
					});

					// The disclaimer label shows only for non-empty text.
					if (!restaurant_data.getBanner_restaurant_tour()[0].getDisclaimer().isEmpty()) {
						tw_disclaimer_rest_tour.setText(restaurant_data.getBanner_restaurant_tour()[0].getDisclaimer());
						tw_disclaimer_rest_tour.setVisibility(View.VISIBLE);
					}else {
						tw_disclaimer_rest_tour.setVisibility(View.GONE);
					}

					banner_restaurant_tour.setVisibility(View.VISIBLE);
				} else {
					banner_restaurant_tour.setVisibility(View.GONE);
				}
			}

			RelativeLayout holder_btn_delivery_rest_tour = (RelativeLayout) activity.findViewById(R.id.holder_btn_delivery_rest_tour);
			LinearLayout btn_delivery_rest_tour = (LinearLayout) activity.findViewById(R.id.btn_delivery_rest_tour);
			ImageView iw_left_delivery_rest_tour = (ImageView) activity.findViewById(R.id.iw_left_delivery_rest_tour);
			TextView tw_delivery_rest_tour = (TextView) activity.findViewById(R.id.tw_delivery_rest_tour);

			ImageView iw_right_delivery_rest_tour = (ImageView) activity.findViewById(R.id.iw_right_delivery_rest_tour);

			if (holder_btn_delivery_rest_tour != null && btn_delivery_rest_tour != null && iw_left_delivery_rest_tour != null && tw_delivery_rest_tour != null && iw_right_delivery_rest_tour != null) {
				if (restaurant_data.getBanner_restaurant_tour() != null && restaurant_data.getBanner_restaurant_tour().length > 0) {
					if (restaurant_data.getBanner_restaurant_tour()[0].getDelivery_button().isEnabled()) {
						tw_delivery_rest_tour.setText(restaurant_data.getBanner_restaurant_tour()[0].getDelivery_button().getText());

						tw_delivery_rest_tour.setTextColor(Color.parseColor(restaurant_data.getBanner_restaurant_tour()[0].getDelivery_button().getBrand_color()));

						if (restaurant_data.getBanner_restaurant_tour()[0].getDelivery_button().getBrand_position().equalsIgnoreCase("left")) {
							PicassoCache.getPicassoInstance(activity).load(restaurant_data.getBanner_restaurant_tour()[0].getDelivery_button().getBrand_icon_url_2x()).into(iw_left_delivery_rest_tour);
							iw_left_delivery_rest_tour.setVisibility(View.VISIBLE);
							iw_right_delivery_rest_tour.setVisibility(View.GONE);
						} else {
							PicassoCache.getPicassoInstance(activity).load(restaurant_data.getBanner_restaurant_tour()[0].getDelivery_button().getBrand_icon_url_2x()).into(iw_right_delivery_rest_tour);
							iw_left_delivery_rest_tour.setVisibility(View.GONE);
							iw_right_delivery_rest_tour.setVisibility(View.VISIBLE);
						}

						// mutate() gives this button its own drawable state, so changing the
						// stroke does not alter other users of the same resource. Only the inner
						// shape layer becomes the background, with a 1dp stroke converted to
						// pixels.
						LayerDrawable d = (LayerDrawable) ContextCompat.getDrawable(activity, R.drawable.border_round_total_grisborde_bg_transparent).mutate();
						GradientDrawable gd = (GradientDrawable) d.findDrawableByLayerId(R.id.item_shape);
						int strokeWidth = (int) UtilsDegusta.convertDpToPixel(1, activity); // 1dp border width
						gd.setStroke(strokeWidth, Color.parseColor(restaurant_data.getBanner_restaurant_tour()[0].getDelivery_button().getBrand_color()));
						btn_delivery_rest_tour.setBackground(gd);

						// Checks at tap time whether the brand's package is installed. The deep
						// link is used only when the app is installed and the link is non-empty;
						// otherwise the download address opens.
						holder_btn_delivery_rest_tour.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								boolean app_installed = false;

								try {
									activity.getPackageManager().getPackageInfo(restaurant_data.getBanner_restaurant_tour()[0].getDelivery_button().getPackage_android(), PackageManager.GET_ACTIVITIES);
									app_installed = true;
								} catch (PackageManager.NameNotFoundException e) {
									app_installed = false;
								}

								String download_app_url = restaurant_data.getBanner_restaurant_tour()[0].getDelivery_button().getDownload_app_url();
								String final_url = download_app_url;

								if (! restaurant_data.getBanner_restaurant_tour()[0].getDelivery_button().getDeeplink().isEmpty() && app_installed) {
									final_url = restaurant_data.getBanner_restaurant_tour()[0].getDelivery_button().getDeeplink();
								}

								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(final_url));
								activity.startActivity(intent);
							}
						});

						holder_btn_delivery_rest_tour.setVisibility(View.VISIBLE);
					} else {
						holder_btn_delivery_rest_tour.setVisibility(View.GONE);
					}
				} else {
					holder_btn_delivery_rest_tour.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Shows a promotional image for the first city promotion that carries a banner config. The
	 * picture is the first whose banner id is "restaurant-1" and whose platform is "movil", both
	 * ignoring case. Its address is the global core CDN prefix plus the picture path, and a tap
	 * opens the config's URL. No matching picture hides the banner; no banner promotion leaves it
	 * untouched.
	 */
	public static void banners_restaurant(RestaurantActivity activity, Restaurant restaurant_data) {
		if (restaurant_data != null && activity != null) {
			Promotion.PromotionBanner banner_restaurantes = null;

			if (activity.sessionCiudad.getCiudadInstance().getPromotions() != null && activity.sessionCiudad.getCiudadInstance().getPromotions().length > 0) {
				for (Promotion p : activity.sessionCiudad.getCiudadInstance().getPromotions()) {
					if (p.getBanner_restaurantes() != null) {
						banner_restaurantes = p.getBanner_restaurantes();
						break;
					}
				}
			}

			if (banner_restaurantes != null) {
				Promotion.PromotionBanner.Picture banner_picture = null;

				if (banner_restaurantes.getConfig().length > 0 &&  banner_restaurantes.getConfig()[0].getPictures().length > 0) {
					for (Promotion.PromotionBanner.Picture p : banner_restaurantes.getConfig()[0].getPictures()) {
						if (p.getBanner_id().equalsIgnoreCase("restaurant-1") && p.getPlatform().equalsIgnoreCase("movil")) {
							banner_picture = p;
							break;
						}
					}
				}

				RelativeLayout banner_restaurant_1 = (RelativeLayout) activity.findViewById(R.id.banner_restaurant_1);
				RoundedImageView iw_banner_restaurant_1 = (RoundedImageView) activity.findViewById(R.id.iw_banner_restaurant_1);

				if (banner_picture != null && iw_banner_restaurant_1 != null) {
					String url_core_cdn = activity.sessionCommonPref.get_degusta_global_config().getCore_cdn();
					PicassoCache.getPicassoInstance(activity).load(url_core_cdn + banner_picture.getUrl()).into(iw_banner_restaurant_1);
					final Promotion.PromotionBanner finalPromotionBanner = banner_restaurantes;

					iw_banner_restaurant_1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalPromotionBanner.getConfig()[0].getUrl()));
							activity.startActivity(intent);
						}
					});

					if (banner_restaurant_1 != null) {
						banner_restaurant_1.setVisibility(View.VISIBLE);
					}

				} else {
					if (banner_restaurant_1 != null) {
						banner_restaurant_1.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Styles the first delivery provider button from server data: text, weight, colors (the
	 * alternate set when is_alt), border, icon side and icon size. A disabled or missing provider
	 * hides the holder.
	 */
	public static void delivery_provider(RestaurantActivity activity, Restaurant restaurant_data) {
		if (restaurant_data != null && activity != null) {
			LinearLayout holder_btn_delivery = (LinearLayout) activity.findViewById(R.id.holder_btn_delivery);
			LinearLayout btn_delivery = (LinearLayout) activity.findViewById(R.id.btn_delivery);
			TextViewProxima tw_delivery_text = (TextViewProxima) activity.findViewById(R.id.tw_delivery_text);
			ImageView iw_delivery_icon_left = (ImageView) activity.findViewById(R.id.iw_delivery_icon_left);
			ImageView iw_delivery_icon_right = (ImageView) activity.findViewById(R.id.iw_delivery_icon_right);

			if (holder_btn_delivery != null && btn_delivery != null && tw_delivery_text != null && iw_delivery_icon_left != null && iw_delivery_icon_right != null) {
				if (restaurant_data.getDelivery_provider() != null && restaurant_data.getDelivery_provider().length > 0) {
					DeliveryProvider del = restaurant_data.getDelivery_provider()[0];
					Log.i("icon", new Gson().toJson(del));
					
					if (del.isEnabled()) {
						tw_delivery_text.setText(del.getText());
						
						if (del.getText_style().equalsIgnoreCase("bold")) {
							tw_delivery_text.setFontName("semibold");
						}else {
							tw_delivery_text.setFontName("regular");
						}

						LayerDrawable d = (LayerDrawable) ContextCompat.getDrawable(activity, R.drawable.btn_salmon4_border_round).mutate();
						GradientDrawable gd = (GradientDrawable) d.findDrawableByLayerId(R.id.item_shape);

						if (del.isIs_alt()) {
							tw_delivery_text.setTextColor(Color.parseColor(del.getText_color_alt()));
							int strokeWidth = (int) UtilsDegusta.convertDpToPixel(1, activity); // 1dp border width
							gd.setStroke(strokeWidth, Color.parseColor(del.getBorder_color_alt())); //border color
							gd.setColor(Color.parseColor(del.getBg_color_alt())); //fill color
						}else {
							tw_delivery_text.setTextColor(Color.parseColor(del.getText_color()));
							int strokeWidth = (int) UtilsDegusta.convertDpToPixel(1, activity); // 1dp border width
							gd.setStroke(strokeWidth, Color.parseColor(del.getBorder_color())); //border color
							gd.setColor(Color.parseColor(del.getBg_color()));
						}

						// The left icon is the default; any position other than "left" switches to
						// the right icon and hides the left one.
						ImageView iw_delivery_icon = iw_delivery_icon_left;
						btn_delivery.setBackground(gd);
						float icon_width_dp = 0;

						if (del.getIcon_position().equalsIgnoreCase("left")) {
							iw_delivery_icon_right.setVisibility(View.GONE);
						}else {
							iw_delivery_icon= iw_delivery_icon_right;
							iw_delivery_icon_left.setVisibility(View.GONE);
						}

						// Icon height is fixed at 42dp and the width follows the aspect ratio: 1:1
						// gives 42dp, 4:3 gives 56dp and 16:9 gives 74.67dp (42 × 16 / 9). Any
						// other ratio keeps WRAP_CONTENT.
						if (!del.getIcon_url_app_aspect_ratio().isEmpty()) {
							switch ( del.getIcon_url_app_aspect_ratio() ) {
								case "1:1":
									icon_width_dp = 42;
									break;
								case "16:9":
									icon_width_dp = 74.67f;
									break;
								case "4:3":
									icon_width_dp = 56;
									break;
							}
						}

						LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        if (icon_width_dp > 0) {
                            llparams.width = (int) UtilsDegusta.convertDpToPixel(icon_width_dp, activity);
                        } else {
                            llparams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        }

						llparams.height = (int) UtilsDegusta.convertDpToPixel(42, activity);

						// The 5dp margin goes on the side that faces the text.
						if (del.getIcon_position().equalsIgnoreCase("left")) {
							llparams.rightMargin = (int) UtilsDegusta.convertDpToPixel(5, activity);
						} else {
							llparams.leftMargin = (int) UtilsDegusta.convertDpToPixel(5, activity);
						}

						iw_delivery_icon.setLayoutParams(llparams);
						iw_delivery_icon.requestLayout();

						// The alternate icon is loaded in step with the alternate colors chosen
						// above.
						if (del.isIs_alt()) {
							PicassoCache.getPicassoInstance(activity).load(del.getIcon_url_app_alt_2x()).into(iw_delivery_icon);
						}else {
							PicassoCache.getPicassoInstance(activity).load(del.getIcon_url_app_2x()).into(iw_delivery_icon);
						}

						// At tap time it checks whether the provider's package is installed. The
						// deep link is used only when the app is installed and the link is
						// non-empty; otherwise the download address opens.
						btn_delivery.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (UtilsDegusta.isFirstClick()) {
									boolean app_installed = false;

									try {
										activity.getPackageManager().getPackageInfo(del.getPackage_android(), PackageManager.GET_ACTIVITIES);
										app_installed = true;
									} catch (PackageManager.NameNotFoundException e) {
										app_installed = false;
									}

									String download_app_url = del.getDownload_app_url();
									String final_url = download_app_url;

									if (!del.getDeeplink().isEmpty() && app_installed) {
										final_url = del.getDeeplink();
									}

									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(final_url));
									activity.startActivity(intent);
								}
							}
						});

						holder_btn_delivery.setVisibility(View.VISIBLE);
					}else {
						holder_btn_delivery.setVisibility(View.GONE);
					}
				}else {
					holder_btn_delivery.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Shows the voucher section when certificates_show is true. When enabled, a positive
	 * percentage increase shows the extra-bonus row, otherwise the standard buy row with the
	 * server message; both open the purchase screen. When not enabled, a request button starts
	 * RequestCertificateTask. Only the chosen row is made visible; the others keep their layout
	 * visibility.
	 */
	public static void restaurant_certificates(RestaurantActivity activity, Restaurant restaurantData) {
		if (restaurantData != null && activity != null) {
			LinearLayout holder_bonos = (LinearLayout) activity.findViewById(R.id.holder_bonos);
			LinearLayout ll_sin_bono = (LinearLayout) activity.findViewById(R.id.ll_sin_bono);
			LinearLayout ll_buy_bono = (LinearLayout) activity.findViewById(R.id.ll_buy_bono);
			LinearLayout ll_buy_bono_extra = (LinearLayout) activity.findViewById(R.id.ll_buy_bono_extra);

			if (holder_bonos != null && ll_sin_bono != null && ll_buy_bono != null && ll_buy_bono_extra != null) {
				if (restaurantData.isCertificates_show()) {
					if (restaurantData.isCertificates_enabled()) {
						// Maneja los botones para comprar bonos
						if (restaurantData.getCertificates_percentage_increase() > 0) {
							TextView tw_bono_extra = activity.findViewById(R.id.tw_bono_extra);
							View btn_comprar_bono_extra = activity.findViewById(R.id.btn_comprar_bono_extra);
							TextView tw_btn_bono_extra = activity.findViewById(R.id.tw_btn_bono_extra);

							// A 10 percent increase gives "10% adicional" and "Compra un bono +10%
							// Extra".
							tw_bono_extra.setText(restaurantData.getCertificates_percentage_increase() + "% adicional");
							tw_btn_bono_extra.setText("Compra un bono +" + restaurantData.getCertificates_percentage_increase() + "% Extra");

							btn_comprar_bono_extra.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (UtilsDegusta.isFirstClick()) {
										Intent intent = new Intent(activity, CertificateBuyActivity.class);
										intent.putExtra("id_restaurant", restaurantData.getId());
										intent.putExtra("certificates_percentage_increase", restaurantData.getCertificates_percentage_increase());
										activity.startActivity(intent);
									}
								}
							});

							ll_buy_bono_extra.setVisibility(View.VISIBLE);
						} else {
							TextView tw_certificates_message = activity.findViewById(R.id.tw_certificates_message);
							View btn_comprar_bono = activity.findViewById(R.id.btn_comprar_bono);

							tw_certificates_message.setText(restaurantData.getCertificates_message());

							btn_comprar_bono.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (UtilsDegusta.isFirstClick()) {
										Intent intent = new Intent(activity, CertificateBuyActivity.class);
										intent.putExtra("id_restaurant", restaurantData.getId());
										intent.putExtra("certificates_percentage_increase", restaurantData.getCertificates_percentage_increase());
										activity.startActivity(intent);
									}
								}
							});

							ll_buy_bono.setVisibility(View.VISIBLE);
						}
					} else {
						View btn_solicitar_bono = activity.findViewById(R.id.btn_solicitar_bono);
						btn_solicitar_bono.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (UtilsDegusta.isFirstClick()) {
									new RequestCertificateTask(activity, restaurantData.getId()).execute("");
								}
							}
						});

						ll_sin_bono.setVisibility(View.VISIBLE);
					}

					holder_bonos.setVisibility(View.VISIBLE);
				} else {
					holder_bonos.setVisibility(View.GONE);
				}
			}
		}
	}


	public String getOpen_next() {
		return open_next;
	}
	
	/**
	 * Appends one page of photos to the strip. The list is created lazily, and each picture whose
	 * getAd() is 0 raises real_user_photo_c, so ads stay out of the paging count. The adapter is
	 * created and attached on the first non-empty page and only notified afterwards. A null or
	 * empty page changes nothing but the lazy list.
	 */
	public void updateListPhotosUser(Pictures data){
		if (this.listUserPictures == null) {
			this.listUserPictures = new ArrayList<Picture>();
		}
		
		if (data != null && data.getPictures() != null && data.getPictures().length > 0) {
			
			for (int i = 0; i < data.getPictures().length; i++) {
				this.listUserPictures.add(data.getPictures()[i]);

				if (data.getPictures()[i].getAd() == 0) {
					real_user_photo_c += 1;
				}
			}

			if (this.picturesUserAdapter == null) {
				this.picturesUserAdapter = new PhotoUsersAdapter(this, this.listUserPictures, restaurantData.getId(), restaurantData.getRestaurant_name());
				this.recyclerPictureEndless.setAdapter(this.picturesUserAdapter);
			}
			
			this.picturesUserAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Starts the first comments load and is skipped when the loading card is absent. With
	 * ids_comments the task gets them through the constructor that takes an id array, and both
	 * variants pass the screen width. The activity is cast to RestaurantActivity, so callers must
	 * pass one.
	 */
	public static void restaurant_comments(DegustaBaseActivity activity, Restaurant restaurant_data, int[] ids_comments) {
		if (restaurant_data != null) {
			CardLoading firstLoadingComments = (CardLoading) activity.findViewById(R.id.firstTimeLoadingComments);
			CommentsRestaurantTask commentsRestaurantTask;
			
			if (firstLoadingComments == null) {
				return;
			}

			int width = ((RestaurantActivity)activity).getScreenWidth();
			
			if (ids_comments != null && ids_comments.length > 0) {
				commentsRestaurantTask = new CommentsRestaurantTask((RestaurantActivity)activity, firstLoadingComments, activity.getWindow().getDecorView().getRootView(), restaurant_data.getId(), 0, 3, 3, "relevant", restaurant_data.getRestaurant_name(), ids_comments, width);
			}else {
				commentsRestaurantTask = new CommentsRestaurantTask(activity, firstLoadingComments, activity.getWindow().getDecorView().getRootView(), restaurant_data.getId(), 0, 3, 3, "relevant", restaurant_data.getRestaurant_name(), width);
			}
			
			commentsRestaurantTask.execute("");
		}
	}

	/**
	 * Adds one tappable box per restaurant discount to the horizontal strip and hides the strip
	 * when there are none. Rows are appended without clearing earlier ones. A tap passes the row's
	 * discount type to UtilsDegusta.getIntentReservation and opens the result.
	 */
	public static void populate_discounts_days_range(final RestaurantActivity activity, final Restaurant restaurant) {
		final HorizontalScrollView hs_discounts = (HorizontalScrollView) activity.findViewById(R.id.hs_discounts);
		final LinearLayout ll_discounts_days_range = (LinearLayout) activity.findViewById(R.id.ll_discounts_days_range);

		// Read before the view checks, so the global config must be present even when the strip is
		// missing.
		String url_core_cdn = new SessionCommonPref(activity).get_degusta_global_config().getCore_cdn();

		if (hs_discounts != null && ll_discounts_days_range != null) {
			LayoutInflater inflater = activity.getLayoutInflater();

			if (restaurant != null && restaurant.getDiscounts() != null && restaurant.getDiscounts().length > 0) {

				for (final RV2_RestaurantDiscountBenefit discount : restaurant.getDiscounts()) {
					View itemRow = inflater.inflate(R.layout.layout_box_discount_days_range_rest, ll_discounts_days_range, false);
					// Get the views from the layout
					TextView tw_days_range = itemRow.findViewById(R.id.tw_days_range);
					TextView tw_discount_percent = itemRow.findViewById(R.id.tw_discount_percent);
					TextView tw_limited_time = itemRow.findViewById(R.id.tw_limited_time);
					ImageView iw_discount_icon = itemRow.findViewById(R.id.iw_discount_icon);

					TextView tw_menu_title = itemRow.findViewById(R.id.tw_menu_title);
					TextView tw_discount_desde = itemRow.findViewById(R.id.tw_discount_desde);
					ImageView iw_discount_large = itemRow.findViewById(R.id.iw_discount_large);

					// restaurant tour
					if (discount.getBenefit_type().equalsIgnoreCase("restaurant_tour")) {
						tw_menu_title.setVisibility(View.VISIBLE);
						tw_menu_title.setText(discount.getUnit());
						tw_menu_title.setTextColor(ContextCompat.getColor(activity, R.color.text_gray2));
					}

					tw_days_range.setText(discount.getActive_days());

					// A positive percentage shows "N% OFF", e.g. 20 gives "20% OFF". Otherwise
					// restaurant-tour benefits show currency symbol plus amount, and others show
					// the server-formatted benefit.
					if (discount.getDiscount() > 0) {
						tw_discount_percent.setText(discount.getDiscount() + "% OFF");
						tw_discount_desde.setVisibility(View.GONE);

						if (discount.getDiscount_type().equalsIgnoreCase("banistmo")) {
							tw_menu_title.setVisibility(View.VISIBLE);
							tw_menu_title.setText("Banistmo");
							tw_menu_title.setTextColor(Color.parseColor(discount.getDiscount_color()));
						}
					} else {
						// restaurant tour
						if (discount.getBenefit_type().equalsIgnoreCase("restaurant_tour")) {
							tw_discount_percent.setText(discount.getCurrency_symbol() + discount.getBenefit());
						}else { // General
							tw_discount_percent.setText(discount.getBenefit_formatted());
						}

						// The "desde" label shows, in the discount color, only for the
						// "connect_miles" type.
						if (discount.getDiscount_type().equalsIgnoreCase("connect_miles")) {
							tw_discount_desde.setTextColor(Color.parseColor(discount.getDiscount_color()));
							tw_discount_desde.setVisibility(View.VISIBLE);
						} else {
							tw_discount_desde.setVisibility(View.GONE);
						}
					}



					// The two 2x1 types use small 10dip text: black for the non-branded one, the
					// server color for "branded_2x1". Every other type uses 17dip in the server
					// color, which must parse as a color.
					if (discount.getDiscount_type().equalsIgnoreCase("degusta_2x1")) {
						tw_discount_percent.setTextColor(ContextCompat.getColor(activity, R.color.black));
						tw_discount_percent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
					} else if (discount.getDiscount_type().equalsIgnoreCase("branded_2x1")) {
						tw_discount_percent.setTextColor(Color.parseColor(discount.getDiscount_color()));
						tw_discount_percent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
					} else {
						tw_discount_percent.setTextColor(Color.parseColor(discount.getDiscount_color()));
						tw_discount_percent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
					}

					// The icon path is the CDN prefix, a fixed folder and the type name, so
					// "branded_2x1" loads .../discounts_icons/xxhdpi/branded_2x1.png.
					String img_url = url_core_cdn + "custom/img/discounts_icons/xxhdpi/" + discount.getDiscount_type() + ".png";
					PicassoCache.getPicassoInstance(activity).load(img_url).into(iw_discount_icon);

					// The small icon is hidden for the three types listed here and shown for all
					// others.
					if (discount.getDiscount_type().equalsIgnoreCase("degusta_estandar") || discount.getDiscount_type().equalsIgnoreCase("branded_2x1") || discount.getDiscount_type().equalsIgnoreCase("degusta_2x1")) {
						iw_discount_icon.setVisibility(View.GONE);
					} else {
						iw_discount_icon.setVisibility(View.VISIBLE);
					}

					// The large image shows only for the two 2x1 types. The branded one uses the
					// first brand's image name when present, and falls back to the type icon
					// otherwise.
					if (discount.getDiscount_type().equalsIgnoreCase("degusta_2x1")) {
						PicassoCache.getPicassoInstance(activity).load(img_url).into(iw_discount_large);
						iw_discount_large.setVisibility(View.VISIBLE);
					} else if (discount.getDiscount_type().equalsIgnoreCase("branded_2x1")) {
						String img_url_branded = img_url;

						if (discount.getBrand() != null && discount.getBrand().length > 0) {
							img_url_branded = url_core_cdn + "custom/img/discounts_icons/xxhdpi/" + discount.getBrand()[0].getImg_name() + ".png";
						}

						PicassoCache.getPicassoInstance(activity).load(img_url_branded).into(iw_discount_large);
						iw_discount_large.setVisibility(View.VISIBLE);

					} else {
						iw_discount_large.setVisibility(View.GONE);
					}

					// Limited-time label for limited offers, except for the non-branded 2x1 type.
					if (discount.getLimited_time() > 0 && !discount.getDiscount_type().equalsIgnoreCase("degusta_2x1")) {
						tw_limited_time.setVisibility(View.VISIBLE);
					}else {
						tw_limited_time.setVisibility(View.GONE);
					}

					itemRow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (UtilsDegusta.isFirstClick()) {
								Intent intent = UtilsDegusta.getIntentReservation(activity, restaurant.getId(), restaurant.getRestaurant_name(), restaurant.getPlan_letter(), restaurant, "", discount.getDiscount_type());
								activity.startActivity(intent);
							}
						}
					});

					ll_discounts_days_range.addView(itemRow); // Add the new row to the linear layout
				}

				hs_discounts.setVisibility(View.VISIBLE);
			} else {
				hs_discounts.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Full display width in pixels from Display.getSize; restaurant_comments passes it to the
	 * comments task.
	 */
	public int getScreenWidth() {
		Display display = getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		return width;
	}
	
	public int getScreenHeight() {
		Display display = getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		int height = size.y;

		return height;
	}
	
	public ResultComments getResultComments() {
		return resultComments;
	}

	public void setResultComments(ResultComments resultComments) {
		this.resultComments = resultComments;
	}
	
	public boolean getFlagScroll() {
		return flag_scrollY;
	}
	
	public void updateScrollPosition() {
		update_toolbar_alpha(last_scrollY);
	}
	
	/**
	 * Fades the toolbar and status bar background in as the page scrolls over a 170dp header. At
	 * or past the header it is fully opaque with black icons. Below it, factor = scroll / (header
	 * - 50dp) - 50dp / header. At density 1, scroll 120 gives 1 - 0.29 = 0.71, so black icons.
	 * Scroll 60 gives 0.21 with white icons. Scroll 30 gives -0.04, a fully transparent toolbar.
	 */
	public void update_toolbar_alpha(int scrollPosition) {
		if (tw_rest_name != null) {
			int header_height = (int)UtilsDegusta.convertDpToPixel(170, this);

			if (scrollPosition >= header_height) {
				setBackgroundAlpha(mToolbar, 1, mToolbarBackgroundColor);
				setBackgroundAlpha(v_status_bar_background, 1, mToolbarBackgroundColor);
				setAlphaToolbarTitle(1);
				gradient_top.setAlpha(0);

				if (! current_color_icons.equalsIgnoreCase("black")) {
					set_status_bar_color(Color.TRANSPARENT, true);
					changeBackButtonColor(R.color.black);
					change_icons_options_color(R.color.black);
					current_color_icons = "black";
				}
			}else {
				// The percent scaling cancels out. Values near the header height exceed 1, and
				// setBackgroundAlpha clamps them to full opacity.
				float factor = 100 * scrollPosition / (header_height - UtilsDegusta.convertDpToPixel(50, this));
				factor /= 100;
				factor -= (100 * UtilsDegusta.convertDpToPixel(50, this) / header_height) / 100;

				if (factor > 0) {
					setBackgroundAlpha(mToolbar, factor, mToolbarBackgroundColor);
					setBackgroundAlpha(v_status_bar_background, factor, mToolbarBackgroundColor);
					setAlphaToolbarTitle(factor);
					gradient_top.setAlpha(1 - factor);

					// Past 0.5 the icons switch to black. current_color_icons prevents repeating
					// the switch on every scroll step.
					if (factor > 0.5) {
						if (! current_color_icons.equalsIgnoreCase("black")) {
							set_status_bar_color(Color.TRANSPARENT, true);
							changeBackButtonColor(R.color.black);
							change_icons_options_color(R.color.black);
							current_color_icons = "black";
						}
					}else {
						if (! current_color_icons.equalsIgnoreCase("white")) {
							set_status_bar_transparent();
							changeBackButtonColor(R.color.white);
							change_icons_options_color(R.color.white);
							current_color_icons = "white";
						}
					}
				}else {
					// At or below zero everything resets to transparent with the gradient fully
					// shown.
					setBackgroundAlpha(mToolbar, 0, mToolbarBackgroundColor);
					setBackgroundAlpha(v_status_bar_background, 0, mToolbarBackgroundColor);
					setAlphaToolbarTitle(0);
					gradient_top.setAlpha(1);

					if (! current_color_icons.equalsIgnoreCase("white")) {
						set_status_bar_transparent();
						changeBackButtonColor(R.color.white);
						change_icons_options_color(R.color.white);
						current_color_icons = "white";
					}
				}
			}
		}
	}

	/**
	 * Converts the theme's actionBarSize to device pixels.
	 */
	public void get_toolbar_header_height() {
		TypedValue tv = new TypedValue();

		if (getBaseContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getBaseContext().getResources().getDisplayMetrics());
			height_header_toolbar = actionBarHeight;
		}
	}

	/**
	 * Sets the toolbar top margin in dp, converted to pixels. The params are created once with the
	 * action bar height, so height_header_toolbar must already be set.
	 */
	public void setMarginTopToolbar(int marginTop) {
		if (mToolbar != null) {
			if (params_toolbar == null) {
				params_toolbar = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height_header_toolbar);
			}

			params_toolbar.topMargin = (int)UtilsDegusta.convertDpToPixel(marginTop, this);
			mToolbar.setLayoutParams(params_toolbar);
			mToolbar.requestLayout();
		}
	}

	/**
	 * Replaces only the alpha byte of the color. Alpha 0.5 gives 127 (0x7F), so white 0xFFFFFFFF
	 * becomes 0x7FFFFFFF. Values outside 0..1 are clamped to 0..255.
	 */
	private void setBackgroundAlpha(View view, float alpha, int mToolbarBackgroundColor) {
	    int alphaInt = Math.min(255, Math.max(0, (int)(alpha * 255)));
	    int color = (alphaInt << 24) | (mToolbarBackgroundColor & 0x00ffffff);
	    view.setBackgroundColor(color);
	}
	
	/**
	 * Adds the map fragment and requests the map asynchronously. This happens only while mMap is
	 * still null and only when Play services report success; onMapReady then places the marker.
	 * Without Play services the error text shows and the map holder loses its click listener.
	 */
	private void setUpMapIfNeeded() {
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            // Try to obtain the map from the SupportMapFragment.
            if (mMap == null) {
            	transparent_image_map = (ImageView) main_view.findViewById(R.id.transparent_image_map);

				try {
					mapFragment = DegustaSupportMapFragment.newInstance(true);

					// commitAllowingStateLoss avoids the exception a plain commit throws after the
					// state is saved; an IllegalStateException is still caught and printed.
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.map_holder, mapFragment)
							.commitAllowingStateLoss();

					mapFragment.getMapAsync(this);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}

            }
		}else {
			TextView tw_error_map = (TextView) main_view.findViewById(R.id.tw_error_map);
			View map_holder = main_view.findViewById(R.id.map_holder);

			if (tw_error_map != null) {
				tw_error_map.setVisibility(View.VISIBLE);
				map_holder.setOnClickListener(null);
			}
		}
	}
	
	/**
	 * Places the pin at the restaurant, disables every gesture so the map cannot be moved, and
	 * centers it at zoom 17. The loaded callback registered last then swaps the live map for a
	 * snapshot.
	 */
	private void setUpMap() {
		if (this.restaurantData != null && mMap != null) {
			final double lat = this.restaurantData.getContact_info().getLocation().getLat();
			final double lon = this.restaurantData.getContact_info().getLocation().getLon();
			final LatLng LATLON = new LatLng(lat, lon);
			mMap.setBuildingsEnabled(false);
			mMap.addMarker(new MarkerOptions().position(LATLON)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_for_map)));
			mMap.getUiSettings().setScrollGesturesEnabled(false);
			mMap.getUiSettings().setAllGesturesEnabled(false);
			CameraUpdate camUpd3 = CameraUpdateFactory.newLatLngZoom(LATLON, 17);
			mMap.moveCamera(camUpd3);
			mMap.setOnMapLoadedCallback(this);
		}
	}
	
	/**
	 * Swaps between the live map and a bitmap of it. GONE takes an asynchronous snapshot and, once
	 * it arrives, shows the bitmap and hides the live map. VISIBLE restores the live map only when
	 * it is hidden. Other values do nothing, and mapFragment must be set before either call.
	 */
	public void setSnapshot(int map_visibility) {
	    switch (map_visibility) {
	        case View.VISIBLE:
	        	if (mapFragment.getView() != null && mapFragment.getView().getVisibility() == View.GONE) {
	        		mapFragment.getView().setVisibility(View.VISIBLE);
	        		transparent_image_map.setVisibility(View.GONE);
	        	}
	        	
	            break;
	        case View.GONE:
	        	if (mapFragment.getView() != null && mapFragment.getView().getVisibility() == View.VISIBLE) {
	        		mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
						@Override
						public void onSnapshotReady(Bitmap bitmap) {
							if (transparent_image_map != null && mapFragment.getView() != null && mapFragment != null) {
								transparent_image_map.setImageBitmap(bitmap);
								transparent_image_map.setVisibility(View.VISIBLE);
								mapFragment.getView().setVisibility(View.GONE);
							}
						}
					});
	        	}
	            
	            break;
	    }
	}

	@Override
	public void onMapReady(GoogleMap googleMap){
		mMap = googleMap;
		setUpMap();
	}

	/**
	 * Runs once tiles are drawn, so the snapshot shows the finished map.
	 */
	@Override
	public void onMapLoaded() {
		if (mMap != null) {
			setSnapshot(View.GONE);
		}
	}
	
	/**
	 * Chooses the toolbar color from the configured environment, shows the top gradient and
	 * registers a scroll listener that recomputes the toolbar alpha. Each call adds one more
	 * listener. The closing updateScrollPosition applies last_scrollY, which is 0 before
	 * onDestroy, so the toolbar starts transparent.
	 */
	public void set_parallax_header() {
		SessionCommonPref sessionCommonPref = new SessionCommonPref(this.getApplicationContext());

		if (sessionCommonPref.get_environment().equalsIgnoreCase("https://sandbox.restaurant-guide.example/")) {
			mToolbarBackgroundColor = getResources().getColor(R.color.tuscany_yellow);
		}else {
			mToolbarBackgroundColor = getResources().getColor(R.color.white);
		}

		if (gradient_top != null) {
			gradient_top.setVisibility(View.VISIBLE);
		}
		
		
		if (scrollView != null) {
			scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
	
				@Override
				public void onScrollChanged() {
					int scrollY = scrollView.getScrollY();
					update_toolbar_alpha(scrollY);
				}
			});
		}
		
		updateScrollPosition();
	}

	/**
	 * Swaps the save and share action icons to the white or black set; any color other than
	 * R.color.white selects black. Nothing happens until the menu and its action views exist.
	 */
	public void change_icons_options_color(int color_res) {
		if (opts_save_rest != null && opts_share_rest != null) {
			ImageButton btn_menu_save_rest = (ImageButton) MenuItemCompat.getActionView(opts_save_rest);
			ImageButton btn_menu_share_rest = (ImageButton) MenuItemCompat.getActionView(opts_share_rest);

			if (btn_menu_save_rest != null && btn_menu_share_rest != null) {
				Drawable btn_menu_save_rest_selected_white = ContextCompat.getDrawable(this, R.drawable.selector_ic_save_rest_toolbar);
				Drawable ic_share_android_white = ContextCompat.getDrawable(this, R.drawable.ic_share_android_white);

				if (btn_menu_save_rest_selected_white != null && ic_share_android_white != null) {
					Drawable btn_save_rest = null;
					Drawable btn_share_rest = null;

					if (color_res == R.color.white) {
						btn_save_rest = ContextCompat.getDrawable(this, R.drawable.selector_ic_save_rest_toolbar);
						btn_share_rest = ContextCompat.getDrawable(this, R.drawable.ic_share_android_white);
					}else {
						btn_save_rest = ContextCompat.getDrawable(this, R.drawable.selector_ic_save_rest_toolbar_black);
						btn_share_rest = ContextCompat.getDrawable(this, R.drawable.ic_share_android_black);
					}


					btn_menu_save_rest.setImageDrawable(btn_save_rest);
					btn_menu_share_rest.setImageDrawable(btn_share_rest);
				}
			}
		}
	}

    /**
     * Removes the upload overlay's contents, resets the body padding and clears every cached view
     * reference. The next setProgressPhoto therefore looks views up and inflates the layout again.
     * The method requires loadingView and holder_upload to be set, and relies on body_rest_holder
     * having been set with them.
     */
    public void dissmiss_progress_photo() {
        if (loadingView != null && holder_upload != null) {
            body_rest_holder.setPadding(0, 0, 0, 0);
            loadingView.setVisibility(View.GONE);
            holder_upload.removeView(loadingView);
			holder_upload.removeAllViews();

            body_rest_holder = null;
            loadingView = null;
            progressBar = null;
            progressFail = null;
            progressWait = null;
            tw_cant_upload = null;
            tw_error_conexion = null;
            riv_upload_photo = null;
            btn_upload_cancel = null;
            btn_upload_retry = null;
        }
    }

    /**
     * Updates the upload overlay from a status broadcast: 2 shows progress, 3 shows the failure
     * state with retry, 1 finishes and 0 dismisses. Views are found and listeners attached lazily
     * on the first call, then kept in fields until dissmiss_progress_photo clears them.
     */
    public void setProgressPhoto(int progress, int result, String photo_filename, int count_photos, int request_pos, final boolean share_twitter, final boolean share_facebook, final UploadPhotoModel uploadPhotoParcel) {
		if (body_rest_holder == null) {
			body_rest_holder = (RelativeLayout) findViewById(R.id.body_rest_holder);
			// The 80dp bottom padding keeps page content clear of the overlay.
			body_rest_holder.setPadding(0, 0,0, (int) UtilsDegusta.convertDpToPixel(80, this));
		}

		if (holder_upload == null) {
			holder_upload = (RelativeLayout) findViewById(R.id.progress_holder_photo);
		}

        if (loadingView == null) {
            // Inflating with a parent attaches the layout to holder_upload and returns
            // holder_upload itself, so loadingView refers to the holder and the lookups below
            // search its children.
            loadingView = getLayoutInflater().inflate(R.layout.layout_upload_photo_progress, holder_upload);
        }

        if (progressBar == null) {
            progressBar = (ProgressBar) loadingView.findViewById(R.id.pb_photo_upload);
        }

        if (tw_cant_upload == null) {
            tw_cant_upload = (TextView) loadingView.findViewById(R.id.tw_cant_upload_photos);
        }

        // The thumbnail loads once per overlay, bypassing the memory cache and cropped to 150 ×
        // 150 px; an empty filename leaves it unset.
        if (riv_upload_photo == null && ! photo_filename.isEmpty()) {
            riv_upload_photo = (RoundedImageView) loadingView.findViewById(R.id.riv_upload_photo);
            File file = new File(photo_filename);
            Picasso.get().load(file).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).centerCrop().resize(150,150).into(riv_upload_photo);
        }

        if (progressFail == null) {
            progressFail = (ProgressBar) loadingView.findViewById(R.id.pb_photo_upload_fail);
        }

        if (tw_error_conexion == null) {
            tw_error_conexion = (TextView) loadingView.findViewById(R.id.tw_error_conexion);
        }

        if (progressWait == null) {
            progressWait = (ProgressBar) loadingView.findViewById(R.id.progressBarWait);
        }

        if (btn_upload_cancel == null) {
            btn_upload_cancel = (Button) loadingView.findViewById(R.id.btn_upload_cancel);

            // Cancel and retry go to UploadPhotoService as start commands that carry a flag extra.
            btn_upload_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent uploadP = new Intent(actual_activity, UploadPhotoService.class);
                    uploadP.putExtra("request_stop", true);
                    actual_activity.startService(uploadP);
                }
            });
        }

        if (btn_upload_retry == null) {
            btn_upload_retry = (Button) loadingView.findViewById(R.id.btn_upload_retry);

            btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent uploadP = new Intent(actual_activity, UploadPhotoService.class);
                    uploadP.putExtra("request_retry", true);
                    actual_activity.startService(uploadP);
                }
            });
        }

		// From API 23 the holder gets a 40dp bottom padding.
		if (holder_upload != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			holder_upload.setPadding(0, 0,0, (int) UtilsDegusta.convertDpToPixel(40, this));
		}

		switch (result) {
            case 2: // upload in progress
                // Progress is summed over all photos, 100 per photo. With 3 photos the max is 300,
                // and reaching 300 hides cancel and shows the waiting spinner.
                progressBar.setMax(100 * count_photos);
                btn_upload_retry.setVisibility(View.GONE);
                tw_error_conexion.setVisibility(View.GONE);
                progressFail.setVisibility(View.GONE);
                progressWait.setVisibility(View.GONE);

                tw_cant_upload.setVisibility(View.VISIBLE);
                btn_upload_cancel.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);

                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }

                // Singular or plural label by photo count, e.g. "2 fotografías en proceso".
                if (count_photos > 1) {
                    tw_cant_upload.setText(count_photos + " fotografías en proceso");
                }else {
                    tw_cant_upload.setText(count_photos + " fotografía en proceso");
                }

                if (progress >= (100 * count_photos)) {
                    btn_upload_cancel.setVisibility(View.GONE);
                    progressWait.setVisibility(View.VISIBLE);
                }

                break;
            // Failure swaps the progress views for the error text, the failure bar and the retry
            // button.
            case 3: // upload failed
                progressBar.setVisibility(View.GONE);
                btn_upload_cancel.setVisibility(View.GONE);
                tw_cant_upload.setVisibility(View.GONE);
                progressWait.setVisibility(View.GONE);

                progressFail.setVisibility(View.VISIBLE);
                tw_error_conexion.setVisibility(View.VISIBLE);
                btn_upload_retry.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                break;
            // After a finished upload: track it, record engagement, clear the strip and its
            // counter, show the photo sections and reload from the first page. Then share to each
            // selected social network when the upload has a share URL.
            case 1: // upload finished
                dissmiss_progress_photo();

				track_foto_subida(uploadPhotoParcel);

				if (sessionCommonPref != null) {
					sessionCommonPref.set_engagement();
				}

                if (picturesUserAdapter != null && listUserPictures != null) {
                    listUserPictures.clear();
                    listUserPictures = null;
                    picturesUserAdapter.notifyDataSetChanged();
                    picturesUserAdapter = null;
                    real_user_photo_c = 0;
                }

                View holder_hay_fotos = main_view.findViewById(R.id.holder_hay_fotos);
                if (holder_hay_fotos != null) {
                    holder_hay_fotos.setVisibility(View.VISIBLE);
                }

                if (recyclerPictureEndless != null) {
                    recyclerPictureEndless.setVisibility(View.VISIBLE);
                }

                CardLoading loading_photos = (CardLoading) main_view.findViewById(R.id.loading_photos_user);
                loading_photos.setVisibility(View.VISIBLE);

                if (restaurantData != null) {

                    // Resetting the listener's previous total lets it request pages again for the
                    // new, shorter list.
                    if (endlessRecyclerOnScrollListener != null) {
                        endlessRecyclerOnScrollListener.setPreviousTotal(0);
                    }

                    new PhotoUsersTask(0, restaurantData.getId(), this, this.getWindow().getDecorView().getRootView()).execute("");
                }

                if (share_twitter && uploadPhotoParcel != null && ! uploadPhotoParcel.getUrl_to_share().isEmpty()) {
                    InfoShare infoShare = new InfoShare();
                    infoShare.setNombre_restaurante(uploadPhotoParcel.getRestaurant_name());
                    infoShare.setTitulo_foto(uploadPhotoParcel.getTitle());
                    infoShare.setUrl_to_share(uploadPhotoParcel.getUrl_to_share());

                    ShareModel share = new ShareModel("twitter", infoShare, ShareModel.USER_IMAGE);
                    shareSocialInfo(share);
                    shareSocialInfo(null);
                }

                if (share_facebook && uploadPhotoParcel != null && ! uploadPhotoParcel.getUrl_to_share().isEmpty()) {
                    Log.v("share_facebook", "true");

                    InfoShare infoShare = new InfoShare();
                    infoShare.setNombre_restaurante(uploadPhotoParcel.getRestaurant_name());
                    infoShare.setTitulo_foto(uploadPhotoParcel.getTitle());
                    infoShare.setUrl_to_share(uploadPhotoParcel.getUrl_to_share());

                    ShareModel share = new ShareModel("facebook", infoShare, ShareModel.USER_IMAGE);
                    shareSocialInfo(share);
                    shareSocialInfo(null);
                }

                break;
            case 0:
                dissmiss_progress_photo();
                break;
        }
    }

    /**
     * Sends the upload event with the title and the origin stored by the upload buttons, then
     * clears that origin so the next upload starts blank. Runs on a background thread and only
     * when the city session is logged in.
     */
    public void track_foto_subida(final UploadPhotoModel uploadPhotoParcel) {
		if (restaurantData != null && uploadPhotoParcel != null) {
			new Thread(new Runnable() {
				public void run() {

					if (RestaurantActivity.this != null) {
						login_city();

						if (getSessionCiudad().isLoggedIn()) {
							Properties properties = new Properties()
									.putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
									.putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId() + "")
									.putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int() + "")
									.putValue("pais", getSessionCiudad().getPaisInstance().getName())
									.putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + "")
									.putValue( getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", id_restaurant + "" )
									.putValue("id_rest", id_restaurant + "")
									.putValue("titulo", uploadPhotoParcel.getTitle())
									.putValue("nombre_restaurante", restaurantData.getRestaurant_name())
									.putValue("origen", DegustaApplication.getLast_origen_foto())
									.putValue("plan", restaurantData.getPlan_letter());

							Analytics.with( RestaurantActivity.this ).track("Foto Subida", properties);

							DegustaApplication.setLast_origen_foto("");
						}
					}
				}
			}).start();
		}
    }

	/**
	 * Tracks a ride request with the shared city and country properties. The user id is added only
	 * when a logged-in user with user data exists.
	 */
	public void track_uber_solicitado(final String name_rest, final int id_restaurant) {
		new Thread(new Runnable() {
			public void run() {
				if (RestaurantActivity.this != null) {
					login_city();

					if (getSessionCiudad().isLoggedIn()) {
						Properties properties = new Properties()
								.putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
								.putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId() + "")
								.putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int() + "")
								.putValue("nombre_restaurante", name_rest)
								.putValue("pais", getSessionCiudad().getPaisInstance().getName())
								.putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + "")
								.putValue("id_rest", id_restaurant  + "")
								.putValue( getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", id_restaurant + "" );
						init_session();

						if (getSessionDg().isLoggedIn() && getSessionDg().getUserInstance() != null && getSessionDg().getUserInstance().getUser_data() != null) {
							properties.putValue("id_user_multi", getSessionDg().getUserInstance().getUser_data().getId_user_multi() + "");
						}

						Analytics.with(RestaurantActivity.this).track("Uber Solicitado", properties);
					}
				}
			}
		}).start();
	}

	/**
	 * Same properties and user id rule as the ride event, under this delivery app's own event
	 * name.
	 */
	public void track_appetito_solicitado(final String name_rest, final int id_restaurant) {
		new Thread(new Runnable() {
			public void run() {
				if (RestaurantActivity.this != null) {
					login_city();

					if (getSessionCiudad().isLoggedIn()) {
						Properties properties = new Properties()
								.putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
								.putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId() + "")
								.putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int() + "")
								.putValue("nombre_restaurante", name_rest)
								.putValue("pais", getSessionCiudad().getPaisInstance().getName())
								.putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + "")
								.putValue("id_rest", id_restaurant  + "")
								.putValue( getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", id_restaurant + "" )
								;

						init_session();

						if (getSessionDg().isLoggedIn() && getSessionDg().getUserInstance() != null && getSessionDg().getUserInstance().getUser_data() != null) {
							properties.putValue("id_user_multi", getSessionDg().getUserInstance().getUser_data().getId_user_multi() + "");
						}

						Analytics.with(RestaurantActivity.this).track("Appetito24 Solicitado", properties);
					}
				}
			}
		}).start();
	}

	/**
	 * Same properties and user id rule as the ride event, under this delivery app's own event
	 * name.
	 */
	public void track_glovo_solicitado(final String name_rest, final int id_restaurant) {
		new Thread(new Runnable() {
			public void run() {
				if (RestaurantActivity.this != null) {
					login_city();

					if (getSessionCiudad().isLoggedIn()) {
						Properties properties = new Properties()
								.putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
								.putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId() + "")
								.putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int() + "")
								.putValue("nombre_restaurante", name_rest)
								.putValue("pais", getSessionCiudad().getPaisInstance().getName())
								.putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + "")
								.putValue("id_rest", id_restaurant  + "")
								.putValue( getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", id_restaurant + "" );

						init_session();

						if (getSessionDg().isLoggedIn() && getSessionDg().getUserInstance() != null && getSessionDg().getUserInstance().getUser_data() != null) {
							properties.putValue("id_user_multi", getSessionDg().getUserInstance().getUser_data().getId_user_multi() + "");
						}

						Analytics.with(RestaurantActivity.this).track("Glovo Solicitado", properties);
					}
				}
			}
		}).start();
	}

	/**
	 * Receives upload status broadcasts and acts only once its context has been a
	 * RestaurantActivity. Result 0 dismisses the overlay for any restaurant. Other results update
	 * the overlay only when the broadcast's id_restaurant matches this screen, so another
	 * restaurant's upload does not show here.
	 */
	public static class UploadPhotoReceiver extends BroadcastReceiver {
        private RestaurantActivity restaurantActivity;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && context instanceof RestaurantActivity) {
				restaurantActivity = (RestaurantActivity) context;
			}

            if (restaurantActivity != null) {

                Bundle extras = intent.getExtras();

                if (extras != null) {
                    int result = extras.getInt("result");
                    int progress = extras.getInt("progress");
                    int count_photos = extras.getInt("count_photos");
                    int request_pos = extras.getInt("request_pos");
                    String photo_filename =  extras.getString("photo_filename");
                    boolean share_twitter = extras.getBoolean("share_twitter");
                    boolean share_facebook = extras.getBoolean("share_facebook");
                    String jsonUploadPhotoParcel = extras.getString("json_upload");
                    int id_restaurant = extras.getInt("id_restaurant");

                    // The upload model travels as JSON in "json_upload" and is parsed back for
                    // tracking and sharing.
                    UploadPhotoModel uploadPhotoParcel = (new Gson()).fromJson(jsonUploadPhotoParcel, UploadPhotoModel.class);

                    if (result == 0) {
                            restaurantActivity.dissmiss_progress_photo();
                    }else {
                        if (id_restaurant == restaurantActivity.id_restaurant) {
                            restaurantActivity.setProgressPhoto(progress, result, photo_filename, count_photos, request_pos, share_twitter, share_facebook, uploadPhotoParcel);
                        }
                    }
                }
            }
        }
    }

	/**
	 * Shares the restaurant URL as plain text through a chooser; nothing happens without a
	 * non-empty URL.
	 */
	public void compartirRestaurante() {
		if (restaurantData != null && restaurantData.getUrl_to_share() != null && ! restaurantData.getUrl_to_share().isEmpty()) {
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");

			share.putExtra(Intent.EXTRA_SUBJECT, "Degusta - " + restaurantData.getRestaurant_name());
			share.putExtra(Intent.EXTRA_TEXT, restaurantData.getUrl_to_share());
			RestaurantActivity.this.startActivity(Intent.createChooser(share, "Compartir en"));
		}
	}

	/**
	 * Inflates save and share items with custom action views. Their clicks are routed to
	 * onOptionsItemSelected by hand, because a custom action view takes the click instead of the
	 * item. Save stays hidden until data exists, and only share checks isFirstClick here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_restaurant, menu);

		opts_save_rest = menu.findItem(R.id.btn_menu_save_rest);
		MenuItemCompat.setActionView(opts_save_rest, R.layout.layout_menuitem_save_rest);
		MenuItemCompat.getActionView(opts_save_rest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onOptionsItemSelected(opts_save_rest);
			}
		});

		if (this.restaurantData != null) {
			opts_save_rest.setVisible(true);
		}else {
			opts_save_rest.setVisible(false);
		}

		opts_share_rest = menu.findItem(R.id.btn_menu_share_rest);
		MenuItemCompat.setActionView(opts_share_rest, R.layout.layout_menuitem_share_rest);
		MenuItemCompat.getActionView(opts_share_rest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                if (UtilsDegusta.isFirstClick()) {
                    onOptionsItemSelected(opts_share_rest);
                }
			}
		});


		return true;
	}

	/**
	 * Save toggles the same way as the visit button. A FavoriteTask is queued through
	 * add_task_cola_saved and run, the icon and the session favorites flip right away, and a
	 * saved-list refresh is broadcast inside the package. Logged-out users get the login dialog.
	 * Both handled items return true even when data is not yet loaded.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == R.id.btn_menu_save_rest) {
				if (this.restaurantData != null) {

					init_session();
					ImageButton btn_menu_save_rest = (ImageButton) opts_save_rest.getActionView();

					if (getSessionDg().isLoggedIn()) {
						if (btn_menu_save_rest.isActivated()) {
							FavoriteTask save_task = new FavoriteTask(this, this.restaurantData.getId(), "clear", "saved");
							add_task_cola_saved(save_task);

							save_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

							btn_menu_save_rest.setActivated(false);
							getSessionDg().remove_rest_favorite(this.restaurantData.getId(), "saved");
						} else {
							FavoriteTask save_task = new FavoriteTask(this, this.restaurantData.getId(), "set", "saved");
							add_task_cola_saved(save_task);
							save_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

							btn_menu_save_rest.setActivated(true);
							getSessionDg().add_rest_favorite(this.restaurantData, "saved");
						}
			
						Intent intent = new Intent("saved.ACTION_LIST_REFRESH");
						intent.setPackage(this.getPackageName());
						this.sendBroadcast(intent);
					} else {
                        if (UtilsDegusta.isFirstClick()) {
                            DialogFragment newFragment = new MainLoginDialog();
                            Bundle args = new Bundle();
                            args.putString("login.action", "degusta.guardar");
                            args.putInt("id_restaurant", this.restaurantData.getId());
                            args.putString("name_rest", this.restaurantData.getRestaurant_name());
                            newFragment.setArguments(args);
                            getSupportFragmentManager().beginTransaction().add(newFragment, "dialog_main_login").commitAllowingStateLoss();
                        }
					}
				}

				return true;
		} else if (itemId == R.id.btn_menu_share_rest) {
				if (this.restaurantData != null) {
					compartirRestaurante();
				}

				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The hardware menu key is always consumed; it is forwarded to onOptionsItemSelected only when
	 * opts_rest is set.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (this.opts_rest != null) {
				onOptionsItemSelected(this.opts_rest);
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Cancels tasks held in fields, stops the carousel timer, saves the scroll offset and
	 * unregisters the four receivers registered in onCreate. unregisterReceiver throws for a
	 * receiver that was never registered, so this list must match onCreate.
	 */
	@Override
    protected void onDestroy() {
		super.onDestroy();
		
		if (commentsRestaurantTask != null) {
			commentsRestaurantTask.cancel();
		}
		
		if (platosRecomendadosTask != null) {
			platosRecomendadosTask.cancel();
		}

        if (photoUsersTask != null) {
            photoUsersTask.cancel();
        }

        stopPageTimer();

		if (mMap != null) {
			mMap = null;
		}
		
		if (scrollView != null) {
			last_scrollY = scrollView.getScrollY();
		}else {
			last_scrollY = 0;
		}

		flag_scrollY = true;
		unregisterReceiver(mUploadPhotoReceiver);
        unregisterReceiver(updatePicturesReceiver);
		unregisterReceiver(favoriteReceiver);
		unregisterReceiver(likeCommentReceiver);
    }

	/**
	 * Only the CALL_PHONE code is handled here, and only a grant places the call. The storage code is passed
	 * to the base class; any other code is dropped.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != MY_PERMISSIONS_REQUEST_CALL_PHONE) {
			if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_STORAGE) {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}

			return;
		}

		// Only a granted first result dials the main number; a denial does nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			phone_dialog(this, "boton_principal");
		}
	}

	/**
	 * Tracks a product view only for restaurants with online reservations. The product id joins
	 * city and restaurant ids, so city 12 and restaurant 345 give "12_345".
	 */
	public void screen_reserva_product_viewved() {
		new Thread(new Runnable() {
			public void run() {
				if (restaurantData != null && restaurantData.getServices().getReservation_details() != null && restaurantData.getServices().getReservation_details().getOnline_reservation() > 0) {
					login_city();

					if (getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() != null) {
						Analytics.with(RestaurantActivity.this).track("Product Viewed",
							new Properties()
								.putValue("name", restaurantData.getRestaurant_name())
								.putValue("product_id", getSessionCiudad().getCiudadInstance().getId() + "_" + id_restaurant)
								.putProductId(getSessionCiudad().getCiudadInstance().getId() + "_" + id_restaurant)
								.putCategory("product")
						);
					}
				}
			}
		}).start();
	}

	/**
	 * Replays a like or useful vote. It confirms the id is among the loaded comments, finds the
	 * view tagged "tag_comment_" plus the id and clicks its button, so that button's own listener
	 * performs the vote. Missing extras leave id_object at 0, which skips everything.
	 */
	public static class LikeCommentReceiver extends BroadcastReceiver {
		private RestaurantActivity restaurantActivity;

		@Override
        public void onReceive(Context context, Intent intent) {
			if (context != null && context instanceof RestaurantActivity) {
				restaurantActivity = (RestaurantActivity) context;
			}

			Log.v("receiver", "likecomment");

			if (restaurantActivity != null) {

				Bundle extras = null;
				int id_object = 0;
				String action = "set";

				boolean id_object_exists = false;

				if ((extras =  intent.getExtras()) != null) {
					id_object = intent.getExtras().getInt("id_object");
					action = intent.getExtras().getString("action", "set");
				}

				if (id_object > 0) {
					// Only comments already in resultComments qualify; a vote for a comment not
					// shown here is ignored.
					if (restaurantActivity.resultComments != null && restaurantActivity.resultComments.getComments().length > 0) {
						for (int i = 0; i < restaurantActivity.resultComments.getComments().length; i++) {
							if (restaurantActivity.resultComments.getComments()[i].getId() == id_object) {
								id_object_exists = true;
							}
						}
					}
				}

				if (intent.getAction().equals( "superbase.ACTION_ME_GUSTA" ) && id_object > 0) {

					Log.v("receiver", "megusta_1");

					if (id_object_exists && restaurantActivity.main_view != null) {

						Log.v("receiver", "megusta_2");

						Button btn_comment_megusta = null;
						View view_holder = restaurantActivity.main_view.findViewWithTag("tag_comment_" + id_object);

						if (view_holder != null) {
							btn_comment_megusta = (Button) view_holder.findViewById(R.id.btn_megusta);
						}

						if (btn_comment_megusta != null) {
							btn_comment_megusta.performClick();
						}
					}
				}

				if (intent.getAction().equals("superbase.ACTION_MUY_UTIL") && id_object > 0) {

					Log.v("receiver", "muyutil_1");

					if (id_object_exists && restaurantActivity.main_view != null) {
						Log.v("receiver", "muyutil_2");

						Button btn_comment_muyutil = null;
						View view_holder = restaurantActivity.main_view.findViewWithTag("tag_comment_" + id_object);

						if (view_holder != null) {
							btn_comment_muyutil = (Button) view_holder.findViewById(R.id.btn_muyutil);
						}

						if (btn_comment_muyutil != null) {
							btn_comment_muyutil.performClick();
						}
					}
				}
			}
        }
    }

	/**
	 * Dispatches the screen's broadcast actions. Save runs the toolbar handler, visit only marks
	 * the button, comment updates reload the comments, and the rate, comments-loaded,
	 * card-discount and reservation actions are handled in the branches below.
	 */
	public static class FavoriteReceiver extends BroadcastReceiver {
		private RestaurantActivity restaurantActivity;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (context != null && context instanceof RestaurantActivity) {
				restaurantActivity = (RestaurantActivity) context;
			}

			if (restaurantActivity != null) {
				if (intent.getAction().equals(RestaurantActivity.ACTION_GUARDAR)) {
					restaurantActivity.onOptionsItemSelected(restaurantActivity.opts_save_rest);
				} else if (intent.getAction().equals(RestaurantActivity.ACTION_VISITAR)) {
					Button actual_btn_visitar_header = (Button) restaurantActivity.findViewById(R.id.btn_visitar_header);

					if (actual_btn_visitar_header != null) {
						actual_btn_visitar_header.setActivated(true);
					}
				} else if (intent.getAction().equals(RestaurantActivity.ACTION_UPDATE_COMMENTS)) {
					// Disables rating until the comments-loaded branch enables it again, and
					// replaces the old comments with a loading placeholder before reloading.
					restaurantActivity.btn_comentar_header.setEnabled(false);

					LinearLayout holder_pending_comments = (LinearLayout) restaurantActivity.findViewById(R.id.holder_pending_comments);
					LinearLayout holder_comments = (LinearLayout) restaurantActivity.findViewById(R.id.holder_comments);

					if (holder_comments != null) {
						holder_comments.removeAllViews();
						holder_comments.addView(restaurantActivity.getLayoutInflater().inflate(R.layout.layout_first_loading_comment_rest, holder_comments, false));
					}

					if (holder_pending_comments != null) {
						holder_pending_comments.removeAllViews();
					}


					restaurant_comments(restaurantActivity, restaurantActivity.restaurantData, restaurantActivity.ids_comments);
				}

				// Only for this restaurant, and the extras must be present. The rate button is
				// clicked when enabled; otherwise "calificar" is stored in open_next for the
				// comments-loaded branch to act on.
				if (intent.getAction().equals(RestaurantActivity.ACTION_TRIGGER_CALIFICAR) && intent.getExtras().getInt("id_restaurant", 0) == restaurantActivity.id_restaurant) {
					if (restaurantActivity.btn_comentar_header.isEnabled()) {
						restaurantActivity.btn_comentar_header.performClick();
					} else {
						restaurantActivity.open_next = "calificar";
					}
				}

				if (intent.getAction().equals(RestaurantActivity.ACTION_LOADED_COMMENTS)) {
					int id_restaurant = intent.getExtras().getInt("id_restaurant", 0);
					final String rejected_comment = intent.getExtras().getString("rejected_comment", null);
					final String pending_comment = intent.getExtras().getString("pending_comment", null);
					final int status_recently_reviewed = intent.getExtras().getInt("puede_calificar_status", 0);
					final String recently_reviewed_msg = intent.getExtras().getString("puede_calificar_msg", null);

					// Comments finished loading for this restaurant: rating is enabled, the rate
					// buttons show and all three share one listener.
					if (restaurantActivity.id_restaurant == id_restaurant) {
						restaurantActivity.btn_comentar_header.setEnabled(true);
						restaurantActivity.btnComentar.setVisibility(View.VISIBLE);

						View.OnClickListener calificar = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (UtilsDegusta.isFirstClick()) {
									restaurantActivity.init_session();

									if (restaurantActivity.getSessionDg().isLoggedIn()) {
										Intent intent = new Intent(restaurantActivity, CalificarActivityOne.class);
										intent.putExtra("photo_rest", restaurantActivity.restaurantData.getPicturePos(0));
										intent.putExtra("utm_campaign", restaurantActivity.utm_campaign);
										String cuisineImplode = "";

										for (int i = 0; i < restaurantActivity.restaurantData.getCuisine().length; i++) {
											cuisineImplode += i == 0 ? restaurantActivity.restaurantData.getCuisine()[i] : ", " + restaurantActivity.restaurantData.getCuisine()[i];
										}

										intent.putExtra("cuisines_rest", cuisineImplode);

										// A rejected or pending comment opens the rating screen in
										// edit mode with that comment's JSON; when both exist the
										// pending one wins because it is written second. Otherwise
										// a status of 0 starts a new rating, and any other status
										// shows the server message when there is one.
										if (rejected_comment != null || pending_comment != null) {
											intent.putExtra("id_restaurant", restaurantActivity.restaurantData.getId());
											intent.putExtra("name_rest", restaurantActivity.restaurantData.getRestaurant_name());
											intent.putExtra("edit_flag", true);


											if (rejected_comment != null) {
												intent.putExtra("json_edit", rejected_comment);
											}

											if (pending_comment != null) {
												intent.putExtra("json_edit", pending_comment);
											}

											restaurantActivity.startActivity(intent);
										} else {
											if (status_recently_reviewed == 0) {
												intent.putExtra("id_restaurant", restaurantActivity.restaurantData.getId());
												intent.putExtra("name_rest", restaurantActivity.restaurantData.getRestaurant_name());
												restaurantActivity.startActivity(intent);
											} else {
												if (recently_reviewed_msg != null && !recently_reviewed_msg.isEmpty()) {
													UtilsDegusta.show_accept_msg(restaurantActivity, recently_reviewed_msg);
												}
											}
										}
									} else {
										DialogFragment newFragment = new MainLoginDialog();
										Bundle args = new Bundle();
										args.putString("login.action", "degusta.calificar");
										args.putInt("id_restaurant", restaurantActivity.restaurantData.getId());
										args.putString("name_rest", restaurantActivity.restaurantData.getRestaurant_name());
										newFragment.setArguments(args);
										restaurantActivity.getSupportFragmentManager().beginTransaction().add(newFragment, "dialog_main_login").commitAllowingStateLoss();
									}
								}
							}
						};

						restaurantActivity.btnComentar.setOnClickListener(calificar);
						restaurantActivity.btn_comentar_header.setOnClickListener(calificar);
						restaurantActivity.btn_calificar_vacio.setOnClickListener(calificar);

						// Consumes a deferred "calificar" request. open_next is cleared whatever
						// its value, so later loads do not reopen anything.
						if (restaurantActivity.open_next != null && ! restaurantActivity.open_next.isEmpty() && restaurantActivity.restaurantData != null) {
							switch (restaurantActivity.open_next){
								case "calificar":
									if (restaurantActivity.btn_comentar_header.isEnabled()) {
										restaurantActivity.btn_comentar_header.performClick();
									}
									break;
							}

							restaurantActivity.open_next = null;
						}
					}
				}

				// Opens the card discount screen only when the reservation date falls between the
				// first entry's start and stop dates.
				if (intent.getAction().equals(RestaurantActivity.ACTION_MASTERCARD)) {
					String date_reserva = null;

					if (intent.getExtras() != null) {
						date_reserva = intent.getExtras().getString("date_reserva");
					}

					Restaurant.Mastercard pMastercard = null;

					if (restaurantActivity.restaurantData != null && restaurantActivity.restaurantData.getMastercard() != null && restaurantActivity.restaurantData.getMastercard().length > 0) {
						pMastercard = restaurantActivity.restaurantData.getMastercard()[0];
					}

					if (date_reserva != null && pMastercard != null && UtilsDegusta.is_date_between(date_reserva, pMastercard.getDate_start(), pMastercard.getDate_stop())) {
						Gson gson = new Gson();
						Intent intent1 = new Intent(restaurantActivity, MasterCardDiscountActivity.class);
						intent1.putExtra("mastercard_json", gson.toJson(pMastercard));
						restaurantActivity.startActivity(intent1);
					}
				}

				// Refreshes the recent reservations section with the current data.
				if (intent.getAction().equals(RestaurantActivity.ACTION_UPDATE_RECENT_RESERVATIONS)) {
					get_my_reservations(restaurantActivity, restaurantActivity.restaurantData);
				}
			}
		}
	}

    /**
     * Clears the photo strip and its counter, shows the loading card and reloads from the first
     * page. Resetting the endless listener's previous total lets paging start again.
     */
    public static class UpdatePicturesReceiver extends BroadcastReceiver {
        private RestaurantActivity restaurantActivity;

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("receiver", "update_pictures");

            if (context != null && context instanceof RestaurantActivity) {
                restaurantActivity = (RestaurantActivity) context;
            }

            if (intent.getAction().equals(RestaurantActivity.ACTION_UPDATE_PICTURES)) {

                if (restaurantActivity != null) {
                    if (restaurantActivity.picturesUserAdapter != null && restaurantActivity.listUserPictures != null) {
                        restaurantActivity.listUserPictures.clear();
                        restaurantActivity.listUserPictures = null;
                        restaurantActivity.picturesUserAdapter.notifyDataSetChanged();
                        restaurantActivity.picturesUserAdapter = null;
                        restaurantActivity.real_user_photo_c = 0;
                    }

                    CardLoading loading_photos = (CardLoading) restaurantActivity.main_view.findViewById(R.id.loading_photos_user);
                    loading_photos.setVisibility(View.VISIBLE);


                    if (restaurantActivity.restaurantData != null) {
                        if (restaurantActivity.endlessRecyclerOnScrollListener != null) {
                            restaurantActivity.endlessRecyclerOnScrollListener.setPreviousTotal(0);
                        }

                        new PhotoUsersTask(0, restaurantActivity.restaurantData.getId(), restaurantActivity, restaurantActivity.getWindow().getDecorView().getRootView()).execute("");
                    }
                }
            }
        }
    }

	/**
	 * Loads the restaurant and then fills the whole screen. In the background it calls the API
	 * only when no cached object was passed; otherwise it serializes the cached one. With data
	 * present, onPostExecute runs the population helpers in order and sets up the reserve button.
	 */
	private static class AsyncRestaurantData extends DgAsyncRX {
		DegustaBaseActivity mActivity;
		ApiDegustaPrivate apiRequest;
		Gson gson;
		int id_restaurant;
		Restaurant restaurantData;
		String restaurantKeyCache;
		int[] ids_comments;
		
		AsyncRestaurantData(int id_restaurant, DegustaBaseActivity activity, int[] ids_comments, Restaurant restaurantData) {
			gson = new Gson();
			mActivity = activity;
			this.ids_comments = ids_comments;
			this.id_restaurant = id_restaurant;
			restaurantKeyCache = CacheKeys.RESTAURANT +  id_restaurant;
			this.restaurantData = restaurantData;
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
		@Override
		protected String doInBackground(String... params) {
			String result = null;
	
			if (mActivity != null) {
				apiRequest = new ApiDegustaPrivate(mActivity);
				apiRequest.setRx_java(true);
	
				if (this.restaurantData == null) {
					JSONObject jsonResponse = apiRequest.get_restaurant(this.id_restaurant);
	
					if (jsonResponse != null) {
						result = jsonResponse.toString();
					}
				}else {
					result = gson.toJson(this.restaurantData);
				}
			}
	
			return result;
		}
	
		@Override
		protected void onPostExecute(String result) {
			if (mActivity != null) {
				String keyCache = CacheKeys.RESTAURANT;
				DegustaBaseActivity activity = mActivity;
				Restaurant restaurantData = this.restaurantData;
				SessionCommonPref s_cache = new SessionCommonPref(activity);
	
				// Parses only a fresh response; a cached object already sits in restaurantData and
				// skips this branch.
				if (apiRequest.getRequest_code() == 200 && restaurantData == null) {
					restaurantData = gson.fromJson(result, Restaurant.class);

					try {
						// Stamps a two-minute expiry; get_restaurant_data compares such stamps
						// through CacheKeys.is_expire when reading cached entries.
						restaurantData.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
					} catch (Exception e) {
						e.printStackTrace();
					}

					this.restaurantData = restaurantData;
				} else if (apiRequest.getRequest_code() == 404) {
					Intent intent = new Intent(activity.getApplicationContext(), NotFoundRestaurantActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		activity.startActivity(intent);
		    		activity.finish();
				}

				if (activity != null && restaurantData != null) {
					Log.v("rr", "empezo3");
                    RestaurantActivity mRestaurantActivity = (RestaurantActivity)activity;
                    // Order matters: data is stored first, and views and buttons are filled before
                    // handler_open_next clicks any of them. The section tasks start afterwards.
                    mRestaurantActivity.setRestaurantData(restaurantData);
					mRestaurantActivity.screen_restaurant();
                    mRestaurantActivity.screen_reserva_product_viewved();
					populate_view(mRestaurantActivity, restaurantData);
					event_buttons(mRestaurantActivity, restaurantData);
					mRestaurantActivity.handler_open_next();
					restaurant_certificates(mRestaurantActivity, restaurantData);
					mRestaurantActivity.user_photos();
					platos_recomendados(mRestaurantActivity, restaurantData);
					health_measures(mRestaurantActivity, restaurantData);
					simple_promotions(mRestaurantActivity, restaurantData);
					get_my_reservations(mRestaurantActivity, restaurantData);
					get_superpromo(mRestaurantActivity, restaurantData);
					get_experiences(mRestaurantActivity, restaurantData);
					banner_restaurant_tour(mRestaurantActivity, restaurantData);
					banners_restaurant(mRestaurantActivity, restaurantData);
					other_recommendations(mRestaurantActivity, restaurantData);
					restaurant_comments(activity, restaurantData, this.ids_comments);
					delivery_provider(mRestaurantActivity, restaurantData);
					appear_in_collections(mRestaurantActivity, restaurantData);

					CardLoading loading = (CardLoading) activity.findViewById(R.id.firstTimeLoading);
					ScrollView scrollview = (ScrollView) activity.findViewById(R.id.scroll);
					View btnReservaGratis = activity.findViewById(R.id.btn_reserva_gratis);
					View holder_btn_reserva = activity.findViewById(R.id.holder_btn_reserva);
					TextView tw_reservas_hoy = (TextView) activity.findViewById(R.id.tw_reservas_hoy);
					// Map and parallax header are set up after the content is filled.
					mRestaurantActivity.setUpMapIfNeeded();
					mRestaurantActivity.set_parallax_header();

					// Hides the loading card and shows the content. The reserve bar appears only
					// for online reservations, with a 5dp bottom padding and a count of today's
					// reservations when positive: 1 gives "1 Reserva para hoy", 3 gives "3
					// Reservas para hoy".
					if (loading != null) {
						loading.setVisibility(View.GONE);
						scrollview.setVisibility(View.VISIBLE);

						if (restaurantData.getServices().getReservation_details() != null && restaurantData.getServices().getReservation_details().getOnline_reservation() > 0) {
							if (holder_btn_reserva != null) {
								holder_btn_reserva.setVisibility(View.VISIBLE);
							}

							int solidPadding = (int) UtilsDegusta.convertDpToPixel(0, activity);
							int paddingBottom = (int) UtilsDegusta.convertDpToPixel(5, activity);

							if (holder_btn_reserva != null) {
								holder_btn_reserva.setPadding(solidPadding, 0,solidPadding, paddingBottom);
							}

							btnReservaGratis.setVisibility(View.VISIBLE);
							final int id_restaurant = restaurantData.getId();
							final String name_rest = restaurantData.getRestaurant_name();
							final String plan_letter = restaurantData.getPlan_letter();

							if (restaurantData.getReservations_for_today() > 0) {
								if (restaurantData.getReservations_for_today() > 1) {
									tw_reservas_hoy.setText(restaurantData.getReservations_for_today() + " Reservas para hoy");
								}else {
									tw_reservas_hoy.setText(restaurantData.getReservations_for_today() + " Reserva para hoy");
								}

								tw_reservas_hoy.setVisibility(View.VISIBLE);
							}else {
								tw_reservas_hoy.setVisibility(View.GONE);
							}

							// The discount strip is built only when the global reservations
							// version exceeds 1.0.
							if (s_cache.get_degusta_global_config() != null && s_cache.get_degusta_global_config().getReservations_system_version() > 1.0) {
								populate_discounts_days_range(mRestaurantActivity, restaurantData);
							}

							btnReservaGratis.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (UtilsDegusta.isFirstClick()) {

										// Passes the task's restaurantData as it is at tap time.
										Intent intent = UtilsDegusta.getIntentReservation(activity, id_restaurant, name_rest, plan_letter, AsyncRestaurantData.this.restaurantData, "");
										activity.startActivity(intent);
									}
								}
							});
						} else {
							int solidPadding = (int) UtilsDegusta.convertDpToPixel(0, activity);

							if (holder_btn_reserva != null) {
								holder_btn_reserva.setPadding(solidPadding, 0,solidPadding, 0);
							}

							btnReservaGratis.setVisibility(View.GONE);
							tw_reservas_hoy.setVisibility(View.GONE);

							if (holder_btn_reserva != null) {
								holder_btn_reserva.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Applies the server's answer to a save or visit request: action "set" activates the matching
	 * button, and any other action clears it. The cached restaurant is then deleted so the next
	 * visit fetches it again. UpdateFavoritesService is started with the current city id to
	 * refresh favorites.
	 */
	@Override
	public void favoriteCallback(ParamsFavorite favParam) {
		super.favoriteCallback(favParam);
		ImageButton btn_menu_save_rest = (ImageButton) opts_save_rest.getActionView();

		if (favParam != null && favParam.getParam() != null && favParam.getParam().equalsIgnoreCase("saved") && btn_menu_save_rest != null) {
			if (favParam.getAction() != null && favParam.getAction().equalsIgnoreCase("set")) {
				btn_menu_save_rest.setActivated(true);
			}else {
				btn_menu_save_rest.setActivated(false);
			}
		}

		if (favParam != null && favParam.getParam() != null && favParam.getParam().equalsIgnoreCase("visited") && btn_visitar_header != null) {
			if (favParam.getAction() != null && favParam.getAction().equalsIgnoreCase("set")) {
				btn_visitar_header.setActivated(true);
			}else {
				btn_visitar_header.setActivated(false);
			}
		}

		try {
			Reservoir.delete( CacheKeys.RESTAURANT + id_restaurant );
			Log.v("cache_delete", "restaurant");
		}catch (Exception e) {
			e.printStackTrace();
		}

		login_city();
		int ciudad = getSessionCiudad().getCiudadInstance().getId();

		Intent intentUpdateFavorites = new Intent(this, UpdateFavoritesService.class);
		intentUpdateFavorites.putExtra("id_ciudad", ciudad);
		intentUpdateFavorites.putExtra("updateTabPerfil", true);
		startService(intentUpdateFavorites);
	}

    /**
     * Updates the comment view tagged with tag after a vote. Counts go through UtilsDegusta, and
     * the like button is activated only when the like count is positive and the user's like is
     * active.
     */
    @Override
    public void likeCallBack(final int id_object, final String tag, final ResponseLikeComment userVote, String message) {
		View current_holder = main_view.findViewWithTag(tag);

		if (current_holder != null && userVote != null && userVote.getLikes() != null && userVote.getLikes().length > 0) {
			Button btn_comment_megusta = (Button) current_holder.findViewById(R.id.btn_megusta);
			TextView tw_comment_megusta = (TextView) current_holder.findViewById(R.id.tw_megusta);
			LinearLayout ll_likes_count_holder = (LinearLayout) current_holder.findViewById(R.id.ll_likes_count_holder);
			CommentRestaurant.Like.LikeModel megusta = userVote.getLikes()[0].getMeGusta();
			CommentRestaurant.Like.LikeModel muyutil = userVote.getLikes()[0].getMuyUtil();

			UtilsDegusta.like_comment_count_view_controller(userVote.getLikes()[0], tw_comment_megusta, ll_likes_count_holder);

			if (btn_comment_megusta != null && megusta != null) {
				if (megusta.getCount() > 0) {
					if (megusta.getActive() > 0) {
						btn_comment_megusta.setActivated(true);
					}else {
						btn_comment_megusta.setActivated(false);
					}

				}else {
					btn_comment_megusta.setActivated(false);
				}
			}
		}
	}
}
