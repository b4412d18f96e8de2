/*
 * Hosts the home screen as a bottom-navigation container: five child screens (search, nearby,
 * experiences, profile and a menu panel) live in the child fragment manager, each added the first
 * time its tab is chosen and afterwards only hidden or shown. A broadcast receiver registered in
 * onCreate and unregistered in onDestroy refreshes the notification bell, opens an
 * exclusive-section dialog or moves the selected tab. Creation also sends a throttled "App
 * Abierta" analytics event with city, country and user attributes. The options menu holds a search
 * button and a notification bell, and keeps the menu in static fields so update_notif_count can
 * restyle the bell from outside an instance.
 */
package com.melbenia.degusta.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.activity.NotificacionesActivity;
import com.melbenia.degusta.android.activity.SelectRestaurantActivity;
import com.melbenia.degusta.android.dialogFragment.ExclusiveSectionDialog;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.PredefinedSearch;
import com.melbenia.degusta.android.services.UpdateHomeSectionService;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.HashMap;
import java.util.Map;

public class HomeFragment2 extends FragmentDegusta {

    /**
     * Host activity, taken by a cast in onCreateView; used for the home-up and internet banner
     * adjustments.
     */
    private HomeActivity2 homeActivity;

    /**
     * Child screens built in onViewCreated only while create_tabs is true; each is attached to
     * childFm lazily by the navigation listener.
     */
    private Fragment frag_home;
    private Fragment frag_cerca;
    private Fragment frag_perfil;

    private Fragment frag_menu;

    private Fragment frag_experiences;

    /**
     * Static, so the last menu built by any instance is the one update_notif_count works on; both
     * stay null until onCreateOptionsMenu runs, and until then update_notif_count does nothing.
     */
    static Menu menu_arriba;
    static MenuInflater menuInflater;

    /**
     * Must be assigned before populateBottomNav, because that method ends by selecting a tab,
     * which runs the listener that commits to this manager.
     */
    FragmentManager childFm;

    /**
     * Only assigned by createFabButton; is_float_expanded and collapse_float_button check it for
     * null.
     */
    FloatingActionsMenu actionFAB;

    /**
     * Registered on the activity context in onCreate and released in onDestroy; it reads
     * sessionCommonPref and bottomNavigationView from this instance.
     */
    CountNotifReceiver countNotifReceiver;

    /**
     * Kept across onCreateView calls so a fragment whose view survives can return the same
     * hierarchy instead of inflating a new one.
     */
    View root;

    BottomNavigationView bottomNavigationView;

    /**
     * Cleared when onCreateView finds root already built, so onViewCreated does not recreate the
     * child fragments or rewire the navigation bar.
     */
    private boolean create_tabs = true;

    SessionCommonPref sessionCommonPref;

    MenuItem notif_item;

    /**
     * Tags of child fragments already committed for adding. A commit runs asynchronously, so right
     * after it findFragmentByTag and isAdded can still report the fragment as absent; this map
     * stops a quick second tap from adding the same fragment twice.
     */
    HashMap<String,Boolean> add_fragments = new HashMap<>();

    /**
     * Tooltip pointing at the experiences tab and its close button, looked up in
     * populateBottomNav; may be null if the layout lacks them.
     */
    View holder_tooltip_experiencias;
    View btn_close_tooltip_experiencias;

    public HomeFragment2() {
    }

    /**
     * Child currently visible; each tab switch hides it, shows the target and then points this at
     * the target. Starts as frag_home.
     */
    private Fragment frag_active;

    public static String TAG = "HOME_FRAGMENT_2";

    /**
     * Broadcast actions listened for by CountNotifReceiver; senders must use these exact strings,
     * and the filter in onCreate must list each one.
     */
    public static String ACTION_NOTIF_COUNT = "HomeFragment.ACTION_NOTIF_COUNT";

    public static final String ACTION_FOODIE_LIST_BANNER = "HomeFragment.ACTION_FOODIE_LIST_BANNER";

    public static final String ACTION_NOTIF_BACKGROUND = "HomeFragment.ACTION_NOTIF_BACKGROUND";

    public static final String ACTION_MOVE_TAB = "HomeFragment.ACTION_MOVE_TAB";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setFragment_id("HomeFragment2");
        // Without this call the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
        // Created before the receiver is registered, because the receiver reads the stored badge
        // count through it.
        sessionCommonPref = new SessionCommonPref(mActivity);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NOTIF_COUNT);
        filter.addAction(ACTION_FOODIE_LIST_BANNER);
        filter.addAction(ACTION_NOTIF_BACKGROUND);
        filter.addAction(ACTION_MOVE_TAB);
        countNotifReceiver = new CountNotifReceiver();
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions; registering on the
        // activity context means the receiver must be unregistered in onDestroy.
        ContextCompat.registerReceiver(mActivity,countNotifReceiver,filter,ContextCompat.RECEIVER_NOT_EXPORTED);
        // Runs on every creation of this fragment; the preference check inside decides whether an
        // event is actually sent.
        sendOpenAppEvent();
    }

    /**
     * Builds and sends the "App Abierta" analytics event. The preference gate is marked as used as
     * soon as it passes, even if no city is set and nothing is sent. Attributes come from the
     * current city and country, then from the logged-in user or, for guests, from blank and zero
     * placeholders with the same keys.
     */
    public void sendOpenAppEvent() {
        SessionCommonPref sessionCommonPref = new SessionCommonPref(mActivity);

        if(sessionCommonPref.is_good_to_send_open_app()) {
            // Recorded before any city check, so a pass without a city still uses up the current
            // open-app slot.
            sessionCommonPref.set_open_app();
            SessionCiudad sessionCiudad = mActivity.getSessionCiudad();

                if(sessionCiudad != null && sessionCiudad.getCiudadInstance() != null) {
                    // Segment properties carry every value as a string; numbers are turned into
                    // text by concatenating with "".
                    com.segment.analytics.Properties open_app_atrributtes = new com.segment.analytics.Properties();
                    Map<String,Object> segment_object = new HashMap<>();
                    open_app_atrributtes.putValue("ciudad",sessionCiudad.getCiudadInstance().getName());
                    open_app_atrributtes.putValue("ciudad_id_ext",""+sessionCiudad.getCiudadInstance().getId());
                    open_app_atrributtes.putValue("ciudad_id_int",""+sessionCiudad.getCiudadInstance().getId_city_int());
                    open_app_atrributtes.putValue("pais",sessionCiudad.getPaisInstance().getName());
                    open_app_atrributtes.putValue("pais_id",""+sessionCiudad.getPaisInstance().getId());

                    segment_object.put("ciudad",sessionCiudad.getCiudadInstance().getName());
                    segment_object.put("ciudad_id_ext",sessionCiudad.getCiudadInstance().getId());
                    segment_object.put("ciudad_id_int",sessionCiudad.getCiudadInstance().getId_city_int());
                    segment_object.put("pais",sessionCiudad.getPaisInstance().getName());
                    segment_object.put("pais_id",sessionCiudad.getPaisInstance().getId());

                    if(mActivity.getSessionDg().isLoggedIn() && mActivity.getSessionDg().getUserInstance().getUser_data() != null) {
                        open_app_atrributtes.putValue("nombre",mActivity.getSessionDg().getUserInstance().getUser_data().getFirst_name());
                        open_app_atrributtes.putValue("first_name",mActivity.getSessionDg().getUserInstance().getUser_data().getFirst_name());
                        open_app_atrributtes.putValue("last_name",mActivity.getSessionDg().getUserInstance().getUser_data().getLast_name());
                        // Country-specific key: the country name in lower case plus "_id", so a
                        // country named "Peru" gives the key "peru_id", holding the user's local
                        // id.
                        open_app_atrributtes.putValue(sessionCiudad.getPaisInstance().getName().toLowerCase()+"_id",""+mActivity.getSessionDg().getUserInstance().getUser_data().getId_user_local());
                        open_app_atrributtes.putValue("userId",mActivity.getSessionDg().getUserInstance().getUser_data().getEmail());
                        open_app_atrributtes.putValue("email",mActivity.getSessionDg().getUserInstance().getUser_data().getEmail());
                        open_app_atrributtes.putValue("id_user_multi",""+mActivity.getSessionDg().getUserInstance().getUser_data().getId_user_multi());
                        open_app_atrributtes.putValue("points",""+mActivity.getSessionDg().getUserInstance().getUser_data().getPoints());
                        open_app_atrributtes.putValue("gender",mActivity.getSessionDg().getUserInstance().getUser_data().getGender());
                        open_app_atrributtes.putValue("number_of_reviews",""+mActivity.getSessionDg().getUserInstance().getUser_data().getNumber_of_reviews());
                        open_app_atrributtes.putValue("number_of_photos",""+mActivity.getSessionDg().getUserInstance().getUser_data().getNumber_of_photos());
                        open_app_atrributtes.putValue("user_level",""+mActivity.getSessionDg().getUserInstance().getUser_data().getLevel());
                        open_app_atrributtes.putValue("user_level_name",mActivity.getSessionDg().getUserInstance().getUser_data().getLevel_name_show());
                        open_app_atrributtes.putValue("foodie",""+mActivity.getSessionDg().getUserInstance().getUser_data().getFoodie());
                        // Marks a registered user; the guest branch below sets "0" for the same
                        // key.
                        open_app_atrributtes.putValue("registrado","1");

                        segment_object.put("nombre",mActivity.getSessionDg().getUserInstance().getUser_data().getFirst_name());
                        segment_object.put("first_name",mActivity.getSessionDg().getUserInstance().getUser_data().getFirst_name());
                        segment_object.put("last_name",mActivity.getSessionDg().getUserInstance().getUser_data().getLast_name());
                        segment_object.put(sessionCiudad.getPaisInstance().getName().toLowerCase()+"_id",mActivity.getSessionDg().getUserInstance().getUser_data().getId_user_local());
                        segment_object.put("userId",mActivity.getSessionDg().getUserInstance().getUser_data().getEmail());
                        segment_object.put("email",mActivity.getSessionDg().getUserInstance().getUser_data().getEmail());
                        segment_object.put("id_user_multi",mActivity.getSessionDg().getUserInstance().getUser_data().getId_user_multi());
                        segment_object.put("points",mActivity.getSessionDg().getUserInstance().getUser_data().getPoints());
                        segment_object.put("gender",mActivity.getSessionDg().getUserInstance().getUser_data().getGender());
                        segment_object.put("number_of_reviews",mActivity.getSessionDg().getUserInstance().getUser_data().getNumber_of_reviews());
                        segment_object.put("number_of_photos",mActivity.getSessionDg().getUserInstance().getUser_data().getNumber_of_photos());
                        segment_object.put("user_level",mActivity.getSessionDg().getUserInstance().getUser_data().getLevel());
                        segment_object.put("user_level_name",mActivity.getSessionDg().getUserInstance().getUser_data().getLevel_name_show());
                        segment_object.put("foodie",mActivity.getSessionDg().getUserInstance().getUser_data().getFoodie());
                        segment_object.put("registrado",1);

                    } else {
                        // Guest placeholders fill every key the logged-in branch sets, so the
                        // event always carries the same attribute names.
                        open_app_atrributtes.putValue("nombre","");
                        open_app_atrributtes.putValue("first_name","");
                        open_app_atrributtes.putValue("last_name","");
                        open_app_atrributtes.putValue(sessionCiudad.getPaisInstance().getName().toLowerCase()+"_id","0");
                        open_app_atrributtes.putValue("userId","");
                        open_app_atrributtes.putValue("email","");
                        open_app_atrributtes.putValue("id_user_multi","0");
                        open_app_atrributtes.putValue("points","0");
                        open_app_atrributtes.putValue("gender","");
                        open_app_atrributtes.putValue("number_of_reviews","0");
                        open_app_atrributtes.putValue("number_of_photos","0");
                        open_app_atrributtes.putValue("user_level","0");
                        open_app_atrributtes.putValue("user_level_name","");
                        open_app_atrributtes.putValue("foodie","0");
                        open_app_atrributtes.putValue("registrado","0");
                    }


                    // Sending happens on a new thread; the city session is read again there and
                    // the event is only tracked if that session reports being logged in at that
                    // moment.
                    new Thread(new Runnable() {
                        public void run() {
                            SessionCiudad sessionCiudad = mActivity.getSessionCiudad();
                            if(sessionCiudad != null && sessionCiudad.isLoggedIn()) {
                                Analytics.with(mActivity).track("App Abierta", open_app_atrributtes);
                            }
                        }
                    }).start();
                }
        }
    }

    /**
     * Selects a bottom-navigation tab by page name; selecting it fires the navigation listener,
     * which swaps the visible child. A null or empty name does nothing. Names map to a local code
     * and then to a menu item id, e.g. "cerca" gives 2 and then R.id.btn_cerca. Any unmatched
     * name, "buscar" included, falls to the default and selects R.id.btn_buscar. Requires
     * populateBottomNav to have run, since bottomNavigationView is used without a null check.
     */
    public void setCurrentPage(String pagina) {
        int selected = -1;
        if(pagina != null && !pagina.isEmpty()) {
            switch (pagina) {
                case "buscar":
                    selected = 5;
                    break;
                case "cerca":
                    selected = 2;
                    break;
                case "perfil":
                    selected = 0;
                    break;
                case "menu":
                    selected = 3;
                    break;
                case "experiencias":
                    selected = 1;
            }

            switch (selected) {
                case 0:
                    bottomNavigationView.setSelectedItemId(R.id.btn_perfil);
                    break;
                case 1:
                    bottomNavigationView.setSelectedItemId(R.id.btn_experiencias);
                    break;
                case 2:
                    bottomNavigationView.setSelectedItemId(R.id.btn_cerca);
                    break;
                case 3:
                    bottomNavigationView.setSelectedItemId(R.id.btn_menu_panel);
                    break;
                default:
                    bottomNavigationView.setSelectedItemId(R.id.btn_buscar);
            }
        }
    }

    /**
     * Returns a child screen by its own index order: 0 home, 1 nearby, 2 experiences, 3 profile, 4
     * menu panel; any other index gives null. All of them are null before onViewCreated has
     * created them.
     */
    public Fragment getChildFragment(int x) {
        switch (x) {
            case 0:
                return frag_home;
            case 1:
                return frag_cerca;
            case 2:
                return frag_experiences;
            case 3:
                return frag_perfil;
            case 4:
                return frag_menu;
            default:
                return null;
        }
    }

    /**
     * Returns the menu item id of the selected tab (for example R.id.btn_buscar), not a position.
     */
    public int get_actual_page() {
        return bottomNavigationView.getSelectedItemId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The existing root is reused when present; the comment below covers the case where the
        // fragment was only hidden.
        super.onCreateView(inflater,container,savedInstanceState);
        if(root == null) {
            root = inflater.inflate(R.layout.fragment_home_2, container, false);
        } else {
            // El root ya existia, esto quiere decir que estaba hidden.
            create_tabs = false;
        }

        // The host must be HomeActivity2; any other activity makes this cast throw
        // ClassCastException.
        homeActivity = (HomeActivity2) getActivity();
        homeActivity.shouldHideHomeUp2();
        mActivity.offActionbarTitle();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order here matters: frag_active and childFm must be set before populateBottomNav,
        // whose final tab selection hides frag_active and shows frag_home through childFm.
        if(create_tabs) {
            frag_home = (BuscarHomeFragment2.newInstance());
            frag_cerca = CercaFragment2.newInstance();
            frag_perfil = PerfilFragment.newInstance();
            frag_menu = PanelMenuFragment.newInstance();
            frag_experiences = ExperienciasHomeFragment.newInstance();
            frag_active = frag_home;
            childFm = getChildFragmentManager();
            populateBottomNav(view);
        }
        // Runs on every view creation, including when the tabs were not rebuilt.
        homeActivity.internet_banner_position(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes home sections through UpdateHomeSectionService, passing the current city id,
        // only when the city session is logged in.
        if(mActivity.getSessionCiudad() != null && mActivity.getSessionCiudad().isLoggedIn()) {
            Intent intent = new Intent(mActivity, UpdateHomeSectionService.class);
            intent.putExtra("id_ciudad", mActivity.getSessionCiudad().getCiudadInstance().getId());

            // Starting a service while the app is in the background can throw
            // IllegalStateException on newer Android versions; the visibility check avoids most
            // cases and the catch logs the rest.
            if(DegustaApplication.isActivityVisible()) {
                try {
                    mActivity.startService(intent);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the experiences tooltip whenever the fragment leaves the foreground.
        hide_tooltip_exp();
    }

    /**
     * Posts the change to root's message queue, so it runs on the UI thread after the current work
     * finishes; does nothing if root or the tooltip view is missing.
     */
    public void hide_tooltip_exp() {
        if(root != null) {
            root.post(new Runnable() {
                @Override
                public void run() {
                    if(holder_tooltip_experiencias != null) {
                        holder_tooltip_experiencias.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Wires the bottom navigation: finds the views, installs the tab listener, shows or hides the
     * experiences item and finally selects the search tab, which adds and shows frag_home.
     */
    public void populateBottomNav(View v) {
        bottomNavigationView = (BottomNavigationView) v.findViewById(R.id.bottom_navigation);
        holder_tooltip_experiencias = v.findViewById(R.id.holder_tooltip_experiencias);
        btn_close_tooltip_experiencias = v.findViewById(R.id.btn_close_tooltip_experiencias);
        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // Every branch follows the same pattern: add the target child once, under its own
                // TAG, into content_frame_inner, then in a second transaction hide frag_active and
                // show the target. Transactions run in the order committed, so the add is applied
                // before the show. Only the search tab shows the action bar; every other tab hides
                // it.
                try {
                    int itemId = item.getItemId();
                    if (itemId == R.id.btn_buscar) {
                        // Seleccionamos pestaña de buscar

                        mActivity.showActionBar();


                        // All three checks must say the fragment is absent: the manager has no
                        // fragment with that tag, the instance is not added, and no add is pending
                        // in add_fragments.
                        if (childFm.findFragmentByTag(BuscarHomeFragment2.TAG) == null && !frag_home.isAdded() && add_fragments.get(BuscarHomeFragment2.TAG) == null) {
                            add_fragments.put(BuscarHomeFragment2.TAG, true);

                            childFm.beginTransaction().add(R.id.content_frame_inner, frag_home, BuscarHomeFragment2.TAG).commitAllowingStateLoss();
                        }
                        // On the first selection frag_active is frag_home itself; hide and show
                        // are applied in order, so it ends up shown.
                        childFm.beginTransaction().hide(frag_active).show(frag_home).commitAllowingStateLoss();
                        frag_active = frag_home;

                    } else if (itemId == R.id.btn_experiencias) {
                        // Seleccionamos pestaña de experiencias
                        mActivity.hideActionBar();

                        if (childFm.findFragmentByTag(ExperienciasHomeFragment.TAG) == null && !frag_experiences.isAdded() && add_fragments.get(ExperienciasHomeFragment.TAG) == null) {
                            add_fragments.put(ExperienciasHomeFragment.TAG, true);

                            childFm.beginTransaction().add(R.id.content_frame_inner, frag_experiences, ExperienciasHomeFragment.TAG).commitAllowingStateLoss();
                        }
                        childFm.beginTransaction().hide(frag_active).show(frag_experiences).commitAllowingStateLoss();
                        frag_active = frag_experiences;

                        // Choosing the experiences tab counts as seeing the tooltip, so it is
                        // stored as seen and hidden.
                        sessionCommonPref.create_exp_tooltip_visto(true);
                        hide_tooltip_exp();

                    } else if (itemId == R.id.btn_cerca) {
                        // Seleccionamos pestaña de cerca

                        mActivity.hideActionBar();

                        if (childFm.findFragmentByTag(CercaFragment2.TAG) == null && !frag_cerca.isAdded() && add_fragments.get(CercaFragment2.TAG) == null) {
                            add_fragments.put(CercaFragment2.TAG, true);

                            childFm.beginTransaction().add(R.id.content_frame_inner, frag_cerca, CercaFragment2.TAG).commitAllowingStateLoss();
                        }
                        childFm.beginTransaction().hide(frag_active).show(frag_cerca).commitAllowingStateLoss();
                        frag_active = frag_cerca;

                    } else if (itemId == R.id.btn_perfil) {
                        // Seleccionamos pestaña de perfil

                        mActivity.hideActionBar();

                        if (childFm.findFragmentByTag(PerfilFragment.TAG) == null && !frag_perfil.isAdded() && add_fragments.get(PerfilFragment.TAG) == null) {
                            add_fragments.put(PerfilFragment.TAG, true);

                            childFm.beginTransaction().add(R.id.content_frame_inner, frag_perfil, PerfilFragment.TAG).commitAllowingStateLoss();
                        }
                        childFm.beginTransaction().hide(frag_active).show(frag_perfil).commitAllowingStateLoss();
                        frag_active = frag_perfil;

                    } else if(itemId == R.id.btn_menu_panel) {
                        // Seleccionamos la opción del menú

                        mActivity.hideActionBar();

                        if(childFm.findFragmentByTag(PanelMenuFragment.TAG) == null && !frag_menu.isAdded() && add_fragments.get(PanelMenuFragment.TAG) == null) {
                            add_fragments.put(PanelMenuFragment.TAG, true);

                            childFm.beginTransaction().add(R.id.content_frame_inner,frag_menu,PanelMenuFragment.TAG).commitAllowingStateLoss();
                        }
                        childFm.beginTransaction().hide(frag_active).show(frag_menu).commitAllowingStateLoss();
                        frag_active = frag_menu;

                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // Returns true in every case, so the tapped item is displayed as selected even if
                // the swap failed.
                return true;

            }
        });

        // A null tint list makes the bar draw each icon with its own colors instead of tinting
        // them.
        bottomNavigationView.setItemIconTintList(null);

        mActivity.login_city(); // Seteamos en memoria a la ciudad por defecto

        if(mActivity.getSessionCiudad() != null) {
            // The experiences tab is shown only when the global config enables experiences (value
            // above 0) and the current city has experiences above 0; otherwise it is hidden.
            // getItem(2) addresses the item by position, so this depends on the item order in the
            // menu resource. If there is no city session, visibility is left as inflated.
            if(sessionCommonPref != null && sessionCommonPref.get_degusta_global_config() != null && sessionCommonPref.get_degusta_global_config().getExperiences_enabled() > 0 && mActivity.getSessionCiudad().getCiudadInstance() != null && mActivity.getSessionCiudad().getCiudadInstance().getExperiences() > 0) {
                // La app soporta experiencias
                bottomNavigationView.getMenu().getItem(2).setVisible(true);
                // This local copy shadows the field; the close-button listener below writes
                // through it.
                SessionCommonPref sessionCommonPref = new SessionCommonPref(mActivity);
                // The tooltip appears only until the seen flag is stored, either by its close
                // button or by choosing the experiences tab.
                if(!sessionCommonPref.isTooltipExpVisto()) {
                    holder_tooltip_experiencias.setVisibility(View.VISIBLE);
                    btn_close_tooltip_experiencias.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            holder_tooltip_experiencias.setVisibility(View.GONE);
                            sessionCommonPref.create_exp_tooltip_visto(true);
                        }
                    });
                }

            } else {
                bottomNavigationView.getMenu().getItem(2).setVisible(false);
            }
        }


        // Called after the listener is attached, so this selection runs it and the search child is
        // added and shown.
        bottomNavigationView.setSelectedItemId(R.id.btn_buscar);

    }

    /**
     * Sets up the floating action menu and its three buttons: rate a restaurant, upload a photo,
     * and a search for restaurants with online reservation.
     */
    private void createFabButton (View v) {
        actionFAB = (FloatingActionsMenu) v.findViewById(R.id.multiple_actions);
        RelativeLayout fabHolder = (RelativeLayout) v.findViewById(R.id.fab_parent_holder);
        FloatingActionButton button1, button2,button3;
        // Expanding dims the holder and makes it consume every touch to collapse the menu;
        // collapsing clears the background and lets touches pass through by returning false.
        final class DgFabListener implements FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
            public void onMenuExpanded() {
                fabHolder.setBackgroundColor(getResources().getColor(R.color.white_semi_transparent));
                fabHolder.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        actionFAB.collapse();
                        return true;
                    }
                });
            }

            public void onMenuCollapsed() {
                fabHolder.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                fabHolder.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
        }
        actionFAB.setOnFloatingActionsMenuUpdateListener(new DgFabListener());
        button1 = (FloatingActionButton) v.findViewById(R.id.float_btn_calificar);
        button2 = (FloatingActionButton) v.findViewById(R.id.float_btn_subir_foto);
        button3 = (FloatingActionButton) v.findViewById(R.id.float_btn_reservar);

        // Builds a predefined search (type "restaurants", sorted by "food", online reservation set
        // to 1) and opens ResultSearchFragment in the activity's content_frame with a back-stack
        // entry. If the bundle cannot be built, nothing opens, but the menu still collapses.
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PredefinedSearch predefinedSearch = new PredefinedSearch();
                predefinedSearch.setSearch_name("Restaurantes con Reserva");
                predefinedSearch.setSearch_type("restaurants");
                predefinedSearch.setSort("food");
                predefinedSearch.setOnline_reservation(1);
                Bundle args = UtilsDegusta.predefined_search_to_search_bundle(predefinedSearch, mActivity);
                if (args != null) {
                    FragmentManager fm = mActivity.getSupportFragmentManager();
                    Fragment frg = new ResultSearchFragment();
                    frg.setArguments(args);
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.replace(R.id.content_frame, frg, ResultSearchFragment.TAG);
                    ft.addToBackStack(ResultSearchFragment.TAG);
                    ft.commitAllowingStateLoss();

                }
                actionFAB.collapse();
            }
        });
        mActivity.login_city();
        // The reservation button is visible only when the current city has online_reservation
        // above 0.
        if (mActivity.getSessionCiudad().getCiudadInstance() != null && mActivity.getSessionCiudad().getCiudadInstance().getOnline_reservation() > 0) {
            button3.setVisibility(View.VISIBLE);
        } else {
            button3.setVisibility(View.GONE);
        }


        // Both remaining buttons open SelectRestaurantActivity with a different follow-up action,
        // and act only when UtilsDegusta.isFirstClick() returns true.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calificar
                if (UtilsDegusta.isFirstClick()) {
                    Intent i = new Intent(mActivity.getApplicationContext(), SelectRestaurantActivity.class);
                    i.putExtra(SelectRestaurantActivity.ACTION_NEXT, SelectRestaurantActivity.ACTION_CALIFICAR);
                    startActivity(i);
                    actionFAB.collapse();
                }
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Subir foto
                if (UtilsDegusta.isFirstClick()) {
                    Intent i = new Intent(mActivity.getApplicationContext(), SelectRestaurantActivity.class);
                    i.putExtra(SelectRestaurantActivity.ACTION_NEXT, SelectRestaurantActivity.ACTION_SUBIR_FOTO);
                    startActivity(i);
                    actionFAB.collapse();
                }
            }
        });

    }

    /**
     * Reports false when the floating menu was never built.
     */
    public boolean is_float_expanded() {
        if(actionFAB != null) {
            return actionFAB.isExpanded();
        }
        return false;
    }

    public void collapse_float_button() {
        if(actionFAB != null) {
            actionFAB.collapse();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.

        inflater.inflate(R.menu.lupa_search, menu);
        // A menu item with a custom action view does not forward clicks on that view to
        // onOptionsItemSelected, so the listener below forwards them by hand, after the
        // isFirstClick check.
        final MenuItem lupa_item = menu.findItem(R.id.btn_lupa);
        lupa_item.setActionView(R.layout.layout_menuitem_lupa);
        lupa_item.getActionView().setVisibility(View.VISIBLE);
        lupa_item.getActionView().requestLayout();
        View actionView = MenuItemCompat.getActionView(lupa_item);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilsDegusta.isFirstClick()) {
                    onOptionsItemSelected(lupa_item);
                }
            }
        });

        // Same forwarding for the notification bell; the field is kept so center_logo and
        // center_cambiar_ciudad can toggle it.
        notif_item = menu.findItem(R.id.btn_campanita);
        notif_item.setActionView(R.layout.layout_menuitem_notificaciones);
        notif_item.getActionView().requestLayout();
        View actionViewCampanita = MenuItemCompat.getActionView(notif_item);
        actionViewCampanita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilsDegusta.isFirstClick()) {
                    onOptionsItemSelected(notif_item);
                }
            }
        });

        // Stored statically so update_notif_count can restyle the bell from the receiver or other
        // callers.
        menu_arriba = menu;
        menuInflater = inflater;
        super.onCreateOptionsMenu(menu,inflater);
        // Sets the bell icon from the stored badge count as soon as the menu exists.
        update_notif_count(sessionCommonPref.get_badge_count(),mActivity);
    }

    /**
     * Reloads the session, then shows the bell and passes -10 to actionbarTitleImgOffset for a
     * logged-in user, or hides the bell and passes 36 otherwise. Does nothing until
     * onCreateOptionsMenu has set notif_item.
     */
    public void center_logo() {
        if(notif_item != null) {
            mActivity.init_session();

            if(mActivity.getSessionDg() != null && mActivity.getSessionDg().isLoggedIn()) {
                notif_item.setVisible(true);
                notif_item.getActionView().setVisibility(View.VISIBLE);
                mActivity.actionbarTitleImgOffset(-10);
            } else {
                notif_item.setVisible(false);
                notif_item.getActionView().setVisibility(View.GONE);
                mActivity.actionbarTitleImgOffset(36);
            }
        }
    }

    /**
     * Same login-dependent bell toggle, passing -12 or 25 to centerChangeCityTitle instead.
     */
    public void center_cambiar_ciudad() {
        if(notif_item != null) {
            mActivity.init_session();

            if(mActivity.getSessionDg() != null && mActivity.getSessionDg().isLoggedIn()) {
                notif_item.setVisible(true);
                notif_item.getActionView().setVisibility(View.VISIBLE);
                mActivity.centerChangeCityTitle(-12);
            } else {
                notif_item.setVisible(false);
                notif_item.getActionView().setVisibility(View.GONE);
                mActivity.centerChangeCityTitle(25);
            }
        }
    }

    /**
     * Swaps the bell image by count: any value above 0, e.g. 3, gives the active bell; 0 or a
     * negative value gives the plain one. Does nothing until a menu has been stored or if the
     * bell's action view or image is missing.
     */
    public static void update_notif_count(int cantidad,Context context) {
        if(menu_arriba != null && menuInflater != null) {
            MenuItem item = menu_arriba.findItem(R.id.btn_campanita);
            if (item != null && item.getActionView() != null) {
                ImageView iw = (ImageView) item.getActionView().findViewById(R.id.iw_campanita);
                if (iw != null) {
                    if (cantidad > 0) {
                        iw.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_campanita_active));
                    } else {
                        iw.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_campanita));
                    }

                }
                // Requests a new layout of the action view so the changed drawable is measured and
                // drawn.
                item.getActionView().requestLayout();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch(id) {
            // Replaces the activity's content_frame with a new SearchFragment and adds an untagged
            // back-stack entry, so Back returns to this screen.
            case R.id.btn_lupa:

                FragmentManager fm = getActivity().getSupportFragmentManager();
                Fragment frg = new SearchFragment();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.replace(R.id.content_frame,frg);
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                return true;
            // Opens the notifications screen as a separate activity.
            case R.id.btn_campanita:
                Intent i = new Intent(mActivity.getApplicationContext(), NotificacionesActivity.class);
                mActivity.startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is logged.
            mActivity.unregisterReceiver(countNotifReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Handles the actions registered in onCreate; each action is checked on its own.
     */
    class CountNotifReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(ACTION_NOTIF_COUNT)) {
                if(sessionCommonPref != null) {
                    // The count is read again from preferences, not from the intent.
                    update_notif_count(sessionCommonPref.get_badge_count(),mActivity);
                }
            }

            if(intent.getAction().equals(ACTION_FOODIE_LIST_BANNER) ){
                ExclusiveSectionDialog exclusiveSectionDialog = new ExclusiveSectionDialog();
                // Adds the exclusive-section dialog to the activity's fragment manager with the
                // tag "dialog_exclusive_section"; commitAllowingStateLoss lets this happen even
                // after state has been saved.
                mActivity.getSupportFragmentManager().beginTransaction().add(exclusiveSectionDialog, "dialog_exclusive_section").commitAllowingStateLoss();
            }

            if(intent.getAction().equals(ACTION_MOVE_TAB)) {
                if(intent.getExtras() != null) {
                    // Reads the target menu item id from the "id_item" extra, defaulting to the
                    // search tab; setting it runs the navigation listener, which swaps the child.
                    // Intents with no extras are ignored.
                    int id_item = intent.getExtras().getInt("id_item", R.id.btn_buscar);

                    if(bottomNavigationView != null) {
                        bottomNavigationView.setSelectedItemId(id_item);
                    }
                }
            }
        }
    }


}
